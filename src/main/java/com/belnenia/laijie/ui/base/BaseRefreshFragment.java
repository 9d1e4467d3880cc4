/*
 * Base fragment that wires a pull-to-refresh layout from the inflated view and forwards each pull
 * to the subclass's onRefreshing. initView must run before the begin and end methods, because they
 * use mRefreshLayout. A delayed end is driven by an Rx timer kept in mSubscription; that timer is
 * cancelled when a new delay is requested and again in onDestroy. Loading more stays off unless a
 * subclass overrides isLoadindMore and the load-more callback.
 */
package com.belnenia.laijie.ui.base;

import android.os.Bundle;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.belnenia.laijie.R;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 下拉刷新Fragment基类
 */
public abstract class BaseRefreshFragment extends BaseRxFragment implements BGARefreshLayout.BGARefreshLayoutDelegate {

    /**
     * 下拉刷新控件
     */
    protected BGARefreshLayout mRefreshLayout;
    /**
     * 刷新UI
     */
    protected BGANormalRefreshViewHolder mRefreshViewHolder;
    /**
     * 倒计时订阅
     */
    protected Subscription mSubscription;


    @Override
    protected void initView() {
        mRefreshLayout = (BGARefreshLayout) mHolder.getView(R.id.refresh_layout);
        // The load-more flag is read only here, when the holder is built, so a subclass must
        // decide it before initView runs.
        mRefreshViewHolder = new BGANormalRefreshViewHolder(getActivity(), isLoadindMore());
        mRefreshViewHolder.setRefreshViewBackgroundColorRes(R.color.transparent);
        // Registering this fragment as the delegate is what routes pulls to
        // onBGARefreshLayoutBeginRefreshing.
        mRefreshLayout.setDelegate(this);
        mRefreshLayout.setRefreshViewHolder(mRefreshViewHolder);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Skips the subclass callback when the host activity is null or destroyed, so onRefreshing
        // never runs against a dead screen.
        if (mActivity != null && !mActivity.isDestroyed())
            onRefreshing(refreshLayout);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false leaves every pull-up unhandled; subclasses that enable loading more
        // override this.
        return false;
    }

    /**
     * 开始刷新
     */
    public void beginRefreshing() {
        mRefreshLayout.beginRefreshing();
    }

    /**
     * 让某个情况下,不需要刷新
     */
    public void endRefreshing() {
        if (mRefreshLayout != null)
            mRefreshLayout.endRefreshing();
    }

    /**
     * @param time 时间
     */
    public void endRefreshing(int time) {
        // Cancels any pending delayed end, so only the latest delay applies.
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
        // Example: endRefreshing(500) waits 500 ms and then ends refreshing on the main thread.
        // The lambda then unsubscribes itself, so no second tick fires at 1000 ms.
        mSubscription = Observable.interval(time, time, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> {
            mRefreshLayout.endRefreshing();
            if (mSubscription != null && !mSubscription.isUnsubscribed()) {
                mSubscription.unsubscribe();
            }
        });
    }

    public void beginLoadingMore() {
        mRefreshLayout.beginLoadingMore();
    }

    public void endLoadingMore() {
        mRefreshLayout.endLoadingMore();
    }

    /**
     * 是否允许往上拉启动刷新
     */
    public boolean isLoadindMore() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a still-pending timer so it cannot reach the layout after destruction.
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
    }

    public abstract void onRefreshing(BGARefreshLayout refreshLayout);
}
