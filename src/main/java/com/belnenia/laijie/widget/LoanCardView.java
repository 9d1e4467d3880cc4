/*
 * Shows a dismissible overlay of swipeable loan-platform cards. Each card is built from a
 * LoanPlatform and shows a name, a logo, view and apply counts, a star rating and tag labels.
 * setViewData picks the path: an empty list hides the overlay and shows a toast, one item opens
 * its detail screen directly, and two or more fill CardPagerAdapter and reveal the pager. The
 * pager's page listener keeps the "n/total" index in step through the shared totalSize field. The
 * card and apply clicks navigate away and hide the overlay, and apply also fires two
 * lifecycle-bound requests through startPost.
 */
package com.belnenia.laijie.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.belnenia.jtools.interfaces.NoDoubleClickListener;
import com.belnenia.jtools.utils.ImageLoader;
import com.belnenia.jtools.utils.StringUtils;
import com.belnenia.jtools.utils.ToastUtils;
import com.belnenia.jtools.utils.ViewHolder;
import com.belnenia.jtools.widget.FlowLayout;
import com.belnenia.jtools.widget.NoScrollViewPager;
import com.belnenia.jtools.widget.RatingBar;
import com.belnenia.laijie.AppContext;
import com.belnenia.laijie.R;
import com.belnenia.laijie.entity.api.LoanProductApi;
import com.belnenia.laijie.entity.base.BaseURL;
import com.belnenia.laijie.entity.resulte.LoanPlatform;
import com.belnenia.laijie.ui.BrowserActivity;
import com.belnenia.laijie.ui.LoanProductDetailActivity;
import com.belnenia.laijie.ui.LoginActivity;
import com.belnenia.laijie.widget.card.ScaleInTransformer;
import com.makeramen.roundedimageview.RoundedImageView;
import com.tendcloud.tenddata.TCAgent;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseApi;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseResultEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.exception.ApiException;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.http.HttpManager;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.listener.HttpOnNextListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ViewHolder.Callback so the tag-label adapter built in setLoanLabs can be handed this
 * view as its callback.
 */
public class LoanCardView extends FrameLayout implements ViewHolder.Callback {
    private NoScrollViewPager mCardViewPager;
    private CardPagerAdapter mCardAdapter;
    /**
     * Written by setViewData and read by the page listener, so the index denominator always
     * reflects the last list passed in.
     */
    private int totalSize = 0;
    private TextView mIndex;
    private RequestManager mImageLoader;
    private LayoutInflater mInflater;

