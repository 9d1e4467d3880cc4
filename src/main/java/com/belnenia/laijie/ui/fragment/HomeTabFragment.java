/*
 * Drives a home tab that shows a header block, a random hot search word and a list of recommended
 * loan platforms. initData creates the hot-tag request, and requestData posts it together with the
 * home header request. When the header reply arrives, onNext fills the header view and only then
 * posts the platform list request, whose pages come back through setListData. The same reply
 * stores channel, version and download flags in preferences and picks which of two app bar buttons
 * is shown. A "RedNotice" preference, read in onResume, drives a dot on the app bar and in a popup
 * menu; onClick routes every tap by view id.
 */
package com.belnenia.laijie.ui.fragment;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.belnenia.jdialog.com.belnenia.jpop.JPopWindow;
import com.belnenia.jtools.interfaces.NoDoubleClickListener;
import com.belnenia.jtools.utils.SPUtil;
import com.belnenia.jtools.utils.StringUtils;
import com.belnenia.jtools.utils.TDevice;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.AppContext;
import com.belnenia.laijie.R;
import com.belnenia.laijie.adapter.LoanPlatformAdapter;
import com.belnenia.laijie.entity.api.LoanHomeApi;
import com.belnenia.laijie.entity.api.LoanProductApi;
import com.belnenia.laijie.entity.api.SearchApi;
import com.belnenia.laijie.entity.resulte.Banner;
import com.belnenia.laijie.entity.resulte.HomeHeader;
import com.belnenia.laijie.entity.resulte.HotTag;
import com.belnenia.laijie.entity.resulte.LoanPlatform;
import com.belnenia.laijie.entity.resulte.NewsView;
import com.belnenia.laijie.interfaces.OnTabReselectListener;
import com.belnenia.laijie.ui.BrowserActivity;
import com.belnenia.laijie.ui.LoanProductDetailActivity;
import com.belnenia.laijie.ui.LoanProductsActivity;
import com.belnenia.laijie.ui.MyLoanActivity;
import com.belnenia.laijie.ui.SearchHomeActivity;
import com.belnenia.laijie.ui.base.BaseRecyclerViewFragment;
import com.belnenia.laijie.ui.download.DownloadActivity;
import com.belnenia.laijie.utils.JStringUtils;
import com.belnenia.laijie.widget.HomeHeaderView;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BasePageEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseResultEntity;

import org.simple.eventbus.EventBus;

public class HomeTabFragment extends BaseRecyclerViewFragment<LoanProductApi, LoanPlatformAdapter, LoanPlatform> implements OnTabReselectListener, HomeHeaderView.OnContentClickListener {

