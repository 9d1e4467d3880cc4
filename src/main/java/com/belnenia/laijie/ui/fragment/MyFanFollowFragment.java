/*
 * Shows a paged list of either the fans of a user account or the accounts it follows, chosen by
 * type, with pull-to-refresh, load-more and an inline follow button. initData builds the list
 * request and fetches the first page; onRefreshing and the empty view restart from an empty page
 * token, and onLoadMoreRequested reuses the token from the last response. onNext routes each
 * response by method name: list pages go to setData, which fills the adapter and switches between
 * the list and the reminder banner, while follow results flip the tapped item's follow flag.
 * mIsRefresh and pageToken are shared between these steps and must be set before each request.
 */
package com.belnenia.laijie.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.fastjson.TypeReference;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.AppContext;
import com.belnenia.laijie.R;
import com.belnenia.laijie.adapter.AdapterContract;
import com.belnenia.laijie.adapter.TweetAdapter;
import com.belnenia.laijie.entity.api.DynamicFollowFansApi;
import com.belnenia.laijie.entity.api.TweetApi;
import com.belnenia.laijie.entity.resulte.Tweet;
import com.belnenia.laijie.ui.MainActivity;
import com.belnenia.laijie.ui.PersonalHomeActivity;
import com.belnenia.laijie.ui.base.BaseRefreshFragment;
import com.belnenia.laijie.widget.EmptyLayout;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BasePageEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseResultEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.exception.ApiException;

import org.simple.eventbus.EventBus;

public class MyFanFollowFragment extends BaseRefreshFragment implements AdapterContract.Operator, BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.RequestLoadMoreListener {


    /**
     * Set in initView; getLayoutResID must supply a view with this id.
     */
    protected RecyclerView mRecyclerView;
    protected TweetAdapter mAdapter;
    /**
     * True while the pending list request is for the first page, so setData replaces rather than
     * appends and onError shows the empty view instead of a load-more failure.
     */
    protected boolean mIsRefresh;

    /**
     * 0:是粉丝
     * 1:是关注的人
     */
    private int type = 0;

    private LinearLayout topViwe;
    private TextView remindContent, remindBtn;

    private LinearLayout bottomView;
    private TextView remindLeft;

    private EmptyLayout emptyLayout;
    /**
     * Replaced on each follow tap; onNext reads its stored position, so only the latest follow
     * request maps back to the right row.
     */
    private TweetApi toFollowApi;
    private String userAccount = "";
    /**
     * Empty means the first page; after each list response it holds the next page token for
     * onLoadMoreRequested.
     */
    private String pageToken = "";
    private boolean isFinishData = false;

