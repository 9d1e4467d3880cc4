/*
 * Lists the dynamics the user has collected, loading them page by page with a page token. A long
 * press can cancel a collection. Refresh, the first load and taps on the empty placeholder all go
 * through postData, which resets the token and fetches the first page. Scrolling to the end calls
 * onLoadMoreRequested, which continues from the token stored by the last response. onNext and
 * onError use mIsRefresh to decide whether to replace the rows or append them. A cancel response
 * removes the row at the position saved in cancelApi. After each list response or cancel, the
 * prompt views are shown or hidden depending on whether any rows remain.
 */
package com.belnenia.laijie.ui.fragment;

import android.content.Intent;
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
import com.belnenia.jdialog.BottomMenuDialogFragment;
import com.belnenia.jdialog.model.AlertMenu;
import com.belnenia.jtools.utils.ToastUtils;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.R;
import com.belnenia.laijie.adapter.CollectDynamicAdapter;
import com.belnenia.laijie.entity.api.MyCollectApi;
import com.belnenia.laijie.entity.api.TweetApi;
import com.belnenia.laijie.entity.resulte.CollectDynamic;
import com.belnenia.laijie.ui.MainActivity;
import com.belnenia.laijie.ui.MyLoanActivity;
import com.belnenia.laijie.ui.TweetDetailsActivity;
import com.belnenia.laijie.ui.base.BaseRefreshFragment;
import com.belnenia.laijie.widget.EmptyLayout;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BasePageEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseResultEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.exception.ApiException;

import java.util.ArrayList;
import java.util.List;

/**
 * function:#我的收藏-动态
 * <p>
 */

public class MyCollectDynamicFragment extends BaseRefreshFragment implements BaseQuickAdapter.OnItemLongClickListener, BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.RequestLoadMoreListener {

    private MyCollectApi api;
    /**
     * Next-page token from the latest list response. postData resets it to "" so the list starts
     * from the first page.
     */
    private String pageToken = "";
    /**
     * Set before each request so that onNext and onError know whether a response replaces the list
     * or extends it.
     */
    protected boolean mIsRefresh;
    protected RecyclerView mRecyclerView;
    private CollectDynamicAdapter mAdapter;
    private LinearLayout topViwe;//提示语跟按钮信息
    private LinearLayout bottomView;//底部按钮
    private TextView remindBtn;//提示语按钮
    private List<CollectDynamic> collectDynamics;
    private BasePageEntity<CollectDynamic> entity;
    private TextView remindContent, remindLeft;//提示语

    /**
     * Error types set on it here: 2 at setup and on retry, 1 on failure, and 13 for an empty first
     * page.
     */
    private EmptyLayout emptyLayout; // 站位图

