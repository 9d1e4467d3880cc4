/*
 * Builds the home screen header from one HomeHeader: an auto-playing image banner, an eight-item
 * grid handed to EightViewLayout, and four news tiles matched by their paixu values 1 to 4. The
 * view is its own banner adapter, its own banner delegate and the click listener for the tiles. It
 * turns every banner, tile and "more" tap into a call on a single OnContentClickListener, which is
 * also passed to the grid. setData must run before taps do anything, because the click handlers
 * look items up in the stored mData.
 */
package com.belnenia.laijie.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.bumptech.glide.RequestManager;
import com.belnenia.jtools.interfaces.NoDoubleClickListener;
import com.belnenia.jtools.utils.ImageLoader;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.R;
import com.belnenia.laijie.entity.base.BaseURL;
import com.belnenia.laijie.entity.resulte.Banner;
import com.belnenia.laijie.entity.resulte.HomeHeader;
import com.belnenia.laijie.entity.resulte.NewsView;

import java.util.ArrayList;
import java.util.List;

public class HomeHeaderView extends FrameLayout implements BGABanner.Delegate,
        BGABanner.Adapter<ImageView, Banner>, View.OnClickListener {
    private RequestManager mRequestManager;
    private LayoutInflater mInflater;

    private HomeHeader mData;
    private BGABanner mBanner;
    private EightViewLayout mEightViewLayout;
    private ImageView aImg, bImg, cImg, dImg;

    /**
     * Uses the caller's inflater and Glide RequestManager, so image loads follow whatever
     * lifecycle the caller's manager is bound to.
     */
    public HomeHeaderView(@NonNull Context context, LayoutInflater inflater, RequestManager requestManager) {
        super(context);
        mInflater = inflater;
        mRequestManager = requestManager;
        initView();
    }

    private void initView() {
        mInflater.inflate(R.layout.view_home_header, this, true);
        mBanner = findView(R.id.home_banner);
        mEightViewLayout = findView(R.id.home_eight);
        aImg = findView(R.id.home_news_left);
        bImg = findView(R.id.home_news_right_top);
        cImg = findView(R.id.home_news_right_bottom_a);
        dImg = findView(R.id.home_news_right_bottom_b);
        aImg.setOnClickListener(this);
        bImg.setOnClickListener(this);
        cImg.setOnClickListener(this);
        dImg.setOnClickListener(this);
        // The "more" handler reads the listener at click time, so a listener set later still
        // works. NoDoubleClickListener wraps the handler.
        findView(R.id.home_more_loan).setOnClickListener(new NoDoubleClickListener(v -> {
            if (mOnContentClickListener != null) mOnContentClickListener.onClick(v);
        }));
    }

    public void setData(HomeHeader data) {
        mData = data;
        initBannerData(mData);
        mEightViewLayout.setData(data.getListGroup());
        initNewsData(mData);
    }

    /**
     * Rewrites each banner's imgurl in place to an absolute URL, so the Banner objects inside the
     * HomeHeader change too. The new list keeps their order, which onBannerItemClick relies on
     * when it indexes mData's list by position.
     */
    private void initBannerData(HomeHeader data) {
        List<Banner> listBanner = new ArrayList<>();
        for (Banner banner : data.getListBanner()) {
            banner.setImgurl(BaseURL.getAbsoluteImageApiUrl(banner.getImgurl()));
            listBanner.add(banner);
        }
        mBanner.setDelegate(this);
        mBanner.setAdapter(this);
        mBanner.setAutoPlayAble(true);
        mBanner.setData(listBanner, null);
    }

    @Override
    public void fillBannerItem(BGABanner banner, ImageView itemView, Banner model, int position) {
        // Called by the banner for each page. bg_normal is the placeholder shown while the image
        // loads.
        ImageLoader.loadImage(mRequestManager, itemView, model.getImgurl(), R.drawable.bg_normal);
    }

    /**
     * Entries with paixu outside 1 to 4 are ignored. If two entries share a value, the later one's
     * image is loaded last, while findNews returns the first one for clicks.
     */
    private void initNewsData(HomeHeader data) {
        for (NewsView nv : data.getListNews()) {
            if (nv.getPaixu() == 1) {
                ImageLoader.loadImage(mRequestManager, aImg,
                        BaseURL.getAbsoluteImageApiUrl(nv.getImgurl()), R.drawable.bg_normal);
            } else if (nv.getPaixu() == 2) {
                ImageLoader.loadImage(mRequestManager, bImg,
                        BaseURL.getAbsoluteImageApiUrl(nv.getImgurl()), R.drawable.bg_normal);
            } else if (nv.getPaixu() == 3) {
                ImageLoader.loadImage(mRequestManager, cImg,
                        BaseURL.getAbsoluteImageApiUrl(nv.getImgurl()), R.drawable.bg_normal);
            } else if (nv.getPaixu() == 4) {
                ImageLoader.loadImage(mRequestManager, dImg,
                        BaseURL.getAbsoluteImageApiUrl(nv.getImgurl()), R.drawable.bg_normal);
            }
        }
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int viewId) {
        return (T) findViewById(viewId);
    }

    @Override
    public void onBannerItemClick(BGABanner banner, View itemView, Object model, int position) {
        // position is used as an index into mData's banner list. An out-of-range index or any
        // other failure is logged rather than thrown.
        if (mOnContentClickListener != null && mData != null && mData.getListBanner() != null) {
            try {
                Banner b = mData.getListBanner().get(position);
                mOnContentClickListener.onBander(b);
            } catch (Exception e) {
                e.printStackTrace();
                KLog.e(e.getMessage() + "");
            }
        }
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        if (mOnContentClickListener != null && mData != null && mData.getListNews() != null) {
            // Tile ids map to paixu 1 to 4, as in initNewsData. Any other id leaves 0, which
            // findNews matches only if some entry has paixu 0.
            int nPaixu = 0;
            switch (resId) {
                case R.id.home_news_left:
                    nPaixu = 1;
                    break;
                case R.id.home_news_right_top:
                    nPaixu = 2;
                    break;
                case R.id.home_news_right_bottom_a:
                    nPaixu = 3;
                    break;
                case R.id.home_news_right_bottom_b:
                    nPaixu = 4;
                    break;
            }
            NewsView nv = findNews(nPaixu);
            if (nv != null) {
                mOnContentClickListener.onNews(nv);
            }
        }
    }

    /**
     * Linear search that returns the first entry with the given paixu, or null when none matches.
     */
    private NewsView findNews(int paixu) {
        NewsView nv = null;
        for (NewsView view : mData.getListNews()) {
            if (view.getPaixu() == paixu) {
                nv = view;
                break;
            }
        }
        return nv;
    }

    /**
     * Also passed to EightViewLayout, so grid taps report through the same interface.
     */
    public void setOnContentClickListener(OnContentClickListener onContentClickListener) {
        mOnContentClickListener = onContentClickListener;
        mEightViewLayout.setOnContentClickListener(mOnContentClickListener);
    }

    private OnContentClickListener mOnContentClickListener;

    public interface OnContentClickListener {
        void onClick(View v);

        void onEight(int index);

        void onBander(Banner banner);

        void onNews(NewsView news);
    }

    /**
     * true starts and false stops the banner's automatic paging.
     */
    public void setAutoPlayAble(boolean autoPlayAble) {
        if (autoPlayAble){
            mBanner.startAutoPlay();
        }else {
            mBanner.stopAutoPlay();
        }
    }
}
