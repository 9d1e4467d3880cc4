/*
 * Provides an activity base that hosts a pull-to-refresh layout and passes the refresh gesture to
 * the subclass's onRefreshing. initView must run before any refresh call, because it finds the
 * layout and installs the view holder and delegate. endRefreshing(time) stops the spinner after a
 * delay using a one-shot Rx timer kept in mSubscription, and onDestroy cancels any timer still
 * pending.
 */
package com.belnenia.laijie.ui.base;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.belnenia.klog.KLog;
import com.belnenia.laijie.R;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public abstract class BaseRefreshActivity extends BaseRxActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {
    protected BGARefreshLayout mRefreshLayout;
    protected BGANormalRefreshViewHolder mRefreshViewHolder;
    protected Subscription mSubscription;

    @Override
    protected void initView() {
        mRefreshLayout = (BGARefreshLayout) mHolder.getView(R.id.refresh_layout);
        // isLoadindMore is read once here, so a subclass switches pull-up loading on or off
        // through its override.
        mRefreshViewHolder = new BGANormalRefreshViewHolder(getActivity(), isLoadindMore());
        mRefreshViewHolder.setRefreshViewBackgroundColorRes(R.color.window_background);
        mRefreshLayout.setDelegate(this);
        mRefreshLayout.setRefreshViewHolder(mRefreshViewHolder);
    }

    protected void beginRefreshing() {
        mRefreshLayout.beginRefreshing();
    }

    protected void endRefreshing() {
        mRefreshLayout.endRefreshing();
    }

    public void endRefreshing(int time) {
        // A pending delayed stop is cancelled first, so only the timer from the latest call fires.
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
        // The interval first ticks after time ms, and the subscriber unsubscribes on that tick, so
        // it acts once; for example, endRefreshing(300) stops the spinner about 300 ms later on
        // the main thread.
        mSubscription = Observable.interval(time, time, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tick -> {
                    mRefreshLayout.endRefreshing();
                    if (mSubscription != null && !mSubscription.isUnsubscribed()) {
                        mSubscription.unsubscribe();
                        KLog.w("time=" + time);
                    }
                });
    }

    /**
     * 设置是否开启上拉加载
     */
    protected boolean isLoadindMore() {
        return false;
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // A refresh that begins after the activity is destroyed is not passed on to onRefreshing.
        if (!isDestroyed()) {
            onRefreshing(refreshLayout);
        }
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Always answers false to the layout's load-more request, so pull-up loading is not
        // handled here.
        return false;
    }

    public abstract void onRefreshing(BGARefreshLayout refreshLayout);

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending delayed stop so that it cannot reach the layout after the activity is
        // destroyed.
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
    }
}