    /**
     * Sets the fields directly on the new instance; both must be chosen before initData runs,
     * since it builds the request from them.
     */
    public static MyFanFollowFragment instantiate(int type, String userAccount) {
        MyFanFollowFragment fragment = new MyFanFollowFragment();
        fragment.type = type;
        fragment.userAccount = userAccount;
        return fragment;
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_base_recycler_remind;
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
        mRecyclerView.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.white));
        mAdapter = new TweetAdapter(this);
        // Load-more stays off until setData sees a full first page.
        mAdapter.setEnableLoadMore(false);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnItemChildClickListener(this);
        mAdapter.setOnLoadMoreListener(this, mRecyclerView);
        mAdapter.setAutoLoadMoreSize(1);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        emptyLayout = (EmptyLayout) mInflater.inflate(R.layout.empty_view, (ViewGroup) mRecyclerView.getParent(), false);
        // Tapping the empty view retries the first page, switching the empty view to error type 2
        // while the request runs.
        emptyLayout.setOnLayoutClickListener(v -> {
            emptyLayout.setErrorType(2);
            mAdapter.setEmptyView(emptyLayout);
            postData(true);
        });
        emptyLayout.setErrorType(2);
        mAdapter.setEmptyView(emptyLayout);
        mRecyclerView.setAdapter(mAdapter);

    }

    private DynamicFollowFansApi api;

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Type 0 queries with the code "2" and any other type with "3"; the empty third argument
        // is passed unchanged.
        if (type == 0) {
            api = new DynamicFollowFansApi(this.userAccount, "2", "");
        } else {
            api = new DynamicFollowFansApi(this.userAccount, "3", "");
        }
        // The first page is requested before toFollowApi exists, so onNext must not get a follow
        // result before this method ends.
        postData(false);
        toFollowApi = new TweetApi("sendFollowUser");
    }


    @Override
    public void onRefreshing(BGARefreshLayout refreshLayout) {
        postData(false);
    }

    /**
     * Restarts paging from the first page: any pending list request is dropped and the token is
     * cleared so stale pages cannot append. isLoading is passed straight to startPost.
     */
    private void postData(boolean isLoading) {
        api.unsubscriber();
        mIsRefresh = true;
        isFinishData = false;
        pageToken = "";
        api.setPageToken(pageToken);
        // A false return means no request was sent, so the refresh spinner and load-more state are
        // closed here as no response will arrive.
        if (!startPost(api, isLoading)) {
            endRefreshing();
            mAdapter.loadMoreComplete();
            // 没有网络
            emptyLayout.setErrorType(1);
            mAdapter.setEmptyView(emptyLayout);
            // emptyView的特殊空数据处理, 必须调用setHeaderFooterEmpty(true, false)方法，这种需求很少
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
        isFinishData = false;
        // Sends the token saved by the previous setData, so this fetches the page after the rows
        // already shown.
        api.setPageToken(pageToken);
        if (!startPost(api, true)) {
            mAdapter.loadMoreFail();
        }
    }

    @Override
    public void onStart(String method) {
        super.onStart(method);
    }

    @Override
    public void onFinish(String method) {
        super.onFinish(method);
    }

    @Override
    public void onError(ApiException e, String method) {
        KLog.e(e.getDisplayMessage());
        // Follow failures are only logged; list failures also stop the refresh spinner.
        if (!"sendFollowUser".equals(method)) {
            endRefreshing();
            if (mIsRefresh) {
                mAdapter.loadMoreComplete();
                emptyLayout.setErrorType(1);
                mAdapter.setEmptyView(emptyLayout);
            } else {
                mAdapter.loadMoreFail();
            }
        }
    }

    @Override
    public void onNext(BaseResultEntity<String> result, String method) {
        if (method.equals("sendFollowUser")) {
            // The row is found by the position saved on click, and its flag is toggled locally
            // rather than reloaded from the server.
            Tweet tweet = mAdapter.getItem(toFollowApi.getPosition());
            tweet.setIsfollow(tweet.getIsfollow() == 1 ? 0 : 1);
            mAdapter.notifyDataSetChanged();
            // Posts true when the item is now not followed, under the tag "1025".
            EventBus.getDefault().post(tweet.getIsfollow() != 1, "1025");
        } else {
            setData(result);
        }
    }

    private void setData(BaseResultEntity<String> t) {
        KLog.json(t.getResult());
        BasePageEntity<Tweet> entity = stringToEntity(t.getResult(), new TypeReference<BasePageEntity<Tweet>>() {
        });

        // Saved before the adapter is updated so the next load-more continues from this page.
        pageToken = entity.getNextPageToken();

        if (mIsRefresh) {
            mAdapter.setNewData(entity.getItems());
            endRefreshing(1000);
            // A short page ends paging: for example, 7 items with a page size of 20 calls
            // loadMoreEnd, while 20 of 20 enables load-more.
            if (entity.getItems().size() < entity.getPageSize()) {
                mAdapter.loadMoreEnd(false);
            } else {
                mAdapter.setEnableLoadMore(true);
            }
        } else {
            mAdapter.addData(entity.getItems());
            if (entity.getItems().size() < entity.getPageSize()) {
                mAdapter.loadMoreEnd(false);
                KLog.w("没有更多数据");
            } else {
                mAdapter.loadMoreComplete();
                KLog.w("更多数据加载完成");
            }
        }

        // Checks the whole adapter, not just this page, so an empty later page does not hide rows
        // already loaded.
        if (mAdapter.getData().size() <= 0) {
            KLog.w("没数据");
            // The viewer's own list gets error type 13 and another user's list gets type 3.
            if (isMyself()) {
                emptyLayout.setErrorType(13);
            } else {
                emptyLayout.setErrorType(3);
            }
            mAdapter.setEmptyView(emptyLayout);
            // emptyView的特殊空数据处理, 必须调用setHeaderFooterEmpty(true, false)方法，这种需求很少
            mAdapter.setHeaderFooterEmpty(true, false);
            setRemind();
        } else {
            hideRemind();
        }

        isFinishData = true;

    }

    private boolean isMyself() {
        // Compares against the logged-in user's account, so viewing one's own list needs both a
        // login and an exact account match.
        return isLogin(false) && userAccount.equals(AppContext.getInstance().getUser_2().getAccount());
    }

    /**
     * Replaces the refresh layout with the top banner; the text and button depend on type, and a
     * type other than 0 or 1 shows the banner without setting either.
     */
    private void setRemind() {

        this.mRefreshLayout.setVisibility(View.GONE);

        this.topViwe.setVisibility(View.VISIBLE);

        if (type == 0) {
            remindContent.setText("您还没有粉丝，快去来借之家一展身手吧！");
            remindBtn.setText("前往");
            // Both variants open MainActivity with the action "ACTION_TWEET".
            remindBtn.setOnClickListener(v -> {
                Intent intent = new Intent(mActivity, MainActivity.class);
                intent.setAction("ACTION_TWEET");
                startActivity(intent);
            });

        } else if (type == 1) {
            remindContent.setText("您还没有关注的人...");
            remindBtn.setText("前往来借之家");
            remindBtn.setOnClickListener(v -> {
                Intent intent = new Intent(mActivity, MainActivity.class);
                intent.setAction("ACTION_TWEET");
                startActivity(intent);
            });
        }

    }

    /**
     * Called whenever data exists, also undoing an earlier setRemind after a later refresh returns
     * rows.
     */
    private void hideRemind() {
        this.topViwe.setVisibility(View.GONE);
        this.bottomView.setVisibility(View.GONE);
        this.mRefreshLayout.setVisibility(View.VISIBLE);
    }


    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Tweet tweet = mAdapter.getItem(position);
        if (tweet != null) {
            // Opens the author's personal home from the row's number and authentication type; a
            // null row does nothing.
            PersonalHomeActivity.show(mActivity, tweet.getLaijienum(), tweet.getAuthenticationtype());
        }
    }


    @Override
    protected boolean isLazyLoan() {
        return true;
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
        Tweet tweet = mAdapter.getItem(i);
        switch (view.getId()) {
            case R.id.follow_button:
                // Only unfollowed rows send a request, so the sent flag is always 1; tapping an
                // already followed row does nothing here.
                if (isLogin(true)) {
                    if (tweet.getIsfollow() == 0) {
                        toFollowApi = new TweetApi("sendFollowUser");
                        toFollowApi.setLaiJieNum(tweet.getLaijienum()).setIsFollow(tweet.getIsfollow() == 1 ? 0 : 1).setPosition(i);
                        startPost(toFollowApi);
                    }
                }
                break;
        }
    }
}
