/*
 * Shows the current user's published topics (type 0) or followed topics (type 1) as a paged
 * pull-to-refresh list, with a reminder panel in place of the list when it is empty. postData
 * always requests the first page, and onLoadMoreRequested continues from the page token saved by
 * the previous response. Both send the same MyTopicApi object, so onNext and onError route by
 * method name and use mIsRefresh to decide between replacing and appending rows. A long press
 * sends a delete or unfollow request that carries the row position; when the response arrives,
 * onNext reads that position back and removes the row.
 */
package com.belnenia.laijie.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.fastjson.TypeReference;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.belnenia.jdialog.AdapterDialogFragment;
import com.belnenia.jdialog.BottomMenuDialogFragment;
import com.belnenia.jdialog.model.AlertMenu;
import com.belnenia.jdialog.utils.DialogHelper;
import com.belnenia.jtools.utils.ToastUtils;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.R;
import com.belnenia.laijie.adapter.MyTopicPubFollowAdapter;
import com.belnenia.laijie.entity.api.MyTopicApi;
import com.belnenia.laijie.entity.api.TweetApi;
import com.belnenia.laijie.entity.api.TweetDetailsApi;
import com.belnenia.laijie.entity.base.BaseURL;
import com.belnenia.laijie.entity.resulte.MyTopic;
import com.belnenia.laijie.entity.resulte.TweetPubResult;
import com.belnenia.laijie.ui.BrowserActivity;
import com.belnenia.laijie.ui.SearchResultMoreActivity;
import com.belnenia.laijie.ui.TweetDetailsActivity;
import com.belnenia.laijie.ui.TweetPubActivity;
import com.belnenia.laijie.ui.TweetTopicCheckActivity;
import com.belnenia.laijie.ui.base.BaseRefreshFragment;
import com.belnenia.laijie.ui.dialogs.ShareDialogFragment;
import com.belnenia.laijie.utils.UIHelper;
import com.belnenia.laijie.widget.EmptyLayout;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BasePageEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseResultEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.exception.ApiException;

import java.util.ArrayList;
import java.util.List;

