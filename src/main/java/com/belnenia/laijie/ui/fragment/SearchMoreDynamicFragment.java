/*
 * Shows paged search results of posts for a keyword in a refreshable list, and offers to start a
 * new post when nothing matches. A refresh or a new keyword resets the page token and sends the
 * search request. onNext then replaces the list, appends a page, or shows the empty view and the
 * remind bars, using mIsRefresh to tell a first page from a load-more page. The publish buttons
 * run a login and profile check before a verification call, whose reply opens either the publish
 * screen or a bottom dialog with a link.
 */
package com.belnenia.laijie.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.fastjson.TypeReference;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.NoDoubleOnItemChildClickListener;
import com.belnenia.jdialog.BottomMenuDialogFragment;
import com.belnenia.jdialog.model.AlertMenu;
import com.belnenia.jdialog.utils.DialogHelper;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.AppContext;
import com.belnenia.laijie.R;
import com.belnenia.laijie.adapter.SearchDynamicAdapter;
import com.belnenia.laijie.entity.api.SearchApi;
import com.belnenia.laijie.entity.api.TweetApi;
import com.belnenia.laijie.entity.base.BaseURL;
import com.belnenia.laijie.entity.resulte.Tweet;
import com.belnenia.laijie.entity.resulte.TweetPubResult;
import com.belnenia.laijie.entity.resulte.User;
import com.belnenia.laijie.ui.BrowserActivity;
import com.belnenia.laijie.ui.PersonalHomeActivity;
import com.belnenia.laijie.ui.SettingDetailActivity;
import com.belnenia.laijie.ui.TweetDetailsActivity;
import com.belnenia.laijie.ui.TweetPubActivity;
import com.belnenia.laijie.ui.base.BaseRefreshFragment;
import com.belnenia.laijie.widget.EmptyLayout;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BasePageEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseResultEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.exception.ApiException;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself with the adapter as the item-click, child-click and load-more listener, so all
 * list events arrive in this class.
 */
public class SearchMoreDynamicFragment extends BaseRefreshFragment implements BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.RequestLoadMoreListener {

    private EmptyLayout emptyLayout;
    private RecyclerView mRecyclerView;
    private SearchDynamicAdapter mAdapter;
    private SearchApi api;
    private String keyWord;
    private LinearLayout topViwe;

    private ImageView remindImg;
    //顶部标题
    private TextView remindContent;
    private TextView remindBtn;
    private LinearLayout bottomView;
    private TextView remindLeft;
    /**
     * True while the pending search asks for the first page (set in requestData) and false for a
     * load-more; onNext and onError branch on it.
     */
    private boolean mIsRefresh;
    private BasePageEntity<Tweet> entity;
    private List<Tweet> tweets;
    /**
     * Empty for the first page; each search reply overwrites it with the next-page token, which
     * the following load-more sends.
     */
    private String pageToken;
    /**
     * Set false when a request starts and true once onNext has handled a search reply.
     */
    private boolean isFinishData = false;
    /*返回的会员连接*/
    private String vipUrl;
    //发布检测
    private TweetApi checkPubApi;

    /**
     * Without a keyword, keyWord stays null, so the adapter and the first request get null until
     * searchKeyWord supplies one.
     */
    public static SearchMoreDynamicFragment instantiate() {
        SearchMoreDynamicFragment fragment = new SearchMoreDynamicFragment();
        return fragment;
    }

    public static SearchMoreDynamicFragment instantiate(String keyWord) {
        SearchMoreDynamicFragment fragment = new SearchMoreDynamicFragment();
        fragment.keyWord = keyWord;
        return fragment;
    }

    @Override
    protected void initView() {
        super.initView();
        mRecyclerView = findView(R.id.recycler_view);
        mAdapter = new SearchDynamicAdapter(keyWord, getImageLoader());
        // Load-more stays off until a first page fills a whole page in onNext, so the adapter
        // cannot page before any data exists.
        mAdapter.setEnableLoadMore(false);
        mAdapter.setOnItemClickListener(this);
        // Child clicks go through NoDoubleOnItemChildClickListener, which wraps this fragment's
        // own handler.
        mAdapter.setOnItemChildClickListener(new NoDoubleOnItemChildClickListener(this));
        mAdapter.setOnLoadMoreListener(this, mRecyclerView);
        // Asks the adapter to request the next page when five items remain before the end of the
        // list.
        mAdapter.setAutoLoadMoreSize(5);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mAdapter);

