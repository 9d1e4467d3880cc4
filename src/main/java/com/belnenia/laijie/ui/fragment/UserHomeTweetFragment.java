/*
 * Shows one user's feed of posts in a paged RecyclerView and handles the actions on each post:
 * like, comment, delete, collect, report, share and starting a rating. Each action sets arguments
 * such as the adapter position and ids on a reusable API object kept in a field, then posts it.
 * The shared onStart, onNext and onError callbacks find the matching API by comparing method names
 * and read the stored position back to update the adapter. Paging state lives in mIsRefresh and
 * mPage: a refresh sends an empty page token and replaces the list, while a load-more sends the
 * saved next token and appends. A comment sent from the editor returns through the event bus and
 * is added to the matching post.
 */
package com.belnenia.laijie.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import com.alibaba.fastjson.TypeReference;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.NoDoubleOnItemChildClickListener;
import com.belnenia.jdialog.BottomMenuDialogFragment;
import com.belnenia.jdialog.model.AlertMenu;
import com.belnenia.jdialog.utils.DialogHelper;
import com.belnenia.jtools.utils.TDevice;
import com.belnenia.jtools.utils.ToastUtils;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.AppContext;
import com.belnenia.laijie.R;
import com.belnenia.laijie.adapter.AdapterContract;
import com.belnenia.laijie.adapter.TweetAdapter;
import com.belnenia.laijie.entity.api.TweetApi;
import com.belnenia.laijie.entity.api.TweetDetailsApi;
import com.belnenia.laijie.entity.api.UserApi;
import com.belnenia.laijie.entity.base.BaseURL;
import com.belnenia.laijie.entity.resulte.GradeDetail;
import com.belnenia.laijie.entity.resulte.Tweet;
import com.belnenia.laijie.entity.resulte.TweetComment;
import com.belnenia.laijie.entity.resulte.TweetPubResult;
import com.belnenia.laijie.entity.resulte.User;
import com.belnenia.laijie.rxbus.rxbean.RxTweetComment;
import com.belnenia.laijie.ui.BrowserActivity;
import com.belnenia.laijie.ui.LoanProductDetailActivity;
import com.belnenia.laijie.ui.LoginActivity;
import com.belnenia.laijie.ui.SettingDetailActivity;
import com.belnenia.laijie.ui.TweetCommentSendActivity;
import com.belnenia.laijie.ui.TweetDetailsActivity;
import com.belnenia.laijie.ui.TweetPubActivity;
import com.belnenia.laijie.ui.base.BaseRxFragment;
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
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 主页信息流
 */

