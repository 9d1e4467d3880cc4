/*
 * Shows the user's saved loan platforms in a paged, pull-to-refresh list and lets them remove one
 * with a long press. postData clears the page token and asks for the first page, while
 * onLoadMoreRequested asks for the next page with the token from the last reply. onNext tells
 * these apart by mIsRefresh and either replaces or appends the rows. Callbacks are routed by tag
 * string: "getLoanCollectionData" for the list and "platformService?method=collectJoin" for
 * removal. When the adapter ends up with no rows, the refresh area is hidden and a prompt pointing
 * to the loan products screen is shown in its place.
 */
package com.belnenia.laijie.ui.fragment;

import android.graphics.Color;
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
import com.belnenia.jdialog.BottomMenuDialogFragment;
import com.belnenia.jdialog.model.AlertMenu;
import com.belnenia.jtools.utils.ToastUtils;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.R;
import com.belnenia.laijie.adapter.LoanPlatformAdapter;
import com.belnenia.laijie.entity.api.LoanProductApi;
import com.belnenia.laijie.entity.api.MyCollectApi;
import com.belnenia.laijie.entity.resulte.LoanPlatform;
import com.belnenia.laijie.ui.LoanProductDetailActivity;
import com.belnenia.laijie.ui.LoanProductsActivity;
import com.belnenia.laijie.ui.MyLoanActivity;
import com.belnenia.laijie.ui.base.BaseRefreshFragment;
import com.belnenia.laijie.widget.EmptyLayout;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BasePageEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseResultEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.exception.ApiException;

import java.util.ArrayList;
import java.util.List;

/**
 * 贷款收藏
 */
public class LoanCollectionFragment extends BaseRefreshFragment implements BaseQuickAdapter.OnItemLongClickListener, BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.RequestLoadMoreListener {

    private LoanPlatformAdapter mAdapter;
    /**
     * True while the latest list request is a first-page load (set in postData) and false for
     * next-page loads; onNext and onError branch on it to choose between replacing the rows and
     * appending to them.
     */
    protected boolean mIsRefresh;
    protected RecyclerView mRecyclerView;
    private EmptyLayout emptyLayout;
    /**
     * Carries the adapter position of the row being removed, which onNext reads back to drop that
     * row once removal succeeds.
     */
    private LoanProductApi cancelApi;

    private MyCollectApi api;
    /**
     * An empty value means the first page; after each reply it holds the server's next-page token,
     * which the following load-more request sends.
     */
    private String pageToken = "";
    private List<LoanPlatform> collectDynamics;
    private BasePageEntity<LoanPlatform> entity;