        topViwe = findView(R.id.remind_top_view);
        remindImg = findView(R.id.remind_img);
        remindContent = findView(R.id.remind_text);
        remindBtn = findView(R.id.remind_go);
        bottomView = findView(R.id.remind_bottom_view);
        remindLeft = findView(R.id.remind_left);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The name given here is also the method key that onStart, onNext, onError and onFinish
        // match against.
        api = new SearchApi("getSearchMoreDynamic");

        // The empty view is inflated against the RecyclerView's parent only for layout params,
        // without attaching it; the adapter shows it while it has no data.
        emptyLayout = (EmptyLayout) mInflater.inflate(R.layout.empty_view, (ViewGroup) mRecyclerView.getParent(), false);
        // Tapping the empty view resets it to type 2 and retries the first page.
        emptyLayout.setOnLayoutClickListener(v -> {
            emptyLayout.setErrorType(2);
            mAdapter.setEmptyView(emptyLayout);
            requestData();
        });
        emptyLayout.setErrorType(2);
        mAdapter.setEmptyView(emptyLayout);
        requestData();
        // tweetPub relies on this instance, so the publish path only works after initData has run.
        checkPubApi = new TweetApi("verifyPub");
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_base_recycler_remind;
    }

    @Override
    public void onRefreshing(BGARefreshLayout refreshLayout) {
        requestData();
    }

    /**
     * Resets all paging state before asking for the first page; if startPost reports that nothing
     * was sent, the refresh indicator is stopped and the empty view is shown again.
     */
    private void requestData() {
        mIsRefresh = true;
        isFinishData = false;
        pageToken = "";
        mAdapter.setEnableLoadMore(false);
        api.setKeyWord(keyWord).setPageToken(pageToken);
        if (!startPost(api)) {
            endRefreshing();
            emptyLayout.setErrorType(2);
            mAdapter.setEmptyView(emptyLayout);
        }
    }

    /**
     * Passes the keyword to the adapter as well as to the request; the wait dialog shown here is
     * hidden in onFinish.
     */
    public void searchKeyWord(String keyWord) {
        mAdapter.setKeyWord(keyWord);
        this.keyWord = keyWord;
        requestData();
        showWaitDialog();
    }

    @Override
    public void onLoadMoreRequested() {
        // Cancels any pending request, such as a pull refresh, and stops its indicator, so a
        // refresh reply cannot land on top of the appended page.
        if (api != null) {
            api.unsubscriber();
            endRefreshing();
        }
        mIsRefresh = false;
        isFinishData = false;
        api.setPageToken(pageToken);
        // If the request is not sent, the adapter is told the load failed so its footer can offer
        // a retry.
        if (!startPost(api, false)) {
            mAdapter.loadMoreFail();
        }
    }

    @Override
    public void onFinish(String method) {
        super.onFinish(method);
        // Both the search and the verify call hide the wait dialog when they finish.
        switch (method) {
            case "verifyPub":
            case "getSearchMoreDynamic":
                hideWaitDialog();
                break;
        }
    }

    @Override
    public void onError(ApiException e, String method) {
        super.onError(e, method);
        KLog.e(e.getMessage());
        // Only load-more failures reach the adapter; a failed refresh leaves the current list in
        // place.
        if ("getSearchMoreDynamic".equals(method) && !mIsRefresh) {
            mAdapter.loadMoreFail();
        }
    }

    @Override
    public void onStart(String method) {
        super.onStart(method);
        switch (method) {
            case "verifyPub":
                // Only the verify call shows a delayed wait dialog; the search shows its dialog
                // from searchKeyWord.
                showWaitDialogDelay();
                break;
        }
    }

    @Override
    public void onNext(BaseResultEntity<String> result, String method) {
        super.onNext(result, method);
        switch (method) {
            case "getSearchMoreDynamic":
                entity = stringToEntity(result.getResult(), new TypeReference<BasePageEntity<Tweet>>() {
                });
                tweets = entity.getItems();
                this.pageToken = entity.getNextPageToken();
                // Example with a page size of 20: a first page of 20 enables load-more, while 12
                // ends paging at once; on load-more, 20 completes the load and 7 ends paging.
                if (tweets != null && tweets.size() > 0) {
                    if (mIsRefresh) {
                        mAdapter.setNewData(tweets);
                        endRefreshing();
                        if (tweets.size() < entity.getPageSize()) {
                            mAdapter.loadMoreEnd(false);
                        } else {
                            mAdapter.setEnableLoadMore(true);
                        }
                    } else {
                        mAdapter.addData(tweets);
                        if (tweets.size() < entity.getPageSize()) {
                            KLog.w("没有更多");
                            mAdapter.loadMoreEnd(false);
                        } else {
                            KLog.w("加载更多");
                            mAdapter.loadMoreComplete();
                        }
                    }
                } else if (mIsRefresh) {
                    // An empty first page clears the list and shows the empty view with type 13
                    // instead of the loading type 2.
                    KLog.w("mIsRefresh=" + mIsRefresh);
                    mAdapter.clear();
                    emptyLayout.setErrorType(13);
                    mAdapter.setEmptyView(emptyLayout);
                    endRefreshing();
                } else {
                    // An empty load-more page simply marks the end of paging and keeps the items
                    // already shown.
                    KLog.w("mIsRefresh=" + mIsRefresh);
                    mAdapter.loadMoreEnd(false);
                }
                isFinishData = true;
                // The remind bars follow the adapter's total count, not just this page, so an
                // empty load-more after earlier results keeps them hidden.
                if (mAdapter.getData().size() > 0) {
                    hideRemind();
                } else {
                    //设置底部提醒
                    setRemind();
                }
                break;
            case "verifyPub":
                TweetPubResult tweetPubResult = stringToEntity(result.getResult(), TweetPubResult.class);
                // Code 1 opens the publish screen; any other code shows the server message in a
                // bottom menu, and vipUrl is kept for its single item.
                if (result.getCode() == 1) {
                    TweetPubActivity.show(getActivity(), "1008", "", "other");
                } else {
                    vipUrl = tweetPubResult.getMessageurl();
                    java.util.List<com.belnenia.jdialog.model.AlertMenu> menus = new ArrayList<>();
                    AlertMenu menu1 = new AlertMenu("等级制度", Color.parseColor("#FF0000"));
                    menus.add(menu1);
                    // Index 0 is the only menu item and opens the stored URL; the dialog is
                    // dismissed after any item is chosen.
                    BottomMenuDialogFragment.newInstantiate(getChildFragmentManager()).setMessage(DialogHelper.stringToSpanned(result.getMessage())).setOnItemClickListener(menus, (s, i, dialog) -> {
                        switch (i) {
                            case 0:
                                BrowserActivity.show(mActivity, BaseURL.vip(vipUrl));
                                break;
                        }
                        dialog.dismiss();
                    }).setOnCancelListener(null).show();
                }
                break;
        }
    }

    /**
     * Shows both remind bars for an empty result, and focuses the hint text; the top button and
     * the bottom text both lead to tweetPub.
     */
    private void setRemind() {
        topViwe.setVisibility(View.VISIBLE);
        remindImg.setVisibility(View.VISIBLE);
        String strENDHintText = "暂无相关结果，不过您可以发起此动态...";
        remindContent.setText(strENDHintText);
        remindContent.setFocusable(true);
        remindContent.setFocusableInTouchMode(true);
        remindContent.requestFocus();
        remindContent.requestFocusFromTouch();
        remindContent.setOnClickListener(v -> {
        });
        remindBtn.setText("发起");
        remindBtn.setOnClickListener(v -> {
            tweetPub();
        });
        bottomView.setVisibility(View.VISIBLE);
        remindLeft.setText("请发起动态");
        remindLeft.setOnClickListener(v -> {
            tweetPub();
        });
    }

    private void hideRemind() {
        topViwe.setVisibility(View.GONE);
        bottomView.setVisibility(View.GONE);
    }

    /**
     * Does nothing unless logged in. A profile with no head image, a blank nickname, or a nickname
     * starting with "laijie" is sent to settings page 12 instead of the publish check.
     */
    private void tweetPub() {
        AppContext context = AppContext.getInstance();
        if (isLogin()) {
            User user = context.getUser_2();
            if (TextUtils.isEmpty(user.getHeadimg()) || TextUtils.isEmpty(user.getNickname().trim()) || user.getNickname().trim().startsWith("laijie")) {
                SettingDetailActivity.show(mActivity, 12);
            } else {
                //站内发布检测
                checkPubApi.setIntercept(false);
                // When the verify request is sent, the wait dialog is hidden at once; the reply is
                // handled in onNext under "verifyPub".
                if (startPost(checkPubApi)) {
                    hideWaitDialog();
                }
            }
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // getItem can return null for a position outside the data, so the null check prevents
        // opening a home page with no post.
        Tweet tweet = (Tweet) adapter.getItem(position);
        if (tweet != null) {
            PersonalHomeActivity.show(mActivity, tweet.getLaijienum(), tweet.getAuthenticationtype());
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Opens the details screen for the tapped post by its dynamic id, read from this
        // fragment's adapter.
        KLog.w("id=" + mAdapter.getItem(position).getDynamicid());
        TweetDetailsActivity.showDynamicDetails(mActivity, mAdapter.getItem(position).getDynamicid());
    }
}