    /**
     * Carries the dynamic id and the adapter position of the row to remove once the cancel
     * succeeds.
     */
    private TweetApi cancelApi;//取消收藏api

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
        mAdapter = new CollectDynamicAdapter(getImageLoader());
        // Load-more stays off until a first page arrives with at least pageSize items.
        mAdapter.setEnableLoadMore(false);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnItemLongClickListener(this);
        mAdapter.setOnLoadMoreListener(this, mRecyclerView);
        mAdapter.setAutoLoadMoreSize(5);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        emptyLayout = (EmptyLayout) mInflater.inflate(R.layout.empty_view, (ViewGroup) mRecyclerView.getParent(), false);
        // Tapping the placeholder resets it to type 2 and reloads the first page with a progress
        // dialog.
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
        api = new MyCollectApi("getMyCollectDynamicDatas");
        cancelApi = new TweetApi("toCollectDynamic");
        postData(false);
    }

    @Override
    public void onRefreshing(BGARefreshLayout refreshLayout) {
        postData(false);
    }

    private void postData(boolean showDialog) {
        // Cancels any pending list request first, so that an older page cannot arrive after the
        // reset and be treated as a refresh.
        api.unsubscriber();
        mIsRefresh = true;
        pageToken = "";
        api.setPageToken(pageToken);
        // If the request does not start, every loading state is ended here: spinner, load-more
        // footer, error-type 1 placeholder, load-more turned off. The header and footer stay
        // visible beside the empty view.
        if (!startPost(api, showDialog)) {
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
        // Cancels the pending refresh and stops its spinner, so the two loads never run at once.
        if (api != null) {
            api.unsubscriber();
            endRefreshing();
        }
        mIsRefresh = false;
        // Continues from the token saved by the last response.
        api.setPageToken(pageToken);
        if (!startPost(api, true)) {
            // Marks the footer failed so that it can be tapped to retry.
            mAdapter.loadMoreFail();
        }
    }

    @Override
    public void onStart(String method) {
        super.onStart(method);
        switch (method) {
            // The wait dialog is shown only for cancel requests; list loading uses the refresh
            // spinner or the load-more footer.
            case "toCollectDynamic":
                showWaitDialogDelay();//加载的动画
                break;
        }
    }

    @Override
    public void onFinish(String method) {
        super.onFinish(method);
        switch (method) {
            case "toCollectDynamic":
                hideWaitDialog();//隐藏动画
                break;
        }
    }

    @Override
    public void onError(ApiException e, String method) {
        switch (method) {
            case "toCollectDynamic":
                // Code 0 errors are shown to the user as a toast; any other code is only logged.
                if (e.getCode() == 0) {
                    ToastUtils.showShortToast(e.getDisplayMessage());
                } else {
                    KLog.e(e.getDisplayMessage());
                }
                break;
            case "getMyCollectDynamicDatas":
                // A failed first page shows the type-1 placeholder, while a failed later page only
                // marks the footer failed and keeps the rows already loaded.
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
            case "getMyCollectDynamicDatas":
                entity = (BasePageEntity<CollectDynamic>) stringToEntity(result.getResult(), new TypeReference<BasePageEntity<CollectDynamic>>() {
                });
                collectDynamics = entity.getItems();
                // Saved before the items are checked, so even an empty page updates the token.
                pageToken = entity.getNextPageToken();
                if (collectDynamics != null && collectDynamics.size() > 0) {
                    if (mIsRefresh) {
                        mRefreshLayout.setVisibility(View.VISIBLE);
                        mAdapter.setNewData(collectDynamics);
                        endRefreshing();
                        // A page shorter than pageSize is the last one. For example, with pageSize
                        // 10, 7 items end loading while 10 items turn load-more on.
                        if (collectDynamics.size() < entity.getPageSize()) {
                            mAdapter.loadMoreEnd(false);
                        } else {
                            mAdapter.setEnableLoadMore(true);
                        }
                    } else {
                        mAdapter.addData(collectDynamics);
                        if (collectDynamics.size() < entity.getPageSize()) {
                            KLog.w("没有更多");
                            mAdapter.loadMoreEnd(false);
                        } else {
                            KLog.w("加载更多");
                            mAdapter.loadMoreComplete();
                        }
                    }
                } else {
                    // An empty first page clears the rows and shows the type-13 placeholder; an
                    // empty later page only ends loading.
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
                //判断是否有动态的数据
                if (mAdapter.getData().size() > 0) {
                    hideRemind();
                } else {//无数据时，进行提示设置
                    setRemind();
                }
                break;
            case "toCollectDynamic":
                // Removes the row at the position recorded at the long press, without reloading
                // the list.
                mAdapter.remove(cancelApi.getPosition());
                if (mAdapter.getData().size() > 0) {//判断适配器是否删除后还有数据，防止最后一个数据删除后按钮显示问题
                    // While rows remain and the host is MyLoanActivity, it is asked to show its
                    // clean control.
                    if (mActivity instanceof MyLoanActivity) {
                        ((MyLoanActivity) getActivity()).showOrHideClean(true, android.R.attr.type);
                    }
                    hideRemind();
                } else {//无数据时，进行提示设置
                    setRemind();
                }
                break;
        }
    }

    /**
     * 无数据时，进行提示设置
     */
    private void setRemind() {
        // Hides the list and shows both prompt areas. The top button and the bottom text each open
        // MainActivity with the action "ACTION_TWEET".
        mRefreshLayout.setVisibility(View.GONE);
        topViwe.setVisibility(View.VISIBLE);
        remindContent.setText("您还没有收藏动态，快去来借之家看看...");
        remindContent.setFocusable(true);
        remindContent.setFocusableInTouchMode(true);
        remindContent.requestFocus();
        remindContent.requestFocusFromTouch();
        remindContent.setOnClickListener(v -> {
        });
        remindBtn.setText("前往");
        remindBtn.setOnClickListener(v -> {
            Intent main = new Intent(mActivity, MainActivity.class);
            main.setAction("ACTION_TWEET");
            startActivity(main);
        });
        bottomView.setVisibility(View.VISIBLE);
        remindLeft.setText("前往来借之家");
        remindLeft.setOnClickListener(v -> {
            Intent main = new Intent(mActivity, MainActivity.class);
            main.setAction("ACTION_TWEET");
            startActivity(main);
        });
    }

    /**
     * 进行顶部和底部的提示隐藏
     */
    private void hideRemind() {
        // Shows the list again and hides both prompt areas.
        mRefreshLayout.setVisibility(View.VISIBLE);
        topViwe.setVisibility(View.GONE);
        bottomView.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        CollectDynamic item = (CollectDynamic) mAdapter.getItem(position);
        if (item != null) {
            TweetDetailsActivity.showDynamicDetails(mActivity, item.getDynamicid());
        }
    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        // The menu has one entry, so index 0 is the only choice that sends a cancel. The dialog is
        // dismissed whichever entry was picked.
        List<AlertMenu> menus = new ArrayList<>();
        menus.add(new AlertMenu("取消收藏", Color.parseColor("#DE2121")));
        BottomMenuDialogFragment.newInstantiate(getFragmentManager()).setOnItemClickListener(menus, (text, index, dialog1) -> {
            switch (index) {
                case 0://取消收藏接口
                    // Saves the position for onNext and sets collection to 0 for this dynamic id,
                    // then sends the request.
                    cancelApi.setPosition(position).setDynamicId(mAdapter.getItem(position).getDynamicid()).setCollection(0);
                    startPost(cancelApi);
                    break;
            }
            dialog1.dismiss();
        }).setOnCancelListener(null).show();
        // Returning true consumes the long press, so the tap is not also delivered on release and
        // onItemClick does not fire.
        return true;
    }
}