public class UserHomeTweetFragment extends BaseRxFragment implements
        AdapterContract.Operator,
        BaseQuickAdapter.OnItemClickListener,
        BaseQuickAdapter.OnItemChildClickListener,
        BaseQuickAdapter.OnItemChildLongClickListener,
        BaseQuickAdapter.RequestLoadMoreListener {
    private RecyclerView mRecyclerView;
    private LinearLayoutManager linearLayoutManager;
    private TweetAdapter mAdapter;
    private EmptyLayout mEmptyLayout;
    private UserApi mListApi;
    /**
     * True when the next list request should start from the first page and replace the data; false
     * for load-more, which appends after mPage's saved token. It starts true so the first load is
     * a refresh.
     */
    private boolean mIsRefresh = true;
    /**
     * Paging state copied from each list response. setListData compares item counts with its page
     * size, and load-more sends its next page token.
     */
    private BasePageEntity mPage;
    /**
     * Floating "+1" animation shown over the like icon when a like request succeeds.
     */
    private GoodView mGoodView;
    /**
     * Account whose posts are listed. It is sent with every list request as the laijienum
     * parameter.
     */
    private String account;

    /**
     * Creates the fragment and stores the account whose feed it lists.
     */
    public static UserHomeTweetFragment instantiate(String account) {
        UserHomeTweetFragment fragment = new UserHomeTweetFragment();
        fragment.account = account;
        return fragment;
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_user_home_tweet;
    }

    @Override
    protected void initView() {
        mGoodView = new GoodView(getActivity());
        mRecyclerView = (RecyclerView) findView(R.id.tweet_recycler_view);
        mRecyclerView.setLayoutManager(linearLayoutManager = new LinearLayoutManager(getActivity()));
        // This listener finishes a moveToPosition scroll whose target item was below the visible
        // range.
        mRecyclerView.addOnScrollListener(new RecyclerViewListener());
        mAdapter = new TweetAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
        // Child clicks pass through a NoDoubleOnItemChildClickListener wrapper before reaching
        // onItemChildClick. Long clicks go straight to onItemChildLongClick.
        mAdapter.setOnItemChildClickListener(new NoDoubleOnItemChildClickListener(this));
        mAdapter.setOnItemChildLongClickListener(this);
        // Turns on the adapter's load-more footer. Reaching the footer calls onLoadMoreRequested.
        mAdapter.setOnLoadMoreListener(this, mRecyclerView);

        // The empty and error view is inflated against the RecyclerView's parent but not attached.
        // setErrorType later gives it to the adapter as its empty view, and its clicks reach
        // onClick.
        mEmptyLayout = (EmptyLayout) mInflater.inflate(R.layout.empty_view, (ViewGroup) mRecyclerView.getParent(), false);
        mEmptyLayout.setOnLayoutClickListener(this);

        // Called for a click on one comment shown inside a post. position is the post's index in
        // the adapter, and labPosition is the comment's index in that post's comments list. The
        // bottom menu offers copy at index 0 and delete at index 1.
        mAdapter.setOnLabClickListener((position, labPosition) -> {
            List<AlertMenu> menus = new ArrayList<>();
            menus.add(new AlertMenu("复制"));
            menus.add(new AlertMenu("删除", Color.parseColor("#de2121")));
            BottomMenuDialogFragment.newInstantiate(getFragmentManager())
                    .setOnItemClickListener(menus, (title, i, dialog) -> {
                        Tweet tweet = mAdapter.getItem(position);
                        if (null != tweet) {
                            TweetComment comment = tweet.getComments().get(labPosition);
                            if (null != comment) {
                                switch (i) {
                                    case 0:
                                        //复制
                                        TDevice.copyTextToBoard(comment.getContent());
                                        break;
                                    case 1:
                                        //删除
                                        delComment.setReplyid(comment.getReplyid())
                                                .setPosition(position)
                                                .setLabPosition(labPosition);
                                        startPost(delComment, true);
                                        break;
                                }
                                // The menu is dismissed only when both the post and the comment
                                // were found.
                                dialog.dismiss();
                            }
                        }
                    })
                    .setOnCancelListener(null)
                    .show();
        });

        //注册订阅
        EventBus.getDefault().register(this);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Each API object is created once here and reused. Callers set its fields before every
        // startPost, and the callbacks tell responses apart only through isMethod, so each object
        // keeps the arguments of its latest request.
        mListApi = new UserApi("socialService?method=getNetFriendDynamic");
        checkPubApi = new TweetApi("verifyPub");
        thumbupApi = new TweetApi("sendPublishAdmire");
        delDynamicApi = new TweetApi("deleteMyTweet");
        delTopicApi = new TweetApi("deleteMyTopic");
        collectApi = new TweetApi("toCollectDynamic");
        gradeStateApi = new TweetApi("getGradeDetails");
        delComment = new TweetDetailsApi("deleteComment");
        // Empty paging state until the first list response fills it.
        mPage = new BasePageEntity();
    }

    @Override
    public void onDestroy() {
        // Unsubscribes from the event bus registered in initView, so COMMENT_SEND_SUCCESS events
        // stop reaching this fragment once it is destroyed.
        super.onDestroy();
        //解除订阅
        EventBus.getDefault().unregister(this);
    }

    /**
     * Updates the avatar and nickname drawn on the posts. If the list is still empty, it loads the
     * first page as a refresh; otherwise it only redraws the list with the new header values.
     */
    public void refresh(String faceUrl, String nickname) {
        mAdapter.setHeadAndNickname(faceUrl, nickname);
        if (mAdapter.getData().size() <= 0) {
            mIsRefresh = true;
            requestData();
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A refresh sends an empty page token so the server starts at page one. Load-more sends the
     * token saved from the previous list response.
     */
    private void requestData() {
        startPost(mListApi
                .setPageToken(mIsRefresh ? "" : mPage.getNextPageToken())
                .setLaijienum(account));
    }

    @Override
    public void onNext(BaseResultEntity<String> result, String method) {
        super.onNext(result, method);
        // Only mListApi is null-checked here; the other branches rely on initData having created
        // their API objects.
        if (null != mListApi && mListApi.isMethod(method)) {
            /**
             * FastJson 解析
             */
            BasePageEntity<Tweet> mResult = stringToEntity(result.getResult(), new TypeReference<BasePageEntity<Tweet>>() {
            });
            // The paging info is saved before setListData runs, because setListData compares the
            // item count with this page size.
            mPage.setInfoSize(mResult.getInfoSize());
            mPage.setPageSize(mResult.getPageSize());
            mPage.setNextPageToken(mResult.getNextPageToken());
            setListData(mResult);

        } else if (thumbupApi.isMethod(method)) {
            // thumbupApi still holds the tapped post's position. The like flag is flipped locally
            // only after the server succeeds, and the count follows it. Going from 0 to 1 adds one
            // and plays "+1" over the like icon; going from 1 to 0 subtracts one, but a count of 0
            // stays 0.
            Tweet t = mAdapter.getItem(thumbupApi.getPosition());
            t.setIslike(t.getIslike() == 1 ? 0 : 1);
            if (t.getIslike() == 1) {
                t.setLikenum(t.getLikenum() + 1);
                // Finds the like icon inside the row at that position, which serves as the anchor
                // for the animation.
                ImageView textView = ((ImageView) mAdapter.getViewByPosition(
                        thumbupApi.getPosition(),
                        R.id.tweet_thumbup_icon));
                mGoodView.setTextInfo("+1", ContextCompat.getColor(getActivity(), R.color.main_blue), 16);
                mGoodView.setTranslateY(0, 0);
                mGoodView.setDuration(600);
                mGoodView.setTextBold(1);
                mGoodView.showX(textView, -20, 10);
            } else if (t.getLikenum() >= 1) {
                t.setLikenum(t.getLikenum() - 1);
            }
            mAdapter.notifyDataSetChanged();
            hideWaitDialog();
        } else if (delDynamicApi.isMethod(method)) {
            // Removes the post at the position stored when the delete was requested.
            mAdapter.remove(delDynamicApi.getPosition());
            hideWaitDialog();
        } else if (checkPubApi.isMethod(method)) {
            KLog.json(result.getData());
            // pubType records why the permission check was sent. Type 0 opens the post editor
            // directly once code 1 allows posting. Type 1 first fetches rating details for the
            // platform. Any other code means posting is refused, and a menu shows the server
            // message with a link to the level rules page.
            if (checkPubApi.getPubType() == 0) {
                if (result.getCode() == 1) {
                    TweetPubActivity.show(getActivity(), "1008", "", "other");
                } else {
                    TweetPubResult entity = stringToEntity(result.getResult(), TweetPubResult.class);
                    final String vipUrl = entity.getMessageurl();

                    List<AlertMenu> menus = new ArrayList<>();
                    menus.add(new AlertMenu("等级制度", Color.parseColor("#FF0000")));
                    BottomMenuDialogFragment.newInstantiate(getFragmentManager())
                            .setMessage(DialogHelper.stringToSpanned(result.getMessage()))
                            .setOnItemClickListener(menus, (title, i, dialog) -> {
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
            } else if (checkPubApi.getPubType() == 1) {
                if (result.getCode() == 1) {
                    // Carries the platform id over from the check request, so the grade request
                    // and the fallback GradeDetail refer to the same platform.
                    gradeStateApi
                            .setPlatformId(checkPubApi.getPlatformId())
                            .setIntercept(false);
                    startPost(gradeStateApi, true);
                } else {
                    TweetPubResult entity = stringToEntity(result.getResult(), TweetPubResult.class);
                    final String vipUrl = entity.getMessageurl();
                    List<AlertMenu> menus = new ArrayList<>();
                    menus.add(new AlertMenu("等级制度", Color.parseColor("#FF0000")));

                    BottomMenuDialogFragment.newInstantiate(getFragmentManager())
                            .setMessage(DialogHelper.stringToSpanned(result.getMessage()))
                            .setOnItemClickListener(menus, (title, i, dialog) -> {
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
            }
        } else if (gradeStateApi.isMethod(method)) {
            // With code 1, the returned rating details are marked graded ("1") before the editor
            // opens. Any other code opens the editor with a new GradeDetail for the platform in
            // state "2".
            if (result.getCode() == 1) {
                GradeDetail entity = stringToEntity(result.getResult(), GradeDetail.class);
                entity.setIsgraded("1");
                TweetPubActivity.show(getActivity(), entity);
            } else {
                TweetPubActivity.show(getActivity(), new GradeDetail(gradeStateApi.getPlatformId(), "2"));
            }
        } else if (delComment.isMethod(method)) {
            // Uses the post and comment indexes stored when delete was chosen. It removes the
            // comment and then decrements the post's comment count, clamped at zero: 3 becomes 2,
            // and 0 stays 0.
            mAdapter.getItem(delComment.getPosition()).getComments().remove(delComment.getLabPosition());
            int num = mAdapter.getItem(delComment.getPosition()).getCommentnum();
            mAdapter.getItem(delComment.getPosition()).setCommentnum(num > 0 ? (num - 1) : 0);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A refresh replaces the list; a load-more appends and clears the loading footer. A page
     * counts as the last when it is empty or shorter than the page size: with a page size of 10, 7
     * items end paging and 10 items keep it on. If the adapter is still empty afterwards, it shows
     * empty state 3.
     */
    protected void setListData(BasePageEntity<Tweet> mResult) {
        if (mIsRefresh) {
            mAdapter.setNewData(mResult.getItems());
        } else {
            mAdapter.addData(mResult.getItems());
            mAdapter.loadMoreComplete();
        }

        if (mResult.getItems().size() == 0 || mResult.getItems().size() < mPage.getPageSize()) {
            mAdapter.loadMoreEnd();
        } else {
            mAdapter.setEnableLoadMore(true);
        }

        if (mAdapter.getData().size() <= 0) {
            setErrorType(3);
        }
    }

    @Override
    public void onError(ApiException e, String method) {
        // A failed single action only closes the wait dialog. A failed list request shows error
        // state 1 on refresh, or marks the load-more footer as failed during paging.
        super.onError(e, method);
        KLog.e(e.getCode() + " = " + e.getMessage());
        if (thumbupApi.isMethod(method)
                || delDynamicApi.isMethod(method)
                || checkPubApi.isMethod(method)
                || delComment.isMethod(method)
                ) {
            hideWaitDialog();
        } else if (mListApi.isMethod(method)) {
            if (mIsRefresh) {
                setErrorType(1);
            } else {
                mAdapter.loadMoreFail();
            }
        }
    }

    @Override
    public void onStart(String method) {
        // Single actions show the delayed wait dialog. List requests switch the empty view to
        // state 2, which onClick does not treat as retryable.
        if (thumbupApi.isMethod(method)
                || delDynamicApi.isMethod(method)
                || checkPubApi.isMethod(method)
                || delComment.isMethod(method)
                ) {
            showWaitDialogDelay();
        } else if (mListApi.isMethod(method)) {
            setErrorType(2);
        }
    }

    @Override
    public void onFinish(String method) {
        super.onFinish(method);
    }

    @Override
    protected void noNetworkError(String method) {
        // Only a list request switches to error state 1 when there is no network. The wait dialog
        // is hidden in every case.
        if (method.equals(mListApi.getMethod())) {
            setErrorType(1);
        }
        hideWaitDialog();
    }

    @Override
    public void onClick(View v) {
        // Tapping the empty view reloads from the first page only in states 1 and 3. In any other
        // state, such as 2 while the list loads, the tap does nothing.
        switch (v.getId()) {
            case R.id.empty_layout:
            case R.id.img_error_layout:
                //验证错误类型，并刷新数据
                if (mEmptyLayout != null && mEmptyLayout.getErrorState() == 1) {
                    setErrorType(2);
                    mIsRefresh = true;
                    requestData();
                } else if (mEmptyLayout != null && mEmptyLayout.getErrorState() == 3) {
                    mIsRefresh = true;
                    setErrorType(2);
                    requestData();
                }
                break;
        }
    }

    /**
     * Action API objects created in initData. The callbacks read back the position and flags
     * stored from each one's latest request.
     */
    private TweetApi checkPubApi;
    private TweetApi thumbupApi;
    private TweetApi delDynamicApi;
    private TweetApi delTopicApi;
    private TweetApi collectApi;
    private TweetApi gradeStateApi;
    private TweetDetailsApi delComment;

    @Override
    public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
        // Every branch needs the post at the clicked position, so a missing item ends the click.
        Tweet tweet = mAdapter.getItem(position);
        if (tweet == null) return;
        switch (view.getId()) {
            case R.id.tweet_thumbup_view:
                //点赞
                if (isLogin()) {
                    //进行点赞数据请求, 并且更新界面
                    thumbupApi.setPosition(position)
                            .setDynamicId(tweet.getDynamicid())
                            .setLikeCode(tweet.getIslike() == 1 ? 0 : 1);
                    // The like code sent is the opposite of the current flag. onNext flips the
                    // local flag only after the server succeeds.
                    startPost(thumbupApi);
                }
                break;
            case R.id.tweet_user_face:
                //头像
                onItemClick(baseQuickAdapter, view, position);
                break;
            case R.id.tweet_topic_view:
                //话题
                if (tweet.getItemType() == 7) {
                    TweetDetailsActivity.showArticleDetails(getActivity(), tweet.getParticipateinformation().getInformationid());
                } else {
                    TweetDetailsActivity.showTopicDetails(getActivity(), mAdapter.getItem(position));
                }
                break;
            case R.id.grade_view:
                LoanProductDetailActivity.show(getActivity(), tweet.getReview().getPlatformid());
                break;
            case R.id.loan_grade:
                //给他评级
                if (AppContext.getInstance().isLogin()) {
                    User user = AppContext.getInstance().getUser_2();
                    if (TextUtils.isEmpty(user.getHeadimg())
                            || TextUtils.isEmpty(user.getNickname().trim())
                            || user.getNickname().trim().startsWith("laijie")
                            ) {
                        //设置昵称和头像
                        SettingDetailActivity.show(getActivity(), 12);
                    } else {
                        checkPubApi
                                .setPubType(1)
                                .setPlatformId(tweet.getReview().getPlatformid())
                                .setIntercept(false);
                        startPost(checkPubApi, true);
                    }
                } else {
                    LoginActivity.show(getActivity());
                }
                break;
            case R.id.tweet_comment_view:
                //评论
                //在这里判断
                //如果没有评论或者评论数量小于1
                //就跳转到评论界面
                //否则跳转到动态详情
                if (tweet.getCommentnum() == 0) {
                    if (isLogin(true) && !UIHelper.isNeedEditeUserInfo(getActivity())) {
                        moveToPosition(position);
                        TweetCommentSendActivity.show(mActivity, tweet.getDynamicid(), position);
                    }
                } else if (tweet.getCommentnum() >= 1) {
                    TweetDetailsActivity.showLocComments(mActivity, tweet.getDynamicid());
                }
                break;
            case R.id.tweet_other:
                //其它操作
                String type;
                // Share type code by item type: 2 and 3 give "3", 4 gives "1", 7 gives "5", and
                // every other type gives "2".
                if (tweet.getItemType() == 2) {
                    type = "3";
                } else if (tweet.getItemType() == 3) {
                    type = "3";
                } else if (tweet.getItemType() == 4) {
                    type = "1";
                } else if (tweet.getItemType() == 7) {
                    type = "5";
                } else {
                    type = "2";
                }
                MenuShareDialogFragment.newInstantiate(getFragmentManager())
                        .setShareContent(type, BaseURL.getTweetShareUrl(tweet.getShareurl()), tweet.getNickname(), tweet.getContent())
                        .setMenusContract(new MenuShareContract() {
                            @Override
                            public List<Share> onMenus() {
                                List<Share> shares = new ArrayList<>();
                                // Own posts offer only delete (16). Other posts offer report (9)
                                // and, unless the item type is 2, a collect toggle: 7 when already
                                // collected, 8 when not.
                                if (tweet.isMyTweetType()) {
                                    shares.add(new Share(16, R.mipmap.icon_menu_share_delete, R.string.menu_share_delete));//删除动态
                                } else {
                                    if (tweet.getItemType() != 2) {
                                        if(tweet.getIscollect()==1){
                                            shares.add(new Share(7, R.mipmap.icon_menu_share_collection_yes, R.string.menu_share_collection_yes));//已收藏
                                        }else{
                                            shares.add(new Share(8, R.mipmap.icon_menu_share_collection_no, R.string.menu_share_collection_no));//未收藏
                                        }
                                    }
                                    shares.add(new Share(9, R.mipmap.icon_menu_share_report, R.string.menu_share_report));//举报
                                }
                                return shares;
                            }

                            @Override
                            public void onMenusClick(Share share, ADialogInterface dialog) {
                                switch (share.getType()) {
                                    // Collect and delete requests go through the share dialog's
                                    // startPost, so their results arrive in this contract's onNext
                                    // and onError rather than the fragment's. A collection value
                                    // of 0 removes the collect, and 1 adds it.
                                    case 7:
                                        //取消收藏
                                        if (isLogin()) {
                                            showWaitDialog();
                                            dialog.startPost(collectApi
                                                    .setDynamicId(tweet.getDynamicid())
                                                    .setCollection(0)
                                                    .setPosition(position));
                                        }
                                        break;
                                    case 8:
                                        //收藏
                                        if (isLogin()) {
                                            showWaitDialog();
                                            dialog.startPost(collectApi
                                                    .setDynamicId(tweet.getDynamicid())
                                                    .setCollection(1)
                                                    .setPosition(position));
                                        }
                                        break;
                                    case 9:
                                        //举报
                                        if (isLogin()) {
                                            // Opens the report page for kind 1 and this dynamic
                                            // id, but only when logged in. The menu closes either
                                            // way.
                                            BrowserActivity.show(getRxActivity(), BaseURL.getReportUrl(1, tweet.getDynamicid()));
                                        }
                                        dialog.dismiss();
                                        break;
                                    case 16:
                                        // A topic is deleted only after a confirmation menu,
                                        // because its removal takes the topic with it. A plain
                                        // post is deleted at once.
                                        if (tweet.isTopic()) {
                                            List<AlertMenu> menus = new ArrayList<>();
                                            menus.add(new AlertMenu("确定"));
                                            BottomMenuDialogFragment.newInstantiate(getChildFragmentManager())
                                                    .setMessage("本次删除会将该话题连带删除且不可恢复!")
                                                    .setOnItemClickListener(menus, (title, i, dialog1) -> {
                                                        switch (i) {
                                                            case 0:
                                                                // dialog is still the share menu here, so the result
                                                                // reaches this contract's onNext even after the
                                                                // confirmation menu dialog1 is dismissed.
                                                                dialog.startPost(
                                                                        delTopicApi.setTopicId(tweet.getTopic().getTopicid())
                                                                                .setPosition(position));
                                                                break;
                                                        }
                                                        dialog1.dismiss();
                                                    })
                                                    .setOnCancelListener(null)
                                                    .show();
                                        } else {
                                            dialog.startPost(delDynamicApi
                                                    .setDynamicId(tweet.getDynamicid())
                                                    .setPosition(position));
                                        }
                                        break;
                                    default:
                                        break;
                                }

                            }

                            @Override
                            public void onNext(BaseResultEntity<String> result, String method, ADialogInterface dialog) {
                                if (collectApi.isMethod(method)) {
                                    // Sets the collect flag to the value that was requested, then
                                    // shows a matching toast and closes the share menu.
                                    Tweet tweet = mAdapter.getItem(collectApi.getPosition());
                                    tweet.setIscollect(collectApi.getCollection());
                                    mAdapter.notifyDataSetChanged();
                                    if(tweet.getIscollect()==1){
                                        ToastUtils.showShortToast("已收藏");
                                    }else{
                                        ToastUtils.showShortToast("已取消收藏");
                                    }
                                    hideWaitDialog();
                                    dialog.dismiss();
                                } else if (delTopicApi.isMethod(method)) {
                                    // Removes the topic post at the position stored with the
                                    // request.
                                    mAdapter.remove(delTopicApi.getPosition());
                                    hideWaitDialog();
                                    dialog.dismiss();
                                } else if (delDynamicApi.isMethod(method)) {
                                    //删除成功
                                    mAdapter.remove(delDynamicApi.getPosition());
                                    hideWaitDialog();
                                    dialog.dismiss();
                                    // Deleting the last post shows empty state 3, the same as an
                                    // empty first page.
                                    if (mAdapter.getData().size() <= 0) {
                                        setErrorType(3);
                                    }
                                }
                            }

                            @Override
                            public void onError(ApiException e, String method, ADialogInterface dialog) {
                                // Code 513 calls isLogin() and closes the menu. Code 0 shows the
                                // server's message and closes the menu. Other codes show a toast
                                // for the failed action; a failed collect closes the menu, and a
                                // failed delete leaves it open.
                                if (e.getCode() == 513) {
                                    //没有登陆
                                    isLogin();
                                    hideWaitDialog();
                                    dialog.dismiss();
                                } else if (e.getCode() == 0) {
                                    ToastUtils.showShortToast(e.getMessage());
                                    hideWaitDialog();
                                    dialog.dismiss();
                                } else {
                                    if (collectApi.isMethod(method)) {
                                        ToastUtils.showShortToast(collectApi.getCollection() == 1 ? "收藏失败" : "取消收藏失败");
                                        dialog.notifyDataSetChanged();
                                        hideWaitDialog();
                                        dialog.dismiss();
                                    } else if (delTopicApi.isMethod(method)) {
                                        ToastUtils.showShortToast("删除失败");
                                        dialog.notifyDataSetChanged();
                                        hideWaitDialog();
                                    } else if (delDynamicApi.isMethod(method)) {
                                        //删除失败
                                        ToastUtils.showShortToast("删除失败");
                                        dialog.notifyDataSetChanged();
                                        hideWaitDialog();
                                    }
                                }
                            }

                            @Override
                            public void noNetworkError(String method, ADialogInterface dialog) {
                                // Without network, the share menu stays open and is refreshed, and
                                // the wait dialog is hidden.
                                ToastUtils.showLongToast("请检查网络!");
                                dialog.notifyDataSetChanged();
                                hideWaitDialog();
                            }
                        })
                        .show();
                break;
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
        // Also reached from an avatar tap through onItemChildClick. It opens the post's details by
        // its dynamic id.
        Tweet tweet = mAdapter.getItem(i);
        if (tweet != null) {
            //跳转到动态详情
            TweetDetailsActivity.showDynamicDetails(getRxActivity(), tweet.getDynamicid());
        }
    }

    public void setErrorType(int errorType) {
        // Sets the state on the one shared empty view and installs it again as the adapter's empty
        // view. The adapter shows that view only while it has no data.
        mEmptyLayout.setErrorType(errorType);
        mAdapter.setEmptyView(mEmptyLayout);
    }

    @Override
    public void onLoadMoreRequested() {
        // Load-more continues from mPage's saved token. mIsRefresh stays false until a refresh or
        // retry sets it back.
        mIsRefresh = false;
        requestData();
    }

    /**
     * A pending scroll target passed from moveToPosition to the scroll listener. move marks that
     * the target still has to be aligned.
     */
    private boolean move = false;
    private int mIndex = 0;

    /**
     * Scrolls item n to the top. At or above the first visible item, smoothScrollToPosition
     * already leaves it at the top. Inside the visible range, it scrolls by that child's top
     * offset: with items 4 to 9 visible, n = 6 uses child 2. Below the range, the scroll only
     * brings n into view, so move and mIndex let the listener finish the alignment.
     */
    private void moveToPosition(int n) {
        int firstItem = linearLayoutManager.findFirstVisibleItemPosition();
        int lastItem = linearLayoutManager.findLastVisibleItemPosition();
        if (n <= firstItem) {
            KLog.w("当要置顶的项在当前显示的第一个项的前面时-mRecyclerView.smoothScrollToPosition(n)");
            mRecyclerView.smoothScrollToPosition(n);
        } else if (n <= lastItem) {
            int top = mRecyclerView.getChildAt(n - firstItem).getTop();
            mRecyclerView.smoothScrollBy(0, top, new AccelerateInterpolator());
            KLog.w(String.format("mRecyclerView.scrollBy(0, %s)", String.valueOf(top)));
        } else {
            mRecyclerView.smoothScrollToPosition(n);
            KLog.w("mRecyclerView.smoothScrollToPosition(n)");
            mIndex = n;
            move = true;
        }
    }

    @Override
    public boolean onItemChildLongClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
        // A long press on the comment button always opens the editor, whatever the comment count.
        // Returning false leaves the event unconsumed.
        Tweet t = mAdapter.getItem(i);
        if (t != null) {
            switch (view.getId()) {
                case R.id.tweet_comment_view:
                    if (isLogin(true) && !UIHelper.isNeedEditeUserInfo(getActivity())) {
                        moveToPosition(i);
                        TweetCommentSendActivity.show(mActivity, t.getDynamicid(), i);
                    }
                    break;
            }
        }
        return false;
    }

    /**
     * On the first scroll callback after a deferred move, aligns the target's top with the top of
     * the list if that row is laid out. Example: mIndex 12 with first visible 8 uses child 4. The
     * flag is cleared first, so this runs only once for each move.
     */
    private class RecyclerViewListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (move) {
                move = false;
                int n = mIndex - linearLayoutManager.findFirstVisibleItemPosition();
                if (n >= 0 && n < mRecyclerView.getChildCount()) {
                    int top = mRecyclerView.getChildAt(n).getTop();
                    mRecyclerView.scrollBy(0, top);
                }
            }
        }
    }

    @Subscriber(tag = "COMMENT_SEND_SUCCESS")
    public void commentSendSuccess(RxTweetComment rxTweetComment) {
        KLog.w(rxTweetComment.toString());

        Tweet t = mAdapter.getItem(rxTweetComment.getPosition());
        if (t!=null && t.getDynamicid().equals(rxTweetComment.getTweetId())) {
            KLog.w("????");
            t.setCommentnum(t.getCommentnum()+1);
            ArrayList<TweetComment> comments = mAdapter.getItem(rxTweetComment.getPosition()).getComments();
            KLog.w("comments.size() = " + comments.size());
            comments.add(comments.size(), new TweetComment()
                    .setContent(rxTweetComment.getContent())
                    .setReplyid(rxTweetComment.getReplyId()));
            t.setComments(comments);
            mAdapter.notifyDataSetChanged();
        }
    }
}
