/*
 * Shared base for tweet-list fragments. It fills a RecyclerView through TweetAdapter from the
 * paged dynamicApi, handles pull-to-refresh, load-more and tab reselect, and turns taps on rows
 * into likes, comments, follows, collects, deletions, reports and grade checks. Requests are
 * started with startPost and answered by method name in onStart, onNext, onError and onFinish,
 * which show or hide the wait dialog and patch adapter rows in place. The request objects are
 * built once in initView and reused, and each one carries the row position it acts on so its
 * callback can find that row again. Because of this, initView must run before any request or click
 * is handled.
 */
package com.belnenia.laijie.ui.base;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.fastjson.TypeReference;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.NoDoubleOnItemChildClickListener;
import com.belnenia.jdialog.BottomMenuDialogFragment;
import com.belnenia.jdialog.model.AlertMenu;
import com.belnenia.jdialog.utils.DialogHelper;
import com.belnenia.jtools.utils.TDevice;
import com.belnenia.jtools.utils.ToastUtils;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.R;
import com.belnenia.laijie.adapter.AdapterContract;
import com.belnenia.laijie.adapter.TweetAdapter;
import com.belnenia.laijie.entity.api.TweetApi;
import com.belnenia.laijie.entity.api.TweetDetailsApi;
import com.belnenia.laijie.entity.base.BaseURL;
import com.belnenia.laijie.entity.resulte.GradeDetail;
import com.belnenia.laijie.entity.resulte.Tweet;
import com.belnenia.laijie.entity.resulte.TweetComment;
import com.belnenia.laijie.entity.resulte.TweetPubResult;
import com.belnenia.laijie.rxbus.rxbean.RxTweetComment;
import com.belnenia.laijie.ui.BrowserActivity;
import com.belnenia.laijie.ui.LoanProductDetailActivity;
import com.belnenia.laijie.ui.PersonalHomeActivity;
import com.belnenia.laijie.ui.TweetCommentSendActivity;
import com.belnenia.laijie.ui.TweetDetailsActivity;
import com.belnenia.laijie.ui.TweetPubActivity;
import com.belnenia.laijie.ui.dialogs.MenuShareDialogFragment;
import com.belnenia.laijie.ui.dialogs.base.ADialogInterface;
import com.belnenia.laijie.ui.dialogs.base.MenuShareContract;
import com.belnenia.laijie.ui.dialogs.model.Share;
import com.belnenia.laijie.utils.UIHelper;
import com.belnenia.laijie.widget.EmptyLayout;
import com.belnenia.laijie.widget.goodview.GoodView;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BasePageEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseResultEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.exception.ApiException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 基础推文
 */

