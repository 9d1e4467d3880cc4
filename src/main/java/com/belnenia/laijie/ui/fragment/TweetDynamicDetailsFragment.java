/*
 * Runs the detail screen for one post: a header filled from the post record, a paged comment list
 * under it, and a bottom bar for liking, collecting, commenting and a more/share menu. Loading is
 * chained: initData posts the detail request, and only when its state is "1" does onNext go on to
 * request the first page of comments. That result may then open the comment input once. Every
 * server reply returns through onStart, onNext, onError and onFinish, keyed by the method string
 * each request was built with. Unsent comment text is kept in SPUtil under draft + replyId, and
 * replyId decides whether a send is a top-level comment or a reply.
 */
package com.belnenia.laijie.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.NoDoubleOnItemChildClickListener;
import com.belnenia.jdialog.BottomMenuDialogFragment;
import com.belnenia.jdialog.model.AlertMenu;
import com.belnenia.jdialog.utils.DialogHelper;
import com.belnenia.jemoji.EmojiKeyboardFragment;
import com.belnenia.jemoji.Emojicon;
import com.belnenia.jemoji.InputHelper;
import com.belnenia.jemoji.OnEmojiClickListener;
import com.belnenia.jtools.interfaces.DoubleTouchListener;
import com.belnenia.jtools.interfaces.FragmentCallBackListener;
import com.belnenia.jtools.interfaces.NoDoubleClickListener;
import com.belnenia.jtools.utils.ImageLoader;
import com.belnenia.jtools.utils.SPUtil;
import com.belnenia.jtools.utils.StringUtils;
import com.belnenia.jtools.utils.TDevice;
import com.belnenia.jtools.utils.ToastUtils;
import com.belnenia.jtools.widget.ExpandableTextView;
import com.belnenia.jtools.widget.RatingBar;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.AppContext;
import com.belnenia.laijie.R;
import com.belnenia.laijie.adapter.TweetCommentAdapter;
import com.belnenia.laijie.entity.api.TweetApi;
import com.belnenia.laijie.entity.api.TweetDetailsApi;
import com.belnenia.laijie.entity.base.BaseURL;
import com.belnenia.laijie.entity.resulte.GradeDetail;
import com.belnenia.laijie.entity.resulte.Tweet;
import com.belnenia.laijie.entity.resulte.TweetComment;
import com.belnenia.laijie.entity.resulte.TweetPubResult;
import com.belnenia.laijie.entity.resulte.User;
import com.belnenia.laijie.ui.BrowserActivity;
import com.belnenia.laijie.ui.ListTweetLikeUsersActivity;
import com.belnenia.laijie.ui.LoanProductDetailActivity;
import com.belnenia.laijie.ui.LoginActivity;
import com.belnenia.laijie.ui.PersonalHomeActivity;
import com.belnenia.laijie.ui.TweetDetailsActivity;
import com.belnenia.laijie.ui.TweetPubActivity;
import com.belnenia.laijie.ui.base.BaseRefreshFragment;
import com.belnenia.laijie.ui.dialogs.MenuShareDialogFragment;
import com.belnenia.laijie.ui.dialogs.base.ADialogInterface;
import com.belnenia.laijie.ui.dialogs.base.MenuShareContract;
import com.belnenia.laijie.ui.dialogs.model.Share;
import com.belnenia.laijie.utils.UIHelper;
import com.belnenia.laijie.widget.EmptyLayout;
import com.belnenia.laijie.widget.TweetPicturesLayout;
import com.belnenia.laijie.widget.goodview.GoodView;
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
 * The fragment is its own listener for adapter clicks, long clicks, load-more, nested-reply taps
 * (onCommentLabClick), back handling (callBack) and root-layout changes (onLayoutChange). All of
 * these share the reply target, draft key and scroll-position fields declared below, so they must
 * be read together when changing any one of them.
 */