    public LoanCardView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public LoanCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Both constructors run this, so the view starts hidden and fully wired whether it comes from
     * code or from XML.
     */
    private void init(Context context) {
        mImageLoader = Glide.with(context);
        mInflater = LayoutInflater.from(context);
        // attachToRoot is true, so the inflated children become direct children of this
        // FrameLayout and the findViewById calls below can find them.
        mInflater.inflate(R.layout.view_loan_card, this, true);
        setVisibility(GONE);
        // On Android, setting even a null listener marks the view clickable, so taps on the
        // overlay are consumed instead of reaching views behind it.
        setOnClickListener(null);

        mIndex = (TextView) findViewById(R.id.loan_index);
        mCardViewPager = (NoScrollViewPager) findViewById(R.id.loan_view_pager);
        mCardViewPager.setPageMargin(40);
        // Keeps up to three pages on each side of the current one alive, so nearby cards are not
        // rebuilt by instantiateItem on every swipe.
        mCardViewPager.setOffscreenPageLimit(3);
        mCardAdapter = new CardPagerAdapter();
        mCardViewPager.setAdapter(mCardAdapter);
        mCardViewPager.setPageTransformer(true, new ScaleInTransformer());
        mCardViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // position is zero-based; with five items, selecting position 2 shows "3/5".
                mIndex.setText(String.format("%s/%s", String.valueOf(position + 1), String.valueOf(totalSize)));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        findViewById(R.id.loan_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
            }
        });
    }

    /**
     * Accepts null, which is treated the same as an empty list.
     */
    public void setViewData(List<LoanPlatform> items) {
        totalSize = items == null ? 0 : items.size();
        mIndex.setText(String.format("1/%s", String.valueOf(totalSize)));
        if (totalSize <= 0) {
            setVisibility(GONE);
            ToastUtils.showLongToast("数据为空");
        } else if (items.size() == 1) {
            setVisibility(GONE);
            final LoanPlatform item = items.get(0);
            LoanProductDetailActivity.show(getContext(), item.getPlatformid());
        } else {
            mCardAdapter.setNewData(items);
            // Resets to the first card so the pager matches the "1/total" text written above,
            // because onPageSelected may not fire when the pager is already at page 0.
            mCardViewPager.setCurrentItem(0);
            setVisibility(VISIBLE);
        }
    }

    /*网络请求*/
    public boolean startPost(@NonNull BaseApi api) {
        // The request is tied to the hosting activity's lifecycle through bindUntilEvent, so only
        // an RxAppCompatActivity host can send it; any other context returns false and nothing is
        // sent.
        final Context context = getContext();
        if (!(context instanceof RxAppCompatActivity)) {
            return false;
        }

        HttpOnNextListener listener = new HttpOnNextListener() {
            @Override
            public void onNext(BaseResultEntity<String> resulte, String method) {

            }

            @Override
            public void onStart(String method) {

            }

            @Override
            public void onCache(BaseResultEntity<String> resulte, String method) {

            }

            @Override
            public void onFinish(String method) {

            }

            @Override
            public void onError(ApiException e, String method) {

            }
        };
        HttpManager httpManager = new HttpManager(listener) {
            @Override
            public <T> LifecycleTransformer<T> bindUntilEvent() {
                // The instanceof check above guarantees this cast holds, and the request is
                // disposed of when the activity reaches DESTROY.
                RxAppCompatActivity rxActivity = (RxAppCompatActivity) context;
                return rxActivity.bindUntilEvent(ActivityEvent.DESTROY);
            }
        };
        httpManager.doHttpDeal(api);
        return true;
    }

    private class CardPagerAdapter extends PagerAdapter {
        private List<LoanPlatform> items = new ArrayList<>();

        /**
         * Keeps the caller's list reference rather than a copy, then makes the pager re-read
         * getCount and rebuild its pages.
         */
        public void setNewData(List<LoanPlatform> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflates a fresh page view for each position with no recycling; destroyItem detaches
            // it again when the pager drops the page.
            final LoanPlatform item = items.get(position);
            View view = mInflater.inflate(R.layout.adapter_loan_card, container, false);
            TextView tvName = (TextView) view.findViewById(R.id.loan_name);
            tvName.setText(item.getPlatformname());

            RoundedImageView ivLogo = (RoundedImageView) view.findViewById(R.id.loan_logo);
            ImageLoader.loadImage(mImageLoader, ivLogo, BaseURL.getAbsoluteImageApiUrl(item.getPlatformlogo()));
            TextView tvCount = (TextView) view.findViewById(R.id.loan_count);
            // clicknum and applynum must hold integer strings, because Integer.valueOf throws on
            // anything else, including an empty value.
            tvCount.setText(String.format("%s人浏览 | %s人申请", StringUtils.friendly_number(Integer.valueOf(item.getClicknum())),
                    StringUtils.friendly_number(Integer.valueOf(item.getApplynum()))));

            RatingBar mRatingBar = (RatingBar) view.findViewById(R.id.loan_rating);
            // The score is halved into stars, so "7.0" shows 3.5 stars; an empty score shows 0
            // stars, while tvScore shows the raw text.
            mRatingBar.setStar(TextUtils.isEmpty(item.getScore()) ? 0 : Float.valueOf(item.getScore()) / 2f);

            TextView tvScore = (TextView) view.findViewById(R.id.loan_score);
            tvScore.setText(item.getScore());

            // The label flow is filled only when the explain array has at least one entry;
            // otherwise the layout is left as inflated.
            if (item.getPlatformexplain() != null && item.getPlatformexplain().length > 0) {
                FlowLayout mLabs = (FlowLayout) view.findViewById(R.id.loan_labs);
                mLabs.setAdapter(setLoanLabs(item.getPlatformexplain()));
            }

            // Both card actions are wrapped in NoDoubleClickListener, so repeated taps on the same
            // control are routed through that wrapper.
            view.setOnClickListener(new NoDoubleClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 贷款平台详情页
                    LoanProductDetailActivity.show(getContext(), item.getPlatformid());
                    setVisibility(GONE);
                }
            }));

            view.findViewById(R.id.apply).setOnClickListener(new NoDoubleClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 在线申请
                    if (!AppContext.getInstance().isLogin()) {
                        LoginActivity.show(getContext());
                        return;
                    }
                    // Both calls ignore startPost's result, so on a non-Rx host the requests are
                    // skipped but the event is still logged and the browser still opens.
                    startPost(new LoanProductApi("platformService?method=platformApplySave").setPlatformId(item.getPlatformid()));
                    startPost(new LoanProductApi("socialService?method=setBrowseRecord").setPlatformId(item.getPlatformid()));
                    TCAgent.onEvent(getContext(), item.getPlatformid(), "online_application_android");
                    BrowserActivity.show(getContext(), item.getApplyurl(), item.getTimebegin(), item.getTimeend(), item.getPlatformid(), "1");
                    setVisibility(GONE);
                }
            }));
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            // Guards against a null list, since setNewData stores whatever reference it receives.
            return items == null ? 0 : items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page's key object is the page view itself, because instantiateItem returns the
            // view it added.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Reverses the addView from instantiateItem; the object is that same view.
            container.removeView((View) object);
        }
    }

    /**
     * Wraps the label array in an adapter for FlowLayout; a null array gives zero items.
     */
    private BaseAdapter setLoanLabs(final String[] data) {
        return new BaseAdapter() {
            @Override
            public int getCount() {
                return data == null ? 0 : data.length;
            }

            @Override
            public String getItem(int position) {
                return data[position];
            }

            @Override
            public long getItemId(int position) {
                // Item ids are the position plus one, so the first label has id 1.
                return position + 1;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Passes this view, which implements ViewHolder.Callback below, together with the
                // recycled convertView to ViewHolder.getViewHolder.
                ViewHolder holder = ViewHolder.getViewHolder(LoanCardView.this, convertView, null, R.layout.adapter_hot_tag, position);
                TextView tv = (TextView) holder.getView(R.id.lab_name);
                tv.setBackgroundResource(R.drawable.bg_corners_orange);
                tv.setText(data[position]);
                tv.setTextColor(Color.WHITE);
                return holder.getConvertView();
            }
        };
    }


    /**
     * Returns the Glide RequestManager created in init from this view's context.
     */
    @Override
    public RequestManager getImageLoader() {
        return mImageLoader;
    }

    @Override
    public LayoutInflater getInflate() {
        return mInflater;
    }

}