    private LinearLayout topViwe;//提示
    private TextView remindContent;//内容
    private TextView remindBtn;//操作
    private LinearLayout bottomView;//底部操作
    private TextView remindLeft;//左边操作

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_refresh;
    }

    @Override
    protected void initView() {
        super.initView();

        topViwe=findView(R.id.remind_top_view);
        remindContent=findView(R.id.remind_text);
        remindBtn=findView(R.id.remind_go);
        bottomView=findView(R.id.remind_bottom_view);
        remindLeft=findView(R.id.remind_left);

        mRecyclerView = findView(R.id.recycler_view);
        mAdapter = new LoanPlatformAdapter(getImageLoader());
        // Load-more stays off until a first page arrives that fills a whole page.
        mAdapter.setEnableLoadMore(false);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnItemLongClickListener(this);
        mAdapter.setOnLoadMoreListener(this, mRecyclerView);
        mAdapter.setAutoLoadMoreSize(5);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        emptyLayout = (EmptyLayout) mInflater.inflate(R.layout.empty_view, (ViewGroup) mRecyclerView.getParent(), false);
        // Tapping the empty view puts it back in the type used during the first load and
        // re-requests page one, with toasts enabled.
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
        // These tag strings are the same ones the callback switches match on; changing one without
        // the other leaves replies unhandled.
        api = new MyCollectApi("getLoanCollectionData");
        cancelApi = new LoanProductApi("platformService?method=collectJoin");
        postData(false);
    }

    @Override
    public void onRefreshing(BGARefreshLayout refreshLayout) {
        postData(false);
    }

    /**
     * Any list request in flight is cancelled before the token is cleared, so a late reply cannot
     * be merged into the new first page. isToast is passed straight to startPost and is true only
     * for the empty-view tap.
     */
    private void postData(boolean isToast) {
        api.unsubscriber();
        mIsRefresh = true;
        pageToken = "";
        api.setPageToken(pageToken);
        // If startPost does not start the request, no callback will close the spinner or the
        // footer, so they are closed here and the empty view is switched to type 1 with load-more
        // turned off.
        if (!startPost(api, isToast)) {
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
        // While a refresh is still waiting for its first page, load-more is skipped. Any other
        // request still running is dropped before the next page is asked for, and the
        // pull-to-refresh indicator is closed.
        if (mIsRefresh && TextUtils.isEmpty(pageToken)) {
            return;
        }
        if (api != null) {
            api.unsubscriber();
            endRefreshing();
        }
        mIsRefresh = false;
        api.setPageToken(pageToken);
        // The footer shows its failed state when the next-page request cannot be started.
        if (!startPost(api, true)) mAdapter.loadMoreFail();
    }

    @Override
    public void onStart(String tag) {
        super.onStart(tag);
        switch (tag) {
            case "platformService?method=collectJoin"://删除收藏
                showWaitDialogDelay();
                break;
        }
    }

    @Override
    public void onFinish(String tag) {
        super.onFinish(tag);
        switch (tag) {
            case "platformService?method=collectJoin":
                hideWaitDialog();
                break;
        }
    }

    @Override
    public void onError(ApiException exception, String tag) {
        switch (tag) {
            case "platformService?method=collectJoin"://删除收藏
                ToastUtils.showShortToast(exception.getDisplayMessage());
                break;
            case "getLoanCollectionData"://获取收藏列表
                if (mIsRefresh) {
                    emptyLayout.setErrorType(1);
                    mAdapter.setEmptyView(emptyLayout);
                } else mAdapter.loadMoreFail();
                break;
        }
    }

    //数据返回
    @Override
    public void onNext(BaseResultEntity<String> baseResultEntity, String tag) {
        switch (tag) {
            case "platformService?method=collectJoin":
                // Removes the row at the position saved on cancelApi when the menu item was
                // chosen.
                mAdapter.remove(cancelApi.getPosition());
                if(mAdapter.getData().size()>0) {
                    // When rows remain and the host is MyLoanActivity, its showOrHideClean is
                    // called with true, and the prompt is hidden.
                    if(getActivity() instanceof MyLoanActivity)
                        ((MyLoanActivity)getActivity()).showOrHideClean(true,android.R.attr.type);
                    hideRemind();
                }else {
                    setRemind();
                }
                break;
            case "getLoanCollectionData":
                // The reply's result string is parsed into a page of LoanPlatform items.
                entity = (BasePageEntity<LoanPlatform>) stringToEntity(baseResultEntity.getResult(), new TypeReference<BasePageEntity<LoanPlatform>>() {});
                collectDynamics = entity.getItems();
                // The next token is saved before branching, so the next load-more continues from
                // this page.
                pageToken = entity.getNextPageToken();
                if (null != collectDynamics && collectDynamics.size() > 0) {
                    if(mIsRefresh){
                        mRefreshLayout.setVisibility(View.VISIBLE);
                        mAdapter.setNewData(collectDynamics);
                        endRefreshing();
                        // For example, with a page size of 10, seven items mark the list as ended,
                        // while ten items turn load-more on for another page.
                        if (collectDynamics.size() < entity.getPageSize()) {
                            mAdapter.loadMoreEnd(false);
                        } else {
                            mAdapter.setEnableLoadMore(true);
                        }
                    }else {
                        mAdapter.addData(collectDynamics);
                        if (collectDynamics.size() < entity.getPageSize()) {
                            KLog.w("没有更多");
                            mAdapter.loadMoreEnd(false);
                        } else {
                            KLog.w("加载更多");
                            mAdapter.loadMoreComplete();
                        }
                    }

                }else {
                    // An empty first page clears the rows and shows empty type 13. An empty next
                    // page only marks the list as ended.
                    if(mIsRefresh) {
                        KLog.w("mIsRefresh="+mIsRefresh);
                        emptyLayout.setErrorType(13);
                        mAdapter.setNewData(null);
                        mAdapter.setEmptyView(emptyLayout);
                        endRefreshing();
                    }else {
                        KLog.w("mIsRefresh="+mIsRefresh);
                        mAdapter.loadMoreEnd(false);
                    }
                }
                // The prompt decision looks at all rows in the adapter, not just this page, so an
                // empty next page after earlier rows keeps the list visible.
                if(mAdapter.getData().size()>0) hideRemind();
                else setRemind();
                break;
        }
    }

    /**
     * 设置提示的内容和操作
     */
    private void setRemind(){
        // Both the "前往" button and the bottom-left action open LoanProductsActivity with 0 and
        // then finish the host activity. The content text is made focusable and asked to take
        // focus.
        mRefreshLayout.setVisibility(View.GONE);
        topViwe.setVisibility(View.VISIBLE);
        //内容
        remindContent.setText("您还没有关注平台，请前往贷款平台...");
        remindContent.setFocusable(true);
        remindContent.setFocusableInTouchMode(true);
        remindContent.requestFocus();
        remindContent.requestFocusFromTouch();
        remindContent.setOnClickListener((v)->{
        });
        //操作
        remindBtn.setText("前往");
        remindBtn.setOnClickListener(v->{
            LoanProductsActivity.show(getActivity(),0);
            getActivity().finish();
        });
        //底部
        bottomView.setVisibility(View.VISIBLE);
        remindLeft.setText("前往贷款平台");
        remindLeft.setOnClickListener(v->{
            LoanProductsActivity.show(getActivity(),0);
            getActivity().finish();
        });
    }
    /**
     * 隐藏提示
     */
    private void hideRemind(){
        // Reverses setRemind by showing the list again and hiding the top and bottom prompt views.
        mRefreshLayout.setVisibility(View.VISIBLE);
        topViwe.setVisibility(View.GONE);
        bottomView.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // getItem can return null for a position without data, so the click is ignored in that
        // case.
        LoanPlatform product = mAdapter.getItem(position);
        if(product!=null)
            LoanProductDetailActivity.show(getActivity(),product.getPlatformid());
    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        List<AlertMenu> alertMenuList = new ArrayList<>();
        alertMenuList.add(new AlertMenu("取消收藏", Color.parseColor("#DE2121")));
        BottomMenuDialogFragment.newInstantiate(getFragmentManager())
                .setOnItemClickListener(alertMenuList, (entity, which, dialog) -> {
                    switch (which) {
                        case 0://取消收藏
                            cancelApi.setPosition(position).setPlatformId(mAdapter.getItem(position).getPlatformid()).setCollection(false);
                            startPost(cancelApi);
                            break;
                    }
                    dialog.dismiss();
                }).setOnCancelListener(null).show();
        return true;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        KLog.w("onDestroyView"+isDetached());
    }
}