public class MyTopicPubFollowFragment extends BaseRefreshFragment implements BaseQuickAdapter.OnItemLongClickListener, BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Reset to empty by postData before each first-page request, and overwritten by the next-page
     * token of every list response that onNext receives.
     */
    private String pageToken = "";
    private BasePageEntity<MyTopic> entity;
    private List<MyTopic> myTopics;
    private MyTopicPubFollowAdapter mAdapter;
    private MyTopicApi api;
    private TweetApi delTopicApi;
    private EmptyLayout emptyLayout;
    private LinearLayout topViwe;
    private TextView remindContent;
    private TextView remindBtn;
    private LinearLayout bottomView;
    private TextView remindLeft;
    /**
     * True while the pending list request is for the first page. onNext and onError use it to
     * choose between replacing data or the empty view and the adapter's load-more callbacks.
     */
    protected boolean mIsRefresh;
    /**
     * 0 for published topics, anything else for followed topics. It is assigned only in
     * instantiate, and it selects the API method name, the adapter mode, the long-press labels and
     * the reminder text.
     */
    private int type;
    protected RecyclerView mRecyclerView;
    private TweetDetailsApi cancelFollowApi;
    private TweetApi checkPubApi;

    /**
     * Callers pass 0 for published topics or 1 for followed ones. onItemClick and onItemLongClick
     * act only on exactly 0 or 1.
     */
    public static MyTopicPubFollowFragment instantiate(int type) {
        MyTopicPubFollowFragment topicPubFollowFragment = new MyTopicPubFollowFragment();
        topicPubFollowFragment.type = type;
        return topicPubFollowFragment;
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_refresh;
    }

    @Override
    protected void initView() {
        super.initView();
        topViwe = findView(R.id.remind_top_view);
        remindContent = findView(R.id.remind_text);
        remindBtn = findView(R.id.remind_go);
        bottomView = findView(R.id.remind_bottom_view);
        remindLeft = findView(R.id.remind_left);
        mRecyclerView = findView(R.id.recycler_view);
        mAdapter = new MyTopicPubFollowAdapter(getImageLoader(), type);
        // Load more stays off until onNext receives a first page that fills a whole page.
        mAdapter.setEnableLoadMore(false);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnItemLongClickListener(this);
        mAdapter.setOnLoadMoreListener(this, mRecyclerView);
        mAdapter.setAutoLoadMoreSize(5);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Inflated against the recycler's parent without attaching, so that the adapter can host
        // it as its empty view.
        emptyLayout = (EmptyLayout) mInflater.inflate(R.layout.empty_view, (ViewGroup) mRecyclerView.getParent(), false);
        // Tapping the empty view puts back the startup state (error type 2) and retries the first
        // page with a wait dialog.
        emptyLayout.setOnLayoutClickListener(v -> {
            emptyLayout.setErrorType(2);
            mAdapter.setEmptyView(emptyLayout);
            postData(true);
        });
        emptyLayout.setErrorType(2);
        mAdapter.setEmptyView(emptyLayout);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The method name chosen here returns as `method` in every callback, which is how onNext
        // and onError tell list responses from action responses. The delete and unfollow requests
        // are built once and reused, and each long press overwrites their topic id and position.
        api = new MyTopicApi(type == 0 ? "getMyPubTopic" : "getMyFollowTopic");
        cancelFollowApi = new TweetDetailsApi("attentionJoinTopic");
        delTopicApi = new TweetApi("deleteMyTopic");
        postData(false);
    }


    @Override
    public void onRefreshing(BGARefreshLayout refreshLayout) {
        postData(false);
    }

    /**
     * Every refresh reuses the single list request object, calling unsubscriber on it before
     * resetting its page token. If startPost returns false the request was not sent, so the
     * refresh and load-more indicators are ended and the empty view switches to error type 1.
     */
    private void postData(boolean isShowDialog) {
        api.unsubscriber();
        mIsRefresh = true;
        pageToken = "";
        api.setPageToken(pageToken);
        if (!startPost(api, isShowDialog)) {
            endRefreshing();
            mAdapter.loadMoreComplete();
            emptyLayout.setErrorType(1);
            mAdapter.setEmptyView(emptyLayout);
            mAdapter.setHeaderFooterEmpty(true, false);
            mAdapter.setEnableLoadMore(false);
        }
    }

    @Override
    public void onLoadMoreRequested() {
        if (api != null) {
            api.unsubscriber();
            endRefreshing();
        }
        mIsRefresh = false;
        api.setPageToken(pageToken);
        if (!startPost(api, true)) {
            mAdapter.loadMoreFail();
        }
    }

    @Override
    public void onStart(String method) {
        super.onStart(method);
        switch (method) {
            case "deleteMyTopic":
            case "attentionJoinTopic":
            case "verifyPub":
                showWaitDialogDelay();
                break;
        }
    }

    @Override
    public void onFinish(String method) {
        super.onFinish(method);
        switch (method) {
            case "deleteMyTopic":
            case "attentionJoinTopic":
            case "verifyPub":
                hideWaitDialog();
                break;
        }
    }

    @Override
    public void onError(ApiException e, String method) {
        switch (method) {
            case "deleteMyTopic":
            case "attentionJoinTopic":
                if (e.getCode() == 0) {
                    ToastUtils.showShortToast(e.getDisplayMessage());
                } else {
                    KLog.e(e.getDisplayMessage());
                }
                break;
            case "getMyPubTopic":
            case "getMyFollowTopic":
                if (mIsRefresh) {
                    emptyLayout.setErrorType(1);
                    mAdapter.setEmptyView(emptyLayout);
                } else {
                    mAdapter.loadMoreFail();
                }
                break;
        }
    }

    @Override
    public void onNext(BaseResultEntity<String> result, String method) {
        switch (method) {
            case "getMyPubTopic":
            case "getMyFollowTopic":
                entity = (BasePageEntity<MyTopic>) stringToEntity(result.getResult(), new TypeReference<BasePageEntity<MyTopic>>() {
                });
                myTopics = entity.getItems();
                pageToken = entity.getNextPageToken();
                // A page shorter than the reported page size is treated as the last one. For
                // example, with page size 10, a page of 7 items calls loadMoreEnd, while 10 items
                // enables or completes load more so another request can follow.
                if (myTopics != null && myTopics.size() > 0) {
                    if (mIsRefresh) {
                        mRefreshLayout.setVisibility(View.VISIBLE);
                        mAdapter.setNewData(myTopics);
                        endRefreshing();
                        if (myTopics.size() < entity.getPageSize()) {
                            mAdapter.loadMoreEnd(false);
                        } else {
                            mAdapter.setEnableLoadMore(true);
                        }
                    } else {
                        mAdapter.addData(myTopics);
                        if (myTopics.size() < entity.getPageSize()) {
                            KLog.w("没有更多");
                            mAdapter.loadMoreEnd(false);
                        } else {
                            KLog.w("加载更多");
                            mAdapter.loadMoreComplete();
                        }
                    }
                } else {
                    // An empty first page clears the rows and shows error type 13. An empty later
                    // page only ends load more.
                    if (mIsRefresh) {
                        KLog.w("mIsRefresh=" + mIsRefresh);
                        emptyLayout.setErrorType(13);
                        mAdapter.setNewData(null);
                        mAdapter.setEmptyView(emptyLayout);
                        endRefreshing();
                    } else {
                        KLog.w("mIsRefresh=" + mIsRefresh);
                        mAdapter.loadMoreEnd(false);
                    }
                }
                // The reminder depends on all rows in the adapter, not on this page, so an empty
                // later page keeps the existing list visible.
                if (mAdapter.getData().size() > 0) {
                    hideRemind();
                } else {
                    setRemind();
                }
                break;
            case "deleteMyTopic":
            case "attentionJoinTopic":
                // Removes the row whose position was stored on the request at long-press time.
                // Delete is only sent when type is 0 and unfollow only when type is 1, so the type
                // picks the matching request.
                mAdapter.remove(type == 0 ? delTopicApi.getPosition() : cancelFollowApi.getPosition());
                if (mAdapter.getData().size() > 0) {
                    hideRemind();
                } else {
                    setRemind();
                }
                break;
            case "verifyPub":
                // Code 1 opens the publish screen. Code 0 shows the server message with one red
                // menu entry that opens the link from TweetPubResult through BaseURL.vip. Any
                // other code is only logged.
                if (result.getCode() == 1) {
                    TweetPubActivity.show(mActivity, "1009", "", "other");
                } else if (result.getCode() == 0) {
                    TweetPubResult entity = stringToEntity(result.getResult(), TweetPubResult.class);
                    String vipUrl = entity.getMessageurl();
                    List<AlertMenu> menus = new ArrayList<>();
                    menus.add(new AlertMenu("等级制度", Color.parseColor("#FF0000")));
                    BottomMenuDialogFragment.newInstantiate(getFragmentManager())
                            .setMessage(DialogHelper.stringToSpanned(result.getMessage()))
                            .setOnItemClickListener(menus, (tag, position, dialog) -> {
                                switch (position) {
                                    case 0:
                                        BrowserActivity.show(mActivity, BaseURL.vip(vipUrl));
                                        break;
                                }
                                dialog.dismiss();
                            })
                            .setOnCancelListener(null)
                            .show();
                } else {
                    KLog.w(result.getMessage());
                }
                break;
        }
    }

    private void setRemind() {
        // Hides the list and shows the top and bottom reminder views, where both clickable texts
        // do the same thing. For published topics, a logged-in user with a complete profile
        // triggers a new verifyPub request, answered in onNext. For followed topics, the search
        // screen opens and the host activity finishes. Each call replaces the previous listeners.
        mRefreshLayout.setVisibility(View.GONE);
        topViwe.setVisibility(View.VISIBLE);
        if (type == 0) {
            remindContent.setText("您还没有发起话题，借友在等您...");
            remindBtn.setText("发起话题");
            remindBtn.setOnClickListener(v -> {
                if (isLogin() && !UIHelper.isNeedEditeUserInfo(getActivity())) {
                    checkPubApi = new TweetApi("verifyPub");
                    checkPubApi.setIntercept(false);
                    startPost(checkPubApi, true);
                }
            });
            remindLeft.setText("请发起话题");
            remindLeft.setOnClickListener(v -> {
                if (isLogin() && !UIHelper.isNeedEditeUserInfo(getActivity())) {
                    checkPubApi = new TweetApi("verifyPub");
                    checkPubApi.setIntercept(false);
                    startPost(checkPubApi, true);
                }
            });
        } else {
            remindContent.setText("您还没有关注话题，快去话题主页看看...");
            remindBtn.setText("前往");
            remindBtn.setOnClickListener(v -> {
                SearchResultMoreActivity.show(mActivity, 0, "");
                mActivity.finish();
            });
            remindLeft.setText("前往话题主页");
            remindLeft.setOnClickListener(v -> {
                SearchResultMoreActivity.show(mActivity, 0, "");
                mActivity.finish();
            });
        }
        // Moves focus to the reminder text. The empty click listener makes the text clickable
        // without doing anything.
        remindContent.setFocusable(true);
        remindContent.setFocusableInTouchMode(true);
        remindContent.requestFocus();
        remindContent.requestFocusFromTouch();
        remindContent.setOnClickListener(v -> {
        });
        bottomView.setVisibility(View.VISIBLE);
    }

    private void hideRemind() {
        // Reverses setRemind by showing the list and hiding both reminder views.
        mRefreshLayout.setVisibility(View.VISIBLE);
        topViwe.setVisibility(View.GONE);
        bottomView.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        MyTopic item = mAdapter.getItem(position);
        if (item != null) {
            if (type == 0) {
                if (item.getTopicstate() == 0) {
                    TweetTopicCheckActivity.show(mActivity, item.getTopicid(), "话题审核中", "");
                } else if (item.getTopicstate() == 1) {
                    if (item != null) {
                        TweetDetailsActivity.showTopicDetails(mActivity, item.getTopicid());
                    }
                } else {
                    if (item != null) {
                        TweetDetailsActivity.showTopicDetails(mActivity, item.getTopicid());
                    }
                }
            } else if (type == 1) {
                if (item != null) {
                    TweetDetailsActivity.showTopicDetails(mActivity, item.getTopicid());
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        AdapterDialogFragment.getInstantiate(getChildFragmentManager())
                .setContent(type == 0 ? new String[]{"删除", "分享"} : new String[]{"取消关注", "分享"})
                .setOnItemClickListener((tag, position1, dialog) -> {
                    switch (position1) {
                        case 0:
                            if (type == 0) {
                                delTopicApi.setTopicId(mAdapter.getItem(position).getTopicid()).setPosition(position);
                                startPost(delTopicApi);
                            } else if (type == 1) {
                                cancelFollowApi.setTopicId(mAdapter.getItem(position).getTopicid()).setConcern(0).setPosition(position);
                                startPost(cancelFollowApi);
                            }
                            dialog.dismiss();
                            break;
                        case 1:
                            if (type == 0) {
                                if (mAdapter.getItem(position).getTopicstate() == 1) {
                                    ShareDialogFragment.newInstantiate(getFragmentManager())
                                            .setShareContent("3", BaseURL.getTweetShareUrl(mAdapter.getItem(position).getShareurl()), mAdapter.getItem(position).getTopictitle(), mAdapter.getItem(position).getContent())
                                            .show();
                                } else {
                                    ToastUtils.showShortToast(mAdapter.getItem(position).getTopicstate() == 2 ? "审核未通过" : "话题审核中");
                                }
                            } else {
                                ShareDialogFragment.newInstantiate(getFragmentManager())
                                        .setShareContent("3", BaseURL.getTweetShareUrl(mAdapter.getItem(position).getShareurl()), mAdapter.getItem(position).getTopictitle(), mAdapter.getItem(position).getContent())
                                        .show();
                            }
                            dialog.dismiss();
                            break;
                    }
                }).show();
        return true;
    }

}
