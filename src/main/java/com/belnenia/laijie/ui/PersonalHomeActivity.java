/*
 * Shows one user's profile page: a header with avatar, level, sex, signature, counts and a follow
 * or edit button, above a paged list that shows that user's posts, fans or followed users. The
 * profile request comes first, and each profile reply starts a first-page load of the list picked
 * by type. Replies from the shared request helpers come back to onNext, onError, onStart and
 * onFinish, which tell them apart by method key and share state such as pageToken, isFinishData,
 * isFollow and the adapter's data. Dialog menus post some requests themselves and handle those
 * replies in their own callbacks. EventBus tags keep the header and caches in step with edits made
 * on other screens.
 */
package com.belnenia.laijie.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.fastjson.TypeReference;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.NoDoubleOnItemChildClickListener;
import com.belnenia.jdialog.BottomMenuDialogFragment;
import com.belnenia.jdialog.model.AlertMenu;
import com.belnenia.jdialog.utils.DialogHelper;
import com.belnenia.jmedia.ImageGalleryActivity;
import com.belnenia.jtools.utils.ImageLoader;
import com.belnenia.jtools.utils.StringUtils;
import com.belnenia.jtools.utils.TDevice;
import com.belnenia.jtools.utils.ToastUtils;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.AppContext;
import com.belnenia.laijie.R;
import com.belnenia.laijie.adapter.AdapterContract;
import com.belnenia.laijie.adapter.TweetAdapter;
import com.belnenia.laijie.entity.api.DynamicFollowFansApi;
import com.belnenia.laijie.entity.api.TweetApi;
import com.belnenia.laijie.entity.api.TweetDetailsApi;
import com.belnenia.laijie.entity.api.UserInfoApi;
import com.belnenia.laijie.entity.base.BaseURL;
import com.belnenia.laijie.entity.resulte.GradeDetail;
import com.belnenia.laijie.entity.resulte.Tweet;
import com.belnenia.laijie.entity.resulte.TweetComment;
import com.belnenia.laijie.entity.resulte.TweetPubResult;
import com.belnenia.laijie.entity.resulte.User;
import com.belnenia.laijie.rxbus.rxbean.RxTweetComment;
import com.belnenia.laijie.ui.base.BaseRefreshActivity;
import com.belnenia.laijie.ui.dialogs.MenuShareDialogFragment;
import com.belnenia.laijie.ui.dialogs.base.ADialogInterface;
import com.belnenia.laijie.ui.dialogs.base.MenuShareContract;
import com.belnenia.laijie.ui.dialogs.model.Share;
import com.belnenia.laijie.utils.UIHelper;
import com.belnenia.laijie.widget.EmptyLayout;
import com.belnenia.laijie.widget.RemindView;
import com.belnenia.laijie.widget.goodview.GoodView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BasePageEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseResultEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.exception.ApiException;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * One activity acts as the load-more listener, the adapter's row, child and long-click listener,
 * and the AdapterContract operator whose only shown member is getContext.
 */
