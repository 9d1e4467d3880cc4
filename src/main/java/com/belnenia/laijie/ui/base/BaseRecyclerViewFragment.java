/*
 * Loads paged rows from one list API into a quick adapter inside a pull-to-refresh screen.
 * initView sets up the RecyclerView, the adapter listeners, an optional header and footer, and an
 * empty-state layout. Subclasses supply the adapter, the parse type and requestData. Responses
 * come back through onNext, onError and noNetworkError, which change the list only for the method
 * of mListApi, and mIsRefresh decides whether a page replaces the rows or is appended. The empty
 * layout shows the types 1, 2 and 3, and tapping it in type 1 or 3 reloads as a refresh.
 */
package com.belnenia.laijie.ui.base;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.fastjson.TypeReference;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.NoDoubleOnItemChildClickListener;
import com.belnenia.jtools.utils.ToastUtils;
import com.belnenia.laijie.R;
import com.belnenia.laijie.ui.LoginActivity;
import com.belnenia.laijie.widget.EmptyLayout;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseApi;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BasePageEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseResultEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.exception.ApiException;

public abstract class BaseRecyclerViewFragment<F extends BaseApi, T extends BaseQuickAdapter, E>
        extends BaseRefreshFragment
        implements BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemLongClickListener, BaseQuickAdapter.OnItemChildClickListener,
        BaseQuickAdapter.OnItemChildLongClickListener, BaseQuickAdapter.RequestLoadMoreListener {

    protected RecyclerView mRecyclerView;
    protected T mAdapter;
    protected F mListApi;
    protected BasePageEntity mPage;
    /**
     * True for a pull-down refresh or a retry tap and false for a next-page load; it is set before
     * each requestData call.
     */
    protected boolean mIsRefresh = true;
    protected EmptyLayout mEmptyLayout;

    @Override
    protected void initView() {
        super.initView();
        mRecyclerView = (RecyclerView) mHolder.getView(R.id.recycler_view);
        mAdapter = getListAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnItemLongClickListener(this);
        // Child clicks pass through a no-double-click wrapper, while the other listeners are this
        // fragment directly.
        mAdapter.setOnItemChildClickListener(new NoDoubleOnItemChildClickListener(this));
        mAdapter.setOnItemChildLongClickListener(this);
        mAdapter.setOnLoadMoreListener(this, mRecyclerView);
        if (getHeaderView() != null) {
            mAdapter.addHeaderView(getHeaderView());
        }
        if (getFooterView() != null) {
            mAdapter.addFooterView(getFooterView());
        }

        if (isNeedEmptyView()) {
            // The layout is inflated against the list's parent only for its layout params, since
            // attach is false; setErrorType later installs it as the adapter's empty view.
            mEmptyLayout = (EmptyLayout) mInflater.inflate(R.layout.empty_view, (ViewGroup) mRecyclerView.getParent(), false);
            mEmptyLayout.setOnLayoutClickListener(this);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // onNext copies each list response's info size, page size and next-page token into this
        // object, where subclasses can read them.
        mPage = new BasePageEntity();
    }

    @Override
    public void onNext(BaseResultEntity<String> result, String method) {
        if (mListApi != null && mListApi.isMethod(method)) {
            // The result string is parsed with the subclass's TypeReference into a page of E items
            // before the paging fields are copied.
            BasePageEntity<E> mResult = (BasePageEntity<E>) stringToEntity(result.getResult(), getType());
            mPage.setInfoSize(mResult.getInfoSize());
            mPage.setPageSize(mResult.getPageSize());
            mPage.setNextPageToken(mResult.getNextPageToken());
            setListData(mResult);
        }
    }

    @Override
    public void onError(ApiException e, String method) {
        if (mListApi != null && mListApi.isMethod(method)) {
            endRefreshing();
            // A failed refresh shows on the empty view: code 1028 gives type 3, the same type
            // setListData uses for an empty list, and other codes give type 1. A failed load-more
            // instead ends the footer for 1028 or marks it failed otherwise.
            if (mIsRefresh) {
                if (e.getCode() == 1028) {
                    setErrorType(3);
                } else {
                    setErrorType(1);
                }
            } else {
                if (e.getCode() == 1028) {
                    mAdapter.loadMoreEnd();
                } else {
                    mAdapter.loadMoreFail();
                }
            }
        }
        // These checks run for every method, not only the list call: code 0 shows the error
        // message as a toast, and 513 opens the login screen.
        if (e.getCode() == 0) {
            ToastUtils.showLongToast(e.getMessage());
        } else if (e.getCode() == 513) {
            LoginActivity.show(getActivity());
        }
    }

    @Override
    public void onStart(String method) {
        // Type 2 is shown when any request starts, including requests that are not the list call.
        setErrorType(2);
    }

    @Override
    public void onFinish(String method) {
    }

    @Override
    protected void noNetworkError(String method) {
        if (mListApi != null && mListApi.isMethod(method)) {
            // The spinner stops after a 500 ms delay instead of at once.
            endRefreshing(500);
            setErrorType(1);
        }
    }

    /**
     * 获取顶部headerView
     */
    protected View getHeaderView() {
        return null;
    }

    /**
     * 获取尾部footerView
     */
    protected View getFooterView() {
        return null;
    }

    /**
     * 设置列表数据
     */
    protected void setListData(BasePageEntity<E> mResult) {
        // A refresh replaces the rows and stops the spinner after 300 ms; a load-more appends the
        // rows and resets the footer to idle.
        if (mIsRefresh) {
            mAdapter.setNewData(mResult.getItems());
            endRefreshing(300);
        } else {
            mAdapter.addData(mResult.getItems());
            mAdapter.loadMoreComplete();
        }
        // A short page ends paging: with a page size of 20, a page of 12 items calls loadMoreEnd,
        // while a full 20 keeps load-more enabled. The page size compared here is the one just
        // copied from the response.
        if (mResult.getItems().size() == 0 || mResult.getItems().size() < mPage.getPageSize()) {
            mAdapter.loadMoreEnd();
        } else {
            mAdapter.setEnableLoadMore(true);
        }
        // The check runs after the rows are set, so a refresh that returns no items shows type 3.
        if (mAdapter.getData().size() <= 0) {
            setErrorType(3);
        }
    }

    @Override
    public boolean isLoadindMore() {
        return true;
    }

    @Override
    public void onRefreshing(BGARefreshLayout refreshLayout) {
        mIsRefresh = true;
        requestData();
    }

    @Override
    public void onLoadMoreRequested() {
        // Any running pull-down animation stops before the next page is requested.
        endRefreshing();
        mIsRefresh = false;
        requestData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.empty_layout:
            case R.id.img_error_layout:
                // A retry happens only from type 1 or type 3, and both branches reload as a
                // refresh; in type 2 a tap does nothing.
                if (isNeedEmptyView() && mEmptyLayout != null && mEmptyLayout.getErrorState() == 1) {
                    setErrorType(2);
                    mIsRefresh = true;
                    requestData();
                } else if (isNeedEmptyView() && mEmptyLayout != null && mEmptyLayout.getErrorState() == 3) {
                    mIsRefresh = true;
                    setErrorType(2);
                    requestData();
                }
                break;
        }
    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        return false;
    }

    @Override
    public boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
        return false;
    }

    @Override
    public void endRefreshing() {
        super.endRefreshing();
    }

    /**
     * Does nothing when isNeedEmptyView is false; otherwise it needs the mEmptyLayout made in
     * initView and installs it again as the empty view on each call.
     */
    public void setErrorType(int type) {
        if (isNeedEmptyView()) {
            mEmptyLayout.setErrorType(type);
            mAdapter.setEmptyView(mEmptyLayout);
        }
    }

    /*
     * 生成一个RecyclerView的适配器
     */
    protected abstract T getListAdapter();

    /**
     * 获取类型
     *
     * @return
     */
    protected abstract TypeReference getType();

    /*
     * 获取数据的访问
     */
    protected abstract void requestData();

    /**
     * An override returning false means no empty layout is created, and setErrorType and the retry
     * taps then do nothing.
     */
    protected boolean isNeedEmptyView() {
        return true;
    }
}