public abstract class BaseTweetFragment extends BaseRefreshFragment implements BaseQuickAdapter.OnItemClickListener,
                                                                               BaseQuickAdapter.OnItemChildClickListener,
                                                                               BaseQuickAdapter.OnItemChildLongClickListener,
                                                                               AdapterContract.Operator,
                                                                               BaseQuickAdapter.RequestLoadMoreListener {
	// 推文类型
	protected int tweetType = 4;
	
	// 推文列表
	protected TweetApi dynamicApi;
	/**
	 * Last page parsed by addRecycleViewData. Its next page token drives onLoadMoreRequested, and
	 * while it is null a load-more request sends nothing.
	 */
	protected BasePageEntity<Tweet> dynamicBean;
	/**
	 * Holds only the items of the last page received, not the whole list the adapter shows.
	 */
	protected List<Tweet> tweets;
	protected RecyclerView mRecyclerView;
	protected LinearLayoutManager linearLayoutManager;
	protected TweetAdapter mAdapter;
	/**
	 * True while the pending page request is a refresh (first page) and false for load-more.
	 * addRecycleViewData uses it to choose between replacing and appending rows.
	 */
	protected boolean mIsRefresh;
	/**
	 * Set only after a page result has been applied. onTabReselect starts a new refresh only while
	 * this is true, so a reselect during loading does nothing.
	 */
	protected boolean isFinishData = false;
	/**
	 * Set as the adapter's empty view: error type 1 when no refresh request could be started, type
	 * 3 when a refresh returns no items.
	 */
	protected EmptyLayout emptyLayout;
	
	// 点赞动画
	protected GoodView mGoodView;
	
	protected LinearLayout timeView;
	
	
	/** ********************************************************************************************公共方法************************************************************************************** */
	
	/** ********** 接口  **********/
	protected TweetApi followApi;
	/**
	 * Each of these request objects is reused for every call of its kind. Every call overwrites
	 * the parameters and row position stored on it, so a callback reads the values of the most
	 * recent call.
	 */
	protected TweetApi collectApi;
	protected TweetApi delDynamicApi;
	protected TweetApi delTopicApi;
	protected TweetApi checkPubApi;
	/**
	 * Created anew in onNext each time verifyPub allows grading. The getGradeDetails branch reads
	 * its platform id again when the result is refused.
	 */
	protected TweetApi gradeStateApi;
	/**
	 * Carries the row index and the comment index of the pending delete, so that onNext removes
	 * exactly that comment.
	 */
	protected TweetDetailsApi delComment;
	/**
	 * Message path from the last refused verifyPub result. It is kept here so the sheet item can
	 * open it through BaseURL.vip after the callback has returned.
	 */
	protected String vipUrl;
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to 1 when the argument is missing, and getArguments() must not be null here.
		// For types 3 and 4 the adapter row is one ahead of the data index throughout this class.
		tweetType = getArguments().getInt("tweetType", 1);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Registers commentSendSuccess for COMMENT_SEND_SUCCESS events until onDestroy unregisters
		// it.
		EventBus.getDefault().register(this);
	}
	
	// 初始化RecyclerView
	@Override
	protected void initView() {
		super.initView();
		
		timeView = (LinearLayout) findView(R.id.search_view);
		mGoodView = new GoodView(getActivity());
		mRecyclerView = (RecyclerView) findView(R.id.recycler_view);
		mAdapter = new TweetAdapter();
		// Load-more fires when the list is scrolled to within five items of its end.
		mAdapter.setAutoLoadMoreSize(5);
		mAdapter.openLoadAnimation();
		mAdapter.setOnItemClickListener(this);
		mAdapter.setOnItemChildLongClickListener(this);
		mAdapter.setOnItemChildClickListener(new NoDoubleOnItemChildClickListener(this));
		mAdapter.setOnLoadMoreListener(this, mRecyclerView);
		// Item内容点击
		mAdapter.setOnLabClickListener((position, labPosition) -> {
			List<AlertMenu> menus = new ArrayList<>();
			menus.add(new AlertMenu("复制"));
			menus.add(new AlertMenu("删除", Color.parseColor("#de2121")));
			
			BottomMenuDialogFragment.newInstantiate(getChildFragmentManager())
									.setOnItemClickListener(menus, (s, i, dialog) -> {
										// For types 3 and 4 the data index is one less than the
										// row, e.g. row 5 reads item 4. index is stored on
										// delComment so that onNext edits the same item.
										int index;
										Tweet tweet;
										// 当前列表不一样，获取Item数据
										if (tweetType == 3 || tweetType == 4) {
											index = position - 1;
											tweet = mAdapter.getItem(index);
										} else {
											index = position;
											tweet = mAdapter.getItem(position);
										}
										
										if (tweet != null) {
											// 根据position，获取数据源的该pos的对象
											TweetComment comment = tweet.getComments().get(labPosition);
											if (comment != null) {
												// 1、复制/2、删除
												switch (i) {
													case 0:
														TDevice.copyTextToBoard(comment.getContent());
														break;
													case 1:
														delComment.setReplyid(comment.getReplyid())
																  .setPosition(index)
																  .setLabPosition(labPosition);
														startPost(delComment, true);
														break;
												}
												// The sheet closes only when both the tweet and the
												// comment were found.
												dialog.dismiss();
											}
										}
									})
									.setOnCancelListener(null)
									.show();
		});
		
		linearLayoutManager = new LinearLayoutManager(getActivity());
		mRecyclerView.setLayoutManager(linearLayoutManager);
		// This listener carries out the second step of moveToPosition for targets below the
		// screen.
		mRecyclerView.addOnScrollListener(new RecyclerViewListener());
		mRecyclerView.setAdapter(mAdapter);
		
		// 设置API
		followApi = new TweetApi("sendFollowUser");
		collectApi = new TweetApi("toCollectDynamic");
		delDynamicApi = new TweetApi("deleteMyTweet");
		delTopicApi = new TweetApi("deleteMyTopic");
		checkPubApi = new TweetApi("verifyPub");
		thumbupApi = new TweetApi("sendPublishAdmire");
		delComment = new TweetDetailsApi("deleteComment");
	}
	
	/** 是否懒加载 */
	@Override
	protected boolean isLazyLoan() {
		return true;
	}
	
	/** 刷新 */
	@Override
	public void onRefreshing(BGARefreshLayout refreshLayout) {
		// A pull-to-refresh goes straight to postData.
		postData();
	}
	
	/** 执行刷新 */
	protected void postData() {
		// 刷新时，ListView禁止加载更多
		mAdapter.setEnableLoadMore(false);
		// 清除伸缩缓存
		mAdapter.setmCollapsedStatus(new SparseBooleanArray());
		
		// Hook for extra requests that run with every refresh; it does nothing in this class.
		postOtherData();
		
		// From here on the coming result counts as a first page, so addRecycleViewData replaces
		// the list. Tab reselect stays blocked until that result is applied.
		isFinishData = false;
		mIsRefresh = true;
		// 终止加载更多
		if (dynamicApi != null) {
			// Cancels a running page request, such as a load-more, so its result cannot be
			// appended after the new first page.
			dynamicApi.unsubscriber();
			mAdapter.loadMoreComplete();
		}
		
		// 设置刷新条件
		dynamicApi.setPageToken("").setCache(true);
		
		// 再请求网络数据
		if (!startPost(dynamicApi)) {
			// startPost returned false, so no request was made. The list shows error type 1 as its
			// empty view with the header kept and the footer hidden, and load-more stays off.
			KLog.w("没有网络");
			endRefreshing();
			mAdapter.loadMoreComplete();
			emptyLayout.setErrorType(1);
			mAdapter.setEmptyView(emptyLayout);
			mAdapter.setHeaderFooterEmpty(true, false);
			// ListView禁止加载更多
			mAdapter.setEnableLoadMore(false);
		}
	}
	
	/** 刷新时额外的数据请求 */
	protected void postOtherData() {
	
	}
	
	/** 加载更多 */
	@Override
	public void onLoadMoreRequested() {
		KLog.w("onLoadMoreRequested");
		// 终止刷新
		if (dynamicApi != null) {
			// Cancels a running refresh so that its first-page result cannot replace rows while
			// pages are being appended.
			dynamicApi.unsubscriber();
			endRefreshing();
		}
		isFinishData = false;
		// 修改成加载数据状态
		mIsRefresh = false;
		
		// The token comes from the previous result: after page 1, the token it returned fetches
		// page 2. Cache is on only for the first page and off for later pages.
		if (dynamicBean != null) {
			// 设置加载更多条件
			dynamicApi.setState(tweetType)
					  .setPageToken(dynamicBean.getNextPageToken())
					  .setCache(false);
			// 再请求网络数据
			if (!startPost(dynamicApi)) {
				// Marks the load-more footer as failed, so the list does not wait forever for a
				// page that was never requested.
				mAdapter.loadMoreFail();
			}
		} else {
			KLog.w("dynamicBean == null");
		}
	}
	
	/** TAB重复点击 */
	public void onTabReselect() {
		// A reselect away from the top only scrolls back to row 0; a reselect while already at the
		// top starts a refresh.
		if (linearLayoutManager.findFirstVisibleItemPosition() != 0) {
			mRecyclerView.scrollToPosition(0);
		} else {
			long currentTime = Calendar.getInstance().getTimeInMillis();
			// 需要判断刷新是否完成
			if (currentTime - lastClickTime > 1300 && isFinishData) {
				// Reselects less than 1300 ms apart, or made before the last page result was
				// applied, are ignored. For example, taps at 10000 and 11000 ms start only one
				// refresh, because only a tap that passes updates lastClickTime.
				lastClickTime = currentTime;
				mRecyclerView.scrollToPosition(0);
				// 判断是否正在刷新
				if (subscription != null && !subscription.isUnsubscribed()) {
					// A delayed refresh still pending from an earlier tap is cancelled and the
					// refresh state is cleared before a new one is scheduled.
					subscription.unsubscribe();
					endRefreshing();
				}
				// interval(0, ...) emits at once on the io scheduler, and the value is delivered
				// on the main thread after this assignment. The subscriber unsubscribes on its
				// first tick, so endRefreshing and beginRefreshing run only once.
				subscription = Observable.interval(0, 500, TimeUnit.MILLISECONDS)
										 .subscribeOn(Schedulers.io())
										 .observeOn(AndroidSchedulers.mainThread())
										 .subscribe(aLong -> {
											 endRefreshing();
											 beginRefreshing();
											 // 终止
											 subscription.unsubscribe();
										 });
			}
		}
	}
	
	// 注销EventBus
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Also cancels a pending reselect refresh, so its callback cannot run after the fragment
		// is destroyed.
		EventBus.getDefault().unregister(this);
		// 关闭TAB重复点击
		if (subscription != null && !subscription.isUnsubscribed()) {
			subscription.unsubscribe();
		}
		endRefreshing();
	}
	
	/**
	 * Pending refresh scheduled by onTabReselect. It stays null until the first reselect at the
	 * top.
	 */
	protected Subscription subscription;
	/**
	 * Time in ms of the last reselect that started a refresh; 0 lets the first reselect through.
	 */
	protected long lastClickTime = 0;
	/**
	 * Copied from setUserVisibleHint. The +1 like animation plays only while this is true.
	 */
	protected boolean isVisibleToUser = true;
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		this.isVisibleToUser = isVisibleToUser;
	}
	
	// 加载缓存
	protected void addCacheData() {
	}
	
	
	/** ********************************************************************************************网络请求及数据处理(开始一些处理)************************************************************************************** */
	
	/** 开始一些处理 */
	@Override
	public void onStart(String method) {
		// Only the listed methods open the wait dialog here; any other method starts without one.
		super.onStart(method);
		switch (method) {
			case "getGradeDetails":
			case "verifyPub":
			case "sendFollowUser":
			case "toCollectDynamic":
			case "sendPublishAdmire":
			case "deleteMyTweet":
			case "deleteMyTopic":
				showWaitDialog();
				break;
		}
	}
	
	/** 完成一些处理 */
	@Override
	public void onFinish(String method) {
		super.onFinish(method);
		// Hides the wait dialog for these methods. For the like request it also clears isToZan, so
		// the next like tap can be sent.
		switch (method) {
			case "verifyPub":
			case "deleteComment":
			case "getGradeDetails":
				hideWaitDialog();
				break;
			case "sendPublishAdmire":
				isToZan = false;
				hideWaitDialog();
				break;
		}
	}
	
	/** 网络请求有误时 */
	@Override
	public void onError(ApiException e, String method) {
		switch (method) {
			case "deleteComment":
			case "getGradeDetails":
			case "verifyPub":
				// 提示信息
				ToastUtils.showShortToast(e.getDisplayMessage());
				break;
			case "sendPublishAdmire":
				// Code 0 is handled as an expected server message. The like flag is still flipped
				// and the count adjusted as on success, then the message is shown; any other code
				// changes nothing.
				if (e.getCode() == 0) {
					Tweet t = mAdapter.getItem(thumbupApi.getPosition());
					t.setIslike(t.getIslike() == 1 ? 0 : 1);
					
					// The count drops only while it is above zero, so it never goes negative:
					// likenum 0 stays 0.
					if (t.getIslike() == 1) {
						t.setLikenum(t.getLikenum() + 1);
					} else {
						if (t.getLikenum() >= 1) {
							t.setLikenum(t.getLikenum() - 1);
						}
					}
					// 单个点赞不刷新数据源
					if (tweetType == 3 || tweetType == 4) {
						// notifyItemChanged takes the adapter row, which in types 3 and 4 is the
						// stored data index plus one.
						mAdapter.notifyItemChanged(thumbupApi.getPosition() + 1);
					} else {
						mAdapter.notifyItemChanged(thumbupApi.getPosition());
					}
					ToastUtils.showShortToast(e.getDisplayMessage());
				}
				break;
		}
	}
	
	/** 获取网络数据后，对应的处理 */
	@Override
	public void onNext(BaseResultEntity<String> result, String method) {
		super.onNext(result, method);
		
		switch (method) {
			// 删除动态评论
			case "deleteComment":
				// 删除Item中指定位置的评论
				mAdapter.getItem(delComment.getPosition()).getComments().remove(delComment.getLabPosition());
				// 评论数递减
				int num = mAdapter.getItem(delComment.getPosition()).getCommentnum();
				// The count is decremented but kept at zero or above: 3 becomes 2, and 0 stays 0.
				// The whole list is then redrawn.
				mAdapter.getItem(delComment.getPosition()).setCommentnum((num > 0) ? --num : 0);
				mAdapter.notifyDataSetChanged();
				break;
			// 推文点赞
			case "sendPublishAdmire":
				KLog.json(result.getResult());
				// The position was stored by onItemChildClick when the like was sent. isToZan
				// stops a second like from overwriting that position until onFinish clears it.
				Tweet t = mAdapter.getItem(thumbupApi.getPosition());
				t.setIslike(t.getIslike() == 1 ? 0 : 1);
				
				if (t.getIslike() == 1) {
					// The +1 animation is anchored to the row's like icon, which is looked up by
					// adapter row and not by data index.
					if (isVisibleToUser) {
						ImageView textView;
						if (tweetType == 3 || tweetType == 4) {
							textView = (ImageView) mAdapter.getViewByPosition(
									(thumbupApi.getPosition() + 1),
									R.id.tweet_thumbup_icon
							);
						} else {
							textView = (ImageView) mAdapter.getViewByPosition(
									thumbupApi.getPosition(),
									R.id.tweet_thumbup_icon
							);
						}
						mGoodView.setTextInfo(
								"+1",
								ContextCompat.getColor(getActivity(), R.color.main_blue),
								16
						);
						mGoodView.setTranslateY(0, 0);
						mGoodView.setDuration(600);
						mGoodView.setTextBold(1);
						mGoodView.showX(textView, -20, 10);
					}
					t.setLikenum(t.getLikenum() + 1);
				} else {
					if (t.getLikenum() >= 1) {
						t.setLikenum(t.getLikenum() - 1);
					}
				}
				
				// 单个点赞不刷新数据源
				if (tweetType == 3 || tweetType == 4) {
					// Only this row is redrawn. After that, dynamicApi's setCookieNetWorkTime is
					// set to 0, as after every follow, collect and delete, while
					// addRecycleViewData sets it to 5.
					mAdapter.notifyItemChanged((thumbupApi.getPosition() + 1));
				} else {
					mAdapter.notifyItemChanged(thumbupApi.getPosition());
				}
				// 改变所有卡片缓存数据时间
				dynamicApi.setCookieNetWorkTime(0);
				break;
			// 检查是否发表
			case "verifyPub":
				// 可以评级
				if (result.getCode() == 1) {
					// Code 1 means grading is allowed, so getGradeDetails is requested for the
					// same platform id. Any other code parses a TweetPubResult and shows a
					// one-item sheet whose item opens vipUrl.
					gradeStateApi = new TweetApi("getGradeDetails");
					gradeStateApi.setPlatformId(checkPubApi.getPlatformId())
								 .setIntercept(false);
					startPost(gradeStateApi, true);
				} else {
					TweetPubResult entity = stringToEntity(
							result.getResult(),
							TweetPubResult.class);
					
					vipUrl = entity.getMessageurl();
					
					List<AlertMenu> menus = new ArrayList<>();
					menus.add(new AlertMenu("等级制度", Color.parseColor("#FF0000")));
					
					BottomMenuDialogFragment.newInstantiate(getChildFragmentManager())
											.setMessage(DialogHelper.stringToSpanned(result.getMessage()))
											.setOnItemClickListener(menus, (s, i, dialog) -> {
												switch (i) {
													case 0:
														BrowserActivity.show(mActivity, BaseURL.vip(vipUrl));
														break;
												}
												dialog.dismiss();
											})
											.setOnCancelListener(null)
											.show();
				}
				break;
			// 获取评级状态
			case "getGradeDetails":
				// Code 1: the parsed GradeDetail is marked graded "1" before TweetPubActivity
				// opens. Otherwise a new GradeDetail is passed, with the same platform id and "2".
				if (result.getCode() == 1) {
					GradeDetail entity = stringToEntity(result.getResult(), GradeDetail.class);
					entity.setIsgraded("1");
					TweetPubActivity.show(mActivity, entity);
					KLog.w("getIssuccess = " + entity.getIssuccess());
				} else {
					TweetPubActivity.show(mActivity, new GradeDetail(gradeStateApi.getPlatformId(), "2"));
				}
				break;
		}
	}
	
	// 设置RecyclerView数据
	protected void addRecycleViewData(BaseResultEntity<String> result, String method) {
		// 先将数据缓存到数据源中
		dynamicBean = stringToEntity(result.getResult(), new TypeReference<BasePageEntity<Tweet>>() {
		});
		// A page with items replaces the list on refresh and appends to it on load-more. An empty
		// page either empties the list or ends load-more, and in every case the data is marked as
		// finished.
		tweets = dynamicBean.getItems();
		if (tweets != null && tweets.size() > 0) {
			// 下拉刷新
			if (mIsRefresh) {
				// setViewStatus runs before the rows are replaced and setSpecialTweet after them;
				// both hooks do nothing in this class.
				setViewStatus();
				mAdapter.setNewData(tweets);
				setSpecialTweet();
				endRefreshing(500);
				// A page shorter than pageSize is the last page. With pageSize 10, 7 items end
				// load-more, while exactly 10 keep it on for the next token.
				if (tweets.size() < dynamicBean.getPageSize()) {
					mAdapter.loadMoreEnd(false);
				} else {
					mAdapter.setEnableLoadMore(true);
				}
			} else {
				mAdapter.addData(tweets);
				if (tweets.size() < dynamicBean.getPageSize()) {
					mAdapter.loadMoreEnd(false);
				} else {
					mAdapter.loadMoreComplete();
				}
			}
		} else if (mIsRefresh) {
			// An empty first page clears the rows and shows error type 3, with a custom message
			// when tweetType is 2.
			mAdapter.clear();
			emptyLayout.setErrorType(3);
			if (tweetType == 2) {
				emptyLayout.setErrorMessage("你还没有关注借友快去关注吧！");
			}
			mAdapter.setHeaderFooterEmpty(true, false);
			mAdapter.setEmptyView(emptyLayout);
			endRefreshing(500);
		} else {
			// An empty later page ends load-more and keeps the rows already shown.
			mAdapter.loadMoreEnd(false);
		}
		
		// 刷新缓存时间
		dynamicApi.setCookieNetWorkTime(5);
		
		// 数据加载完毕
		isFinishData = true;
	}
	
	// 设置特殊推文
	protected void setSpecialTweet() {
	
	}
	
	// 设置视图状态
	protected void setViewStatus() {
	
	}
	
	
	/** ********************************************************************************************Item操作************************************************************************************** */
	
	/** 点击Item */
	@Override
	public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
		// 获取Item
		Tweet tweet = mAdapter.getItem(position);
		// A row whose dynamicid is "-1" is treated as still publishing and only shows a toast.
		// Item type 6 opens article details by information id; every other type opens dynamic
		// details.
		if (tweet == null || tweet.getDynamicid().equals("-1")) {
			ToastUtils.showShortToast(R.string.tweet_publish);
		} else {
			if (tweet.getItemType() == 6) {
				TweetDetailsActivity.showArticleDetails(mActivity, tweet.getInformation().getInformationid());
			} else {
				TweetDetailsActivity.showDynamicDetails(mActivity, tweet.getDynamicid());
			}
		}
	}
	
	// 赞数据
	protected TweetApi thumbupApi;
	// 是否正在点赞
	protected boolean isToZan = false;
	
	
	// 更多处理
	@Override
	public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
		
		// Child clicks on a row without data are ignored.
		Tweet t = (Tweet) adapter.getItem(position);
		if (t == null) return;
		
		switch (view.getId()) {
			// 个人主页
			case R.id.user_name:
			case R.id.tweet_user_face:
			case R.id.user_face:
				PersonalHomeActivity.show(mActivity, t.getLaijienum(), t.getAuthenticationtype());
				break;
			// 赞
			case R.id.tweet_thumbup_view:
				// 如果没登录就不赞
				if (isLogin()) {
					// 是否为发表中
					if (t.getDynamicid().equals("-1")) {
						ToastUtils.showShortToast(R.string.tweet_publish);
					} else {
						if (!isToZan) {
							// The new like code is the opposite of the current islike. The
							// position is kept so that onNext and onError can update the same row.
							isToZan = true;
							thumbupApi.setDynamicId(t.getDynamicid())
									  .setLikeCode(t.getIslike() == 1 ? 0 : 1)
									  .setPosition(position);
							startPost(thumbupApi);
						}
					}
				}
				break;
			// 点击主题
			case R.id.tweet_topic_view:
				// 先找到数据源中的数据
				Tweet tweet = mAdapter.getItem(position);
				// 作品话题和说说话题
				if (tweet.getItemType() == 7) {
					// Item type 7 opens the participated article's details; other types open topic
					// details with the whole tweet.
					TweetDetailsActivity.showArticleDetails(mActivity, tweet.getParticipateinformation().getInformationid());
				} else {
					TweetDetailsActivity.showTopicDetails(mActivity, mAdapter.getItem(position));
				}
				break;
			case R.id.grade_view:
				LoanProductDetailActivity.show(mActivity, t.getReview().getPlatformid());
				break;
			// 评级
			case R.id.loan_grade:
				// 先判断用户是否登录和是否补全信息
				if (isLogin() && !UIHelper.isNeedEditeUserInfo(getActivity())) {
					// verifyPub is sent only for logged-in users whose profile needs no editing.
					// The platform id stored here is reused by getGradeDetails.
					checkPubApi.setPlatformId(t.getReview().getPlatformid()).setIntercept(false);
					startPost(checkPubApi, true);
				}
				break;
			// 评论
			case R.id.tweet_comment_view:
				// With no comments, the row is scrolled to the top and the comment screen opens.
				// With one or more comments, the tweet's comment details open instead.
				if (t.getCommentnum() == 0) {
					if (isLogin(true) && !UIHelper.isNeedEditeUserInfo(getActivity())) {
						if (tweetType == 3 || tweetType == 4) {
							moveToPosition(position + 1);
						} else {
							moveToPosition(position);
						}
						TweetCommentSendActivity.show(mActivity, t.getDynamicid(), position);
					}
				} else {
					if (t.getCommentnum() >= 1) {
						TweetDetailsActivity.showLocComments(mActivity, t.getDynamicid());
					}
				}
				break;
			// 更多
			case R.id.tweet_other:
				// 是否为发表中
				if (t.getDynamicid().equals("-1")) {
					ToastUtils.showShortToast(R.string.tweet_publish);
				} else {
					// 设置分享类型
					String type = "2";
					// The share type comes from the item type: 2 and 3 give "3", 4 gives "1", 7
					// gives "5", and any other type gives "2".
					if (t.getItemType() == 2) {
						type = "3";
					} else if (t.getItemType() == 3) {
						type = "3";
					} else if (t.getItemType() == 4) {
						type = "1";
					} else if (t.getItemType() == 7) {
						type = "5";
					}
					
					// 显示菜单
					MenuShareDialogFragment.newInstantiate(getChildFragmentManager())
										   .setShareContent(
												   type,
												   BaseURL.getTweetShareUrl(t.getShareurl()),
												   t.getNickname(),
												   t.getContent()
										   )
										   .setMenusContract(new MenuShareContract() {
											   
											   @Override
											   public List<Share> onMenus() {
												   List<Share> shares = new ArrayList<>();
												   // An own tweet gets only the delete entry (16).
												   // Other tweets get report (9), plus follow (5/6) and
												   // collect (7/8) entries unless the item type is 2.
												   if (t.isMyTweetType()) {
													   shares.add(new Share(16, R.mipmap.icon_menu_share_delete, R.string.menu_share_delete));
												   } else {
													   if (t.getItemType() != 2) {
														   if (t.getIsfollow() == 1) {
															   shares.add(new Share(5, R.mipmap.icon_menu_share_follow_yes, R.string.menu_share_follow_yes));
														   } else {
															   shares.add(new Share(6, R.mipmap.icon_menu_share_follow_no, R.string.menu_share_follow_no));
														   }
														   
														   if (t.getIscollect() == 1) {
															   shares.add(new Share(7, R.mipmap.icon_menu_share_collection_yes, R.string.menu_share_collection_yes));
														   } else {
															   shares.add(new Share(8, R.mipmap.icon_menu_share_collection_no, R.string.menu_share_collection_no));
														   }
													   }
													   shares.add(new Share(9, R.mipmap.icon_menu_share_report, R.string.menu_share_report));
												   }
												   return shares;
											   }
											   
											   @Override
											   public void onMenusClick(Share share, ADialogInterface dialog) {
												   switch (share.getType()) {
													   // 取消关注
													   case 5:
														   if (isLogin()) {
															   showWaitDialog();
															   // Follow and collect send the target state
															   // explicitly: 5 and 7 send 0, while 6 and 8 send 1.
															   // The row position is stored for onNext.
															   followApi.setLaiJieNum(t.getLaijienum()).setIsFollow(0).setPosition(position);
															   dialog.startPost(followApi);
														   }
														   break;
													   // 关注
													   case 6:
														   if (isLogin()) {
															   showWaitDialog();
															   followApi.setLaiJieNum(t.getLaijienum()).setIsFollow(1).setPosition(position);
															   dialog.startPost(followApi);
														   }
														   break;
													   // 取消收藏
													   case 7:
														   if (isLogin()) {
															   showWaitDialog();
															   dialog.startPost(collectApi.setDynamicId(t.getDynamicid())
																						  .setCollection(0)
																						  .setPosition(position));
														   }
														   break;
													   // 收藏
													   case 8:
														   if (isLogin()) {
															   showWaitDialog();
															   dialog.startPost(collectApi.setDynamicId(t.getDynamicid())
																						  .setCollection(1)
																						  .setPosition(position));
														   }
														   break;
													   // 举报
													   case 9:
														   if (isLogin()) {
															   BrowserActivity.show(mActivity, BaseURL.getReportUrl(1, t.getDynamicid()));
														   }
														   // The sheet closes after report whether or not the
														   // user is logged in.
														   dialog.dismiss();
														   break;
													   // 删除我的推文
													   case 16:
														   // 判断删除话题还是说说
														   /**
														    * 如果是话题则按照特殊的方式删除
														    * 如果是说说则按照正常的方式删除
														    */
														   if (t.isTopic()) {
															   // A topic needs a second confirmation, because the
															   // message warns that the topic is deleted with it.
															   // An ordinary dynamic is deleted at once.
															   List<AlertMenu> menus = new ArrayList<>();
															   menus.add(new AlertMenu("确定"));
															   BottomMenuDialogFragment.newInstantiate(getChildFragmentManager())
																					   .setMessage("本次删除会将该话题连带删除且不可恢复!")
																					   .setOnItemClickListener(menus, (s, i, dialog3) -> {
																						   switch (i) {
																							   case 0:
																								   dialog.startPost(delTopicApi.setTopicId(t.getTopic().getTopicid())
																															   .setPosition(position));
																								   break;
																						   }
																						   dialog3.dismiss();
																					   })
																					   .setOnCancelListener(null)
																					   .show();
														   } else {
															   dialog.startPost(delDynamicApi.setDynamicId(t.getDynamicid())
																							 .setPosition(position));
														   }
														   break;
												   }
											   }
											   
											   @Override
											   public void onNext(BaseResultEntity<String> result, String method, ADialogInterface dialog) {
												   // 收藏
												   if (collectApi.isMethod(method)) {
													   // Collect writes the state that was requested,
													   // whereas follow below toggles the current flag.
													   Tweet tweet = mAdapter.getItem(collectApi.getPosition());
													   tweet.setIscollect(collectApi.getCollection());
													   mAdapter.notifyDataSetChanged();
													   
													   dynamicApi.setCookieNetWorkTime(0);
													   
													   if (tweet.getIscollect() == 1) {
														   ToastUtils.showShortToast("已收藏");
													   } else {
														   ToastUtils.showShortToast("已取消收藏");
													   }
													   hideWaitDialog();
													   dialog.dismiss();
												   }
												   // 删除话题
												   else if (delTopicApi.isMethod(method)) {
													   // The deleted row is removed by the position stored
													   // on the request.
													   mAdapter.remove(delTopicApi.getPosition());
													   dynamicApi.setCookieNetWorkTime(0);
													   hideWaitDialog();
													   dialog.dismiss();
												   }
												   // 删除说说
												   else if (delDynamicApi.isMethod(method)) {
													   mAdapter.remove(delDynamicApi.getPosition());
													   dynamicApi.setCookieNetWorkTime(0);
													   hideWaitDialog();
													   dialog.dismiss();
												   }
												   // 关注借友
												   else if (followApi.isMethod(method)) {
													   Tweet tweet = mAdapter.getItem(followApi.getPosition());
													   tweet.setIsfollow(tweet.getIsfollow() == 1 ? 0 : 1);
													   if (tweet.getIsfollow() == 1) {
														   ToastUtils.showShortToast("关注成功");
													   } else {
														   ToastUtils.showShortToast("取消关注成功");
													   }
													   mAdapter.notifyDataSetChanged();
													   
													   // The new follow state is also posted as a boolean
													   // under tag "1025".
													   dynamicApi.setCookieNetWorkTime(0);
													   // 通知关注状态变化
													   EventBus.getDefault().post(tweet.getIsfollow() == 1, "1025");
													   
													   // 关注页面下重置缓存时间
													   if (tweetType == 2) {
														   dynamicApi.setCookieNetWorkTime(0);
													   }
													   hideWaitDialog();
													   dialog.dismiss();
												   }
											   }
											   
											   @Override
											   public void onError(ApiException e, String method, ADialogInterface dialog) {
												   // 需要登录
												   if (e.getCode() == 513) {
													   // Code 513 means login is required. isLogin() is
													   // called with its result ignored, and the sheet
													   // closes.
													   isLogin();
													   hideWaitDialog();
													   dialog.dismiss();
												   }
												   // 可预见异常
												   else if (e.getCode() == 0) {
													   // Code 0 shows the server message as it is. Other
													   // codes show a fixed failure text chosen by the
													   // request method.
													   ToastUtils.showShortToast(e.getMessage());
													   hideWaitDialog();
													   dialog.dismiss();
												   }
												   // 不可预见异常
												   else {
													   if (collectApi.isMethod(method)) {
														   ToastUtils.showShortToast(collectApi.getCollection() == 1 ? "收藏失败" : "取消收藏失败");
														   hideWaitDialog();
														   dialog.dismiss();
													   } else if (delTopicApi.isMethod(method)) {
														   ToastUtils.showShortToast("删除失败");
														   // A failed delete keeps the sheet open and refreshes
														   // it instead of dismissing it.
														   dialog.notifyDataSetChanged();
														   hideWaitDialog();
													   } else if (delDynamicApi.isMethod(method)) {
														   ToastUtils.showShortToast("删除失败");
														   dialog.notifyDataSetChanged();
														   hideWaitDialog();
													   } else if (followApi.isMethod(method)) {
														   ToastUtils.showShortToast(followApi.getIsFollow() == 1 ? "关注失败" : "取消关注失败");
														   hideWaitDialog();
														   dialog.dismiss();
													   }
												   }
											   }
											   
											   @Override
											   public void noNetworkError(String method, ADialogInterface dialog) {
												   // Without network the sheet also stays open so the
												   // action can be tried again.
												   ToastUtils.showLongToast("请检查网络!");
												   dialog.notifyDataSetChanged();
												   hideWaitDialog();
											   }
										   }).show();
				}
			default:
				break;
		}
	}
	
	// 长按处理
	@Override
	public boolean onItemChildLongClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
		// A long press on the comment button always opens the comment screen, even when comments
		// exist. It returns false, so the long press is not reported as consumed.
		Tweet t = mAdapter.getItem(i);
		if (t == null) return false;
		switch (view.getId()) {
			// 评论长按
			case R.id.tweet_comment_view:
				if (isLogin(true) && !UIHelper.isNeedEditeUserInfo(getActivity())) {
					if (tweetType == 3 || tweetType == 4) {
						moveToPosition(i + 1);
					} else {
						moveToPosition(i);
					}
					TweetCommentSendActivity.show(mActivity, t.getDynamicid(), i);
				}
				break;
		}
		return false;
	}
	
	/** ********** 点击评论，滚动到指定位置，在此解决一个BUG  ********** */
	// 1、mRecyclerView总有一些小间隙
	// 2、平滑移动到指定Item上方
	// 滚动结束后是否需要再次移动
	protected boolean move = false;
	// 需要置顶的项
	private int moveIndex = 0;
	
	/**
	 * Brings row n to the top of the list in up to two steps. If n is above the screen,
	 * smoothScrollToPosition is enough; if n is on screen, its child's top offset is scrolled
	 * away; if n is below the screen, the list scrolls until n is visible and onScrolled finishes
	 * the move.
	 */
	protected void moveToPosition(int n) {
		//先从RecyclerView的LayoutManager中获取第一项和最后一项的Position
		int firstItem = linearLayoutManager.findFirstVisibleItemPosition();
		int lastItem = linearLayoutManager.findLastVisibleItemPosition();
		//然后区分情况
		if (n <= firstItem) {
			//当要置顶的项在当前显示的第一个项的前面时
			mRecyclerView.smoothScrollToPosition(n);
		} else if (n <= lastItem) {
			//当要置顶的项已经在屏幕上显示时
			int top = mRecyclerView.getChildAt(n - firstItem).getTop();
			// The child index is n minus the first visible row: with first visible 3 and n 5,
			// child 2's top, for example 400 px, is scrolled by.
			mRecyclerView.smoothScrollBy(0, top, new AccelerateInterpolator());
			KLog.w(String.format("mRecyclerView.scrollBy(0, %s)", String.valueOf(top)));
		} else {
			//当要置顶的项在当前显示的最后一项的后面时
			mRecyclerView.smoothScrollToPosition(n);
			KLog.w("mRecyclerView.smoothScrollToPosition(n)");
			//这里这个变量是用在RecyclerView滚动监听里面的
			moveIndex = n;
			// Flags the move for RecyclerViewListener, which completes it on the next scroll
			// event.
			move = true;
		}
	}
	
	/**
	 * Completes a far move on the first scroll event after it. move is cleared before anything
	 * else, so the correction runs only once per request.
	 */
	public class RecyclerViewListener extends RecyclerView.OnScrollListener {
		
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			if (move) {
				move = false;
				//获取要置顶的项在当前屏幕的位置
				int n = moveIndex - linearLayoutManager.findFirstVisibleItemPosition();
				// If the target row is not yet among the attached children, the list is left where
				// the smooth scroll put it.
				if (0 <= n && n < mRecyclerView.getChildCount()) {
					//获取要置顶的项顶部离RecyclerView顶部的距离
					int top = mRecyclerView.getChildAt(n).getTop();
					//最后的移动
					mRecyclerView.scrollBy(0, top);
				}
			}
		}
	}
	
	/** ********** 接收用户评论发表成功  ********** */
	@Subscriber(tag = "COMMENT_SEND_SUCCESS")
	public void commentSendSuccess(RxTweetComment rxTweetComment) {
		// The dynamicid check makes sure the row at the event's position is still the tweet that
		// was commented on; otherwise nothing changes.
		Tweet t = mAdapter.getItem(rxTweetComment.getPosition());
		// 是否是对应Item
		if (t != null && t.getDynamicid().equals(rxTweetComment.getTweetId())) {
			// 数量增加
			t.setCommentnum(t.getCommentnum() + 1);
			// 获取原来缓存数据
			ArrayList<TweetComment> comments = mAdapter.getItem(rxTweetComment.getPosition()).getComments();
			// The new comment is appended at the end with its content and reply id, so the delete
			// option of the comment sheet can send that reply id later.
			comments.add(comments.size(),
					new TweetComment()
							.setContent(rxTweetComment.getContent())
							.setReplyid(rxTweetComment.getReplyId())
			);
			t.setComments(comments);
			mAdapter.notifyDataSetChanged();
		}
	}
}