public class TweetDynamicDetailsFragment extends BaseRefreshFragment implements
        BaseQuickAdapter.OnItemClickListener,
        BaseQuickAdapter.OnItemChildLongClickListener,
        BaseQuickAdapter.OnItemLongClickListener,
        BaseQuickAdapter.RequestLoadMoreListener,
        FragmentCallBackListener,
        View.OnLayoutChangeListener,
        BaseQuickAdapter.OnItemChildClickListener,
        TweetCommentAdapter.OnDynamicCommentLabClickListener {

    //用于判断键盘是否弹起
    private View activityRootView;
    /**
     * Read once in initView from the default display; only used to derive keyHeight.
     */
    private int screenHeight = 0; // 屏幕高度
    /**
     * Set to a third of screenHeight. onLayoutChange treats a change in the root's bottom edge
     * larger than this as the soft keyboard opening or closing. On a 1920 px display this is 640,
     * so a jump from 1100 to 1800 counts as a close.
     */
    private int keyHeight = 0; // 软件盘弹起后所占高度阀值

    /**
     * Post id given to instantiate; the detail, comment-list and send-comment requests all carry
     * it.
     */
    private String id;
    /**
     * Empty means the next send is a top-level comment; non-empty makes commentTweet send code 2
     * with this id. setDraft resets it and replyName to empty after each save or clear.
     */
    private String replyId = "";
    private String replyName = "";
    /**
     * instantiate overwrites this with the post id, so draft keys become id + replyId. For
     * example, post "42" with no reply target uses key "42", while replying to "7" uses "427".
     */
    private String draft = "draft";
    /**
     * When true, the first successful comment refresh scrolls to adapter position 1, the first
     * comment under the header. It is then set back to false so later refreshes keep the user's
     * place.
     */
    private boolean isLocComments = false;
    private boolean isHasArticleHead = true;
    /**
     * Consumed once: the first comment-list result opens the input box and then clears this flag.
     */
    private boolean isShowKeyBoard = false;
    /**
     * Holds the detail state string from the last detail result. onError forces it to "1" on the
     * 1028 path. The empty_remind_cause click reads it to choose which cause page to open.
     */
    private String state = "";

    /**
     * The request objects below are built once and reused; setters change their fields before each
     * startPost. onNext reads those same fields back, for example the like code or the collection
     * flag, to learn which action the server just applied.
     */
    private TweetDetailsApi detailsApi;
    private TweetDetailsApi commentsApi;
    private TweetDetailsApi sendCommentApi;
    private TweetDetailsApi delComment;
    private TweetApi delDynamicApi;
    private TweetApi delTopicApi;
    private TweetApi followApi;
    private TweetApi collectApi;
    private TweetApi thumbupApi;
    /**
     * Created fresh each time the review "grade" button is pressed; its platform id is reused by
     * the follow-up getGradeDetails request.
     */
    private TweetApi checkPubApi;
    /**
     * Built in the verifyPub branch of onNext. The getGradeDetails branch reads its platform id
     * when no grade exists yet.
     */
    private TweetApi gradeStateApi;
    /**
     * Set by the verifyPub result and read later by the bottom-menu lambda, which runs only after
     * the user taps its single item.
     */
    private String vipUrl;

    /**
     * Holds the interval started by a double tap on the title. It is cancelled before a new one
     * starts and again in onDestroy.
     */
    private Subscription subscription;
    private EmptyLayout mErrorLayout;
    /**
     * Shown after posting a comment from deep in the list. It is hidden by a tap, by the handler
     * timer, or on a new post.
     */
    private TextView goToJustPosition;//跳转 最后或第一页
    private View headView;
    private User user;//当前用户
    private Tweet tweet;//展示动态的内容
    private GoodView mGoodView;
    private ImageView mCollect;//收藏
    private ImageView mViewThumbsUp;//点赞
    private TextView tvThumbsup; //点赞数
    private ImageView ivFaceV;//认证
    private RoundedImageView ivFace;//头像
    private TextView tvName; //姓名
    private TextView btFollow; //关注
    private TextView tvDate; //时间date
    private TextView tvAddress;//地址
    private ExpandableTextView tvContent;// 内容
    private LinearLayout tweetTopicView;//话题内容
    private ImageView tweetTopicIcon;
    private TextView tweetTopicTitle;
    private TweetPicturesLayout fplPicture;

    private LinearLayout gradeParentView;//点评
    private LinearLayout gradedView;
    private RatingBar ratingBar;
    private RatingBar ratingBarLoan;
    private TextView loanName;
    private TextView gradePrice;
    private TextView gradeTime;
    private TextView loanInfo;
    private TextView commentLoan;//点评
    private ImageView loanLogo;
    private View loanLine;//分割线
    private TextView loanInvalid;//贷款星级是否有效
    private TextView noGrade;//无点评

    private TextView tweetCount;//数量

    private ImageView appbarMore;

    /**
     * These two values toggle like and follow states: the opposite of the current flag is sent.
     * OS_RESULT_DISABLE is also passed to LoginActivity when a comment send fails with code 513.
     */
    private static final int OS_RESULT_ENABLE = 1;//操作已启用 如登陆成功等
    private static final int OS_RESULT_DISABLE = 0;//操作已禁用如未登陆

    protected RecyclerView mRecyclerView;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Created in initData; any message it receives hides goToJustPosition and drops other pending
     * messages.
     */
    private Handler handler;
    private TweetCommentAdapter mAdapter;
    /**
     * Holds only the page from the latest comment response, not the whole list shown by the
     * adapter.
     */
    private List<TweetComment> tweetComments;
    /**
     * Last page descriptor. Its infoSize is adjusted locally by +1 on a successful send and by -1
     * on a delete, so the count label changes without a reload.
     */
    private BasePageEntity<TweetComment> pageEntity;

    private LinearLayout commentBarVeiw;//底部导航栏
    private LinearLayout commentView;//弹出的评论布局
    private EditText mSay;//发送的评论内容
    private Button mBtnCommit;//评论发表

    /**
     * True for a first-page request from getCommentsData and false for onLoadMoreRequested. The
     * comment result and error branches use it to choose between replacing and appending data.
     */
    private boolean mIsRefresh = false;
    /**
     * Cleared when a comment request starts and set once its result or error arrives. fillViewData
     * uses it to pick the empty-view type while the list has no data.
     */
    private boolean isFinishData = false;
    /**
     * Next-page token from the last comment response. onLoadMoreRequested sends it;
     * getCommentsData sends "" to get the first page.
     */
    private String pageToken = "";

    private ImageButton faceImg;//表情

    /**
     * The single emoji panel, placed into R.id.fl_face in initView and driven by both the
     * input-box buttons and the bottom-bar face button.
     */
    private final EmojiKeyboardFragment mEmojiKeyboard = new EmojiKeyboardFragment();
    /**
     * Set by paths that have already saved the draft or are about to hide the input themselves.
     * onLayoutChange then skips its own saveDraft once and resets the flag; onFinish also resets
     * it after the request types it handles.
     */
    private boolean isSaveDraft = false;
    /**
     * Blocks a second like request until onFinish for sendPublishAdmire clears it.
     */
    private boolean isToZan = false;//消除多次点赞

    /**
     * Writes the arguments straight into fields. draft is set to id, which gives each post its own
     * draft keys. replyId and replyName preset a reply target for the input that may open after
     * comments load.
     */
    public static TweetDynamicDetailsFragment instantiate(String id, boolean isLocComments, boolean isHasArticleHead, boolean isShowKeyBoard, String replyId, String replyName) {
        TweetDynamicDetailsFragment fragment = new TweetDynamicDetailsFragment();
        fragment.id = id;
        fragment.draft = id;
        fragment.isLocComments = isLocComments;
        fragment.isHasArticleHead = isHasArticleHead;
        fragment.isShowKeyBoard = isShowKeyBoard;
        fragment.replyId = replyId;
        fragment.replyName = replyName;
        return fragment;
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_tweet_dynamic_details;
    }

    /**
     * Reloads the current user on each resume; the follow-button logic in fillViewData and the
     * locally built comment in the send result both read it. It also attaches the
     * keyboard-detecting layout listener to the root view found in initView.
     */
    @Override
    public void onResume() {
        super.onResume();

        //获取用户信息
        user = AppContext.getInstance().getUser_2();

        // 监听软键盘
        activityRootView.addOnLayoutChangeListener(this);
    }

    /**
     * Undoes initView's EventBus registration, cancels a pending title double-tap interval, and
     * clears the handler so a delayed hide message cannot reach a destroyed view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * The adapter is created before addHeadView, because addHeadView adds the header to it and
     * attaches it to the RecyclerView. The emoji fragment is committed here, and keyHeight is
     * computed before onResume adds the layout listener that uses it.
     */
    @Override
    protected void initView() {
        super.initView();
        EventBus.getDefault().register(this);

        setTitle("动态详情");
        setOnBackListener(this);
        setOnClickById(R.id.navigation_title);

        mAdapter = new TweetCommentAdapter(getImageLoader(), null, false);

        mRecyclerView = (RecyclerView) findView(R.id.recycler_view);
        mRecyclerView.addOnScrollListener(new RecyclerViewListener());

        linearLayoutManager = new LinearLayoutManager(mActivity);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        //empty view
        mErrorLayout = (EmptyLayout) getInflate().inflate(R.layout.empty_view, (ViewGroup) mRecyclerView.getParent(), false);
        // The empty view is inflated against the RecyclerView's parent only for layout params
        // (attach is false) and starts at error type 2 until the first result arrives.
        mErrorLayout.setErrorType(2);
        mAdapter.setEmptyView(mErrorLayout);

        // Load-more is wired to this fragment; the comment result branch may later end it or
        // re-enable it per page.
        mAdapter.setOnLoadMoreListener(this, mRecyclerView);
        mAdapter.setOnItemClickListener(this);
        // Child clicks go through a NoDoubleOnItemChildClickListener wrapper around this fragment,
        // while plain item clicks go straight to onItemClick.
        mAdapter.setOnItemChildClickListener(new NoDoubleOnItemChildClickListener(this));
        mAdapter.setOnItemLongClickListener(this);
        mAdapter.setOnItemChildLongClickListener(this);
        mAdapter.setOnLabClickListener(this);

        // A tap on the empty layout retries the detail request. It resets the view to type 2, and
        // if startPost reports that the request could not start, it stops refreshing and switches
        // to type 1.
        mErrorLayout.setOnLayoutClickListener(v -> {
            mErrorLayout.setErrorType(2);
            mAdapter.setEmptyView(mErrorLayout);
            if (!startPost(detailsApi, true)) {
                endRefreshing();
                mErrorLayout.setErrorType(1);
                mAdapter.setEmptyView(mErrorLayout);
            }
        });

        // The top-right more icon; hideMenu makes it invisible for posts that are under review,
        // failed or deleted, and fillViewData shows it again.
        appbarMore = fc(R.id.navigation_right_icon);//右上角更多按钮
        commentBarVeiw = (LinearLayout) findView(R.id.comment_bar_veiw);//底部导航栏

        mViewThumbsUp = findView(R.id.tweet_thumbs_img); // 点赞
        // The like icon and the collect icon are wrapped in NoDoubleClickListener; the collect
        // wrapper also carries a message for clicks that come too fast.
        mViewThumbsUp.setOnClickListener(new NoDoubleClickListener(this));//防止快速点击
        mCollect = findView(R.id.ib_collect);
        mCollect.setOnClickListener(new NoDoubleClickListener(this).setMsg("请慢点操作~"));
        mSay = fc(R.id.et_comment);//发表评论的输入框
        mBtnCommit = fc(R.id.btn_comment_send);
        setOnClickById(R.id.tv_comment);
        // comment_view is the popup holding mSay; its visibility is what callBack and
        // hideAllKeyBoardAndCommentView use to tell whether the input is open.
        commentView = (LinearLayout) fc(R.id.comment_view);

        mSay.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button is enabled for any non-empty text. Whitespace-only text still
                // enables it, and commentTweet rejects that text after trimming.
                mBtnCommit.setEnabled(s.length() > 0 ? true : false);
            }
        });

        //表情键盘
        mEmojiKeyboard.setOnEmojiClickListener(new OnEmojiClickListener() {

            // Emoji taps insert into mSay through InputHelper, and the panel's delete key
            // backspaces the same field.
            @Override
            public void onEmojiClick(Emojicon v) {
                InputHelper.input2OSC(mSay, v);
            }

            @Override
            public void onDeleteButtonClick(View v) {
                InputHelper.backspace(mSay);
            }
        });

        // The emoji panel is a child fragment, so it follows this fragment's lifecycle.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fl_face, mEmojiKeyboard)
                .commit();


        activityRootView = findView(R.id.root_layout);
        // keyHeight is a third of the display height; for example, a 1920 px tall screen gives
        // 640.
        screenHeight = mActivity.getWindowManager().getDefaultDisplay().getHeight();
        keyHeight = screenHeight / 3;
        faceImg = findView(R.id.ib_face_comment);
        // The face button in the input box is wrapped with a zero double-click time, unlike the
        // other wrapped buttons.
        faceImg.setOnClickListener(new NoDoubleClickListener(this).setDoubleTime(0));
        setOnClickById(R.id.ib_face);

        // head view
        addHeadView();

        // GoodView draws the floating "+1" after a successful like.
        mGoodView = new GoodView(getActivity());
        goToJustPosition = fc(R.id.goToJustPosition);
    }

    /**
     * Inflates the post header, caches its views and routes their clicks to onClick through
     * NoDoubleClickListener. The header is added before setAdapter, so adapter position 0 is the
     * header and the first comment sits at position 1; moveToPosition(1) relies on that.
     */
    private void addHeadView() {
        headView = getInflate().inflate(R.layout.content_dynamic_details_head, (ViewGroup) mRecyclerView.getParent(), false);
        gradeParentView = headView.findViewById(R.id.grade_view);
        gradedView = headView.findViewById(R.id.graded_view);
        ratingBar = headView.findViewById(R.id.ratingbar);
        ratingBarLoan = headView.findViewById(R.id.ratingbar_loan);
        loanName = headView.findViewById(R.id.loan_name);
        gradePrice = headView.findViewById(R.id.grade_price);
        gradeTime = headView.findViewById(R.id.grade_time);
        loanInfo = headView.findViewById(R.id.loan_conten);
        commentLoan = headView.findViewById(R.id.loan_grade);
        loanLine = headView.findViewById(R.id.loan_line);
        loanInvalid = headView.findViewById(R.id.loan_star_invalid);
        noGrade = headView.findViewById(R.id.no_grade);
        loanLogo = headView.findViewById(R.id.grade_loan_icon);

        tweetTopicIcon = headView.findViewById(R.id.tweet_topic_icon);
        ivFace = headView.findViewById(R.id.tweet_face);
        ivFaceV = headView.findViewById(R.id.tweet_face_v);
        tvName = headView.findViewById(R.id.tweet_name);
        tvDate = headView.findViewById(R.id.tweet_date);
        tvThumbsup = headView.findViewById(R.id.tweet_thumbsup);
        tvAddress = headView.findViewById(R.id.tweet_address);
        tvContent = headView.findViewById(R.id.tweet_content);
        btFollow = headView.findViewById(R.id.tweet_follow);
        tweetCount = headView.findViewById(R.id.tweet_count);

        ivFace.setOnClickListener(new NoDoubleClickListener(this));
        btFollow.setOnClickListener(new NoDoubleClickListener(this));
        tvThumbsup.setOnClickListener(new NoDoubleClickListener(this));
        tweetTopicView = headView.findViewById(R.id.tweet_topic_view);
        tweetTopicView.setOnClickListener(new NoDoubleClickListener(this));
        fplPicture = headView.findViewById(R.id.tweet_detail_picture);
        tweetTopicTitle = headView.findViewById(R.id.tweet_topic_title);

        // The header must be added before the adapter is set on the RecyclerView.
        mAdapter.addHeaderView(headView);
        mRecyclerView.setAdapter(mAdapter);

    }

    /**
     * Builds each request with the method string that onStart, onNext, onError and onFinish switch
     * on. Only the detail request is posted here; the comments request follows from its result.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        detailsApi = new TweetDetailsApi("getForumDetailData").setDynamicId(id);
        commentsApi = new TweetDetailsApi("getForumCommentData").setDynamicId(id);
        sendCommentApi = new TweetDetailsApi("sendPublishReplies").setDynamicId(id);
        delComment = new TweetDetailsApi("deleteComment");

        // If the detail request cannot start, the empty view switches to type 1 so the retry tap
        // is available.
        if (!startPost(detailsApi, false)) {
            mErrorLayout.setErrorType(1);
            mAdapter.setEmptyView(mErrorLayout);
        }

        // These requests are created once and only have their fields changed before each send.
        followApi = new TweetApi("sendFollowUser");
        delDynamicApi = new TweetApi("deleteMyTweet");
        delTopicApi = new TweetApi("deleteMyTopic");
        collectApi = new TweetApi("toCollectDynamic");

        //定时隐藏"回到刚才位置"的提示
        handler = new Handler() {
            // Any message hides the "back to position" hint; the posted what value is not checked.
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                goToJustPosition.setVisibility(View.GONE);
                // Removing remaining messages stops an earlier timer from firing after a newer one
                // has been set.
                handler.removeCallbacksAndMessages(null);
            }
        };

    }

    /**
     * Pull-to-refresh reloads only the post detail. The comment list reloads through the detail
     * result when the state is "1".
     */
    @Override
    public void onRefreshing(final BGARefreshLayout refreshLayout) {
        // On a failed start the refresh indicator is stopped here, since no onFinish or onError
        // will arrive.
        if (!startPost(detailsApi, false)) {
            endRefreshing();
            mErrorLayout.setErrorType(1);
            mAdapter.setEmptyView(mErrorLayout);
        }
    }

    /**
     * Starts a first-page load: mIsRefresh true, an empty page token, and isFinishData false until
     * the result or error arrives.
     */
    private void getCommentsData() {
        mIsRefresh = true;
        isFinishData = false;
        commentsApi.setPageToken("");
        if (!startPost(commentsApi, false)) {
            mErrorLayout.setErrorType(1);
            mAdapter.setEmptyView(mErrorLayout);
        }
    }

    /**
     * Loads the next page with the token saved from the previous response. If the request cannot
     * start, the adapter's load-more footer is put into its failed state.
     */
    @Override
    public void onLoadMoreRequested() {
        mIsRefresh = false;
        isFinishData = false;
        commentsApi.setPageToken(pageToken);
        if (!startPost(commentsApi, false)) {
            mAdapter.loadMoreFail();
        }
    }

    /**
     * sendPublishAdmire has no break, so after clearing isToZan it falls into the shared branch
     * that hides the wait dialog and resets isSaveDraft.
     */
    @Override
    public void onFinish(String method) {
        super.onFinish(method);
        switch (method) {
            case "sendPublishAdmire":
                isToZan = false;
            case "sendFollowUser":
            case "toCollectDynamic":
            case "verifyPub":
            case "sendPublishReplies":
                hideWaitDialog();
                isSaveDraft = false;
                break;
            default:
                break;

        }

    }

    /**
     * Only these five user actions show the delayed wait dialog here; onFinish and onError hide
     * it.
     */
    @Override
    public void onStart(String method) {
        super.onStart(method);
        switch (method) {
            case "sendPublishAdmire":
            case "sendFollowUser":
            case "toCollectDynamic":
            case "verifyPub":
            case "sendPublishReplies":
                showWaitDialogDelay();
                break;
            default:
                break;

        }

    }

    /**
     * Dispatches on the method string set when each request was built. Cases here must stay in
     * step with the names used in initData and in the click handlers.
     */
    @Override
    public void onNext(BaseResultEntity<String> result, String method) {
        super.onNext(result, method);
        switch (method) {
            case "getForumDetailData":
                // The detail JSON is parsed into tweet, and every header view, click handler and
                // menu later reads this object.
                tweet = stringToEntity(result.getResult(), Tweet.class);//动态详情

                state = tweet.getState();//详情状态

                // State "0": the header is filled, but no comments are requested, the more menu is
                // hidden and refreshing stops here.
                if (state.equals("0")) {//动态审核中
                    setTitle("点评正在审核中");
                    fillViewData();
                    hideMenu();
                    endRefreshing();
                } else if (state.equals("1")) {//动态正常

                    // State "1": fillViewData runs before getCommentsData starts, so with an empty
                    // list it shows empty type 12 while isFinishData is still false.
                    fillViewData();
                    getCommentsData();
                } else if(state.equals("2")) {//动态审核失败

                    // State "2": the post is shown only through the error layout. Its title is
                    // chosen by dynamictypes; type 1 and any other value keep the previous title.
                    mErrorLayout.setCauseListener(this);//点评审核失败原因
                    switch (tweet.getDynamictypes()) {
                        case 5:
                            mErrorLayout.setRemindTitleStr("资讯评论审核失败");
                            break;
                        case 0:
                            mErrorLayout.setRemindTitleStr("动态审核失败");
                            break;
                        case 2:
                            mErrorLayout.setRemindTitleStr("参与话题审核失败");
                            break;
                        case 3:
                            mErrorLayout.setRemindTitleStr(tweet.getReview().getPlatformname() + "点评审核失败");
                            break;
                    }
                    // Error type 10 together with the content string makes the failure layout show
                    // the post text with a cause link wired back to onClick.
                    mErrorLayout.setTweetContentStr(tweet.getContent());
                    mErrorLayout.setErrorType(10);//设置内容为审核失败，隐藏reload
                    mAdapter.setEmptyView(mErrorLayout);
                    hideMenu();//隐藏菜单
                    endRefreshing();
                }
                break;
            case "getForumCommentData":
                // Marked finished before parsing, so fillViewData on a later detail refresh picks
                // empty type 14 rather than 12.
                isFinishData = true;
                pageEntity = stringToEntity(result.getResult(), new TypeReference<BasePageEntity<TweetComment>>() {
                });
                tweetCount.setVisibility(View.VISIBLE);
                // The total-count label is rewritten only on the first page; later pages keep it.
                if (mIsRefresh) {
                    tweetCount.setText(String.format("全部%s条评论", StringUtils.friendly_number(pageEntity.getInfoSize())));
                }
                // The token from this page is what the next onLoadMoreRequested sends.
                pageToken = pageEntity.getNextPageToken();

                tweetComments = pageEntity.getItems();

                // A page shorter than pageSize is treated as the last one. For example, with
                // pageSize 20, 12 items end load-more, while 20 items re-enable it with an
                // auto-load threshold of 5.
                if (tweetComments.size() > 0) {
                    if (mIsRefresh) {
                        mAdapter.setNewData(tweetComments);
                        endRefreshing(500);
                        // The listener and enable flag are re-applied here because earlier pages
                        // or send results may have called loadMoreEnd.
                        if (tweetComments.size() < pageEntity.getPageSize()) {
                            mAdapter.loadMoreEnd(false);
                        } else {
                            mAdapter.setOnLoadMoreListener(this, mRecyclerView);
                            mAdapter.setAutoLoadMoreSize(5);
                            mAdapter.setEnableLoadMore(true);
                        }
                        //如果刷新获取数据 判断是否是评论
                        if (isLocComments) {
                            // Position 1 is the first comment because position 0 is the header.
                            moveToPosition(1);//移动到 评论内容部分
                            isLocComments = false;//复位
                        }

                        //记录刷新后第一页最后可见的位置
                        lastVisibleItemPositionPage1 = linearLayoutManager.findLastVisibleItemPosition();
                        // lastVisibleItemPositionPage1 keeps the last visible position right after
                        // page one is shown. The send result compares the user's saved position
                        // against it before offering the jump-back hint.
                        KLog.w("lastVisibleItemPositionPage1 = " + lastVisibleItemPositionPage1);
                    } else {

                        // Later pages are appended; again a short page ends load-more and a full
                        // one completes this load.
                        mAdapter.addData(tweetComments);
                        if (tweetComments.size() < pageEntity.getPageSize()) {
                            KLog.w("没有更多");
                            mAdapter.loadMoreEnd(false);
                        } else {
                            KLog.w("加载更多");
                            mAdapter.loadMoreComplete();
                        }
                    }
                } else {//pageEntity.getItems().size() == 0
                    // An empty first page clears any old rows and shows empty type 14; an empty
                    // later page just ends load-more.
                    if (mIsRefresh) {//刷新
                        if (mAdapter.getData().size() > 0) {
                            mAdapter.clear();
                        }
                        mErrorLayout.setErrorType(14);
                        mAdapter.setEmptyView(mErrorLayout);
                        endRefreshing(500);
                    } else {
                        KLog.w("mIsRefresh=" + mIsRefresh);
                        mAdapter.loadMoreEnd(false);
                    }
                }


                // Runs after both a success and an empty page, so the input can open even with no
                // comments. The login check is called with false, and the input also needs a
                // profile that does not require editing.
                if (isShowKeyBoard) {//需要弹出输入框
                    isShowKeyBoard = false;
                    // The hint shows replyName when a reply target was preset, and the
                    // showCommentView call loads the draft stored for that target.
                    if (isLogin(false) && !UIHelper.isNeedEditeUserInfo(getActivity())) {
                        KLog.w("replyId=" + replyId);
                        KLog.w("replyName=" + replyName);
                        if (!TextUtils.isEmpty(replyName)) {
                            mSay.setHint("回复：" + replyName);
                        } else {
                            mSay.setHint("说点什么...");
                        }
                        showCommentView();
                        // The emoji panel is closed before the soft keyboard opens, so the two
                        // never appear together.
                        if (mEmojiKeyboard.getEmojiKeyBoardState()) {
                            mEmojiKeyboard.hideEmojiKeyBoard();
                        }
                        mEmojiKeyboard.showSoftKeyboard(mSay);
                    }

                }
                break;
            case "verifyPub":
                // Code 1 means a review already exists, so the grade details are fetched for the
                // same platform before the publish screen opens.
                if (result.getCode() == 1) {
                    //已经点评--查询点评状态
                    gradeStateApi = new TweetApi("getGradeDetails");
                    // setIntercept(false) is set on both of these grade requests before they are
                    // posted.
                    gradeStateApi.setPlatformId(checkPubApi.getPlatformId()).setIntercept(false);
                    startPost(gradeStateApi, true);
                } else {
                    // Any other code shows the server message in a bottom menu with one item;
                    // tapping it opens the vipUrl page, and any tap dismisses the menu.
                    TweetPubResult entity = stringToEntity(result.getResult(), TweetPubResult.class);
                    vipUrl = entity.getMessageurl();
                    List<AlertMenu> menus = new ArrayList<>();
                    menus.add(new AlertMenu("等级制度", Color.parseColor("#FF0000")));
                    BottomMenuDialogFragment.newInstantiate(getFragmentManager())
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
            case "getGradeDetails":
                // Code 1 opens the publish screen with the fetched grade marked as graded "1".
                // Otherwise it opens with a new GradeDetail for the platform id and flag "2".
                if (result.getCode() == 1) {
                    //已点评
                    GradeDetail entity = stringToEntity(result.getResult(), GradeDetail.class);
                    entity.setIsgraded("1");
                    TweetPubActivity.show(mActivity, entity);
                } else {
                    TweetPubActivity.show(mActivity, new GradeDetail(gradeStateApi.getPlatformId(), "2"));
                }

                break;

            case "sendPublishAdmire":
                // The post's like flag is taken from the code that was sent, not from the response
                // body.
                tweet.setIslike(thumbupApi.getLikeCode());
                if (tweet.getIslike() == 0) {
                    // Unliking decrements the count but never below 0; for example, a count of 0
                    // stays 0.
                    tweet.setLikenum(tweet.getLikenum() <= 0 ? 0 : tweet.getLikenum() - 1);
                    mViewThumbsUp.setImageResource(R.mipmap.ic_thumbup_normal_violet);
                } else {
                    // Liking increments the count and plays a "+1" float above the icon.
                    tweet.setLikenum(tweet.getLikenum() + 1);
                    mViewThumbsUp.setImageResource(R.mipmap.ic_thumbup_actived_violet);
                    mGoodView.setTextInfo("+1", ContextCompat.getColor(getActivity(), R.color.main_blue), 20);
                    mGoodView.setTranslateY(0, 0);
                    mGoodView.setDuration(600);
                    mGoodView.setTextBold(1);
                    mGoodView.showX(mViewThumbsUp, 0, 10);
                }

                tvThumbsup.setText(String.format("%s人赞过", StringUtils.friendly_number(tweet.getLikenum())));
                break;
            case "sendFollowUser":
                // The follow flag sent with the request becomes the post's flag.
                tweet.setIsfollow(followApi.getIsFollow());
                // Posting on tag "1025" also reaches this fragment's own followUserCallBack, which
                // restyles the follow button, so that update happens there rather than here.
                EventBus.getDefault().post(new User().setAccount(tweet.getLaijienum())
                        .setIsfollow(tweet.getIsfollow()), "1025");//通知关注状态变化
                break;
            case "toCollectDynamic":
                // The collection flag that was sent decides both the toast and the icon.
                tweet.setIscollect(collectApi.getCollection());
                if (collectApi.getCollection() == 1) {
                    ToastUtils.showShortToast("收藏成功");
                    mCollect.setImageResource(R.mipmap.src_collected_article);
                } else {
                    ToastUtils.showShortToast("已取消收藏");
                    mCollect.setImageResource(R.mipmap.src_collect_article);
                }
                break;
            // The server returns a comment object, and the author, content, time and reply fields
            // are filled locally from user and the request so the row can be shown at once with
            // its animation flag set.
            case "sendPublishReplies":
                //评论成功

                TweetComment comment = stringToEntity(result.getResult(), TweetComment.class);

                //填充其他信息 本地展示
                comment.setLaijienum(user.getAccount())
                        .setContent(sendCommentApi.getContent())
                        .setReplytime(StringUtils.getDataTime("yyyy-MM-dd HH:mm:ss"))
                        .setNickname(user.getNickname())
                        .setHeadimg(user.getHeadimg())
                        .setReplyusername(replyName)
                        .setAuthentication(user.getAuthentication())
                        .setUsermark(user.getUsermark())
                        .setAuthenticationtype(user.getAuthenticationtype())
                        .setCommenttype(TextUtils.isEmpty(replyId) ? 0 : 1)
                        .setShowAnim(true);

                // pageEntity is null until the first comment page arrives, so the count label is
                // updated only after that.
                if (pageEntity != null) {
                    pageEntity.setInfoSize(pageEntity.getInfoSize() + 1);
                    tweetCount.setText(String.format("全部%s条评论", StringUtils.friendly_number(pageEntity.getInfoSize())));
                }

                // An empty replyName means a top-level comment. It goes to data index 0, which is
                // adapter position 1 below the header, and the draft is cleared.
                if (TextUtils.isEmpty(replyName)) {
                    // Inserting at index 0 shifts every later row down by one; the
                    // goToJustPosition click adds 1 for this.
                    mAdapter.addData(0, comment);
                    cleanDraft();

                    // Load-more is ended when there is no page info yet, when the total fits in
                    // one page, or when the shown rows are one short of the total. For example,
                    // with pageSize 20 and 15 comments, the count becomes 16, which is at most 20,
                    // so load-more ends.
                    if (pageEntity == null || (pageEntity.getInfoSize() <= pageEntity.getPageSize()) || mAdapter.getData().size() + 1 == pageEntity.getInfoSize()) {//在回复合并到剩余数据前底部保持禁止
                        mAdapter.loadMoreEnd(false);
                    }

                    // If the new comment is the only row, load-more is ended as well.
                    if (mAdapter.getData().size() == 1) {//只有刚发表的这一条评论
                        mAdapter.loadMoreEnd(false);//禁用加载更多
                    }
                    //跳转到新增回复处
                    sendCommentApi.setPosition(0);
                    // Scrolls so the new comment appears under the header.
                    moveToPosition(1);

                    // The hint is offered only when the position saved on opening the input is
                    // past both page one's last visible row and row 10. It is hidden after 5000 ms
                    // through the handler, and the 1001 value is only a trigger.
                    if (lastVisibleItemPositionOther > lastVisibleItemPositionPage1 && lastVisibleItemPositionOther > 10) {//滑动到其他页评论后发表评论 且不是只有一条评论
                        goToJustPosition.setVisibility(View.VISIBLE);
                        //定时器一定时间隐藏
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            // Earlier timers are cleared first so the full 5000 ms runs from this
                            // post.
                            handler.sendEmptyMessageDelayed(1001, 5000);
                        }
                    }
                } else {//回复
                    // For a reply, the parent row is read at the position saved by onItemClick.
                    // The reply is appended to that row's nested list only when the row's replyid
                    // equals the id that was sent; otherwise nothing is added locally.
                    TweetComment item = mAdapter.getItem(sendCommentApi.getPosition());
                    if (item != null) {
                        // The check guards against the list having changed between opening the
                        // reply and the response arriving.
                        if (item.getReplyid().equals(sendCommentApi.getReplyid())) {
                            ArrayList<TweetComment> comments = mAdapter.getItem(sendCommentApi.getPosition()).getComments();
                            comments.add(comments.size(), comment);
                            item.setComments(comments);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    cleanDraft();
                }
                break;
            case "deleteComment":
                // If the list is already empty, the empty view is shown and nothing is removed.
                if (mAdapter.getData().size() == 0) {
                    mErrorLayout.setErrorType(14);
                    mAdapter.setEmptyView(mErrorLayout);
                    break;
                }
                // A labPosition of 0 or more, set by onCommentLabClick, removes a nested reply
                // from the row at getPosition. It is then reset to -1 so the next delete without a
                // lab position removes a whole row.
                if (delComment.getLabPosition() >= 0) {//删除二级回复
                    mAdapter.getItem(delComment.getPosition()).getComments().remove(delComment.getLabPosition());
                    mAdapter.notifyDataSetChanged();
                    delComment.setLabPosition(-1);
                } else {
                    // Without a lab position, the top-level row at the stored position is removed.
                    mAdapter.remove(delComment.getPosition());
                }
                if (mAdapter.getData().size() == 0) {
                    mErrorLayout.setErrorType(14);
                    mAdapter.setEmptyView(mErrorLayout);
                }
                if (pageEntity != null) {
                    // The total is decremented but clamped at 0; for example, 0 stays 0.
                    pageEntity.setInfoSize(pageEntity.getInfoSize() - 1 < 0 ? 0 : pageEntity.getInfoSize() - 1);
                    tweetCount.setText(String.format("全部%s条评论", StringUtils.friendly_number(pageEntity.getInfoSize())));
                }
                break;
        }
    }

    /**
     * Handles failures per method and, after the switch, hides the wait dialog for every method.
     */
    @Override
    public void onError(ApiException e, String method) {
        super.onError(e, method);
        switch (method) {
            case "getForumDetailData":
                endRefreshing();
                // Code 1028 carries the post JSON in the display message. It is parsed like a
                // normal detail, and state is set to "1" so the cause link opens the delete-cause
                // page.
                if (e.getCode() == 1028) {
                    tweet = stringToEntity(e.getDisplayMessage(), Tweet.class);//动态详情
                    state = "1";//动态已删除 跳转到删除页面，附拓展删除原因链接
                    // deletetype 1 shows error type 7. It also clears the comments, hides the
                    // comment bar and removes the header so only the empty view remains.
                    if (tweet.getDeletetype() == 1) {//用户删除自己动态
                        mErrorLayout.setErrorType(7);
                        setTitle("NotFoundError");

                        hideMenu();
                        //动态已删除 需要清除评论信息及底部评论导航
                        mAdapter.clear();
                        commentBarVeiw.setVisibility(View.GONE);//"隐藏评论栏
                        mAdapter.removeHeaderView(headView);//隐藏头部

                    } else if (tweet.getDeletetype() == 2) {//平台删除自己动态
                        // deletetype 2 shows the removed post's text with a cause link and removes
                        // the header. Other deletetype values only set the empty view.
                        mErrorLayout.setCauseListener(this);
                        mErrorLayout.setRemindTitleStr("该动态已被删除");
                        mErrorLayout.setTweetContentStr(tweet.getContent());
                        mErrorLayout.setErrorType(10);//设置内容为审核失败，隐藏reload
                        hideMenu();
                        mAdapter.removeHeaderView(headView);
                    }
                    mAdapter.setEmptyView(mErrorLayout);
                    break;
                }
                // Outside 1028, code 0 is toasted and other codes are logged; in both cases the
                // empty view shows type 1 with retry.
                if (e.getCode() == 0) {
                    ToastUtils.showShortToast(e.getDisplayMessage());
                } else {
                    KLog.e(e.getDisplayMessage());
                }
                mErrorLayout.setErrorType(1);
                mAdapter.setEmptyView(mErrorLayout);
                break;
            case "toCollectDynamic":
            case "sendFollowUser":
            case "sendPublishAdmire":
            case "verifyPub":
            case "getGradeDetails":
                // For these actions only code 0 produces a toast; other codes are silent apart
                // from the wait dialog being hidden below.
                if (e.getCode() == 0)
                    ToastUtils.showShortToast(e.getDisplayMessage());
                break;
            case "sendPublishReplies":
                // Resets the stored row position whatever the error.
                sendCommentApi.setPosition(0);

                // Code 0 clears the draft and closes the input. Code 513 sends the user to login
                // with OS_RESULT_DISABLE. Other codes are only logged, so the draft saved by the
                // send button stays.
                if (e.getCode() == 0) {
                    KLog.w("saveDraft(\"\")");
                    cleanDraft();
                    hideAllKeyBoardAndCommentView();
                    ToastUtils.showShortToast(e.getDisplayMessage());
                } else if (e.getCode() == 513) {
                    ToastUtils.showShortToast("登录失效，请重新登录");
                    LoginActivity.show(mActivity, OS_RESULT_DISABLE);
                } else {
                    KLog.e(e.getDisplayMessage());
                }
                break;
            case "getForumCommentData":
                // The failure is reported the same way the request was started: stop the refresh
                // for a first page, or put the footer into its failed state for a later page.
                if (mIsRefresh) {
                    endRefreshing(500);
                } else {
                    mAdapter.loadMoreFail();
                }
                //评论加载失败，也显示加载已完成
                isFinishData = true;
                break;


        }
        // Reached for every method, including those whose cases above do nothing.
        hideWaitDialog();

    }

    /**
     * Binds tweet into the header and bottom bar. It does nothing when tweet is null and also
     * rewires the title touch handler on each call. Which blocks appear depends on dynamictypes,
     * and each type branch sets its own block visibilities.
     */
    private void fillViewData() {
        if (tweet != null) {
            // The badge appears only for authenticationtype 2 with usermark 1 or 2. A usermark
            // outside 0 to 2 leaves the badge as it was.
            if (tweet.getAuthenticationtype() == 2) {
                if (tweet.getUsermark() == 0) {
                    ivFaceV.setVisibility(View.GONE);
                } else if (tweet.getUsermark() == 1) {
                    ivFaceV.setVisibility(View.VISIBLE);
                    ivFaceV.setImageResource(R.mipmap.src_v_loan);
                } else if (tweet.getUsermark() == 2) {
                    ivFaceV.setVisibility(View.VISIBLE);
                    ivFaceV.setImageResource(R.mipmap.src_v_personal);
                }
            } else {
                ivFaceV.setVisibility(View.GONE);
            }

            // Own posts hide the collect icon. For other posts a collected post makes it visible,
            // while the not-collected branch only swaps the image and leaves visibility unchanged.
            if (tweet.isMyTweetType()) {
                mCollect.setVisibility(View.GONE);
            } else {
                if (tweet.isCollected()) {
                    mCollect.setVisibility(View.VISIBLE);
                    mCollect.setImageResource(R.mipmap.src_collected_article);
                } else {
                    mCollect.setImageResource(R.mipmap.src_collect_article);
                }
            }

            // dynamictypes values without a case here (for example 4) leave the content, topic,
            // picture and review blocks as the layout or an earlier call set them.
            switch (tweet.getDynamictypes()) {
                case 0:
                    // The expandable text gets a fresh SparseBooleanArray and position 0 each
                    // time.
                    tvContent.setText(InputHelper.displayEmoji(AppContext.resources(), tweet.getContent()), new SparseBooleanArray(), 0);
                    tweetTopicView.setVisibility(View.GONE);
                    gradeParentView.setVisibility(View.GONE);
                    // The picture grid is shown only when the URL array is non-null and non-empty.
                    if (tweet.getImgurllist() != null && tweet.getImgurllist().length > 0) {
                        fplPicture.setVisibility(View.VISIBLE);
                        fplPicture.setImage(tweet.getImgurllist());
                    } else {
                        fplPicture.setVisibility(View.GONE);
                    }
                    break;
                // Type 1 shows fixed text instead of the post content and fills the topic row from
                // getTopic().
                case 1://话题
                    tvContent.setText("发起了一个话题");
                    gradeParentView.setVisibility(View.GONE);
                    tweetTopicView.setVisibility(View.VISIBLE);
                    fplPicture.setVisibility(View.GONE);
                    // Topic icons load from an absolute URL with default_face as the placeholder.
                    ImageLoader.loadImage(getImageLoader(), tweetTopicIcon, BaseURL.getAbsoluteImageApiUrl(tweet.getTopic().getImgurl()), R.mipmap.default_face);
                    tweetTopicTitle.setText(InputHelper.displayEmoji(AppContext.resources(), tweet.getTopic().getTopictitle()));
                    break;
                case 2://参与话题
                    gradeParentView.setVisibility(View.GONE);
                    tweetTopicView.setVisibility(View.VISIBLE);
                    ImageLoader.loadImage(getImageLoader(), tweetTopicIcon, BaseURL.getAbsoluteImageApiUrl(tweet.getParticipatetopic().getImgurl()), R.mipmap.default_face);
                    tweetTopicTitle.setText(InputHelper.displayEmoji(AppContext.resources(), tweet.getParticipatetopic().getTopictitle()));
                    tvContent.setText(InputHelper.displayEmoji(AppContext.resources(), tweet.getContent()), new SparseBooleanArray(), 0);//可展开文本
                    if (tweet.getImgurllist() != null && tweet.getImgurllist().length > 0) {
                        fplPicture.setVisibility(View.VISIBLE);
                        fplPicture.setImage(tweet.getImgurllist());
                    } else {
                        fplPicture.setVisibility(View.GONE);
                    }
                    break;
                // Type 3 shows the review block from getReview(), titles the screen with the
                // author's name and hides pictures.
                case 3://平台点评
                    tvContent.setText(InputHelper.displayEmoji(AppContext.resources(), tweet.getContent()), new SparseBooleanArray(), 0);//可展开文本
                    tweetTopicView.setVisibility(View.GONE);
                    setTitle(String.format("%s的点评", tweet.getNickname()));
                    fplPicture.setVisibility(View.GONE);

                    // The platform logo loads through Glide with the application context rather
                    // than through getImageLoader().
                    gradeParentView.setVisibility(View.VISIBLE);
                    ImageLoader.loadImage(Glide.with(getContext().getApplicationContext()), loanLogo, BaseURL.getAbsoluteImageApiUrl(tweet.getReview().getPlatformlogo()), R.mipmap.default_loan_icon);
                    loanName.setText(tweet.getReview().getPlatformname());
                    loanInfo.setText(tweet.getReview().getPlatformnote());

                    String scoreLoan = tweet.getReview().getAllscore();
                    // Scores are strings halved into stars. For example, "7" gives 3.5 stars, and
                    // an empty string gives 0.
                    ratingBarLoan.setStar(TextUtils.isEmpty(scoreLoan) ? 0 : Float.valueOf(scoreLoan) / 2);
                    String score = tweet.getReview().getScore();
                    ratingBar.setStar(TextUtils.isEmpty(score) ? 0 : Float.valueOf(score) / 2);
                    // issuccess "1" shows the amount and review time; any other value shows the
                    // no-grade view instead.
                    if (tweet.getReview().getIssuccess().equals("1")) {
                        gradedView.setVisibility(View.VISIBLE);
                        noGrade.setVisibility(View.GONE);

                        gradePrice.setText(tweet.getReview().getMoney() + "元");
                        gradeTime.setText(tweet.getReview().getReviewtime());
                    } else {
                        gradedView.setVisibility(View.GONE);
                        noGrade.setVisibility(View.VISIBLE);
                    }

                    // With fewer than 18 scores, the platform bar stays visible but is set to 10
                    // and the invalid notice is shown next to it.
                    if (Double.valueOf(tweet.getReview().getScorenum()) >= 18.0) {
                        ratingBarLoan.setVisibility(View.VISIBLE);
                        loanInvalid.setVisibility(View.GONE);
                    } else {
                        ratingBarLoan.setVisibility(View.VISIBLE);
                        loanInvalid.setVisibility(View.VISIBLE);
                        ratingBarLoan.setStar(10);
                    }

                    // Logged-out users keep the grade button's space but cannot see it. Logged-in
                    // users see "修改" when isgraded is "1" and "点评" otherwise.
                    if (AppContext.getInstance().isLogin()) {
                        commentLoan.setVisibility(View.VISIBLE);
                        loanLine.setVisibility(View.VISIBLE);
                        if (tweet.getReview().getIsgraded().equals("1")) {
                            commentLoan.setText("修改");
                        } else {
                            commentLoan.setText("点评");
                        }

                    } else {
                        commentLoan.setVisibility(View.INVISIBLE);
                        loanLine.setVisibility(View.INVISIBLE);
                    }

                    // A tap on the review block opens the platform detail page for
                    // getPlatformid().
                    gradeParentView.setOnClickListener(v -> LoanProductDetailActivity.show(mActivity, tweet.getReview().getPlatformid()));

                    // The grade button needs login and a completed profile, then sends verifyPub.
                    // Its result decides between the publish screen and the level-rules menu.
                    commentLoan.setOnClickListener(v -> {
                        if (isLogin(true) && !UIHelper.isNeedEditeUserInfo(getActivity())) {
                            checkPubApi = new TweetApi("verifyPub");
                            checkPubApi.setPlatformId(tweet.getReview().getPlatformid()).setIntercept(false);
                            startPost(checkPubApi, true);
                        }
                    });
                    break;
                case 5://资源评论
                    setTitle("评论详情");
                    // The source row is shown only when isHasArticleHead is true; otherwise its
                    // visibility is left as it was.
                    if (isHasArticleHead) {//是否显示来自
                        KLog.w("hasArticleHead = " + isHasArticleHead);
                        tweetTopicView.setVisibility(View.VISIBLE);
                        ImageLoader.loadImage(getImageLoader(), tweetTopicIcon, BaseURL.getAbsoluteImageApiUrl(tweet.getParticipateinformation().getImgurl()), R.mipmap.default_face);
                        tweetTopicTitle.setText(InputHelper.displayEmoji(AppContext.resources(), tweet.getParticipateinformation().getInformationtitle()));
                    }
                    tvContent.setText(InputHelper.displayEmoji(AppContext.resources(), tweet.getContent()), new SparseBooleanArray(), 0);
                    gradeParentView.setVisibility(View.GONE);
                    fplPicture.setVisibility(View.GONE);
                    break;

            }

            //用户基本信息显示
            ImageLoader.loadImage(getImageLoader(), ivFace, BaseURL.getAbsoluteImageApiUrl(tweet.getHeadimg()), R.mipmap.default_face);
            // Time text comes from StringUtils.friendly_time3 and the like label from
            // friendly_number.
            tvName.setText(tweet.getNickname());
            tvDate.setText(StringUtils.friendly_time3(tweet.getReleasetime()));
            tvThumbsup.setText(String.format("%s人赞过", StringUtils.friendly_number(tweet.getLikenum())));
            // An empty city hides the address row but keeps its space.
            if (TextUtils.isEmpty(tweet.getCity())) {
                headView.findViewById(R.id.tweet_details_address_view).setVisibility(View.INVISIBLE);
            } else {
                headView.findViewById(R.id.tweet_details_address_view).setVisibility(View.VISIBLE);
                tvAddress.setText(tweet.getCity());
            }

            // Own posts hide the follow button. For others, an already-followed author also hides
            // it and colours the name, while a not-followed author gets the blue follow style.
            if (tweet.getLaijienum().equals(user.getAccount())) {
                btFollow.setVisibility(View.INVISIBLE);
            } else {
                btFollow.setVisibility(View.VISIBLE);
                if (tweet.getIsfollow() == 1) {
                    tvName.setTextColor(Color.rgb(251, 100, 26));
                    btFollow.setVisibility(View.INVISIBLE);
                } else {
                    tvName.setTextColor(Color.rgb(47, 47, 47));
                    btFollow.setText("关注");
                    btFollow.setTextColor(ContextCompat.getColor(AppContext.context(), R.color.white));
                    btFollow.setBackgroundResource(R.drawable.shape_bg_blue_radius3);
                }
            }

            // The like icon is active only when islike equals OS_RESULT_ENABLE.
            mViewThumbsUp.setImageResource(tweet.getIslike() == OS_RESULT_ENABLE ? R.mipmap.ic_thumbup_actived_violet : R.mipmap.ic_thumbup_normal_violet);
            appbarMore.setVisibility(View.VISIBLE);

            //title 双击回顶部
            findView(R.id.navigation_title).setOnTouchListener(new DoubleTouchListener() {
                // A double tap scrolls to the top and starts a 500 ms interval whose first tick
                // fires at 0 ms on the main thread. That tick restarts the refresh and
                // unsubscribes, so only one refresh runs.
                @Override
                public void doubleClick(View v) {
                    mRecyclerView.scrollToPosition(0);
                    if (subscription != null && !subscription.isUnsubscribed()) {
                        subscription.unsubscribe();
                        endRefreshing();
                    }
                    // Any earlier interval still running was cancelled just above, so two taps
                    // cannot queue two refreshes.
                    subscription = Observable.interval(0, 500, TimeUnit.MILLISECONDS)
                            .subscribeOn(Schedulers.io())//后台执行
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(aLong -> {
                                endRefreshing();
                                beginRefreshing();
                                subscription.unsubscribe();
                            });
                }

                // A single tap on the title closes both keyboards and the input. isSaveDraft is
                // set so onLayoutChange does not save a second time.
                @Override
                public void onClick(View v) {
                    isSaveDraft = true;
                    hideAllKeyBoardAndCommentView();
                }
            });

            // With no rows, the empty view shows type 14 once comments have loaded and type 12
            // before that. setHeaderFooterEmpty(true, false) keeps the header above the empty
            // view.
            if (mAdapter.getData().size() == 0) {
                if (isFinishData) {//数据加载完毕
                    mErrorLayout.setErrorType(14);
                } else {
                    mErrorLayout.setErrorType(12);
                }
                mAdapter.setEmptyView(mErrorLayout);
                mAdapter.setHeaderFooterEmpty(true, false);
            }
            // The comment bar is shown here; the deletetype 1 error path hides it again.
            commentBarVeiw.setVisibility(View.VISIBLE);//显示底部导航栏
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Back saves any open draft through hideAllKeyBoardAndCommentView before the activity
            // finishes.
            case R.id.navigation_back:
                isSaveDraft = true;
                hideAllKeyBoardAndCommentView();
                mActivity.finish();
                break;
            case R.id.et_comment:
                KLog.w("弹出的评论布局-评论输入框");
                if (mEmojiKeyboard.getEmojiKeyBoardState()) {
                    KLog.w("隐藏表情键盘");
                    mEmojiKeyboard.hideEmojiKeyBoard();
                    faceImg.setImageResource(R.mipmap.btn_emoji_normal);
                }
                break;
            // commentTweet validates and posts first. The trimmed text is then stored under the
            // current draft key, so a failed send keeps it, and a successful top-level or reply
            // result calls cleanDraft.
            case R.id.btn_comment_send://评论发表
                isSaveDraft = true;
                commentTweet();
                String content = mSay.getText().toString().trim();
                SPUtil.putString(draft + replyId, content);//保存草稿
                mEmojiKeyboard.hideAllKeyBoard();
                commentView.setVisibility(View.GONE);
                break;
            case R.id.ib_face_comment:
                handleEmojiClick(v);
                break;
            // Type 5 opens the article by information id. Types 1 and 2 open the topic from their
            // own topic objects, and any other type passes an empty topic id.
            case R.id.tweet_topic_view: //点击话题
                if (tweet.getDynamictypes() == 5) {//文章评论
                    TweetDetailsActivity.showArticleDetails(getActivity(), tweet.getParticipateinformation().getInformationid());
                } else {
                    String topicId = "";
                    switch (tweet.getDynamictypes()) {
                        case 1: //发起话题
                            topicId = tweet.getTopic().getTopicid();
                            break;
                        case 2: // 参与话题
                            topicId = tweet.getParticipatetopic().getTopicid();
                            break;
                    }
                    TweetDetailsActivity.showTopicDetails(mActivity, topicId);

                }
                break;
            case R.id.tweet_face:  //用户详情
                PersonalHomeActivity.show(mActivity, tweet.getLaijienum(), tweet.getAuthenticationtype());
                break;
            // A like needs login and no like request already pending. The code sent is the
            // opposite of the current flag, and the result handler applies that code to tweet.
            case R.id.tweet_thumbs_img:
                if (isLogin(true) && !isToZan) {
                    isToZan = true;
                    KLog.w("tweet.getIslike()=" + tweet.getIslike());
                    thumbupApi = new TweetApi("sendPublishAdmire")
                            .setDynamicId(tweet.getDynamicid())
                            .setLikeCode(tweet.getIslike() == OS_RESULT_ENABLE ? OS_RESULT_DISABLE : OS_RESULT_ENABLE);//1：点赞 0：取消点赞
                    startPost(thumbupApi);
                }
                break;
            case R.id.tweet_follow:
                if (isLogin(true)) {
                    // The follow action sent is the opposite of the current follow flag; the
                    // result updates tweet and posts the "1025" event.
                    followApi.setLaiJieNum(tweet.getLaijienum()).setIsFollow(tweet.getIsfollow() == OS_RESULT_ENABLE ? OS_RESULT_DISABLE : OS_RESULT_ENABLE);//是否关注的动作：0-取关 1-关注
                    startPost(followApi);
                }
                break;
            case R.id.tweet_thumbsup://跳到赞了的人的界面
                ListTweetLikeUsersActivity.show(mActivity, tweet.getDynamicid());
                break;
            // Adds 1 because the comment just inserted at index 0 pushed the saved row down by
            // one. The saved position is then reset to 0 so the hint logic starts fresh.
            case R.id.goToJustPosition://回到哪里
                moveToPosition(lastVisibleItemPositionOther + 1);
                goToJustPosition.setVisibility(View.GONE);
                lastVisibleItemPositionOther = 0;
                break;
            // Opens a top-level comment input. It stores the current last visible position for the
            // jump-back hint and resets the stored row position.
            case R.id.tv_comment://底部导航栏评论按钮
                if (isLogin(true)) {
                    if (!UIHelper.isNeedEditeUserInfo(getActivity())) {
                        lastVisibleItemPositionOther = lastVisibleItemPositionAll;
                        KLog.w("lastVisibleItemPositionOther = " + lastVisibleItemPositionOther);
                        mSay.setHint("说点什么...");
                        sendCommentApi.setPosition(0);

                        showCommentView();
                        // The emoji panel is closed before the soft keyboard opens, and the face
                        // icon is set back to the emoji image.
                        if (mEmojiKeyboard.getEmojiKeyBoardState()) {
                            mEmojiKeyboard.hideEmojiKeyBoard();
                        }
                        mEmojiKeyboard.showSoftKeyboard(mSay);
                        faceImg.setImageResource(R.mipmap.btn_emoji_normal);
                    }
                }
                break;
            // Opens the input straight into the emoji panel and sets the face icon to the keyboard
            // image, the reverse of tv_comment.
            case R.id.ib_face://底部导航栏表情
                if (isLogin(true)) {
                    if (!UIHelper.isNeedEditeUserInfo(getActivity())) {
                        lastVisibleItemPositionOther = lastVisibleItemPositionAll;
                        showCommentView();
                        mEmojiKeyboard.showEmojiKeyBoard();
                        faceImg.setImageResource(R.mipmap.btn_image_keyboard);
                    }
                }
                break;

            // Sends 1 when not collected and 0 when collected; onNext applies the sent value.
            case R.id.ib_collect:
                if (isLogin(true)) {
                    collectApi.setDynamicId(tweet.getDynamicid()).setCollection(!tweet.isCollected() ? 1 : 0);//收藏动作 0：取消收藏 1：收藏
                    startPost(collectApi);
                }
                break;
            // A tap on the popup area around the input closes it and saves the draft.
            case R.id.comment_view:
                isSaveDraft = true;
                hideAllKeyBoardAndCommentView();
                break;
            // Builds the share and more dialog. Its follow, collect and delete requests run
            // through the dialog, so their results arrive in the contract's onNext and onError
            // below, not in the fragment's.
            case R.id.navigation_right_icon:
                isSaveDraft = true;
                hideAllKeyBoardAndCommentView();
                KLog.w("更多");

                String type;
                // itemType picks the share type string: 2 and 3 give "3", 4 gives "1", 7 gives
                // "5", and any other value gives "2".
                if (tweet.getItemType() == 2) {
                    type = "3";//热门动态
                } else if (tweet.getItemType() == 3) {
                    type = "3";//精选动态
                } else if (tweet.getItemType() == 4) {
                    type = "1";//点评动态
                } else if (tweet.getItemType() == 7) {
                    type = "5";//文章
                } else {
                    type = "2";
                }

                MenuShareDialogFragment.newInstantiate(getFragmentManager())
                        .setShareContent(type, BaseURL.getTweetShareUrl(tweet.getShareurl()), tweet.getNickname(), tweet.getContent())
                        .setMenusContract(new MenuShareContract() {
                            @Override
                            public List<Share> onMenus() {
                                List<Share> shares = new ArrayList<>();
                                // Own posts offer only delete. Other posts offer report, plus
                                // follow and collect toggles unless itemType is 2.
                                if (tweet.isMyTweetType()) {//我的动态
                                    shares.add(new Share(16, R.mipmap.icon_menu_share_delete, R.string.menu_share_delete));//删除
                                } else {
                                    if (tweet.getItemType() != 2) {
                                        if (tweet.getIsfollow() == 1) {
                                            shares.add(new Share(5, R.mipmap.icon_menu_share_follow_yes, R.string.menu_share_follow_yes));//取消关注
                                        } else {
                                            shares.add(new Share(6, R.mipmap.icon_menu_share_follow_no, R.string.menu_share_follow_no));//关注ta
                                        }

                                        if (tweet.getIscollect() == 1) {
                                            shares.add(new Share(7, R.mipmap.icon_menu_share_collection_yes, R.string.menu_share_collection_yes));//取消收藏
                                        } else {
                                            shares.add(new Share(8, R.mipmap.icon_menu_share_collection_no, R.string.menu_share_collection_no));//收藏
                                        }
                                    }
                                    shares.add(new Share(9, R.mipmap.icon_menu_share_report, R.string.menu_share_report));//举报
                                }
                                return shares;
                            }

                            @Override
                            public void onMenusClick(Share share, ADialogInterface dialog) {
                                // Share types 5 and 6 unfollow and follow, and 7 and 8 uncollect
                                // and collect. Each first checks login, shows the wait dialog and
                                // sends through the dialog. Type 9 opens the report page and
                                // closes the dialog.
                                switch (share.getType()) {
                                    case 5:
                                        //已关注动作
                                        if (isLogin()) {
                                            showWaitDialog();
                                            dialog.startPost(followApi.setLaiJieNum(tweet.getLaijienum()).setIsFollow(0));
                                        }
                                        break;
                                    case 6:
                                        //未关注动作
                                        if (isLogin()) {
                                            showWaitDialog();
                                            dialog.startPost(followApi.setLaiJieNum(tweet.getLaijienum()).setIsFollow(1));
                                        }
                                        break;
                                    case 7: //收藏 取消收藏
                                        if (isLogin()) {
                                            showWaitDialog();
                                            dialog.startPost(collectApi.setDynamicId(tweet.getDynamicid()).setCollection(0));//收藏动作 0：取消收藏 1：收藏
                                        }
                                        break;
                                    case 8: //未收藏 收藏
                                        if (isLogin()) {
                                            showWaitDialog();
                                            dialog.startPost(collectApi.setDynamicId(tweet.getDynamicid()).setCollection(1));//收藏动作 0：取消收藏 1：收藏
                                        }
                                        break;
                                    case 16: //我的动态 删除 二次确认提示
                                        // Deleting a topic post asks for confirmation first and
                                        // then deletes by topic id; any other own post is deleted
                                        // by dynamic id without confirmation.
                                        if (tweet.isTopic()) {//删除话题的爱动态 则是删除整账话题 并且二次确认
                                            List<AlertMenu> menus = new ArrayList<>();
                                            menus.add(new AlertMenu("确认"));
                                            BottomMenuDialogFragment.newInstantiate(getFragmentManager())
                                                    .setMessage("本次删除会将该话题连带删除且不可恢复!")
                                                    .setOnItemClickListener(menus, (s, i, d) -> {
                                                        dialog.startPost(delTopicApi.setTopicId(tweet.getTopic().getTopicid()));
                                                        d.dismiss();
                                                    })
                                                    .setOnCancelListener(null)
                                                    .show();
                                        } else {
                                            dialog.startPost(delDynamicApi.setDynamicId(tweet.getDynamicid()));//删除动态
                                        }
                                        break;
                                    case 9:
                                        if (isLogin()) {
                                            BrowserActivity.show(mActivity, BaseURL.getReportUrl(1, tweet.getDynamicid()));
                                        }
                                        dialog.dismiss();
                                        break;
                                }
                            }

                            @Override
                            public void onNext(BaseResultEntity<String> result, String method, ADialogInterface dialog) {
                                // Matches the result by comparing method names with each request.
                                // Collect and follow mirror the fragment's own onNext. Either
                                // delete posts "del" on tag "1021" and closes the screen.
                                if (collectApi.isMethod(method)) {
                                    tweet.setIscollect(collectApi.getCollection());
                                    if (collectApi.getCollection() == 1) {
                                        ToastUtils.showShortToast("收藏成功");
                                        mCollect.setImageResource(R.mipmap.src_collected_article);
                                    } else {
                                        ToastUtils.showShortToast("已取消收藏");
                                        mCollect.setImageResource(R.mipmap.src_collect_article);
                                    }
                                    hideWaitDialog();
                                    dialog.dismiss();
                                } else if (delTopicApi.isMethod(method)) {
                                    // The "1021" event goes out before finish so that screens
                                    // still registered can drop the deleted post.
                                    EventBus.getDefault().post("del", "1021");//通知动态列表界面 删除动态
                                    hideWaitDialog();
                                    dialog.dismiss();
                                    mActivity.finish();
                                } else if (delDynamicApi.isMethod(method)) {//删除动态
                                    EventBus.getDefault().post("del", "1021");//通知动态列表界面 删除动态
                                    hideWaitDialog();
                                    dialog.dismiss();
                                    mActivity.finish();
                                } else if (followApi.isMethod(method)) {
                                    tweet.setIsfollow(followApi.getIsFollow());
                                    EventBus.getDefault().post(new User().setAccount(tweet.getLaijienum())
                                            .setIsfollow(tweet.getIsfollow()), "1025");//通知关注状态变化
                                    hideWaitDialog();
                                    dialog.dismiss();
                                }
                            }

                            @Override
                            public void onError(ApiException e, String method, ADialogInterface dialog) {
                                // Code 513 calls isLogin() and closes the dialog. Code 0 toasts
                                // the message. Other codes get a toast for the method that failed.
                                if (e.getCode() == 513) {
                                    isLogin();
                                    hideWaitDialog();
                                    dialog.dismiss();
                                } else if (e.getCode() == 0) {
                                    ToastUtils.showShortToast(e.getMessage());
                                    hideWaitDialog();
                                    dialog.dismiss();
                                } else if (collectApi.isMethod(method)) {
                                    ToastUtils.showShortToast(collectApi.getCollection() == 1 ? "收藏失败" : "取消收藏失败");
                                    hideWaitDialog();
                                    dialog.dismiss();
                                } else if (delTopicApi.isMethod(method)) {
                                    ToastUtils.showShortToast("删除失败");
                                    // Failed deletes keep the dialog open and refresh it instead
                                    // of dismissing it.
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

                            // A missing network shows a long toast and keeps the dialog open.
                            @Override
                            public void noNetworkError(String method, ADialogInterface dialog) {
                                ToastUtils.showLongToast("请检查网络!");
                                dialog.notifyDataSetChanged();
                                hideWaitDialog();
                            }
                        })
                        .show();
                break;
            // State "1" opens the delete-cause page (set on the 1028 path); any other state opens
            // the review-failure page.
            case R.id.empty_remind_cause://动态审核原因
                if (state.equals("1")) {//正常动态删除原因
                    BrowserActivity.show(mActivity, BaseURL.getTweetDynamicDelCauseUrl());
                } else {//审核失败原因
                    BrowserActivity.show(mActivity, BaseURL.getTweetDynamicFailedCauseUrl());
                }
                break;

        }
    }

    /**
     * Switches the input between the soft keyboard and the emoji panel. When switching to emoji,
     * the soft keyboard is hidden first and the panel is shown 200 ms later. Collapsing the
     * keyboard makes onLayoutChange hide the input; isSaveDraft makes it skip saving, and the
     * delayed step shows the input again.
     */
    private void handleEmojiClick(View v) {
        if (!mEmojiKeyboard.isShow()) {
            mEmojiKeyboard.hideSoftKeyboard();
            TDevice.hideSoftKeyboard(mSay);
            KLog.w("隐藏系统键盘");
            isSaveDraft = true;
            // The delayed step makes the input visible again, opens the emoji panel and returns
            // focus to mSay.
            v.postDelayed(() -> {
                KLog.w("显示表情键盘");
                commentView.setVisibility(View.VISIBLE);
                mEmojiKeyboard.showEmojiKeyBoard();
                faceImg.setImageResource(R.mipmap.btn_image_keyboard);
                mSayrequestFocus();
            }, 200);

        } else {
            // Going back from emoji to text closes the panel, opens the soft keyboard on mSay and
            // restores the emoji icon.
            KLog.w("显示系统键盘");
            mSayrequestFocus();
            mEmojiKeyboard.hideEmojiKeyBoard();
            mEmojiKeyboard.showSoftKeyboard(mSay);
            faceImg.setImageResource(R.mipmap.btn_emoji_normal);

        }
    }

    /**
     * The draft is saved only when the input was visible, so closing an already hidden input does
     * not overwrite a stored draft with empty text.
     */
    private void hideAllKeyBoardAndCommentView() {
        KLog.w("hideAllKeyBoardAndCommentView");
        mEmojiKeyboard.hideAllKeyBoard();
        if (commentView.getVisibility() == View.VISIBLE) {
            saveDraft();
        }
        commentView.setVisibility(View.GONE);
    }

    /**
     * Stores the trimmed input as the draft for the current post and reply target.
     */
    private void saveDraft() {
        String content = mSay.getText().toString().trim();
        setDraft(content);
    }

    /**
     * Writes an empty string over the current draft key, then clears the input and the reply
     * target.
     */
    private void cleanDraft() {
        setDraft("");
    }

    /**
     * Writes the value under draft + replyId, then clears the field, so reopening the input
     * reloads text only from storage. A non-empty reply target is then reset, so the next open
     * defaults to a top-level comment.
     */
    private void setDraft(String value) {
        SPUtil.putString(draft + replyId, value);
        mSay.setText("");
        if (!TextUtils.isEmpty(replyId)) {
            replyId = "";
            replyName = "";
        }
    }

    /**
     * 显示评论输入框
     */
    private void showCommentView() {
        // Loads the draft for the current post and reply target. Stored text is rendered with
        // emoji and the caret is moved to its end; with no draft the field is emptied.
        commentView.setVisibility(View.VISIBLE);
        // 显示上次的输入内容
        String saveDraft = SPUtil.getString(draft + replyId, "");
        if (!TextUtils.isEmpty(saveDraft)) {
            mSay.setText(InputHelper.displayEmoji(AppContext.resources(), saveDraft));
            mSay.setSelection(saveDraft.length());//光标设置到尾部
        } else {
            mSay.setText("");
        }

        mSayrequestFocus();
    }

    /**
     * Makes mSay focusable in both modes before requesting focus, so the soft keyboard has a
     * target.
     */
    private void mSayrequestFocus() {
        /**
         * 获取焦点
         */
        mSay.setFocusable(true);
        mSay.setFocusableInTouchMode(true);
        mSay.requestFocus();
        mSay.requestFocusFromTouch();
    }

    /**
     * Collapses each run of whitespace or line breaks to one space after trimming; for example,
     * "a\n\n b" becomes "a b".
     */
    private void commentTweet() {
        String content = mSay.getText().toString().trim().replaceAll("[\\s\\n]+", " ");

        // Blank text shows a toast and stops; a logged-out user is sent to login without posting.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showShortToast("请输入文字");
            return;
        }
        if (!AppContext.getInstance().isLogin()) {
            LoginActivity.show(getActivity());
            return;
        }
        // Code 1 is sent for a top-level comment and 2 for a reply to replyId.
        sendCommentApi.setCode(TextUtils.isEmpty(replyId) ? 1 : 2).setReplyid(replyId).setContent(content);
        startPost(sendCommentApi, true);
    }

    //点击
    @Override
    public void onItemChildClick(final BaseQuickAdapter adapter, View view, int position) {
        // The tapped row's comment is looked up first; avatar and name open the author's profile
        // when an account is present, otherwise the tap is only logged.
        TweetComment comment = (TweetComment) adapter.getItem(position);
        switch (view.getId()) {
            case R.id.comment_face:
            case R.id.comment_name:
                if (comment == null || TextUtils.isEmpty(comment.getLaijienum())) {
                    KLog.w("comment.getLaijienum() = " + (comment == null ? null : comment.getLaijienum()));
                } else {    //点击评论头像 点评头像逻辑判断
                    PersonalHomeActivity.show(mActivity, comment.getLaijienum(), comment.getAuthenticationtype());
                }
                break;
            // A tap on the row body goes to toComment with the tapped position.
            case R.id.parentView:
                toComment(comment, position);
                break;
        }

    }

    /**
     * Stores the tapped position on sendCommentApi, where the reply result later finds the parent
     * row.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        TweetComment item = mAdapter.getItem(position);
        sendCommentApi.setPosition(position);
        toComment(item, position);
    }

    /**
     * Needs login and a non-null item. Own comments get a copy or delete menu. Others, once the
     * profile check passes, become the reply target: the hint names the author and the matching
     * draft is loaded.
     */
    private void toComment(TweetComment item, int position) {
        if (isLogin(true) && item != null) {
            if (item.isMyself()) {
                List<AlertMenu> menus = new ArrayList<>();
                menus.add(new AlertMenu("复制"));
                menus.add(new AlertMenu("删除", Color.parseColor("#de2121")));
                BottomMenuDialogFragment.newInstantiate(getFragmentManager())
                        .setOnItemClickListener(menus, (s, i, dialog) -> {
                            switch (i) {
                                case 0://复制
                                    TDevice.copyTextToBoard(item.getContent());
                                    break;
                                case 1://删除
                                    // The delete request keeps the reply id and row position, and
                                    // the deleteComment result removes that row.
                                    delComment.setReplyid(item.getReplyid()).setPosition(position);
                                    startPost(delComment, true);
                                    break;
                            }
                            dialog.dismiss();
                        })
                        .setOnCancelListener(null)
                        .show();
            } else if (!UIHelper.isNeedEditeUserInfo(getActivity())) {
                // Setting replyId before showCommentView makes the draft key and the send code
                // both refer to this comment.
                replyId = item.getReplyid();
                replyName = item.getNickname();
                mSay.setHint("回复：" + item.getNickname());
                showCommentView();
                mEmojiKeyboard.showSoftKeyboard(mSay);
            }
        }
    }

    /**
     * Long presses on a row or its children share onLongClick and return true so the press is
     * consumed.
     */
    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        //长按动态
        TweetComment item = mAdapter.getItem(position);
        onLongClick(item, position);
        return true;
    }

    @Override
    public boolean onItemChildLongClick(final BaseQuickAdapter adapter, View view, int position) {
        TweetComment item = mAdapter.getItem(position);
        onLongClick(item, position);
        return true;
    }

    /**
     * Own comments get copy and delete. Other comments get copy and report; report opens the page
     * only for a logged-in user.
     */
    private void onLongClick(TweetComment item, int position) {
        if (item.isMyself()) {
            List<AlertMenu> menus = new ArrayList<>();
            menus.add(new AlertMenu("复制"));
            menus.add(new AlertMenu("删除", Color.parseColor("#de2121")));
            BottomMenuDialogFragment.newInstantiate(getFragmentManager())
                    .setOnItemClickListener(menus, (s, i, dialog) -> {
                        switch (i) {
                            case 0://复制
                                TDevice.copyTextToBoard(item.getContent());
                                break;
                            case 1://删除
                                delComment.setReplyid(item.getReplyid()).setPosition(position);
                                startPost(delComment, true);
                                break;
                        }
                        dialog.dismiss();
                    })
                    .setOnCancelListener(null)
                    .show();
        } else {
            // Report opens the report page with type 2 and the comment's reply id.
            List<AlertMenu> menus = new ArrayList<>();
            menus.add(new AlertMenu("复制"));
            menus.add(new AlertMenu("举报", Color.parseColor("#de2121")));
            BottomMenuDialogFragment.newInstantiate(getFragmentManager())
                    .setOnItemClickListener(menus, (s, i, dialog) -> {
                        switch (i) {
                            case 0://复制
                                TDevice.copyTextToBoard(item.getContent());
                                break;
                            case 1://举报
                                if (isLogin()) {
                                    BrowserActivity.show(getContext(), BaseURL.getReportUrl(2, item.getReplyid()));
                                }
                                break;
                        }
                        dialog.dismiss();
                    })
                    .setOnCancelListener(null)
                    .show();
        }
    }

    /**
     * move and mIndex pass a scroll target from moveToPosition to the next onScrolled, which
     * finishes placing that row at the top.
     */
    private boolean move = false;
    private int mIndex = 0;
    /**
     * Updated on every scroll; tv_comment and ib_face copy it into lastVisibleItemPositionOther
     * when the input opens.
     */
    private int lastVisibleItemPositionAll = 0;
    /**
     * Saved when the input opens. The send result compares it with page one's last position to
     * decide whether to show the jump-back hint.
     */
    private int lastVisibleItemPositionOther = 0;
    private int lastVisibleItemPositionPage1 = 0;

    /**
     * After scrollToPosition brings a row below the screen into view, it usually ends at the
     * bottom. The first onScrolled then scrolls by that row's top so it lands at the top. For
     * example, mIndex 30 with first visible 25 uses child 5, and a top of 400 scrolls by 400.
     */
    private class RecyclerViewListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Recorded before the move check so the position stays current during every scroll.
            lastVisibleItemPositionAll = linearLayoutManager.findLastVisibleItemPosition();

            if (move) {
                move = false;
                // Children are indexed from the first visible row, so subtracting gives the child
                // index; out-of-range values skip the adjustment.
                int n = mIndex - linearLayoutManager.findFirstVisibleItemPosition();
                if (n >= 0 && n < mRecyclerView.getChildCount()) {
                    int top = mRecyclerView.getChildAt(n).getTop();
                    KLog.w("最后的移动 top = " + top);
                    mRecyclerView.scrollBy(0, top);
                }
            }
        }


    }

    /**
     * Only makes the more icon invisible; fillViewData shows it again when called.
     */
    private void hideMenu() {
        KLog.w("隐藏Menu");
        appbarMore.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns false to consume back while the comment input is open, closing it and saving the
     * draft; otherwise returns true so the screen can exit.
     */
    @Override
    public boolean callBack() {
        KLog.w("callBack");
        boolean canExit = true;
        if (commentView.getVisibility() == View.VISIBLE) {
            hideAllKeyBoardAndCommentView();
            canExit = false;
        } else {
            canExit = true;
        }
        return canExit;
    }

    /**
     * The root shrinking by more than keyHeight is the keyboard opening and is ignored. Growing by
     * more than keyHeight while the emoji panel is closed counts as the keyboard closing: the
     * draft is saved unless isSaveDraft was set, the flag is reset and the input is hidden. A zero
     * old or new bottom is skipped, as on first layout.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // 软键盘弹起，不处理
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)) {
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyHeight) && !mEmojiKeyboard.getEmojiKeyBoardState()) {
            // 软键盘收起 且输入法不是表情
            if (!isSaveDraft)
                saveDraft();
            else
                isSaveDraft = false;
            // The input is hidden even when saving was skipped.
            commentView.setVisibility(View.GONE);
        }
    }

    /**
     * Receives "1025" follow events from this screen and others. Only events whose account matches
     * the post author change tweet and restyle the button and the name colour.
     */
    @Subscriber(tag = "1025")
    public void followUserCallBack(User user) {
        // This reads tweet, which is set only after the detail result arrives.
        if (user.getAccount().equals(tweet.getLaijienum())) {
            tweet.setIsfollow(user.getIsfollow());
            if (user.getIsfollow() == 1) {
                btFollow.setVisibility(View.VISIBLE);
                btFollow.setText("已关注");
                btFollow.setTextColor(ContextCompat.getColor(AppContext.context(), R.color.text_cccccc));
                btFollow.setBackgroundResource(R.drawable.shape_bg_gray_line_radius3);
                tvName.setTextColor(Color.rgb(251, 100, 26));
            } else {
                btFollow.setVisibility(View.VISIBLE);
                btFollow.setText("关注");
                btFollow.setTextColor(ContextCompat.getColor(AppContext.context(), R.color.white));
                btFollow.setBackgroundResource(R.drawable.shape_bg_blue_radius3);
                tvName.setTextColor(Color.rgb(47, 47, 47));
            }
        }
    }

    /**
     * Brings adapter row n to the top. A row above the screen is scrolled to directly. A visible
     * row is smooth-scrolled by its top offset. A row below the screen is scrolled to and then
     * aligned in onScrolled through the move flag.
     */
    private void moveToPosition(int n) {

        mIndex = n;
        int firstItem = linearLayoutManager.findFirstVisibleItemPosition();
        int lastItem = linearLayoutManager.findLastVisibleItemPosition();

        KLog.w("n = " + n);
        //然后区分情况
        KLog.w("lastItem = " + lastItem);
        // Smooth scrolling is used only for 20 comments or fewer; with more than 20 the jump is
        // immediate.
        if (n <= firstItem) {
            //当要置顶的项在当前显示的第一个项的前面时
            KLog.w("当要置顶的项在当前显示的第一个项的前面时-mRecyclerView.smoothScrollToPosition(n)");
            if (mAdapter.getData().size() > 20) {//滑动直接会失效
                mRecyclerView.scrollToPosition(n);//如果动态过多 那么就直接跳转 不渐变
            } else {
                mRecyclerView.smoothScrollToPosition(n);//渐变
            }

        } else if (n <= lastItem) {
            //当要置顶的项已经在屏幕上显示时
            int top = mRecyclerView.getChildAt(n - firstItem).getTop();
            // A visible row's child index is n minus the first visible position; for example,
            // first 3 and n 5 give child 2.
            mRecyclerView.smoothScrollBy(0, top, new AccelerateInterpolator());
            KLog.w(String.format("mRecyclerView.scrollBy(0, %s)", String.valueOf(top)));

        } else {
            //当要置顶的项在当前显示的最后一项的后面时-mRecyclerView.scrollToPosition(n)
            if (mAdapter.getData().size() > 20) {
                mRecyclerView.scrollToPosition(n);
                KLog.w("mRecyclerView.scrollToPosition(n)");
            } else {
                mRecyclerView.smoothScrollToPosition(n);
                KLog.w("mRecyclerView.smoothScrollToPosition(n)");
            }

            // Only the below-screen case sets move, because only that scroll leaves the row at the
            // bottom rather than the top.
            move = true;
        }
    }

    /**
     * Shows copy and delete for a nested reply. The parent row is read at position - 1, so the
     * position passed to this callback is one ahead of the data index. Delete stores that same
     * shifted position plus labPosition, which the deleteComment result uses to remove the nested
     * entry.
     */
    @Override
    public void onCommentLabClick(int position, int labPosition) {
        //点击回复了展示的回复处理
        KLog.w("onCommentLabClick===================================================");
        List<AlertMenu> menus = new ArrayList<>();
        menus.add(new AlertMenu("复制"));
        menus.add(new AlertMenu("删除", Color.parseColor("#de2121")));
        BottomMenuDialogFragment.newInstantiate(getChildFragmentManager())
                .setOnItemClickListener(menus, (s, i, dialog) -> {
                    TweetComment tweet = mAdapter.getItem(position - 1);
                    KLog.w(tweet == null ? "null" : tweet.getNickname() + ";" + tweet.getContent());
                    // A missing parent or an empty nested list returns before dismissing, so the
                    // menu stays open.
                    if (tweet == null || tweet.getComments().size() == 0) {
                        return;
                    }
                    // labPosition indexes the parent's nested comments list directly.
                    TweetComment comment = tweet.getComments().get(labPosition);// 二级回复的复制和删除

                    if (comment != null) {
                        switch (i) {
                            case 0://复制
                                TDevice.copyTextToBoard(comment.getContent());
                                break;
                            case 1://删除
                                KLog.w("comment.getReplyid() = " + comment.getReplyid());
                                // Setting labPosition makes the deleteComment result remove only
                                // this nested reply; it then resets labPosition to -1.
                                delComment.setReplyid(comment.getReplyid()).setPosition(position - 1).setLabPosition(labPosition);
                                startPost(delComment, true);
                                break;
                        }
                        dialog.dismiss();
                    }
                })
                .setOnCancelListener(null)
                .show();
    }
}
