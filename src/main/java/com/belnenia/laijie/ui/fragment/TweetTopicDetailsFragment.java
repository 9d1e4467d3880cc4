/*
 * Shows one discussion topic as a header (author, title, text, pictures, like and comment counts)
 * above a paged list of comments, with pull-to-refresh, load-more, liking, following, sharing and
 * deleting. initData builds the request objects and posts the detail request. A successful detail
 * response in onNext then requests the first comment page and fills the header, so comments are
 * fetched only for a topic that loads and is not closed. Each request reports back by its method
 * name to onStart, onNext, onFinish and onError, and these share the tweet, pageToken, mIsRefresh
 * and adapter fields. EventBus events insert a pending local comment at the top and later confirm
 * or drop it.
 */
package com.belnenia.laijie.ui.fragment;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.fastjson.TypeReference;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.NoDoubleOnItemChildClickListener;
import com.belnenia.jdialog.AdapterDialogFragment;
import com.belnenia.jdialog.BottomMenuDialogFragment;
import com.belnenia.jdialog.model.AlertMenu;
import com.belnenia.jdialog.utils.DialogHelper;
import com.belnenia.jemoji.InputHelper;
import com.belnenia.jtools.interfaces.DoubleTouchListener;
import com.belnenia.jtools.interfaces.FragmentCallBackListener;
import com.belnenia.jtools.interfaces.NoDoubleClickListener;
import com.belnenia.jtools.utils.ImageLoader;
import com.belnenia.jtools.utils.StringUtils;
import com.belnenia.jtools.utils.TDevice;
import com.belnenia.jtools.utils.ToastUtils;
import com.belnenia.jtools.widget.ExpandableTextView;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.AppContext;
import com.belnenia.laijie.R;
import com.belnenia.laijie.adapter.TweetCommentAdapter;
import com.belnenia.laijie.entity.api.TweetApi;
import com.belnenia.laijie.entity.api.TweetDetailsApi;
import com.belnenia.laijie.entity.base.BaseURL;
import com.belnenia.laijie.entity.resulte.Tweet;
import com.belnenia.laijie.entity.resulte.TweetComment;
import com.belnenia.laijie.entity.resulte.TweetPubResult;
import com.belnenia.laijie.ui.BrowserActivity;
import com.belnenia.laijie.ui.PersonalHomeActivity;
import com.belnenia.laijie.ui.TweetDetailsActivity;
import com.belnenia.laijie.ui.TweetPubActivity;
import com.belnenia.laijie.ui.base.BaseRefreshFragment;
import com.belnenia.laijie.ui.dialogs.ShareDialogFragment;
import com.belnenia.laijie.utils.UIHelper;
import com.belnenia.laijie.widget.EmptyLayout;
import com.belnenia.laijie.widget.TweetPicturesLayout;
import com.makeramen.roundedimageview.RoundedImageView;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BasePageEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseResultEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.exception.ApiException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Acts as its own listener for item taps, child-view taps, long presses and load-more requests, so
 * every adapter callback below reads and writes the same fields.
 */
