/*
 * Lists the users who liked one dynamic, loading pages from the "getLikePeople" API by a next-page
 * token. postData starts over from an empty token and marks the load as a refresh;
 * onLoadMoreRequested sends the saved token to fetch the next page. onNext and onError use
 * mIsRefresh to choose between replacing the list or showing the empty view, and appending or
 * flagging a load-more failure. Tapping a row may open that user's home screen.
 */
package com.belnenia.laijie.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.fastjson.TypeReference;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.R;
import com.belnenia.laijie.adapter.TweetLikeUsersAdapter;
import com.belnenia.laijie.entity.api.TweetDetailsApi;
import com.belnenia.laijie.entity.resulte.TweetLike;
import com.belnenia.laijie.ui.base.BaseRefreshActivity;
import com.belnenia.laijie.widget.EmptyLayout;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BasePageEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseResultEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.exception.ApiException;

import java.util.List;

/**
 * 点赞过的人
 */
public class ListTweetLikeUsersActivity extends BaseRefreshActivity implements BaseQuickAdapter.OnItemClickListener,
		BaseQuickAdapter.RequestLoadMoreListener {

	private TweetDetailsApi api;
	private String dynamicId;
	private TweetLikeUsersAdapter mAdapter;
	private List<TweetLike> myLoanList;
	private BasePageEntity<TweetLike> entity;
	/**
	 * Empty means the first page; after each successful response it holds the server's next-page
	 * token.
	 */
	private String pageToken = "";
	protected RecyclerView mRecyclerView;
	/**
	 * True while a first-page load is running, false during a load-more; the response handlers
	 * branch on it.
	 */
	protected boolean mIsRefresh;
	private EmptyLayout emptyLayout;


	public static void show(Context context, String dynamicId) {
		Intent intent = new Intent(context, ListTweetLikeUsersActivity.class);
		if (!(context instanceof Activity)) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		intent.putExtra("dynamicId", dynamicId);
		context.startActivity(intent);
	}

	@Override
	protected boolean onBundle(Bundle bundle) {
		try {
			dynamicId = bundle.getString("dynamicId");
		} catch (Exception e) {
			return false;
		}
		return super.onBundle(bundle);
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.fragment_base_recycler_view;
	}

	@Override
	protected void initView() {
		super.initView();
		mRefreshLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.window_background));
		mRecyclerView = (RecyclerView) findView(R.id.recycler_view);
		mAdapter = new TweetLikeUsersAdapter(getImageLoader());
		// Load-more starts off and is turned on only after a first page arrives full.
		mAdapter.setEnableLoadMore(false);
		mAdapter.setOnItemClickListener(this);
		mAdapter.setOnLoadMoreListener(this, mRecyclerView);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		// Inflated against the RecyclerView's parent without attaching it, so the adapter can show
		// it as its empty view.
		emptyLayout = (EmptyLayout) mInflater.inflate(R.layout.empty_view, (ViewGroup) mRecyclerView.getParent(), false);
		// Tapping the empty view resets it to error type 2, the same type set before the first
		// load, and reloads from the first page.
		emptyLayout.setOnLayoutClickListener(v -> {
			emptyLayout.setErrorType(2);
			mAdapter.setEmptyView(emptyLayout);
			postData();
		});
		emptyLayout.setErrorType(2);
		mAdapter.setEmptyView(emptyLayout);
		mRecyclerView.setAdapter(mAdapter);
		findView(R.id.frameLayout).setBackgroundColor(ContextCompat.getColor(this, R.color.white));
		setOnBackListener(null);
	}

	@Override
	protected void initData(@Nullable Bundle savedInstanceState) {
		setTitle("赞过的人");
		api = new TweetDetailsApi("getLikePeople");
		api.setDynamicId(dynamicId);
		postData();
	}

	@Override
	public void onRefreshing(BGARefreshLayout refreshLayout) {
		postData();
	}

	private void postData() {
		mIsRefresh = true;
		pageToken = "";
		mAdapter.setEnableLoadMore(false);
		api.setPageToken(pageToken);
		// If the request is not started, the pull-to-refresh spinner is stopped here since no
		// response will do it.
		if (!startPost(api, true)) {
			endRefreshing();
		}
	}

	@Override
	public void onLoadMoreRequested() {
		// Cancels any running request before loading the next page.
		if (api != null) {
			// endRefreshing also stops a pull-to-refresh that the cancelled request would have
			// ended.
			api.unsubscriber();
			endRefreshing();
		}
		// Marks this as a page append, so a result is added to the list rather than replacing it.
		mIsRefresh = false;
		api.setPageToken(pageToken);
		if (!startPost(api, true)) {
			mAdapter.loadMoreFail();
		}
	}

	@Override
	public void onNext(BaseResultEntity<String> baseResultEntity, String type) {
		super.onNext(baseResultEntity, type);
		switch (type) {
			case "getLikePeople":
				entity = (BasePageEntity<TweetLike>) stringToEntity(baseResultEntity.getResult(), new TypeReference<BasePageEntity<TweetLike>>() {
				});
				myLoanList = entity.getItems();
				pageToken = entity.getNextPageToken();
				if (myLoanList != null && myLoanList.size() > 0) {
					if (mIsRefresh) {
						mAdapter.setNewData(myLoanList);
						endRefreshing();
						// A page shorter than the server's page size is the last one; e.g. with a
						// page size of 20, 12 items end loading while 20 turn load-more on.
						if (myLoanList.size() < entity.getPageSize()) {
							mAdapter.loadMoreEnd(false);
						} else {
							mAdapter.setAutoLoadMoreSize(5);
							mAdapter.setEnableLoadMore(true);
						}
					} else {
						mAdapter.addData(myLoanList);
						if (myLoanList.size() < entity.getPageSize()) {
							KLog.w("没有更多");
							mAdapter.loadMoreEnd(false);
						} else {
							KLog.w("加载更多");
							mAdapter.loadMoreComplete();
						}
					}
				} else {
					// An empty first page clears the list and shows the empty view with type 3; an
					// empty later page just ends loading.
					if (mIsRefresh) {
						KLog.w("mIsRefresh=" + mIsRefresh);
						emptyLayout.setErrorType(3);
						mAdapter.setNewData(null);
						mAdapter.setEnableLoadMore(false);
						mAdapter.setEmptyView(emptyLayout);
						endRefreshing();
					} else {
						KLog.w("mIsRefresh=" + mIsRefresh);
						mAdapter.loadMoreEnd(false);
					}
				}
				break;
		}
	}

	@Override
	public void onError(ApiException e, String type) {
		switch (type) {
			case "getLikePeople":
				// A failed first load shows the empty view with type 1 so a tap can retry; a
				// failed page append marks the adapter's load-more as failed.
				if (mIsRefresh) {
					emptyLayout.setErrorType(1);
					mAdapter.setEmptyView(emptyLayout);
					endRefreshing();
				} else {
					mAdapter.loadMoreFail();
				}
				break;

		}
	}

	@Override
	public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
		TweetLike item = mAdapter.getItem(position);
		// Authentication type 2 opens no profile; usermark 0 goes to PersonalHomeActivity, any
		// other value to UserHomeActivity.
		if (item.getAuthenticationtype() != 2) {
			if (item.getUsermark() == 0) {
				PersonalHomeActivity.show(getActivity(),item.getLaijienum(),item.getAuthenticationtype());
			} else {
				UserHomeActivity.show(getActivity(),item.getLaijienum());
			}
		}


	}
}
