/*
 * Shows a paged list of the topic posts the user has taken part in, loaded through MyTopicApi and
 * shown in a MessageTopicAdapter. Pull-to-refresh, the first load and empty-view retries all go
 * through postData, which restarts from an empty page token; load-more resends the token saved
 * from the previous response. Every reply comes back through onNext or onError, keyed by the
 * method name given to each api, and mIsRefresh decides whether a page replaces or extends the
 * list. When the list ends up empty, a reminder panel replaces the refresh layout. A long press
 * offers delete through TweetApi or share.
 */
package com.belnenia.laijie.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.fastjson.TypeReference;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.NoDoubleOnItemChildClickListener;
import com.belnenia.jdialog.AdapterDialogFragment;
import com.belnenia.jtools.utils.ToastUtils;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.R;
import com.belnenia.laijie.adapter.MessageTopicAdapter;
import com.belnenia.laijie.entity.api.MyTopicApi;
import com.belnenia.laijie.entity.api.TweetApi;
import com.belnenia.laijie.entity.base.BaseURL;
import com.belnenia.laijie.entity.resulte.MessageTopic;
import com.belnenia.laijie.ui.SearchResultMoreActivity;
import com.belnenia.laijie.ui.TweetDetailsActivity;
import com.belnenia.laijie.ui.base.BaseRefreshFragment;
import com.belnenia.laijie.ui.dialogs.ShareDialogFragment;
import com.belnenia.laijie.widget.EmptyLayout;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BasePageEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseResultEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.exception.ApiException;

import java.util.List;

/**
 * 我参与的话题
 * =======================================================================================
 */

public class MyTopicJoinFragment extends BaseRefreshFragment implements BaseQuickAdapter.OnItemLongClickListener, BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.RequestLoadMoreListener, BaseQuickAdapter.OnItemChildClickListener {

    private LinearLayout topViwe;
    private TextView remindContent;
    private TextView remindBtn;
    private LinearLayout bottomView;
    private TextView remindLeft;

    private MessageTopicAdapter mAdapter;
    private EmptyLayout emptyLayout;
    protected RecyclerView mRecyclerView;
    /**
     * Set to true by postData and false by onLoadMoreRequested; onNext and onError read it to
     * choose between replacing the list and appending to it.
     */
    protected boolean mIsRefresh;