    /**
     * Built in getHeaderView and filled from the home header reply in onNext.
     */
    private HomeHeaderView mHeaderView;
    private LoanHomeApi mLoanHomeApi;
    /**
     * Empty until a hot tag reply arrives; it is passed to the search screen as its hint.
     */
    private String hintWords = "";
    private TextView searchKey;
    /**
     * Hot search tag request, created in initData just before the first requestData call.
     */
    private SearchApi api;
    private View appbarDot;

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_tab_home;
    }

    @Override
    public void onTabReselect() {

    }


    @Override
    protected void initView() {

        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        super.initView();

        // Created here but not posted by requestData; onNext posts it once the header reply has
        // been handled.
        mListApi = new LoanProductApi("laiJiePlatformNService?method=getRecommendPlatform");
        mLoanHomeApi = new LoanHomeApi();
        mAdapter.setOnLoadMoreListener(null, null); //禁止上拉加载更多
        setOnClickById(R.id.loan_search_view);
        setOnClickById(R.id.appbar_loan_bill);
        searchKey = findView(R.id.search_key);
        appbarDot = findView(R.id.appbarDot);

        // Exactly one of these two app bar views is made visible by onNext, based on the header
        // reply.
        appbarAddView = (FrameLayout) fc(R.id.appbarAddView);
        appbarBill = (ImageView) fc(R.id.appbar_loan_bill);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        api = new SearchApi("getSearchHotLoanTag");
        requestData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on every resume, so a change made on another screen shows up on return;
        // isShowPopDot keeps the same value for the popup's own dot.
        if (SPUtil.getBoolean("RedNotice",false)){
            appbarDot.setVisibility(View.VISIBLE );
            isShowPopDot = true;
        }else {
            appbarDot.setVisibility(View.GONE );
            isShowPopDot = false;
        }
    }

    @Override
    protected View getHeaderView() {
        // The header's click callbacks come back to onBander, onEight and onNews.
        mHeaderView = new HomeHeaderView(getContext(), getInflate(), getImageLoader());
        mHeaderView.setOnContentClickListener(this);
        return mHeaderView;
    }

    @Override
    protected View getFooterView() {
        // The footer works as a "see more" link: the spinner is hidden, and both the footer and
        // its text carry ids that onClick maps to the product list.
        View footerView = mInflater.inflate(R.layout.view_normal_refresh_footer, null);
        footerView.setId(R.id.footer_view);
        footerView.setBackgroundResource(R.color.white);
        footerView.findViewById(R.id.iv_normal_refresh_footer_chrysanthemum).setVisibility(View.GONE);
        TextView tv = (TextView) footerView.findViewById(R.id.tv_normal_refresh_footer_status);
        tv.setText("查看更多");
        tv.setTextSize(15);
        tv.setTextColor(ContextCompat.getColor(mActivity, R.color.main_blue));
        tv.setOnClickListener(new NoDoubleClickListener(this));
        footerView.setOnClickListener(new NoDoubleClickListener(this));
        return footerView;
    }

    @Override
    protected void requestData() {
        // Both requests are sent at once; the list request waits for the header reply.
        startPost(api);
        startPost(mLoanHomeApi);
    }

    @Override
    public void onNext(BaseResultEntity<String> result, String method) {
        super.onNext(result, method);

        // Header reply: fill the header, then load the list, then store flags and choose the app
        // bar button.
        if (mLoanHomeApi.isMethod(method)) {
            KLog.json(result.getResult());
            HomeHeader mUpdate = stringToEntity(result.getResult(), HomeHeader.class);
            mHeaderView.setData(mUpdate);
            startPost(mListApi, false);

            KLog.w("mUpdate.getChannelid() = " + mUpdate.getChannelid());
            KLog.w("mUpdate.getAndroidversioncode() = " + mUpdate.getAndroidversioncode());
            SPUtil.putString("chinalid", mUpdate.getChannelid());
            SPUtil.putString("versionCode",mUpdate.getAndroidversioncode());
            SPUtil.putString("isdownload",mUpdate.getIsdownload());
            // Read back with default "1" only for logging; the visibility choice below uses the
            // parsed value directly.
            String isDownload = SPUtil.getString("isdownload","1");
            KLog.w("isDownload = " + isDownload);

            // Base rule: isdownload "1" shows the popup trigger, "0" shows the bill icon, and any
            // other value leaves both views as they were.
            if ("1".equals(mUpdate.getIsdownload())) {
                appbarAddView.setVisibility(View.VISIBLE);
                appbarBill.setVisibility(View.GONE);
            }else if ("0".equals(mUpdate.getIsdownload())) {
                appbarBill.setVisibility(View.VISIBLE);
                appbarAddView.setVisibility(View.GONE);
            }

            // The only case that differs from the base rule is when the server channel id contains
            // the local TD_CHANNEL_ID meta value and the server version code contains the local
            // version code; then the bill icon is shown whatever isdownload says. Example: server
            // versioncode "12,13" with local 13 shows the bill icon even if isdownload is "1".
            // Every other branch below repeats the base rule.
            String chinalIdLoc = StringUtils.getMetaValue(AppContext.getInstance(),"TD_CHANNEL_ID");
            String versionCodeLoc = String.valueOf(TDevice.getVersionCode());
            if (mUpdate.getChannelid()!=null){
                if (mUpdate.getChannelid().contains(chinalIdLoc)) {
                    if (mUpdate.getAndroidversioncode()!=null) {
                        if (mUpdate.getAndroidversioncode().contains(versionCodeLoc)) {
                            appbarBill.setVisibility(View.VISIBLE);
                            appbarAddView.setVisibility(View.GONE);
                        } else {
                            if ("1".equals(mUpdate.getIsdownload())) {
                                appbarAddView.setVisibility(View.VISIBLE);
                                appbarBill.setVisibility(View.GONE);
                            } else if ("0".equals(mUpdate.getIsdownload())) {
                                appbarBill.setVisibility(View.VISIBLE);
                                appbarAddView.setVisibility(View.GONE);
                            }
                        }
                    }else {
                        if ("1".equals(mUpdate.getIsdownload())) {
                            appbarAddView.setVisibility(View.VISIBLE);
                            appbarBill.setVisibility(View.GONE);
                        } else if ("0".equals(mUpdate.getIsdownload())) {
                            appbarBill.setVisibility(View.VISIBLE);
                            appbarAddView.setVisibility(View.GONE);
                        }
                    }
                }else {
                    if ("1".equals(mUpdate.getIsdownload())) {
                        appbarAddView.setVisibility(View.VISIBLE);
                        appbarBill.setVisibility(View.GONE);
                    } else if ("0".equals(mUpdate.getIsdownload())) {
                        appbarBill.setVisibility(View.VISIBLE);
                        appbarAddView.setVisibility(View.GONE);
                    }
                }

            }else {
                if ("1".equals(mUpdate.getIsdownload())) {
                    appbarAddView.setVisibility(View.VISIBLE);
                    appbarBill.setVisibility(View.GONE);
                } else if ("0".equals(mUpdate.getIsdownload())) {
                    appbarBill.setVisibility(View.VISIBLE);
                    appbarAddView.setVisibility(View.GONE);
                }
            }



        } else if (api.isMethod(method)) {
            // The raw tag JSON is saved under "hot_search_words" before parsing.
            SPUtil.putString("hot_search_words", result.getResult());
            BasePageEntity<HotTag> tagEntity = stringToEntity(result.getResult(), new TypeReference<BasePageEntity<HotTag>>() {
            });
            // With an empty list the previous hint stays; otherwise one entry is picked by
            // JStringUtils.getRandom over the item count.
            if (tagEntity.getItems().size() > 0) {
                int position = JStringUtils.getRandom(tagEntity.getItems().size());
                hintWords = tagEntity.getItems().get(position).getHotlable();
                searchKey.setHint(hintWords);
            }
        }
    }

    @Override
    protected void setListData(BasePageEntity<LoanPlatform> mResult) {
        // A refresh replaces the list starting at page 1; any other load appends to it.
        if (mIsRefresh) {
            mAdapter.setNewData(mResult.getItems(), 1);
            endRefreshing(300);
        } else {
            mAdapter.addData(mResult.getItems());
            mAdapter.loadMoreComplete();
        }
        // endLoadingMore is called only on a non-refresh load that returned at least a full page.
        if (!mIsRefresh && mResult.getItems().size() >= mPage.getPageSize()) {
            endLoadingMore();
        }
    }

    @Override
    protected void noNetworkError(String method) {
        // Only a network failure of the header request ends refreshing and shows error type 1;
        // failures of the other requests are ignored here.
        if (method.equals(mLoanHomeApi.getMethod())) {
            endRefreshing(500);
            setErrorType(1);
        }
    }

    @Override
    protected LoanPlatformAdapter getListAdapter() {
        return new LoanPlatformAdapter(getImageLoader());
    }

    @Override
    protected TypeReference getType() {
        // Type used to parse each list reply into pages of LoanPlatform.
        return new TypeReference<BasePageEntity<LoanPlatform>>() {
        };
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Items with no platform id do not open a detail screen.
        LoanPlatform lp = mAdapter.getItem(position);
        if (lp != null && !TextUtils.isEmpty(lp.getPlatformid()))
            LoanProductDetailActivity.show(getContext(), lp.getPlatformid());
    }

    @Override
    protected boolean isNeedEmptyView() {
        return false;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The footer, its text and the header's "more" entry all open the product list at
            // index 0.
            case R.id.footer_view:
            case R.id.home_more_loan:
            case R.id.tv_normal_refresh_footer_status:
                LoanProductsActivity.show(mActivity, 0);
                break;
            // Reached from the app bar icon or from the popup; my loans opens only for a logged-in
            // user, but the popup is closed in both cases.
            case R.id.appbar_loan_bill:
            case R.id.popMyBill:
                if (isLogin()) {
                    MyLoanActivity.show(mActivity, 0);
                }
                if (jPopWindow != null ) {
                    jPopWindow.dissmiss();
                }
                break;

            // Opening downloads clears the dot in the view, in isShowPopDot and in the "RedNotice"
            // preference, so the next onResume keeps it hidden.
            case R.id.popMyDown:
                DownloadActivity.show(mActivity);
                if (jPopWindow != null) {
                    jPopWindow.dissmiss();
                    appbarDot.setVisibility(View.GONE);
                    isShowPopDot = false;
                    SPUtil.putBoolean("RedNotice",false);
                }
                break;

            case R.id.loan_search_view:
                SearchHomeActivity.show(getActivity(), 0, hintWords);
                break;

            // Opens the menu popup anchored to the app bar.
            case R.id.appbarAddView:
                showPopTopWithDarkBg();
                break;
            default:
                break;
        }
    }

    /**
     * Popup built once on first use and reused afterwards; popDot and xOff are set together with
     * it.
     */
    private JPopWindow jPopWindow;
    private View popDot;
    private int xOff;
    /**
     * The first call inflates the menu, wires both entries to this fragment's onClick, builds a
     * popup with a background dimmed at alpha 0.8 and shows it under appbarAddView, shifted left
     * by 91 dp. Later calls only refresh the dot and show the same window again.
     */
    private void showPopTopWithDarkBg() {
        if (jPopWindow == null) {
            View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_home, null);
            contentView.findViewById(R.id.popMyBill).setOnClickListener(this);
            contentView.findViewById(R.id.popMyDown).setOnClickListener(this);
            popDot = contentView.findViewById(R.id.popDot);

            KLog.w(""+ isShowPopDot);
            popDot.setVisibility(isShowPopDot ? View.VISIBLE : View.GONE);
            // 91 dp converted to pixels, e.g. 182 px on a density-2 screen; the negative value
            // below moves the popup to the left.
            xOff = (int) TDevice.dp2px(91);
            jPopWindow = new JPopWindow
                    .PopupWindowBuilder(getActivity())
                    .setView(contentView)
                    .enableBackgroundDark(true)//弹出popWindow时，背景是否变暗
                    .setBgDarkAlpha(0.8f)
                    .setOnDissmissListener(() -> {
                    })
                    .create()
                    .showAsDropDown(appbarAddView, -xOff, 0);

        } else {
            KLog.w("isShowPopDot = " + isShowPopDot);
            popDot.setVisibility(isShowPopDot ? View.VISIBLE : View.GONE);
            jPopWindow.showAsDropDown(appbarAddView, -xOff, 0);
        }
    }

    /**
     * A banner tap opens its URL in the in-app browser.
     */
    @Override
    public void onBander(Banner banner) {
        BrowserActivity.show(mActivity, banner.getOpenurl());
    }

    /**
     * The header entry's position is passed straight to the product list screen.
     */
    @Override
    public void onEight(int position) {
        LoanProductsActivity.show(mActivity, position);
    }

    private FrameLayout appbarAddView;
    private ImageView appbarBill;
    /**
     * Mirrors the "RedNotice" preference as read in onResume; the popup dot reads it each time the
     * popup is shown.
     */
    private boolean isShowPopDot = false;

    @Override
    public void onNews(NewsView news) {
        // A news tap opens its activity URL in the in-app browser.
        BrowserActivity.show(mActivity, news.getActivityurl());
    }
}