public class PersonalHomeActivity extends BaseRefreshActivity implements BaseQuickAdapter.RequestLoadMoreListener, AdapterContract.Operator,
        BaseQuickAdapter.OnItemChildClickListener,
        BaseQuickAdapter.OnItemClickListener,
        BaseQuickAdapter.OnItemChildLongClickListener {
    /**
     * These four keys are compared with User.getStr() in updateUserInfo to decide which header
     * field a broadcast edit replaces.
     */
    public static final String FACE = "face";
    public static final String NICKNAME = "nickName";
    public static final String SEX = "sex";
    public static final String SIGNATURE = "signature";
    /**
     * Account of the profile being shown, read from the "userAccount" extra. It is also the prefix
     * of the method keys of the four DynamicFollowFansApi requests, so onNext can match replies as
     * userAccount + "0" to "3".
     */
    private String userAccount = "";
    /**
     * Selected list: 0 posts, 1 fans, 2 followed users. onChoose sets it, and getData,
     * onLoadMoreRequested, onItemClick, setRemind and commentSendSuccess branch on it.
     */
    private int type = 0;
    private RemindView remindLayout;
    private TextView uall;
    private TextView uname;
    private TextView uDynamic;
    private TextView uFan;
    private TextView uFollow;
    private TextView uinfo;
    private RoundedImageView uface;
    private ImageView uLv;
    private ImageView uSex;
    private ImageView ufaceV;
    private ImageView uDynamicLine;
    private ImageView uFanLine;
    private ImageView uFollowLine;
    private LinearLayout topViwe;
    private TextView remindContent;
    private TextView remindBtn;
    private TextView btFollow;
    private ImageView appbarMore;
    private User user;
    /**
     * Whether the viewer follows this profile. It is filled from the profile reply and flipped
     * after each successful follow or unfollow, and it picks the value sent next (isFollow true
     * sends 0, false sends 1).
     */
    private boolean isFollow = false;
    /**
     * Relative head image path, turned into an absolute URL before it is shown or opened. An empty
     * or blank value turns off the avatar tap.
     */
    private String faceUrl = "";
    private TweetAdapter mAdapter;
    /**
     * Publish check reply kept from a pubType 0 verifyPub success, so onError can take its message
     * URL when verifyPub fails with code 0.
     */
    private TweetPubResult resultBean;
    private RecyclerView mRecyclerView;
    protected EmptyLayout mErrorLayout;
    private View headView;
    /**
     * Cursor for the next list page. getData resets it to "", and setData replaces it with the
     * server's next token after every page.
     */
    private String pageToken = "";
    private int dynamicNum = 0;//用户动态数量
    /**
     * True while the first page is loading (set in getData) and false for load-more pages. setData
     * uses it to replace or append rows, and onError uses it to decide whether to show the empty
     * reminder.
     */
    private boolean mIsRefresh = true;
    /**
     * Guard for onChoose: false while a list load is running, and set true by setData, by the list
     * error branches, or when getData cannot start a request. The profile reply also uses it to
     * pick the empty view type.
     */
    private boolean isFinishData = false;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Blocks a second like request on a row until onFinish("sendPublishAdmire") clears it.
     */
    private boolean isToZan = false;
    /**
     * Help page link from the latest failed publish check. The "等级制度" menu item reads it when
     * tapped.
     */
    private String vipUrl;
    private GoodView mGoodView;
    /**
     * 赞
     */
    private TweetApi thumbupApi;
    /**
     * 用户关注
     */
    private TweetApi toFollowApi;
    /**
     * 检查发布的合法性
     */
    private TweetApi checkPubApi;
    /**
     * 获取评分详情
     */
    private TweetApi gradeStateApi;
    /**
     * 删除动态
     */
    private TweetApi delDynamicApi;
    /**
     * 删除话题
     */
    private TweetApi delTopicApi;
    /**
     * 动态收藏
     */
    private TweetApi collectApi;
    /**
     * 用户信息Api
     */
    private DynamicFollowFansApi userInfoApi;
    /**
     * 动态Api
     */
    private DynamicFollowFansApi tweetApi;
    /**
     * 粉丝Api
     */
    private DynamicFollowFansApi fansApi;
    /**
     * 关注Api
     */
    private DynamicFollowFansApi followApi;
    /**
     * Appeal request posted from the reminder layout's appeal button.
     */
    private UserInfoApi saveAppealApi;

    /**
     * Opens this page for an account. FLAG_ACTIVITY_NEW_TASK is added when the context is not an
     * Activity, because Android requires it to start an activity from such a context.
     */
    public static void show(Context context, String account) {
        Intent intent = new Intent(context, PersonalHomeActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("userAccount", account);
        context.startActivity(intent);
    }

    /**
     * Authentication type 2 goes to UserHomeActivity instead. Any other value opens this page
     * exactly as the two-argument show does.
     */
    public static void show(Context context, String account, int authenticationtype) {
        if (authenticationtype == 2) {
            UserHomeActivity.show(context, account);
        } else {
            Intent intent = new Intent(context, PersonalHomeActivity.class);
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.putExtra("userAccount", account);
            context.startActivity(intent);
        }
    }

    @Override
    protected boolean onBundle(Bundle bundle) {
        try {
            userAccount = bundle.getString("userAccount");
            KLog.w("userAccount:" + userAccount);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return super.onBundle(bundle);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_personal_home;
    }

    @Override
    protected void initView() {
        EventBus.getDefault().register(this);
        super.initView();
        mGoodView = new GoodView(getActivity());
        setOnBackListener(null);
        mRecyclerView = findView(R.id.recycler_view);
        linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        // Finishes scrolls started by moveToPosition when the target row was below the screen.
        mRecyclerView.addOnScrollListener(new RecyclerViewListener());

        mAdapter = new TweetAdapter(this);
        mErrorLayout = (EmptyLayout) getLayoutInflater().inflate(R.layout.empty_view,
                (ViewGroup) mRecyclerView.getParent(), false);
        // Error type 12 is the empty view used while data is still loading. The profile reply
        // switches to 11 or 13 once the list is known to be empty.
        mErrorLayout.setErrorType(12);
        mAdapter.setEmptyView(mErrorLayout);
        mAdapter.setOnLoadMoreListener(this, mRecyclerView);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnItemChildLongClickListener(this);
        // Child clicks go through NoDoubleOnItemChildClickListener, which wraps this activity so
        // repeated taps are filtered before onItemChildClick runs.
        mAdapter.setOnItemChildClickListener(new NoDoubleOnItemChildClickListener(this));
        // Load-more is requested when 5 rows remain below the visible ones.
        mAdapter.setAutoLoadMoreSize(5);
        mAdapter.setOnLabClickListener(new TweetAdapter.OnTweetLabClickListener() {
            @Override
            public void onTweetLabClick(int position, int labPosition) {
                List<AlertMenu> menus = new ArrayList<>();
                menus.add(new AlertMenu("复制"));
                menus.add(new AlertMenu("删除", Color.parseColor("#de2121")));
                BottomMenuDialogFragment.newInstantiate(getSupportFragmentManager())
                        .setOnItemClickListener(menus, (s, i, dialog) -> {
                            Tweet tweet = mAdapter.getItem(position - 1);
                            if (tweet != null) {
                                TweetComment comment = tweet.getComments().get(labPosition);
                                if (comment != null) {
                                    switch (i) {
                                        case 0:
                                            //复制
                                            TDevice.copyTextToBoard(comment.getContent());
                                            break;
                                        case 1:
                                            //删除
                                            delComment
                                                    .setReplyid(comment.getReplyid())
                                                    .setPosition(position - 1)
                                                    .setLabPosition(labPosition);
                                            startPost(delComment, true);
                                            break;
                                    }
                                    // The dialog is dismissed only when both the post and the
                                    // comment are found. Otherwise it stays open.
                                    dialog.dismiss();
                                }
                            }
                        })
                        .setOnCancelListener(null)
                        .show();
            }
        });
        // Tapping the error view puts the loading empty view back and retries the profile request
        // with the flag set to true.
        mErrorLayout.setOnLayoutClickListener(v -> {
            mErrorLayout.setErrorType(12);
            mAdapter.setEmptyView(mErrorLayout);
            loadData(true);
        });
        addHeadView();

        appbarMore = fc(R.id.navigation_right_icon);
        remindLayout = fc(R.id.remind_layout);
    }

    /**
     * Inflates the header once, wires the three count tabs to onChoose(0/1/2), makes the avatar
     * open a full-screen gallery, and turns the follow button into "edit profile" for the owner.
     * The header must be added before setAdapter, and from then on it shifts every adapter layout
     * position by one.
     */
    private void addHeadView() {
        headView = getLayoutInflater().inflate(R.layout.content_dynamic_follow_fan_head, (ViewGroup) mRecyclerView.getParent(), false);

        uface = headView.findViewById(R.id.uface);
        ufaceV = headView.findViewById(R.id.user_face_v);
        uLv = headView.findViewById(R.id.ulv);
        uSex = headView.findViewById(R.id.usex);
        uname = headView.findViewById(R.id.uname);
        uinfo = headView.findViewById(R.id.uinfo);
        uall = headView.findViewById(R.id.uall);
        btFollow = headView.findViewById(R.id.uis_follow);
        //动态数量
        uDynamic = headView.findViewById(R.id.udynamic_num);
        //关注数量
        uFollow = headView.findViewById(R.id.ufollow_num);
        //粉丝数量
        uFan = headView.findViewById(R.id.ufan_num);
        uDynamicLine = headView.findViewById(R.id.udynamic_line);
        uFanLine = headView.findViewById(R.id.ufan_line);
        uFollowLine = headView.findViewById(R.id.ufollow_line);
        uface.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(faceUrl.trim())) {
                KLog.w(BaseURL.getAbsoluteApiUrl(faceUrl));
                ImageGalleryActivity.show(this, BaseURL.getAbsoluteImageApiUrl(faceUrl), false);
            }
        });
        uDynamic.setOnClickListener(v -> onChoose(0));
        uFan.setOnClickListener(v -> onChoose(1));
        uFollow.setOnClickListener(v -> onChoose(2));
        // The owner gets settings page 1. Others must be logged in, and they send a follow change
        // of type 1, meaning a header follow. The reply is handled in onNext's "sendFollowUser"
        // else-branch.
        btFollow.setOnClickListener(v -> {
            if (isMyself()) {
                SettingDetailActivity.show(this, 1);
            } else if (isLogin()) {
                toFollowApi = new TweetApi("sendFollowUser");
                toFollowApi.setLaiJieNum(userAccount).setType(1).setIsFollow(isFollow ? 0 : 1);
                startPost(toFollowApi);
            }
        });
        mAdapter.addHeaderView(headView);
        mRecyclerView.setAdapter(mAdapter);

        topViwe = headView.findViewById(R.id.remind_top_view);
        remindContent = headView.findViewById(R.id.remind_text);
        remindBtn = headView.findViewById(R.id.remind_go);
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        delDynamicApi = new TweetApi("deleteMyTweet");
        delTopicApi = new TweetApi("deleteMyTopic");
        collectApi = new TweetApi("toCollectDynamic");
        userInfoApi = new DynamicFollowFansApi(userAccount, "0", "");
        userInfoApi.setCache(true)
                .setCookieNetWorkTime(5);
        tweetApi = new DynamicFollowFansApi(userAccount, "1", "");
        tweetApi.setCookieNetWorkTime(20);
        fansApi = new DynamicFollowFansApi(userAccount, "2", "");
        fansApi.setCookieNetWorkTime(20);
        followApi = new DynamicFollowFansApi(userAccount, "3", "");
        followApi.setCookieNetWorkTime(20);
        setTitle("个人中心");
        saveAppealApi = new UserInfoApi("saveAppeal");

        loadData(false);
        delComment = new TweetDetailsApi("deleteComment");
    }

    /**
     * Starts the profile request with the given flag. When startPost returns false, the list is
     * closed off: load-more is finished and turned off, error type 1 becomes the empty view, and
     * the header is hidden while the list is empty.
     */
    private void loadData(boolean b) {
        if (!startPost(userInfoApi, b)) {
            mAdapter.loadMoreComplete();
            mErrorLayout.setErrorType(1);
            mAdapter.setEmptyView(mErrorLayout);
            mAdapter.setHeaderFooterEmpty(false, false);
            mAdapter.setEnableLoadMore(false);
        }
    }

    @Override
    public void onRefreshing(BGARefreshLayout refreshLayout) {
        startPost(userInfoApi);
        getData();
    }

    @Override
    public void onLoadMoreRequested() {
        tweetApi.unsubscriber();
        fansApi.unsubscriber();
        followApi.unsubscriber();
        endRefreshing();
        mIsRefresh = false;
        isFinishData = false;
        switch (type) {
            case 0:
                tweetApi.setPageToken(pageToken).setCache(false);
                startPost(tweetApi);
                break;
            case 1:
                fansApi.setPageToken(pageToken).setCache(false);
                startPost(fansApi);
                break;
            case 2:
                followApi.setPageToken(pageToken).setCache(false);
                startPost(followApi);
                break;
        }
    }

    /**
     * Resets paging for a first-page load of the current type. It cancels running list requests,
     * stops and turns off load-more, clears pageToken, and sends the request with cache allowed.
     * If the request cannot start, refreshing stops and isFinishData is set true so onChoose is
     * not locked.
     */
    private void getData() {
        tweetApi.unsubscriber();
        fansApi.unsubscriber();
        followApi.unsubscriber();
        mAdapter.loadMoreComplete();
        mAdapter.setEnableLoadMore(false);
        pageToken = "";
        mIsRefresh = true;
        isFinishData = false;
        switch (type) {
            case 0:
                tweetApi.setPageToken(pageToken).setCache(true);
                if (!startPost(tweetApi, false)) {
                    endRefreshing();
                    isFinishData = true;
                }
                break;
            case 1:
                fansApi.setPageToken(pageToken).setCache(true);
                if (!startPost(fansApi, false)) {
                    endRefreshing();
                    isFinishData = true;
                }
                break;
            case 2:
                followApi.setPageToken(pageToken).setCache(true);
                if (!startPost(followApi, false)) {
                    endRefreshing();
                    isFinishData = true;
                }
                break;
        }
    }

    @Override
    public void onStart(String method) {
        super.onStart(method);
        switch (method) {
            case "sendPublishAdmire":
            case "toCollectDynamic":
            case "sendFollowUser":
            case "verifyPub":
            case "saveAppeal":
                showWaitDialog();
                break;
        }
    }

    @Override
    public void onFinish(String method) {
        super.onFinish(method);
        switch (method) {
            case "sendPublishAdmire":
                isToZan = false;
            case "toCollectDynamic":
            case "sendFollowUser":
            case "verifyPub":
            case "saveAppeal":
            case "deleteComment":
                hideWaitDialog();
                break;
        }
        if (method.equals(userAccount + "1") ||
                method.equals(userAccount + "2") ||
                method.equals(userAccount + "3")) {
            hideWaitDialog();
        }
    }

    @Override
    public void onNext(BaseResultEntity<String> result, String method) {
        super.onNext(result, method);
        if (method.equals(userAccount + "0")) {
            // The list load starts before the header is filled, so it runs alongside the header
            // parsing.
            getData();
            KLog.json(result.getResult());
            user = stringToEntity(result.getResult(), User.class);
            KLog.w("user.getAuthenticationtype() = " + user.getAuthenticationtype());
            // getGrade is a numeric string here because new Integer parses it. When setRemindType
            // returns true the top bar's more icon is hidden, otherwise it is shown.
            if (remindLayout.setRemindType(userAccount, new Integer(user.getGrade()), user.getFrozenstate(), user.getUsertype(), user.getIsfollow(), user.getUsermark(), this)) {
                hideMenu();
                KLog.w("非正常用户");
            } else {
                initMenuData();
            }
            ImageLoader.loadImage(getImageLoader(), uface, BaseURL.getAbsoluteImageApiUrl(user.getHeadimg()), R.mipmap.default_face);
            faceUrl = user.getHeadimg();
            uname.setText(user.getNickname());
            // The adapter gets the profile's avatar and nickname, which it uses when drawing rows.
            mAdapter.setHeadAndNickname(faceUrl, user.getNickname());
            //等级
            setLv(user.getGrade());
            //性别
            if (user.getSex().equals("")) {
                uSex.setVisibility(View.INVISIBLE);
            } else if (user.getSex().equals("0")) {
                uSex.setVisibility(View.VISIBLE);
                uSex.setImageResource(R.mipmap.src_woman);
            } else if (user.getSex().equals("1")) {
                uSex.setVisibility(View.VISIBLE);
                uSex.setImageResource(R.mipmap.src_man);
            }
            //个性签名
            if (TextUtils.isEmpty(user.getSignature())) {
                if (isMyself()) {
                    uinfo.setText("点击添加个性签名");
                    uinfo.setOnClickListener(v -> {
                        SettingDetailActivity.show(this, 4);
                    });
                } else {
                    uinfo.setText("这个人很懒，什么都没留下...");
                }
            } else {
                if (isMyself()) {
                    // "【修改】" is 4 characters, so the clickable span covers just the suffix.
                    // Example: signature "abc" gives the text "abc【修改】" with the span from 3 to 7.
                    SpannableString spannableString = new SpannableString(user.getSignature() + "【修改】");
                    spannableString.setSpan(clickableSpan, user.getSignature().length(), user.getSignature().length() + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    uinfo.setText(spannableString);
                    uinfo.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    uinfo.setText(user.getSignature());
                }
            }
            //动态数量
            dynamicNum = user.getDynamicnum();
            uFan.setText(StringUtils.friendlyNumber(user.getFansnum()) + "\n粉丝");
            uDynamic.setText(StringUtils.friendlyNumber(dynamicNum) + "\n动态");
            uFollow.setText(StringUtils.friendlyNumber(user.getFollownum()) + "\n关注");
            if (!isMyself()) {
                KLog.w("不是我自己");
                if (user.getIsfollow() == 1) {
                    isFollow = true;
                    btFollow.setText("√ 已关注");
                } else {
                    isFollow = false;
                    btFollow.setText("+ 关注");
                }
            } else {
                KLog.w("是我自己");
                btFollow.setText("编辑资料");

            }
            // With rows already loaded the empty view is dismissed. Otherwise the list is cleared
            // and the empty view is chosen: if the list load is already finished, type 13 for the
            // owner and 11 for others; if it is still running, the loading type 12.
            if (mAdapter != null && mAdapter.getData().size() > 0) {
                mErrorLayout.dismiss();
            } else {
                KLog.w("显示头布局");
                if (isFinishData) {
                    if (isMyself()) {
                        mErrorLayout.setErrorType(13);
                    } else {
                        mErrorLayout.setErrorType(11);
                    }
                } else {
                    mErrorLayout.setErrorType(12);
                }
                mAdapter.setNewData(new ArrayList<>());
                mAdapter.setEmptyView(mErrorLayout);
                mAdapter.setHeaderFooterEmpty(true, false);
            }
            // The badge appears only for authentication type 2: usermark 0 hides it, 1 and 2 pick
            // one of two icons, and other marks leave it unchanged. Any other authentication type
            // hides it.
            if (user.getAuthenticationtype() == 2) {
                if (user.getUsermark() == 0) {
                    ufaceV.setVisibility(View.INVISIBLE);
                } else if (user.getUsermark() == 1) {
                    ufaceV.setVisibility(View.VISIBLE);
                    ufaceV.setImageResource(R.mipmap.src_v_loan);
                } else if (user.getUsermark() == 2) {
                    ufaceV.setVisibility(View.VISIBLE);
                    ufaceV.setImageResource(R.mipmap.src_v_personal);
                }
            } else {
                ufaceV.setVisibility(View.INVISIBLE);
            }
            // Stops the refresh indicator after a 1000 ms delay, and gives later profile requests
            // a cookie network time of 20 instead of the first load's 5.
            endRefreshing(1000);
            userInfoApi.setCookieNetWorkTime(20);
        } else if (method.equals(userAccount + "1")) {
            fansApi.unsubscriber();
            followApi.unsubscriber();
            tweetApi.setCookieNetWorkTime(20);
            setData(result);
        } else if (method.equals(userAccount + "2")) {
            tweetApi.unsubscriber();
            followApi.unsubscriber();
            fansApi.setCookieNetWorkTime(20);
            setData(result);
        } else if (method.equals(userAccount + "3")) {
            tweetApi.unsubscriber();
            fansApi.unsubscriber();
            followApi.setCookieNetWorkTime(20);
            setData(result);
        } else if (method.equals("verifyPub")) {//校验发布
            KLog.json(result.getData());
            // pubType 0 is a post check. Code 1 opens the publish screen and sets the posts
            // request's cookie network time to 0. Any other code shows the server message with a
            // link to the level rules page, taken from the reply's message URL.
            if (checkPubApi.getPubType() == 0) {
                resultBean = stringToEntity(result.getResult(), TweetPubResult.class);
                if (result.getCode() == 1) {
                    TweetPubActivity.show(getActivity(), "1008", "", "other");
                    tweetApi.setCookieNetWorkTime(0);
                } else {
                    TweetPubResult entity = stringToEntity(result.getResult(), TweetPubResult.class);
                    vipUrl = entity.getMessageurl();
                    List<AlertMenu> menus = new ArrayList<>();
                    menus.add(new AlertMenu("等级制度", Color.parseColor("#FF0000")));
                    BottomMenuDialogFragment.newInstantiate(getSupportFragmentManager())
                            .setMessage(DialogHelper.stringToSpanned(result.getMessage()))
                            .setOnItemClickListener(menus, (s, i, dialog) -> {
                                switch (i) {
                                    case 0:
                                        BrowserActivity.show(this, BaseURL.vip(vipUrl));
                                        break;
                                }
                                dialog.dismiss();
                            })
                            .setOnCancelListener(null)
                            .show();
                }
            } else if (checkPubApi.getPubType() == 1) {
                if (result.getCode() == 1) {
                    gradeStateApi = new TweetApi("getGradeDetails");
                    gradeStateApi.setPlatformId(checkPubApi.getPlatformId())
                            .setIntercept(false);
                    startPost(gradeStateApi, true);
                } else {
                    TweetPubResult entity = stringToEntity(result.getResult(), TweetPubResult.class);
                    vipUrl = entity.getMessageurl();
                    List<AlertMenu> menus = new ArrayList<>();
                    menus.add(new AlertMenu("等级制度", Color.parseColor("#FF0000")));
                    BottomMenuDialogFragment.newInstantiate(getSupportFragmentManager())
                            .setMessage(DialogHelper.stringToSpanned(result.getMessage()))
                            .setOnItemClickListener(menus, (s, i, dialog) -> {
                                switch (i) {
                                    case 0:
                                        BrowserActivity.show(this, BaseURL.vip(vipUrl));
                                        break;
                                }
                                dialog.dismiss();
                            })
                            .setOnCancelListener(null)
                            .show();
                }
            }
        } else if (method.equals("getGradeDetails")) {//检查审核状态
            // Code 1 opens publishing with the returned details marked graded "1". Any other code
            // opens it with a new GradeDetail for the same platform id and state "2".
            if (result.getCode() == 1) {
                GradeDetail entity = stringToEntity(result.getResult(), GradeDetail.class);
                entity.setIsgraded("1");
                TweetPubActivity.show(getActivity(), entity);
            } else {
                TweetPubActivity.show(getActivity(), new GradeDetail(gradeStateApi.getPlatformId(), "2"));
            }
        } else if (method.equals("sendPublishAdmire")) {//赞
            // thumbupApi's position is the data index. Example: the like button on data index 2 is
            // drawn at layout position 3, hence getPosition() + 1 when finding the icon. The like
            // state is flipped locally after the request succeeds, the count is never taken below
            // 0, and the "+1" animation plays only when liking.
            Tweet t = mAdapter.getItem(thumbupApi.getPosition());
            t.setIslike(t.getIslike() == 1 ? 0 : 1);
            if (t.getIslike() == 1) {
                t.setLikenum(t.getLikenum() + 1);
                ImageView textView = (ImageView) mAdapter.getViewByPosition(thumbupApi.getPosition() + 1, R.id.tweet_thumbup_icon);
                mGoodView.setTextInfo("+1", ContextCompat.getColor(getActivity(), R.color.main_blue), 16);
                mGoodView.setTranslateY(0, 0);
                mGoodView.setDuration(600);
                mGoodView.setTextBold(1);
                mGoodView.showX(textView, -20, 10);
            } else {
                if (t.getLikenum() >= 1)
                    t.setLikenum(t.getLikenum() - 1);
            }
            mAdapter.notifyDataSetChanged();
        } else if (method.equals("deleteMyTweet")) {//删除动态
            // Removes the deleted post, lowers the header post count (never below 0), and shows
            // the empty view and reminder when no rows remain.
            mAdapter.remove(delDynamicApi.getPosition());
            tweetApi.setCookieNetWorkTime(0);
            if (dynamicNum > 0) {
                dynamicNum--;
                uDynamic.setText(StringUtils.friendlyNumber(dynamicNum) + "\n动态");
            }
            if (mAdapter.getData().size() <= 0) {
                if (isMyself()) {
                    mErrorLayout.setErrorType(13);
                } else {
                    mErrorLayout.setErrorType(11);
                }
                mAdapter.setEmptyView(mErrorLayout);
                mAdapter.setHeaderFooterEmpty(true, false);
                setRemind();
            } else {
                hideRemind();
            }
        } else if (method.equals("deleteMyTopic")) {//删除话题
            mAdapter.remove(delTopicApi.getPosition());
            tweetApi.setCookieNetWorkTime(0);
        } else if (method.equals("sendFollowUser")) {
            // Type 0 comes from a row's follow button: that row's follow flag is flipped and the
            // fans and follow caches are reset. Type 1 comes from the header or reminder: isFollow
            // and the header button are flipped and the profile cache is reset. Both post the new
            // "not following" state under tag "1025".
            if (toFollowApi.getType() == 0) {
                Tweet tweet = mAdapter.getItem(toFollowApi.getPosition());
                tweet.setIsfollow(tweet.getIsfollow() == 1 ? 0 : 1);
                mAdapter.notifyDataSetChanged();
                followApi.setCookieNetWorkTime(0);
                fansApi.setCookieNetWorkTime(0);
                EventBus.getDefault().post(tweet.getIsfollow() != 1, "1025");
            } else {
                if (isFollow) {
                    isFollow = false;
                    btFollow.setText("+ 关注");
                } else {
                    isFollow = true;
                    btFollow.setText("√ 已关注");
                }
                userInfoApi.setCookieNetWorkTime(0);
                EventBus.getDefault().post(!isFollow, "1025");
                remindLayout.setFollow(user.getUsertype(), isFollow ? 1 : 0, this);
            }
        } else if (method.equals("toCollectDynamic")) {
            Tweet tweet = mAdapter.getItem(collectApi.getPosition());
            tweet.setIscollect(tweet.getIscollect() == 1 ? 0 : 1);
            mAdapter.notifyDataSetChanged();
            tweetApi.setCookieNetWorkTime(0);
            if (tweet.getIscollect() == 1) {
                ToastUtils.showShortToast("收藏成功");
            } else {
                ToastUtils.showShortToast("已取消收藏");
            }
        } else if (method.equals("saveAppeal")) {
            ToastUtils.showShortToast("您的申诉已提交成功");
        } else if (method.equals("deleteComment")) {
            // Uses the data index and comment index saved by the lab menu. The comment count drops
            // by one but never below zero.
            mAdapter.getItem(delComment.getPosition()).getComments().remove(delComment.getLabPosition());
            int num = mAdapter.getItem(delComment.getPosition()).getCommentnum();
            KLog.w("num = " + num);
            mAdapter.getItem(delComment.getPosition()).setCommentnum(num > 0 ? num - 1 : 0);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onError(ApiException e, String method) {
        super.onError(e, method);
        ToastUtils.showShortToast(e.getDisplayMessage());
        if (method.equals(userAccount + "0")) {
            mErrorLayout.setErrorType(1);
            mAdapter.setEmptyView(mErrorLayout);
            hideMenu();
        } else if (method.equals(userAccount + "1")) {
            isFinishData = true;
            if (mIsRefresh) {
                setRemind();
            }
            mAdapter.loadMoreEnd(true);
        } else if (method.equals(userAccount + "2")) {
            isFinishData = true;
            mAdapter.loadMoreFail();
        } else if (method.equals(userAccount + "3")) {
            isFinishData = true;
            mAdapter.loadMoreFail();
        } else if (method.equals("verifyPub")) {//校验发布
            // Code 0 shows the message with the level rules link, taken from the last kept publish
            // check result. Code 513 shows a toast only.
            if (e.getCode() == 0) {
                vipUrl = resultBean.getMessageurl();
                List<AlertMenu> menus = new ArrayList<>();
                menus.add(new AlertMenu("等级制度", Color.parseColor("#FF0000")));
                BottomMenuDialogFragment.newInstantiate(getSupportFragmentManager())
                        .setMessage(DialogHelper.stringToSpanned(e.getMessage()))
                        .setOnItemClickListener(menus, (s, i, dialog) -> {
                            switch (i) {
                                case 0:
                                    BrowserActivity.show(this, BaseURL.vip(vipUrl));
                                    break;
                            }
                            dialog.dismiss();
                        })
                        .setOnCancelListener(null)
                        .show();
            } else if (e.getCode() == 513) {
                ToastUtils.showShortToast(e.getMessage());
            }
        } else if (method.equals("saveAppeal")) {//申诉
            // Code 0 shows the display message again. Code 513 calls isLogin(), the same reaction
            // to 513 used by the dialog callbacks.
            if (e.getCode() == 0) {//数据错误
                ToastUtils.showShortToast(e.getDisplayMessage());
            } else if (e.getCode() == 513) {
                isLogin();
            }
        } else if (method.equals("deleteComment")) {
            ToastUtils.showShortToast(e.getDisplayMessage());
        }
    }

    /**
     * Parses one page and replaces the rows on a first load or appends them on load-more. A page
     * shorter than its page size ends paging. Example: page size 10 with 7 items calls
     * loadMoreEnd; 10 items keep load-more on. With no rows at all, the owner or visitor empty
     * view and the reminder are shown; otherwise the reminder is hidden. In every case the load is
     * marked finished.
     */
    private void setData(BaseResultEntity<String> result) {
        BasePageEntity<Tweet> entity = stringToEntity(result.getResult(), new TypeReference<BasePageEntity<Tweet>>() {
        });
        pageToken = entity.getNextPageToken();
        if (mIsRefresh) {
            mAdapter.setNewData(entity.getItems());
            endRefreshing(1000);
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
        if (mAdapter.getData().size() <= 0) {
            KLog.w("没数据");
            if (isMyself()) {
                mErrorLayout.setErrorType(13);
            } else {
                mErrorLayout.setErrorType(11);
            }
            mAdapter.setEmptyView(mErrorLayout);
            mAdapter.setHeaderFooterEmpty(true, false);
            setRemind();
        } else {
            hideRemind();
        }
        isFinishData = true;
        KLog.w("isFinishData = true");
    }

    /**
     * Maps grade strings "0" to "18" to their level icons. Any other string leaves the icon
     * unchanged.
     */
    private void setLv(String lv) {
        if (lv.equals("0")) {
            uLv.setImageResource(R.mipmap.src_hg_lv0);
        } else if (lv.equals("1")) {
            uLv.setImageResource(R.mipmap.src_hg_lv1);
        } else if (lv.equals("2")) {
            uLv.setImageResource(R.mipmap.src_hg_lv2);
        } else if (lv.equals("3")) {
            uLv.setImageResource(R.mipmap.src_hg_lv3);
        } else if (lv.equals("4")) {
            uLv.setImageResource(R.mipmap.src_hg_lv4);
        } else if (lv.equals("5")) {
            uLv.setImageResource(R.mipmap.src_hg_lv5);
        } else if (lv.equals("6")) {
            uLv.setImageResource(R.mipmap.src_hg_lv6);
        } else if (lv.equals("7")) {
            uLv.setImageResource(R.mipmap.src_hg_lv7);
        } else if (lv.equals("8")) {
            uLv.setImageResource(R.mipmap.src_hg_lv8);
        } else if (lv.equals("9")) {
            uLv.setImageResource(R.mipmap.src_hg_lv9);
        } else if (lv.equals("10")) {
            uLv.setImageResource(R.mipmap.src_hg_lv10);
        } else if (lv.equals("11")) {
            uLv.setImageResource(R.mipmap.src_hg_lv11);
        } else if (lv.equals("12")) {
            uLv.setImageResource(R.mipmap.src_hg_lv12);
        } else if (lv.equals("13")) {
            uLv.setImageResource(R.mipmap.src_hg_lv13);
        } else if (lv.equals("14")) {
            uLv.setImageResource(R.mipmap.src_hg_lv14);
        } else if (lv.equals("15")) {
            uLv.setImageResource(R.mipmap.src_hg_lv15);
        } else if (lv.equals("16")) {
            uLv.setImageResource(R.mipmap.src_hg_lv16);
        } else if (lv.equals("17")) {
            uLv.setImageResource(R.mipmap.src_hg_lv17);
        } else if (lv.equals("18")) {
            uLv.setImageResource(R.mipmap.src_hg_lv18);
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.remind_appeal:
                //申诉
                startPost(saveAppealApi);
                break;
            case R.id.remind_revise:
                SettingDetailActivity.show(this, 1);
                break;
            case R.id.remind_ignore:
                remindLayout.hide();
                break;
            case R.id.remind_follow:
                // Same follow toggle as the header button. The reply goes to onNext's type 1
                // branch.
                if (isLogin()) {
                    toFollowApi = new TweetApi("sendFollowUser");
                    toFollowApi.setLaiJieNum(userAccount).setType(1).setIsFollow(isFollow ? 0 : 1);
                    startPost(toFollowApi);
                }
                break;
            case R.id.navigation_right_icon:
                MenuShareDialogFragment.newInstantiate(getSupportFragmentManager())
                        .setShareContent("", BaseURL.getPersonalShareUrl(userAccount), user.getNickname(), user.getSignature())
                        .setMenusContract(new MenuShareContract() {
                            @Override
                            public List<Share> onMenus() {
                                // Follow and report entries appear only when nobody is logged in
                                // or the profile belongs to someone else, so the owner sees only
                                // the dialog's own entries. Entry 5 (already following) is shown
                                // only to a logged-in viewer who follows. Everyone else gets entry
                                // 6.
                                List<Share> shares = new ArrayList<>();
                                if (AppContext.getInstance().getUser_2() == null || !AppContext.getInstance().getUser_2().getAccount().equals(userAccount)) {
                                    if (AppContext.getInstance().isLogin() && isFollow) {
                                        shares.add(new Share(5, R.mipmap.icon_menu_share_follow_yes, R.string.menu_share_follow_yes));
                                    } else {
                                        shares.add(new Share(6, R.mipmap.icon_menu_share_follow_no, R.string.menu_share_follow_no));
                                    }
                                    shares.add(new Share(9, R.mipmap.icon_menu_share_report, R.string.menu_share_report));
                                }
                                return shares;
                            }

                            @Override
                            public void onMenusClick(Share share, ADialogInterface dialog) {
                                // Entry 5 sends isFollow 0 and entry 6 sends 1. Both go through
                                // the dialog's startPost, so their replies come back to this
                                // contract's onNext and onError rather than the activity's.
                                switch (share.getType()) {
                                    case 5:
                                        showWaitDialog();
                                        toFollowApi = new TweetApi("sendFollowUser");
                                        toFollowApi.setLaiJieNum(userAccount).setType(1).setIsFollow(0);
                                        dialog.startPost(toFollowApi);
                                        break;
                                    case 6:
                                        showWaitDialog();
                                        toFollowApi = new TweetApi("sendFollowUser");
                                        toFollowApi.setLaiJieNum(userAccount).setType(1).setIsFollow(1);
                                        dialog.startPost(toFollowApi);
                                        break;
                                    case 9:
                                        BrowserActivity.show(getActivity(), BaseURL.getReportUserUrl(userAccount));
                                        dialog.dismiss();
                                        break;
                                }
                            }

                            @Override
                            public void onNext(BaseResultEntity<String> result, String method, ADialogInterface dialog) {
                                // Flips isFollow and the header button after success, resets the
                                // profile cache, posts the new state under "1025", and updates the
                                // reminder layout's follow state.
                                if (method.endsWith("sendFollowUser")) {
                                    if (isFollow) {
                                        isFollow = false;
                                        btFollow.setText("+ 关注");
                                        ToastUtils.showShortToast("已取消关注");
                                    } else {
                                        isFollow = true;
                                        btFollow.setText("√ 已关注");
                                        ToastUtils.showShortToast("已关注");
                                    }
                                    userInfoApi.setCookieNetWorkTime(0);
                                    EventBus.getDefault().post(!isFollow, "1025");
                                    remindLayout.setFollow(user.getUsertype(), isFollow ? 1 : 0, PersonalHomeActivity.this);
                                    hideWaitDialog();
                                    dialog.dismiss();
                                }
                            }

                            @Override
                            public void onError(ApiException e, String method, ADialogInterface dialog) {
                                if (method.endsWith("sendFollowUser")) {
                                    // Code 0 and 513 close the dialog. Other failures leave it
                                    // open and refresh its entries, so the user can try again.
                                    if (e.getCode() == 0) {
                                        ToastUtils.showShortToast(e.getMessage());
                                        hideWaitDialog();
                                        dialog.dismiss();
                                    } else if (e.getCode() == 513) {
                                        isLogin();
                                        hideWaitDialog();
                                        dialog.dismiss();
                                    } else {
                                        ToastUtils.showShortToast(isFollow ? "取消关注失败" : "关注失败");
                                        dialog.notifyDataSetChanged();
                                        hideWaitDialog();
                                    }
                                }
                            }

                            @Override
                            public void noNetworkError(String method, ADialogInterface dialog) {
                                if (method.endsWith("sendFollowUser")) {
                                    ToastUtils.showShortToast(isFollow ? "取消关注失败" : "关注失败");
                                }
                                dialog.notifyDataSetChanged();
                                hideWaitDialog();
                                ToastUtils.showLongToast("请检查网络网络设置");
                            }
                        })
                        .show();
                break;
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Tweet tweet = (Tweet) adapter.getItem(position);
        if (type == 0) {
            TweetDetailsActivity.showDynamicDetails(this, tweet.getDynamicid());
        } else {
            show(this, tweet.getLaijienum(), tweet.getAuthenticationtype());
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        Tweet t = (Tweet) adapter.getItem(position);
        switch (view.getId()) {
            case R.id.tweet_thumbup_view://点赞
                // Needs login and no like already running. likeCode asks for the opposite of the
                // current like state, and the reply flips the local state.
                if (isLogin(true) && !isToZan) {
                    isToZan = true;
                    thumbupApi = new TweetApi("sendPublishAdmire");
                    thumbupApi.setPosition(position).setDynamicId(t.getDynamicid()).setLikeCode(t.getIslike() != 1 ? 1 : 0);
                    startPost(thumbupApi);
                }
                break;
            case R.id.tweet_user_face://用户头像
                if (!TextUtils.isEmpty(faceUrl.trim())) {
                    KLog.w(BaseURL.getAbsoluteApiUrl(faceUrl));
                    ImageGalleryActivity.show(this, BaseURL.getAbsoluteImageApiUrl(faceUrl), false);
                }
                break;
            case R.id.tweet_topic_view://话题详情
                Tweet tweet = mAdapter.getItem(position);
                // Item type 7 rows link to an article. Other rows open the topic details.
                if (tweet.getItemType() == 7) {
                    //资讯
                    TweetDetailsActivity.showArticleDetails(getActivity(), tweet.getParticipateinformation().getInformationid());
                } else {
                    TweetDetailsActivity.showTopicDetails(getActivity(), mAdapter.getItem(position));
                }
                break;
            case R.id.follow_button://关注action
                if (isLogin(true)) {
                    toFollowApi = new TweetApi("sendFollowUser");
                    // Type 0 marks a row follow: the reply flips only this row and resets the fans
                    // and follow caches.
                    toFollowApi.setLaiJieNum(t.getLaijienum()).setIsFollow(t.getIsfollow() == 1 ? 0 : 1).setPosition(position).setType(0);
                    startPost(toFollowApi);
                }
                break;
            case R.id.grade_view:
                LoanProductDetailActivity.show(getActivity(), t.getReview().getPlatformid());
                break;
            case R.id.loan_grade://评论
                // A loan review needs a logged-in user with a head image and a nickname that is
                // not blank and does not start with "laijie"; otherwise settings page 12 opens.
                // The check goes out as verifyPub with pubType 1.
                if (AppContext.getInstance().isLogin()) {
                    User user = AppContext.getInstance().getUser_2();
                    if (!TextUtils.isEmpty(user.getHeadimg()) && !TextUtils.isEmpty(user.getNickname().trim()) && !user.getNickname().trim().startsWith("laijie")) {
                        checkPubApi = new TweetApi("verifyPub");
                        checkPubApi.setPubType(1).setPlatformId(t.getReview().getPlatformid()).setIntercept(false);
                        startPost(checkPubApi, true);
                    } else {
                        SettingDetailActivity.show(getActivity(), 12);
                    }
                } else {
                    LoginActivity.show(getActivity());
                }
                break;
            case R.id.tweet_comment_view://评论
                // With no comments it scrolls the row to the top and opens the comment editor; the
                // layout position is position + 1 because of the header. With comments it opens
                // the post's comment list.
                if (t.getCommentnum() == 0) {
                    if (isLogin(true) && !UIHelper.isNeedEditeUserInfo(getActivity())) {
                        moveToPosition(position + 1);
                        TweetCommentSendActivity.show(this, t.getDynamicid(), position);
                    }
                } else if (t.getCommentnum() >= 1) {
                    TweetDetailsActivity.showLocComments(this, t.getDynamicid());
                }
                break;
            case R.id.tweet_other://更多
                // Share type from item type: 2 and 3 give "3", 4 gives "1", 7 gives "5", and
                // anything else gives "2".
                String type;
                if (t.getItemType() == 2) {
                    type = "3";
                } else if (t.getItemType() == 3) {
                    type = "3";
                } else if (t.getItemType() == 4) {
                    type = "1";
                } else if (t.getItemType() == 7) {
                    type = "5";
                } else {
                    type = "2";
                }
                MenuShareDialogFragment.newInstantiate(getSupportFragmentManager())
                        .setShareContent(type, BaseURL.getTweetShareUrl(t.getShareurl()), t.getNickname(), t.getContent())
                        .setMenusContract(new MenuShareContract() {
                            @Override
                            public List<Share> onMenus() {
                                List<Share> shares = new ArrayList<>();
                                // Own posts get only the delete entry. Other posts get report and,
                                // unless item type is 2, collect (8) or uncollect (7) depending on
                                // the current collected flag.
                                if (t.isMyTweetType()) {
                                    shares.add(new Share(16, R.mipmap.icon_menu_share_delete, R.string.menu_share_delete));
                                } else {
                                    if (t.getItemType() != 2) {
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
                                // Collect requests reuse the one collectApi, filling in post id,
                                // collection value and position each time. Entry 9 opens the
                                // report page only for a logged-in user, and closes the dialog
                                // either way.
                                switch (share.getType()) {
                                    case 7:
                                        if (isLogin()) {
                                            showWaitDialog();
                                            dialog.startPost(collectApi.setDynamicId(t.getDynamicid())
                                                    .setCollection(0).setPosition(position));
                                        }
                                        break;
                                    case 8:
                                        if (isLogin()) {
                                            showWaitDialog();
                                            dialog.startPost(collectApi.setDynamicId(t.getDynamicid())
                                                    .setCollection(1).setPosition(position));
                                        }
                                        break;
                                    case 9:
                                        if (isLogin()) {
                                            BrowserActivity.show(PersonalHomeActivity.this, BaseURL.getReportUrl(1, t.getDynamicid()));
                                        }
                                        dialog.dismiss();
                                        break;
                                    case 16:
                                        // Deleting a topic also deletes the topic, so a
                                        // confirmation menu is shown first. A plain post is
                                        // deleted at once.
                                        if (t.isTopic()) {
                                            List<AlertMenu> menus = new ArrayList<>();
                                            menus.add(new AlertMenu("确定"));
                                            BottomMenuDialogFragment.newInstantiate(getSupportFragmentManager())
                                                    .setMessage("本次删除会将该话题连带删除且不可恢复!")
                                                    .setOnItemClickListener(menus, (s, i, dialog3) -> {
                                                        switch (i) {
                                                            case 0:
                                                                dialog.startPost(delTopicApi.setTopicId(t.getTopic().getTopicid()).setPosition(position));
                                                                break;
                                                        }
                                                        dialog3.dismiss();
                                                    })
                                                    .setOnCancelListener(null)
                                                    .show();
                                        } else {
                                            dialog.startPost(delDynamicApi.setDynamicId(t.getDynamicid()).setPosition(position));
                                        }
                                        break;

                                }
                            }

                            @Override
                            public void onNext(BaseResultEntity<String> result, String method, ADialogInterface dialog) {
                                // Replies are matched with isMethod against the reused request
                                // objects. Collect flips the row's collected flag and toast. Topic
                                // or post delete removes the row, lowers the header count and
                                // updates the empty view and reminder, the same steps as onNext's
                                // "deleteMyTweet" branch.
                                if (collectApi.isMethod(method)) {
                                    Tweet tweet = mAdapter.getItem(collectApi.getPosition());
                                    tweet.setIscollect(tweet.getIscollect() == 1 ? 0 : 1);
                                    mAdapter.notifyDataSetChanged();
                                    tweetApi.setCookieNetWorkTime(0);
                                    ToastUtils.showShortToast(tweet.getIscollect() == 1 ? "已收藏" : "已取消收藏");
                                    hideWaitDialog();
                                    dialog.dismiss();
                                } else if (delTopicApi.isMethod(method)) {
                                    mAdapter.remove(delTopicApi.getPosition());
                                    tweetApi.setCookieNetWorkTime(0);
                                    if (dynamicNum > 0) {
                                        dynamicNum--;
                                        uDynamic.setText(StringUtils.friendlyNumber(dynamicNum) + "\n动态");
                                    }
                                    if (mAdapter.getData().size() <= 0) {
                                        if (isMyself()) {
                                            mErrorLayout.setErrorType(13);
                                        } else {
                                            mErrorLayout.setErrorType(11);
                                        }
                                        mAdapter.setEmptyView(mErrorLayout);
                                        mAdapter.setHeaderFooterEmpty(true, false);
                                        setRemind();
                                    } else {
                                        hideRemind();
                                    }
                                    hideWaitDialog();
                                    dialog.dismiss();
                                } else if (delDynamicApi.isMethod(method)) {
                                    mAdapter.remove(delDynamicApi.getPosition());
                                    tweetApi.setCookieNetWorkTime(0);
                                    if (dynamicNum > 0) {
                                        dynamicNum--;
                                        uDynamic.setText(StringUtils.friendlyNumber(dynamicNum) + "\n动态");
                                    }
                                    if (mAdapter.getData().size() <= 0) {
                                        if (isMyself()) {
                                            mErrorLayout.setErrorType(13);
                                        } else {
                                            mErrorLayout.setErrorType(11);
                                        }
                                        mAdapter.setEmptyView(mErrorLayout);
                                        mAdapter.setHeaderFooterEmpty(true, false);
                                        setRemind();
                                    } else {
                                        hideRemind();
                                    }
                                    hideWaitDialog();
                                    dialog.dismiss();
                                }
                            }

                            @Override
                            public void onError(ApiException e, String method, ADialogInterface dialog) {
                                // Code 0 and 513 are checked before the method, so they close the
                                // dialog for any request. A collect failure also closes it, while
                                // delete failures keep it open with refreshed entries.
                                if (e.getCode() == 0) {
                                    ToastUtils.showShortToast(e.getMessage());
                                    hideWaitDialog();
                                    dialog.dismiss();
                                } else if (e.getCode() == 513) {
                                    isLogin();
                                    hideWaitDialog();
                                    dialog.dismiss();
                                } else if (collectApi.isMethod(method)) {
                                    ToastUtils.showShortToast(collectApi.getCollection() == 1 ? "收藏失败" : "取消收藏失败");
                                    hideWaitDialog();
                                    dialog.dismiss();
                                } else if (delTopicApi.isMethod(method)) {
                                    ToastUtils.showShortToast("删除失败");
                                    dialog.notifyDataSetChanged();
                                    hideWaitDialog();
                                } else if (delDynamicApi.isMethod(method)) {
                                    ToastUtils.showShortToast("删除失败");
                                    dialog.notifyDataSetChanged();
                                    hideWaitDialog();
                                }
                            }

                            @Override
                            public void noNetworkError(String method, ADialogInterface dialog) {
                                ToastUtils.showLongToast("请检查网络!");
                                dialog.notifyDataSetChanged();
                                hideWaitDialog();
                            }
                        })
                        .show();
                break;
        }
    }

    /**
     * True only when someone is logged in and their account equals the shown account.
     * isLogin(false) is checked first, before the stored user's account is read.
     */
    private boolean isMyself() {
        return isLogin(false) && userAccount.equals(AppContext.getInstance().getUser_2().getAccount());
    }

    /**
     * Only the owner's header has a reminder bar to hide.
     */
    private void hideRemind() {
        if (isMyself()) {
            topViwe.setVisibility(View.GONE);
        }
    }

    /**
     * For the owner only, fills the reminder bar for the current tab. Posts offer a publish check
     * with pubType 0, and fans and follow open MainActivity with action "ACTION_TWEET". The bar is
     * then shown and its text takes focus. Visitors see nothing here.
     */
    private void setRemind() {
        if (isMyself()) {
            if (type == 0) {
                remindContent.setText("您还没有发布动态");
                remindBtn.setText("发布");
                remindBtn.setVisibility(View.VISIBLE);
                remindBtn.setOnClickListener(v -> {
                    if (isLogin() && !UIHelper.isNeedEditeUserInfo(getActivity())) {
                        checkPubApi = new TweetApi("verifyPub");
                        checkPubApi.setPubType(0).setIntercept(false); //0动态，1贷款评论
                        startPost(checkPubApi);
                    }
                });
            } else if (type == 1) {
                remindContent.setText("您还没有粉丝，快去来借之家一展身手吧！");
                remindBtn.setText("前往");
                remindBtn.setVisibility(View.VISIBLE);
                remindBtn.setOnClickListener(v -> {
                    Intent main = new Intent(this, MainActivity.class);
                    main.setAction("ACTION_TWEET");
                    startActivity(main);
                });
            } else if (type == 2) {
                remindContent.setText("您还没有关注的人...");
                remindBtn.setText("前往来借之家");
                remindBtn.setVisibility(View.VISIBLE);
                remindBtn.setOnClickListener(v -> {
                    Intent main = new Intent(this, MainActivity.class);
                    main.setAction("ACTION_TWEET");
                    startActivity(main);
                });
            }
            topViwe.setVisibility(View.VISIBLE);
            remindContent.setFocusable(true);
            remindContent.setFocusableInTouchMode(true);
            remindContent.requestFocus();
            remindContent.requestFocusFromTouch();
            remindContent.setOnClickListener(v -> {
            });
        }
    }

    /**
     * Span on the "【修改】" suffix of the owner's signature. Tapping opens settings page 4, and the
     * text is drawn in the main blue colour.
     */
    ClickableSpan clickableSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            SettingDetailActivity.show(PersonalHomeActivity.this, 4);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ContextCompat.getColor(getActivity(), R.color.main_blue));
        }
    };

    /**
     * Switches tabs only with a connection and after the previous list load has finished. It
     * recolours the three tabs and their underlines, updates the heading, shows the wait dialog,
     * and loads the first page through getData.
     */
    private void onChoose(int t) {
        if (!TDevice.hasInternet()) {
            ToastUtils.showShortToast(R.string.no_internet);
        } else if (!isFinishData) {//未完成上次动作
            ToastUtils.showShortToast(R.string.refresh_remind);
        } else {
            type = t;
            switch (type) {
                case 0:
                    uDynamic.setTextColor(getResources().getColor(R.color.text_title));
                    uFollow.setTextColor(getResources().getColor(R.color.text_content_gray));
                    uFan.setTextColor(getResources().getColor(R.color.text_content_gray));
                    uDynamicLine.setBackgroundResource(R.drawable.shape_bg_blue_radius2);
                    uFollowLine.setBackgroundResource(R.drawable.shape_bg_white_radius2);
                    uFanLine.setBackgroundResource(R.drawable.shape_bg_white_radius2);
                    uall.setText("全部动态");
                    break;
                case 1:
                    uFan.setTextColor(getResources().getColor(R.color.text_title));
                    uFollow.setTextColor(getResources().getColor(R.color.text_content_gray));
                    uDynamic.setTextColor(getResources().getColor(R.color.text_content_gray));
                    uFanLine.setBackgroundResource(R.drawable.shape_bg_blue_radius2);
                    uDynamicLine.setBackgroundResource(R.drawable.shape_bg_white_radius2);
                    uFollowLine.setBackgroundResource(R.drawable.shape_bg_white_radius2);
                    uall.setText("全部粉丝");
                    break;
                case 2:
                    uFollow.setTextColor(getResources().getColor(R.color.text_title));
                    uDynamic.setTextColor(getResources().getColor(R.color.text_content_gray));
                    uFan.setTextColor(getResources().getColor(R.color.text_content_gray));
                    uFollowLine.setBackgroundResource(R.drawable.shape_bg_blue_radius2);
                    uDynamicLine.setBackgroundResource(R.drawable.shape_bg_white_radius2);
                    uFanLine.setBackgroundResource(R.drawable.shape_bg_white_radius2);
                    uall.setText("全部关注");
                    break;
            }
            showWaitDialog();
            getData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        KLog.w("onDestroy");
    }

    @Subscriber(tag = "1007")
    public void updateUserInfo(User user) {
        KLog.w("收到广播：" + user.getStr());
        switch (user.getStr()) {
            case SIGNATURE:
                SpannableString spannableString = new SpannableString(user.getSignature() + "【修改】");
                spannableString.setSpan(clickableSpan, user.getSignature().length(), user.getSignature().length() + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                uinfo.setText(spannableString);
                uinfo.setMovementMethod(LinkMovementMethod.getInstance());
                userInfoApi.setCookieNetWorkTime(0);
                break;
            // The adapter also receives new nicknames and head images, so rows drawn from the
            // profile update without a reload.
            case NICKNAME:
                uname.setText(user.getNickname());
                mAdapter.setNickname(user.getNickname());
                userInfoApi.setCookieNetWorkTime(0);
                break;
            case FACE:
                faceUrl = user.getHeadimg();
                ImageLoader.loadImage(getImageLoader(), uface, BaseURL.getAbsoluteImageApiUrl(user.getHeadimg()), R.mipmap.default_face);
                mAdapter.setHeadUrl(user.getHeadimg());
                userInfoApi.setCookieNetWorkTime(0);
                break;
            case SEX:
                if (user.getSex().equals("")) {
                    uSex.setVisibility(View.INVISIBLE);
                } else if (user.getSex().equals("0")) {
                    uSex.setVisibility(View.VISIBLE);
                    uSex.setImageResource(R.mipmap.src_woman);
                } else if (user.getSex().equals("1")) {
                    uSex.setVisibility(View.VISIBLE);
                    uSex.setImageResource(R.mipmap.src_man);
                }
                break;
        }
    }

    /**
     * 关注成功回调,前台刷新
     */
    @Subscriber(tag = "1025")
    private void followUser(boolean isFollow) {
        // Any follow change posted under "1025" resets the cookie network time of the fans and
        // follow lists to 0.
        fansApi.setCookieNetWorkTime(0);
        followApi.setCookieNetWorkTime(0);
    }

    /**
     * 用户关注状态变化回调，前台刷新
     */
    @Subscriber(tag = "1025")
    public void publishCallBack(User user) {
        if (user.getAccount().equals(userAccount)) {
            if (isFollow) {
                isFollow = false;
                btFollow.setText("+ 关注");
            } else {
                isFollow = true;
                btFollow.setText("√ 已关注");
            }
            userInfoApi.setCookieNetWorkTime(0);
            EventBus.getDefault().post(!isFollow, "1025");
            remindLayout.setFollow(user.getUsertype(), isFollow ? 1 : 0, PersonalHomeActivity.this);
        }
    }

    private void initMenuData() {
        appbarMore.setVisibility(View.VISIBLE);
    }

    private void hideMenu() {
        appbarMore.setVisibility(View.INVISIBLE);
        KLog.w("隐藏Menu");
    }

    /**
     * Set when moveToPosition has to scroll a row in from below the screen. The scroll listener
     * then does a final alignment to moveIndex.
     */
    private boolean move = false;
    private int moveIndex = 0;

    /**
     * 将行移至最顶部
     */
    private void moveToPosition(int n) {
        // 获取第一个可见view的位置
        // 获取最后一个可见view的位置
        int firstItem = linearLayoutManager.findFirstVisibleItemPosition();
        int lastItem = linearLayoutManager.findLastVisibleItemPosition();
        if (n <= firstItem) {
            // 当要置顶的项在当前显示的第一个项的前面时
            KLog.w("当要置顶的项在当前显示的第一个项的前面时-mRecyclerView.smoothScrollToPosition(n)");
            mRecyclerView.smoothScrollToPosition(n);
        } else if (n <= lastItem) {
            // 当要置顶的项已经在屏幕上显示时
            int top = mRecyclerView.getChildAt(n - firstItem).getTop();
            mRecyclerView.smoothScrollBy(0, top, new AccelerateInterpolator());
            KLog.w(String.format("mRecyclerView.scrollBy(0, %s)", String.valueOf(top)));
        } else {
            // 当要置顶的项在当前显示的最后一项的后面时
            mRecyclerView.smoothScrollToPosition(n);
            KLog.w("mRecyclerView.smoothScrollToPosition(n)");
            moveIndex = n;
            move = true;
        }
    }

    @Override
    public boolean onItemChildLongClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
        Tweet t = mAdapter.getItem(i);
        if (t != null) {
            switch (view.getId()) {
                case R.id.tweet_comment_view:
                    if (isLogin(true) && !UIHelper.isNeedEditeUserInfo(getActivity())) {
                        moveToPosition(i + 1);
                        TweetCommentSendActivity.show(this, t.getDynamicid(), i);
                    }
                    break;
            }
        }
        return false;
    }

    @Subscriber(tag = "COMMENT_SEND_SUCCESS")
    public void commentSendSuccess(RxTweetComment rxTweetComment) {
        if (type == 0) {
            KLog.w(rxTweetComment.toString());
            Tweet t = mAdapter.getItem(rxTweetComment.getPosition());
            if (t == null || !t.getDynamicid().equals(rxTweetComment.getTweetId())) {
                return;
            }
            KLog.w("????");
            t.setCommentnum(t.getCommentnum() + 1);
            ArrayList<TweetComment> comments = mAdapter.getItem(rxTweetComment.getPosition()).getComments();
            KLog.w("comments.size() = " + comments.size());
            comments.add(comments.size(), (TweetComment) new TweetComment().setContent(rxTweetComment.getContent()).setReplyid(rxTweetComment.getReplyId()));
            t.setComments(comments);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 删除评论
     */
    private TweetDetailsApi delComment;

    /**
     * After moveToPosition scrolls toward a row below the screen, the next onScrolled clears the
     * flag and scrolls by that row's top offset. It does nothing if the row is still not attached.
     * Example: moveIndex 9 with first visible 5 aligns child 4.
     */
    private class RecyclerViewListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (move) {
                move = false;
                int n = moveIndex - linearLayoutManager.findFirstVisibleItemPosition();
                if (n < 0 || n >= mRecyclerView.getChildCount()) {
                    return;
                }
                int top = mRecyclerView.getChildAt(n).getTop();
                mRecyclerView.scrollBy(0, top);
            }
        }
    }
}