    /**
     * api
     */
    private MyTopicApi api;
    /**
     * Holds the adapter position chosen at long press, which onNext reads back to remove that row
     * once the delete succeeds.
     */
    private TweetApi delApi;
    /**
     * 当前页码
     */
    private String pageToken = "";
    /**
     * 实体
     */
    private List<MessageTopic> collectDynamics;
    /**
     * Last decoded page; its page size is compared with the item count to detect the final page.
     */
    private BasePageEntity<MessageTopic> entity;

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_refresh;
    }

    @Override
    protected void initView() {
        super.initView();
        topViwe = (LinearLayout) findView(R.id.remind_top_view);
        remindContent = (TextView) findView(R.id.remind_text);
        remindBtn = (TextView) findView(R.id.remind_go);
        bottomView = (LinearLayout) findView(R.id.remind_bottom_view);
        remindLeft = (TextView) findView(R.id.remind_left);
        mRecyclerView = (RecyclerView) this.findView(R.id.recycler_view);

        mAdapter = new MessageTopicAdapter(getImageLoader());
        // Load-more stays off until a first page arrives with a full page size.
        mAdapter.setEnableLoadMore(false);
        mAdapter.setOnItemClickListener(this);
        //长按事件
        mAdapter.setOnItemLongClickListener(this);
        mAdapter.setOnItemChildClickListener(new NoDoubleOnItemChildClickListener(this));
        mAdapter.setOnLoadMoreListener(this, mRecyclerView);
        //剩第5个的时候开始加载
        mAdapter.setAutoLoadMoreSize(5);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Inflated against the list's parent but not attached, so the adapter alone owns it as its
        // empty view.
        emptyLayout = (EmptyLayout) mInflater.inflate(R.layout.empty_view, (ViewGroup) mRecyclerView.getParent(), false);
        // Tapping the empty view puts back the same error type 2 state as at startup, then reloads
        // from the first page with the dialog flag set.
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
        // These method strings are the keys that onStart, onFinish, onError and onNext switch on.
        api = new MyTopicApi("getMyParticipateList");
        delApi = new TweetApi("deleteMyTweet");
        postData(false);
    }

    @Override
    public void onRefreshing(BGARefreshLayout refreshLayout) {
        postData(false);
    }

    /**
     * api提交
     */
    private void postData(boolean showDialog) {
        // Cancels any request in flight before restarting from the first page, so an older reply
        // cannot arrive after the new one.
        api.unsubscriber();
        mIsRefresh = true;
        pageToken = "";
        api.setPageToken(pageToken);
        // When startPost returns false, no reply will come, so the refresh indicator and footer
        // are stopped here and the error empty view is shown.
        if (!startPost(api, showDialog)) {
            endRefreshing();
            mAdapter.loadMoreComplete();
            //error
            emptyLayout.setErrorType(1);
            //设置空布局
            mAdapter.setEmptyView(emptyLayout);
            // Keeps the header visible alongside the empty view but not the footer.
            mAdapter.setHeaderFooterEmpty(true, false);
            mAdapter.setEnableLoadMore(false);
        }

    }

    @Override
    public void onLoadMoreRequested() {
        // Ends any running refresh first, so a first-page request and a next-page request are
        // never pending at the same time.
        if (api != null) {
            api.unsubscriber();
            endRefreshing();
        }
        mIsRefresh = false;
        // Uses the token saved by the last successful onNext; an empty token would fetch the first
        // page again.
        api.setPageToken(pageToken);
        // When the request cannot start, the footer is marked failed so the user can tap it to
        // retry.
        if (!startPost(api, true)) {
            mAdapter.loadMoreFail();
        }
    }

    @Override
    public void onStart(String method) {
        super.onStart(method);
        switch (method) {
            case "deleteMyTweet":
                showWaitDialogDelay();
                break;
        }
    }

    @Override
    public void onFinish(String method) {
        super.onFinish(method);
        switch (method) {
            case "deleteMyTweet":
                hideWaitDialog();
                break;
        }
    }

    @Override
    public void onError(ApiException e, String method) {
        switch (method) {
            case "deleteMyTweet":
                // Errors with code 0 are shown to the user; any other code is only logged.
                if (e.getCode() == 0)
                    ToastUtils.showShortToast(e.getDisplayMessage());
                else KLog.e(e.getDisplayMessage());
                break;
            case "getMyParticipateList":
                // A failed first page switches to the error empty view, while a failed later page
                // only marks the load-more footer as failed.
                if (mIsRefresh) {
                    //error
                    emptyLayout.setErrorType(1);
                    //设置空布局
                    mAdapter.setEmptyView(emptyLayout);
                } else {
                    mAdapter.loadMoreFail();
                }
                break;
        }
    }

    @Override
    public void onNext(BaseResultEntity<String> resultEntity, String method) {
        switch (method) {
            case "getMyParticipateList":
                // Decodes the JSON result into a page entity and keeps its next token for the
                // following onLoadMoreRequested.
                entity = stringToEntity(resultEntity.getResult(), new TypeReference<BasePageEntity<MessageTopic>>() {
                });
                collectDynamics = entity.getItems();
                pageToken = entity.getNextPageToken();
                if (collectDynamics != null && collectDynamics.size() > 0) {

                    if (mIsRefresh) {
                        mRefreshLayout.setVisibility(View.VISIBLE);
                        mAdapter.setNewData(collectDynamics);
                        //刷新控件完成
                        endRefreshing();
                        // A short page is the last one. With a page size of 10, seven items end
                        // load-more, while ten items turn load-more on for the next page.
                        if (collectDynamics.size() < entity.getPageSize()) {
//                        没有更多
                            mAdapter.loadMoreEnd(false);
                        } else {
                            mAdapter.setEnableLoadMore(true);
                        }
                    } else {
                        // Later pages are appended, and the footer is completed or ended using the
                        // same page-size test.
                        mAdapter.addData(collectDynamics);
                        if (collectDynamics.size() < entity.getPageSize()) {
//                        没有更多
                            KLog.w("没有更多");
                            mAdapter.loadMoreEnd(false);
                        } else {
//                        加载更多
                            KLog.w("加载更多");
                            mAdapter.loadMoreComplete();
                        }
                    }
                } else {
                    //空数据
                    if (mIsRefresh) {
                        KLog.w("mIsRefresh=" + mIsRefresh);
                        // An empty first page clears the old rows and shows the empty view with
                        // error type 13; an empty later page just ends load-more.
                        emptyLayout.setErrorType(13);
                        mAdapter.setNewData(null);
                        mAdapter.setEmptyView(emptyLayout);
                        endRefreshing();
                    } else {
                        KLog.w("mIsRefresh=" + mIsRefresh);
                        mAdapter.loadMoreEnd(false);
                    }
                }
                // The reminder depends on everything the adapter holds, not on this page, so an
                // empty later page still leaves earlier rows visible.
                if (mAdapter.getData().size() > 0)
                    hideRemind();
                else
                    setRemind();
                break;
            case "deleteMyTweet":
                // Removes the row at the position stored on delApi when the delete was started,
                // then rechecks whether the list is now empty.
                mAdapter.remove(delApi.getPosition());
                if (mAdapter.getData().size() > 0)
                    hideRemind();
                else setRemind();
                break;
        }
    }

    /**
     * 空提示
     */
    private void setRemind() {
        // Hides the list and shows the top and bottom reminder panels, whose texts both open
        // SearchResultMoreActivity with 0 and an empty string.
        mRefreshLayout.setVisibility(View.GONE);
        topViwe.setVisibility(View.VISIBLE);
        remindContent.setText("您还没有参与话题，快去话题主页看看...");
        remindBtn.setText("前往");
        remindBtn.setOnClickListener(v -> {
            SearchResultMoreActivity.show(mActivity, 0, "");
        });
        remindLeft.setText("前往话题主页");
        remindLeft.setOnClickListener(v -> {
            SearchResultMoreActivity.show(mActivity, 0, "");
        });
        // Makes the reminder text focusable and gives it focus.
        remindContent.setFocusable(true);
        remindContent.setFocusableInTouchMode(true);
        remindContent.requestFocus();
        remindContent.requestFocusFromTouch();
        // An empty listener still makes the text clickable, so taps on it are consumed without any
        // action.
        remindContent.setOnClickListener(v -> {
        });
        bottomView.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses setRemind by showing the refresh layout and hiding both reminder panels.
     */
    private void hideRemind() {
        mRefreshLayout.setVisibility(View.VISIBLE);
        topViwe.setVisibility(View.GONE);
        bottomView.setVisibility(View.GONE);
    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        // Dialog index 0 is delete and index 1 is share, matching the order of the content array.
        AdapterDialogFragment.getInstantiate(getChildFragmentManager()).setContent(new String[]{"删除", "分享"}).setOnItemClickListener((tag, which, dialog) -> {
            switch (which) {
                case 0:
                    // The position is saved on delApi along with the item's dynamic id, so the
                    // success handler can remove the same row.
                    delApi.setPosition(position).setDynamicId(mAdapter.getItem(position).getDynamicid()).setCollection(0);
                    startPost(delApi);
                    dialog.dismiss();
                    break;
                case 1:
                    MessageTopic item = mAdapter.getItem(position);
                    // Shares the item's topic title and content with type "2", linking to a URL
                    // that BaseURL builds from the item's share URL.
                    ShareDialogFragment.newInstantiate(getFragmentManager())
                            .setShareContent("2", BaseURL.getTweetShareUrl(item.getShareurl()),
                                    item.getTopictitle(), item.getContent()).show();
                    dialog.dismiss();
                    break;
            }
        }).show();
        // Returning true consumes the long press.
        return true;
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // A child view click opens the topic details, but only when the row has a non-empty topic
        // id.
        MessageTopic item = mAdapter.getItem(position);
        if (item != null && !TextUtils.isEmpty(item.getTopicid()))
            TweetDetailsActivity.showTopicDetails(mActivity, item.getTopicid());
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // A plain row click opens the details of the post itself, found by its dynamic id.
        MessageTopic item = mAdapter.getItem(position);
        if (item != null) {
            TweetDetailsActivity.showDynamicDetails(mActivity, item.getDynamicid());
        }
    }
}