public class TweetTopicDetailsFragment extends BaseRefreshFragment implements BaseQuickAdapter.OnItemClickListener,
        BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemLongClickListener,
        BaseQuickAdapter.RequestLoadMoreListener, FragmentCallBackListener {
    /**
     * Long-press menu for other users' comments. onItemMenuClick matches these exact labels, so
     * the text here and the comparisons there must change together.
     */
    public final static String[] ITEM_MENU_ONE = new String[]{
            "复制",
            "举报"

    };

    /**
     * Long-press menu for the user's own comments (isMyself). Its delete label leads to the
     * deleteMyTweet request.
     */
    public final static String[] ITEM_MENU_TWO = new String[]{
            "复制",
            "删除"
    };
    private TweetCommentAdapter mAdapter;
    protected RecyclerView mRecyclerView;
    private EmptyLayout mErrorLayout;
    /**
     * True while the pending comment request is a first page started by getData, and false for
     * load-more. onNext and onError use it to choose between replacing the list and appending to
     * it.
     */
    private boolean mIsRefresh = false;
    /**
     * Set to false when a comment request starts and to true when its response or error arrives.
     * fillViewData reads it to pick which empty state to show.
     */
    private boolean isFinishData = false;
    /**
     * Set only by instantiate and copied into each topic request in initData.
     */
    private String id;//话题ID

    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Hides the wait dialog so a request still in flight cannot leave it on screen after the
        // fragment is gone.
        super.onDestroy();
        hideWaitDialog();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart(String requestMethod) {
        super.onStart(requestMethod);
        switch (requestMethod) {
            case "sendPublishAdmire":
            case "verifyPub":
            case "attentionJoinTopic":
            case "deleteMyTweet":
            case "deleteMyTopic":
                showWaitDialogDelay();
                break;
        }
    }

    /**
     * Stores the id in a plain field rather than the argument Bundle, so the fragment must be
     * created through this method before initData runs.
     */
    public static TweetTopicDetailsFragment instantiate(String id) {
        TweetTopicDetailsFragment fragment = new TweetTopicDetailsFragment();
        fragment.id = id;
        return fragment;
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_tweet_topic_details;
    }

    @Override
    protected void initView() {
        super.initView();
        // Starts with no data; the header is attached later in addHeadView.
        mAdapter = new TweetCommentAdapter(getImageLoader(), null, true);
        mRecyclerView = (RecyclerView) findView(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        // Inflated against the RecyclerView's parent without attaching, so its layout params
        // resolve. The adapter shows it only while the list holds no comments.
        mErrorLayout = (EmptyLayout) getInflate().inflate(R.layout.empty_view, (ViewGroup) mRecyclerView.getParent(), false);
        mErrorLayout.setErrorType(2);
        mAdapter.setEmptyView(mErrorLayout);
        mAdapter.setOnLoadMoreListener(this,mRecyclerView);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnItemChildClickListener(new NoDoubleOnItemChildClickListener(this));
        mAdapter.setOnItemLongClickListener(this);
        // Tapping the empty layout retries the detail request. When startPost returns false (the
        // request did not start), refreshing ends and the layout falls back to type 1, the same
        // fallback used by initData and onRefreshing.
        mErrorLayout.setOnLayoutClickListener(v -> {
            mErrorLayout.setErrorType(2);
            mAdapter.setEmptyView(mErrorLayout);
            if(!startPost(detailsApi,true)){
                endRefreshing();
                mErrorLayout.setErrorType(1);
                mAdapter.setEmptyView(mErrorLayout);
            }
        });
        appbarMore = fc(R.id.navigation_right_icon);
        moreRootView = fc(R.id.tweet_details_more_view);
        btnDelete = findView(R.id.action_delete_tweet);
        btnReport = findView(R.id.action_report);
        btnFollow = findView(R.id.action_follow);
        btnCancelFollow = findView(R.id.action_cancel_follow);
        btnCollete = findView(R.id.action_collect_tweet);
        btnCancelCollete = findView(R.id.action_cancel_collect);
        btnShare = findView(R.id.action_share_tweet);
        tweetPubView = findView(R.id.tweet_pub_view);
        tweetPubText = findView(R.id.tweet_pub_text);
        tweetPubImg = findView(R.id.tweet_pub_img);
        tweetPubLoading = findView(R.id.tweet_pub_loading);
        // The cast requires the loading image's drawable to be an animation; the EventBus handlers
        // start and stop it.
        AniDraw = (AnimationDrawable) tweetPubLoading.getDrawable();
        tweetPubView.setOnClickListener(this);
        // Must run after mAdapter exists, because addHeadView both adds the header and sets the
        // adapter on the list.
        addHeadView();
    }

    private void addHeadView() {
        // The header holds the topic itself; fillViewData fills its views from tweet.
        headView = getInflate().inflate(R.layout.content_topic_details_head, (ViewGroup) mRecyclerView.getParent(), false);
        ivFace = headView.findViewById(R.id.tweet_face);
        tvTitle = headView.findViewById(R.id.tweet_topic_detail_title);
        tvName = headView.findViewById(R.id.tweet_name);
        tvDate = headView.findViewById(R.id.tweet_date);
        tvThumbsup = headView.findViewById(R.id.tweet_thumbsup);
        tvComments = headView.findViewById(R.id.tweet_count);
        btFollow = headView.findViewById(R.id.tweet_follow);
        tvContent = headView.findViewById(R.id.tweet_content);
        authentication = headView.findViewById(R.id.tweet_authentication);
        headViewAddV = headView.findViewById(R.id.tweet_face_v);
        headView.findViewById(R.id.tweet_share).setOnClickListener(new NoDoubleClickListener(this));
        fplPicture = headView.findViewById(R.id.tweet_topic_detail_picture);
        ivFace.setOnClickListener(new NoDoubleClickListener(this));
        btFollow.setOnClickListener(new NoDoubleClickListener(this));
        KLog.w("-------------------加头----------------------");
        // The header is added before setAdapter, so it is always row 0 of the list. This is why
        // addLocTweetComment scrolls to 1 to show a comment inserted first in the data.
        mAdapter.addHeaderView(headView);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setTitle("话题详情");
        setOnBackListener(this);
        setOnClickById(R.id.navigation_title);
        // Each request object is built once and reused. Its method name is also the key that
        // onStart, onNext, onFinish and onError switch on.
        detailsApi = new TweetDetailsApi("getTopicDetail");
        detailsApi.setTopicId(id);
        commentsApi = new TweetDetailsApi("getTopicCommentData");
        commentsApi.setTopicId(id);
        followTopicApi = new TweetDetailsApi("attentionJoinTopic");
        followTopicApi.setTopicId(id);
        thumbupApi = new TweetApi("sendPublishAdmire");
        delDynamicApi = new TweetApi("deleteMyTweet");
        delTopicApi = new TweetApi("deleteMyTopic");
        delTopicApi.setTopicId(id);
        // Only the detail request is posted here; the first comment page follows from the
        // getTopicDetail branch of onNext.
        if (!startPost(detailsApi)) {
            mErrorLayout.setErrorType(1);
            mAdapter.setEmptyView(mErrorLayout);
        }
    }

    @Override
    public void onRefreshing(BGARefreshLayout refreshLayout) {
        if (!startPost(detailsApi, false)) {
            endRefreshing();
            mErrorLayout.setErrorType(1);
            mAdapter.setEmptyView(mErrorLayout);
        }
    }

    /**
     * Requests the first comment page. Clearing the page token and setting mIsRefresh makes onNext
     * replace the adapter data instead of appending.
     */
    private void getData(boolean flag) {
        mIsRefresh = true;
        isFinishData = false;
        commentsApi.setPageToken("");
        if (!startPost(commentsApi, false)) {
            mErrorLayout.setErrorType(1);
            mAdapter.setEmptyView(mErrorLayout);
        }

    }

    @Override
    public void onLoadMoreRequested() {
        KLog.w("onLoadMoreRequested");
        mIsRefresh = false;
        isFinishData = false;
        commentsApi.setPageToken(pageToken);
        if (!startPost(commentsApi, false)){
            mAdapter.loadMoreFail();
        }
    }

    @Override
    public void onFinish(String requestMethod) {
        // The like case falls through into hideWaitDialog after clearing isToZan, which lets the
        // next like tap send a request again.
        super.onFinish(requestMethod);
        switch (requestMethod) {
            case "sendPublishAdmire"://点赞完成
                isToZan = false;
            case "verifyPub":
            case "attentionJoinTopic":
            case "deleteMyTweet":
            case "deleteMyTopic":
                hideWaitDialog();
                break;
        }
    }

    @Override
    public void onNext(BaseResultEntity<String> resultEntity, String requestMethod) {
        super.onNext(resultEntity, requestMethod);
        switch (requestMethod) {
            case "getTopicDetail":
                // A topicstate of "2" takes the closed branch, which shows the cause layout, hides
                // the menu and never requests comments.
                tweet = stringToEntity(resultEntity.getResult(), Tweet.class);
                if (tweet.getTopicstate().equals("2")) {//话题被关闭了
                    mErrorLayout.setCauseListener(this);
                    mErrorLayout.setTweetContentStr(tweet.getContent());
                    mErrorLayout.setErrorType(10);
                    mAdapter.setEmptyView(mErrorLayout);
                    hideMenu();
                    endRefreshing();
                } else {//正常话题
                    // getData runs first because it resets isFinishData to false; fillViewData
                    // then sees an empty, unfinished list and shows type 12 until the comment page
                    // arrives.
                    getData(false);
                    fillViewData();
                }
                break;
            case "getTopicCommentData":
                isFinishData = true;
                // The page carries the next token, which is kept in pageToken for
                // onLoadMoreRequested.
                pageEntity = stringToEntity(resultEntity.getResult(), new TypeReference<BasePageEntity<TweetComment>>() {
                });
                pageToken = pageEntity.getNextPageToken();
                tweetComments = pageEntity.getItems();
                // A page with fewer items than pageSize is the last one. For example, with
                // pageSize 20, a reply of 7 items ends load-more, while a reply of 20 leaves it
                // enabled.
                if (tweetComments.size() > 0) {
                    if (mIsRefresh) {
                        mAdapter.setNewData(tweetComments);
                        endRefreshing(500);
                        if (tweetComments.size() < pageEntity.getPageSize()) {
                            KLog.w("mAdapter.loadMoreEnd(false);");
                            mAdapter.loadMoreEnd(false);
                        } else {
                            KLog.w("mAdapter.setOnLoadMoreListener(this, mRecyclerView);");
                            // Only a full first page turns load-more back on.
                            mAdapter.setAutoLoadMoreSize(5);
                            mAdapter.setEnableLoadMore(true);
                        }
                    } else {
                        mAdapter.addData(tweetComments);
                        if (tweetComments.size() < pageEntity.getPageSize()) {
                            KLog.w("没有更多");
                            mAdapter.loadMoreEnd(false);
                        } else {
                            KLog.w("加载更多");
                            mAdapter.loadMoreComplete();
                        }
                    }
                } else {
                    // An empty first page clears any comments still shown from before and shows
                    // the empty layout with its message. An empty later page only ends paging.
                    if (mIsRefresh) {
                        if (mAdapter.getData().size() > 0) {
                            mAdapter.clear();
                        }
                        mErrorLayout.setErrorType(14);
                        mErrorLayout.setErrorMessage("暂无相关观点");
                        mAdapter.setEmptyView(mErrorLayout);
                        endRefreshing(500);
                    } else {
                        KLog.w("mIsRefresh=" + mIsRefresh);
                        mAdapter.loadMoreEnd(false);
                    }
                }
                break;
            case "verifyPub"://验证发布评论
                // Code 1 opens the comment editor for this topic. Any other code parses a result
                // whose URL is kept in vipUrl, because the menu lambda reads it only when the user
                // taps.
                if (resultEntity.getCode() == 1) {//1跳评论框
                    TweetPubActivity.show(mActivity, "1010", tweet.getTopicid());
                } else {//等级弹框
                    TweetPubResult result = stringToEntity(resultEntity.getResult(), TweetPubResult.class);
                    vipUrl = result.getMessageurl();
                    List<AlertMenu> menus = new ArrayList<>();
                    menus.add(new AlertMenu("等级制度", Color.parseColor("#FF0000")));
                    BottomMenuDialogFragment.newInstantiate(getFragmentManager())
                            .setMessage(DialogHelper.stringToSpanned(resultEntity.getMessage()))
                            .setOnItemClickListener(menus, (object, position, dialog) -> {
                                // The bottom menu has one entry, so position 0 is the only case
                                // handled; the dialog closes for any tap.
                                switch (position) {
                                    case 0:
                                        BrowserActivity.show(mActivity, BaseURL.vip(vipUrl));
                                        break;
                                }
                                dialog.dismiss();
                            }).setOnCancelListener(null).show();
                }
                break;
            case "attentionJoinTopic":
                // Reads back the concern value set in onClick rather than anything in the
                // response. It updates both menu buttons and the header button, then stores the
                // value on tweet so the next tap toggles the other way.
                if (followTopicApi.getConcern() == 1) {
                    btnCancelFollow.setVisibility(View.VISIBLE);
                    btnFollow.setVisibility(View.GONE);
                    btFollow.setText("取消关注");
                    ToastUtils.showShortToast("关注成功");
                } else {
                    btnCancelFollow.setVisibility(View.GONE);
                    btnFollow.setVisibility(View.VISIBLE);
                    btFollow.setText("关注话题");
                    ToastUtils.showShortToast("取消关注成功");
                }
                tweet.setIsfollow(followTopicApi.getConcern());
                break;
            case "sendPublishAdmire":
                // Position and like code come from thumbupApi, which onItemChildClick filled
                // before posting. The topic total and the comment's own count move together. For
                // example, a total of 3 becomes 4 on a like and returns to 3 on an unlike;
                // decrements happen only while the total is at least 1.
                TweetComment t = mAdapter.getItem(thumbupApi.getPosition());
                t.setIslike(thumbupApi.getLikeCode());
                if (thumbupApi.getLikeCode() == 1) {
                    tweet.setLikenum(tweet.getLikenum() + 1);
                    t.setLikenum(t.getLikenum() + 1);
                    KLog.w("t.getLikenum(+)=" + t.getLikenum());
                } else {
                    if (tweet.getLikenum() >= 1) {
                        tweet.setLikenum(tweet.getLikenum() - 1);
                        t.setLikenum(t.getLikenum() - 1);
                        KLog.w("t.getLikenum(-)=" + tweet.getLikenum());
                    }
                }
                tvThumbsup.setText(String.format("%s个赞", StringUtils.friendly_number(tweet.getLikenum())));
                mAdapter.notifyDataSetChanged();
                break;
            case "deleteMyTweet":
                // Removes the row at the position stored in onItemMenuClick and lowers the
                // header's comment count by one. If that empties the list, the empty layout is
                // shown with type 14.
                mAdapter.remove(delDynamicApi.getPosition());
                tweet.setCommentnum(tweet.getCommentnum()-1);
                tvComments.setText(String.format("%s个观点", StringUtils.friendly_number(tweet.getCommentnum())));
                if (mAdapter.getData().size() == 0) {
                    mErrorLayout.setErrorType(14);
                    mAdapter.setEmptyView(mErrorLayout);
                }
                break;
            case "deleteMyTopic":
                // A deleted topic closes the hosting activity.
                mActivity.finish();
                break;
        }
    }

    @Override
    public void onError(ApiException e, String method) {
        // For user actions, only errors with code 0 show a toast. A detail failure always ends
        // refreshing, and every error hides the wait dialog at the end.
        super.onError(e, method);
        switch (method) {
            case "deleteMyTweet":
            case "deleteMyTopic":
            case "sendPublishAdmire":
            case "verifyPub":
            case "attentionJoinTopic":
                if (e.getCode() == 0) {
                    ToastUtils.showShortToast(e.getDisplayMessage());
                }
                break;
            case "getTopicDetail":
                // The missing-topic case also retitles the screen and hides every menu action.
                // Other detail errors fall back to type 1, so tapping the layout retries.
                if (e.getCode() == 1028) {//话题已不存在
                    mErrorLayout.setErrorType(8);
                    setTitle("NotFoundError");
                    mAdapter.setEmptyView(mErrorLayout);
                    hideMenu();
                } else {
                    if (e.getCode() == 0) {
                        ToastUtils.showShortToast(e.getDisplayMessage());
                    }
                    mErrorLayout.setErrorType(1);
                    mAdapter.setEmptyView(mErrorLayout);
                }
                endRefreshing();
                break;
            case "getTopicCommentData":
                // A first-page error ends the refresh indicator; a load-more error marks the
                // footer failed. Either way the comment request counts as finished for
                // fillViewData.
                if (mIsRefresh) {
                    endRefreshing(500);
                } else {
                    mAdapter.loadMoreFail();
                }
                isFinishData = true;
                break;
        }
        hideWaitDialog();
        KLog.e(e.getMessage());
    }

    private void fillViewData() {
        // Guards the path where no detail response has been parsed yet.
        if (tweet == null) {
            return;
        }
        authentication.setVisibility(TextUtils.isEmpty(tweet.getAuthentication()) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(tweet.getAuthentication())) {
            authentication.setText(tweet.getAuthentication());
        }
        // The badge shows only for authentication type 2, and usermark 1 or 2 picks its image. Any
        // other usermark under type 2 leaves the visibility unchanged.
        if (tweet.getAuthenticationtype()==2) {
            if (tweet.getUsermark() == 0) {
                headViewAddV.setVisibility(View.GONE);
            } else if (tweet.getUsermark() == 1) {
                headViewAddV.setVisibility(View.VISIBLE);
                headViewAddV.setImageResource(R.mipmap.src_v_loan);
            } else if (tweet.getUsermark() == 2) {
                headViewAddV.setVisibility(View.VISIBLE);
                headViewAddV.setImageResource(R.mipmap.src_v_personal);
            }
        } else {
            headViewAddV.setVisibility(View.GONE);
        }
        // Fills a missing topic id from either the joined topic or the topic object, depending on
        // isJoinTopic. Sharing and the publish editor read tweet.getTopicid() later.
        if (TextUtils.isEmpty(tweet.getTopicid())) {
            tweet.setTopicid(tweet.isJoinTopic() ? tweet.getParticipatetopic().getTopicid() : tweet.getTopic().getTopicid());
        }
        setTitle(tweet.getTopictitle());
        tvTitle.setText(InputHelper.displayEmoji(AppContext.resources(), tweet.getTopictitle()));
        ImageLoader.loadImage(getImageLoader(), ivFace, BaseURL.getAbsoluteImageApiUrl(tweet.getHeadimg()), R.mipmap.default_face);
        tvName.setText(tweet.getNickname());
        tvDate.setText(StringUtils.friendly_time3(tweet.getReleasetime()));
        fplPicture.setImage(tweet.getImgurllist());
        tvThumbsup.setText(String.format("%s个赞", StringUtils.friendly_number(tweet.getLikenum())));
        tvComments.setText(String.format("%s个观点", StringUtils.friendly_number(tweet.getCommentnum())));
        // Hides the follow button on the user's own topic; INVISIBLE keeps its layout space.
        // Otherwise the button text and the name color (orange when followed) follow isfollow.
        if (tweet.getLaijienum().equals(AppContext.getInstance().getUser_2().getAccount())) {
            btFollow.setVisibility(View.INVISIBLE);
        } else {
            btFollow.setVisibility(View.VISIBLE);
            if (tweet.getIsfollow() != 1) {
                tvName.setTextColor(Color.rgb(47, 47, 47));
                btFollow.setText("关注话题");
            } else {
                btFollow.setText("取消关注");
                tvName.setTextColor(Color.rgb(251, 100, 26));
            }
        }

        tvContent.setText(InputHelper.displayEmoji(AppContext.resources(), tweet.getContent()), new SparseBooleanArray(), 0);
        // Runs on every refill, so the menu's follow buttons track the latest tweet state.
        initMenuData();
        // The touch listener is set again on each refill and replaces the previous one.
        findView(R.id.navigation_title).setOnTouchListener(new DoubleTouchListener() {
            @Override
            public void doubleClick(View v) {
                // Scrolls to the top and starts a refresh. Any earlier pending subscription is
                // cancelled and its refresh ended first. interval(0, …) emits its first tick at
                // once, on the main thread, and the subscriber unsubscribes on that tick, so only
                // one refresh is triggered per double tap.
                mRecyclerView.scrollToPosition(0);
                if (subscription != null && !subscription.isUnsubscribed()) {
                    subscription.unsubscribe();
                    endRefreshing();
                }
                subscription = Observable.interval(0, 500, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                        a -> {
                            endRefreshing();
                            beginRefreshing();
                            subscription.unsubscribe();
                        }
                );
            }

            @Override
            public void onClick(View v) {
                // A single tap on the title only closes the more menu.
                if (moreRootView.getVisibility() == View.VISIBLE) {
                    moreRootView.setVisibility(View.GONE);
                }
            }
        });
        KLog.w("mAdapter.getData().size() = " +mAdapter.getData().size());
        // With no comments, type 14 means the comment request finished empty and type 12 means it
        // has not answered yet. setHeaderFooterEmpty(true, false) keeps the topic header visible
        // above the empty view.
        if (mAdapter.getData().size() == 0) {
            if (isFinishData) {
                mErrorLayout.setErrorType(14);
            } else {
                mErrorLayout.setErrorType(12);
            }
            mAdapter.setEmptyView(mErrorLayout);
            mAdapter.setHeaderFooterEmpty(true, false);
        }

    }


    /**
     * These request objects carry state between a tap and its response: thumbupApi holds the
     * position and like code, and delDynamicApi holds the id and position of the comment being
     * deleted.
     */
    private TweetApi thumbupApi;
    private TweetApi delDynamicApi;
    private TweetApi delTopicApi;
    private ImageView tweetPubImg;
    private ImageView tweetPubLoading;
    private RelativeLayout tweetPubView;
    private TextView tweetPubText;
    /**
     * The loading animation shown on the publish button while a local comment is pending.
     */
    private AnimationDrawable AniDraw;
    private ImageView appbarMore;//appbar右侧的更多按钮
    private LinearLayout moreRootView;//更多
    private TextView btnDelete;//删除
    private TextView btnReport;//举报
    private TextView btnFollow;//关注
    private TextView btnCancelFollow;//取消关注
    private TextView btnCollete;//收藏
    private TextView btnCancelCollete;//取消收藏
    private TextView btnShare;//分享

    @Override
    public boolean callBack() {
        return true;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navigation_back://返回
                mActivity.finish();
                break;
            case R.id.tweet_pub_view://我要观点
                // Publishing needs a logged-in user with a complete profile. The verifyPub request
                // is built fresh on each tap with interception turned off, and its answer is
                // handled in onNext.
                if (isLogin(true)) {
                    AppContext.getInstance().getUser_2();
                    if (!UIHelper.isNeedEditeUserInfo(getActivity())) {
                        checkPubApi = new TweetApi("verifyPub");
                        checkPubApi.setIntercept(false);//禁止拦截
                        startPost(checkPubApi, true);
                    }
                }
                break;
            case R.id.tweet_share://分享
            case R.id.action_share_tweet://分享话题
                // Sharing reads the share URL, nickname and content from tweet, so it expects the
                // topic details to have loaded.
                ShareDialogFragment.newInstantiate(getFragmentManager())
                        .setShareContent("3", BaseURL.getTweetShareUrl(tweet.getShareurl())
                                , tweet.getNickname(), tweet.getContent()).show();
                moreRootView.setVisibility(View.GONE);
                break;
            case R.id.tweet_face://头像
                PersonalHomeActivity.show(mActivity, tweet.getLaijienum(), tweet.getAuthenticationtype());
                break;
            case R.id.tweet_follow://关注话题
            case R.id.action_follow:
            case R.id.action_cancel_follow:
                if (isLogin(true)) {
                    // Sends 1 when the topic is not followed and 0 when it is. For example, an
                    // isfollow of 1 sends 0, an unfollow. onNext then reads this same value back.
                    followTopicApi.setConcern(tweet.getIsfollow() != 1 ? 1 : 0);
                    startPost(followTopicApi, true);
                }
                moreRootView.setVisibility(View.GONE);
                break;
            case R.id.tweet_details_more_view://菜单
                if (moreRootView.getVisibility() == View.VISIBLE) {
                    moreRootView.setVisibility(View.GONE);
                }
                break;
            case R.id.action_delete_tweet://删除话题
                // On success, onNext finishes the activity.
                startPost(delTopicApi, true);
                moreRootView.setVisibility(View.GONE);
                break;
            case R.id.navigation_right_icon://更多
                KLog.w("更多");
                // Toggles the more menu open or closed.
                if (moreRootView.getVisibility() == View.VISIBLE) {
                    moreRootView.setVisibility(View.GONE);
                } else {
                    moreRootView.setVisibility(View.VISIBLE);
                }
                break;
            // Reached from the closed-topic layout, which received this fragment as its cause
            // listener in onNext.
            case R.id.empty_remind_cause://查看删除话题原因
                BrowserActivity.show(mActivity, BaseURL.getTweetTopicDelCauseUrl());
                break;

        }
    }

    /**
     * position is the row index captured by onItemLongClick. Reporting requires login and opens
     * the report page with type 1 and the comment id. Deleting stores the id and position for
     * onNext before posting.
     */
    public void onItemMenuClick(String item, int position) {
        TweetComment item2 = mAdapter.getItem(position);
        if (item.equals("复制")) {
            TDevice.copyTextToBoard(item2.getContent());
        } else if (item.equals("举报")) {
            if (isLogin()) {
                BrowserActivity.show(getContext(), BaseURL.getReportUrl(1, item2.getDynamicid()));
            }
        } else if (item.equals("删除")) {
            delDynamicApi.setDynamicId(item2.getDynamicid());
            delDynamicApi.setPosition(position);
            startPost(delDynamicApi, true);
        }
    }

    /**
     * Set when a like request is sent and cleared in onFinish. While it is true, further like taps
     * return without posting.
     */
    private boolean isToZan = false;

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // object may be null, but only the avatar branch checks for it.
        TweetComment object = (TweetComment) adapter.getItem(position);
        switch (view.getId()) {
            case R.id.comment_face:
                if (object != null) {
                    if (!TextUtils.isEmpty(object.getLaijienum())) {
                        PersonalHomeActivity.show(mActivity, object.getLaijienum(), object.getAuthenticationtype());
                    }
                }
                break;
            case R.id.tweet_thumbup_view:
                // A comment with no dynamicid yet, such as one inserted by addLocTweetComment
                // before publishCallBack assigns its id, cannot be liked. The same check guards
                // item taps and long presses.
                if (TextUtils.isEmpty(object.getDynamicid())) {
                    ToastUtils.showShortToast("发布中...");
                    return;
                }

                if (isLogin()) {
                    if (!isToZan) {
                        isToZan = true;
                    } else {
                        return;
                    }
                    thumbupApi.setDynamicId(object.getDynamicid());
                    // Toggles the like: a comment with islike 1 sends 0, and any other value sends
                    // 1.
                    thumbupApi.setLikeCode(object.getIslike() == 1 ? 0 : 1);
                    thumbupApi.setPosition(position);
                    startPost(thumbupApi, true);//点赞
                }
                break;

        }
    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
        TweetComment item = mAdapter.getItem(i);
        if (TextUtils.isEmpty(item.getDynamicid())) {
            ToastUtils.showShortToast("发布中...");
        } else {
            if (item.isMyself()) {
                AdapterDialogFragment.getInstantiate(getFragmentManager())
                        .setContent(ITEM_MENU_TWO)
                        .setOnItemClickListener((item1, position, dialog) -> {
                            onItemMenuClick(ITEM_MENU_TWO[position], i);
                            dialog.dismiss();
                        }).show();
            } else {
                AdapterDialogFragment.getInstantiate(getFragmentManager())
                        .setContent(ITEM_MENU_ONE)
                        .setOnItemClickListener((item1, position, dialog) -> {
                            onItemMenuClick(ITEM_MENU_ONE[position], i);
                            dialog.dismiss();
                        }).show();

            }

        }
        return true;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        TweetComment object = mAdapter.getItem(position);
        if (TextUtils.isEmpty(object.getDynamicid())) {
            ToastUtils.showShortToast("发布中...");
            return;
        }
        // The Tweet is built only to carry the comment id to the details screen.
        Tweet tweet = new Tweet();
        tweet.setDynamicid(object.getDynamicid());
        TweetDetailsActivity.showDynamicDetails(mActivity, tweet.getDynamicid());
    }


    private void initMenuData() {
        // The report button is always hidden here. Your own topic shows delete and hides both
        // follow buttons; otherwise exactly one of follow and cancel-follow is visible. Click
        // listeners are attached again on every call.
        appbarMore.setVisibility(View.VISIBLE);
        btnReport.setVisibility(View.GONE);
        if (tweet.isMyTweetType()) {//我的话题（显示删除按钮，隐藏关注按钮）
            btnDelete.setVisibility(View.VISIBLE);
            btnFollow.setVisibility(View.GONE);
            btnCancelFollow.setVisibility(View.GONE);
        } else {//关注状态
            btnCancelFollow.setVisibility(tweet.isFollow() ? View.VISIBLE : View.GONE);
            btnFollow.setVisibility(!tweet.isFollow() ? View.VISIBLE : View.GONE);
        }
        btnDelete.setOnClickListener(this);
        btnFollow.setOnClickListener(this);
        btnCancelFollow.setOnClickListener(this);
        btnCollete.setOnClickListener(this);
        btnCancelCollete.setOnClickListener(this);
        btnShare.setOnClickListener(this);
    }

    /**
     * Used for closed or missing topics and hides every action, including share.
     */
    private void hideMenu() {
        KLog.w("隐藏Menu");
        moreRootView.setVisibility(View.GONE);
        btnDelete.setVisibility(View.GONE);
        btnReport.setVisibility(View.GONE);
        btnFollow.setVisibility(View.GONE);
        btnCancelFollow.setVisibility(View.GONE);
        btnCollete.setVisibility(View.GONE);
        btnCancelCollete.setVisibility(View.GONE);
        btnShare.setVisibility(View.GONE);
    }


    //=======================话题详情数据与控件======================
    private TweetDetailsApi detailsApi;
    /**
     * Paged comment request; its page token is "" for the first page and pageToken afterwards.
     */
    private TweetDetailsApi commentsApi;
    /**
     * Follow request whose concern value is set in onClick and read back in onNext.
     */
    private TweetDetailsApi followTopicApi;
    /**
     * Kept in a field so the bottom-menu lambda reads it when tapped.
     */
    private String vipUrl;
    /**
     * Parsed topic; null until the first detail response arrives.
     */
    private Tweet tweet;
    private List<TweetComment> tweetComments;
    private View headView;
    private TextView tvTitle;//topic标题
    private RoundedImageView ivFace;//发布的图像
    private TextView tvName;//发布的人
    private TextView tvDate;//发布的时间
    private TextView tvThumbsup;
    private TextView tvComments;
    private TweetPicturesLayout fplPicture;//话题图像
    private TextView btFollow;//关注
    private ExpandableTextView tvContent;//内容
    private TextView authentication;//认证的类型
    private ImageView headViewAddV;
    /**
     * Last comment page parsed; its pageSize decides whether more pages exist.
     */
    private BasePageEntity<TweetComment> pageEntity;
    private TweetApi checkPubApi;
    /**
     * Token for the next comment page; empty means the first page.
     */
    private String pageToken="";
    /**
     * Pending one-shot refresh from the title double tap, cancelled before a new one starts.
     */
    private Subscription subscription;

    @Subscriber
    public void addLocTweetComment(TweetComment tweetComment) {
        mAdapter.addData(0, tweetComment);
        mRecyclerView.scrollToPosition(1);
        tweetPubText.setText("发布中...");
        tweetPubImg.setVisibility(View.GONE);
        tweetPubLoading.setVisibility(View.VISIBLE);
        AniDraw.start();
        tweetPubView.setClickable(false);
    }

    @Subscriber(tag = "1023")
    public void publishCallBack(String dynamicId) {
        TweetComment comment = mAdapter.getItem(0);
        if (TextUtils.isEmpty(dynamicId)) {
            if (comment.getDynamictype() == -1) {
                mAdapter.remove(0);
            }
        } else {
            if (comment.getDynamictype() == -1) {
                comment.setDynamicid(dynamicId);
            }
            tweet.setCommentnum(tweet.getCommentnum() + 1);
            tvComments.setText(String.format("%s个观点", StringUtils.friendly_number(tweet.getCommentnum())));
            mAdapter.notifyDataSetChanged();
        }
        tweetPubText.setText("参与话题");
        tweetPubImg.setVisibility(View.VISIBLE);
        tweetPubLoading.setVisibility(View.GONE);
        if (AniDraw.isRunning()) {
            AniDraw.stop();
        }
        tweetPubView.setClickable(true);
    }


}
