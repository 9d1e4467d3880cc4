/*
 * Shows one article, picked by the id given to instantiate. The screen has a header (author, HTML
 * body, author or loan-platform card, like and share), a paged list of comments below it, and a
 * bottom comment bar with an emoji keyboard and a draft kept per article. initData requests the
 * details. When they arrive, fillViewData fills the header, and a one-second timer then loads the
 * first comment page; load-more requests send the stored page token. Every request result comes
 * back through onStart/onNext/onError/onFinish, keyed by method name, and the reused request
 * objects carry the values that onNext applies. A posted comment appears at once as a placeholder
 * at adapter index 0; the EventBus callbacks for tag "1026" settle that placeholder, and tag
 * "1025" keeps the follow state in step.
 */
package com.belnenia.laijie.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.belnenia.jtools.widget.RatingBar;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.AppContext;
import com.belnenia.laijie.R;
import com.belnenia.laijie.adapter.ArticleCommentAdapter;
import com.belnenia.laijie.entity.api.LoanArticleApi;
import com.belnenia.laijie.entity.api.TweetApi;
import com.belnenia.laijie.entity.base.BaseURL;
import com.belnenia.laijie.entity.resulte.Article;
import com.belnenia.laijie.entity.resulte.Tweet;
import com.belnenia.laijie.entity.resulte.TweetPubResult;
import com.belnenia.laijie.entity.resulte.User;
import com.belnenia.laijie.ui.BrowserActivity;
import com.belnenia.laijie.ui.LoanProductDetailActivity;
import com.belnenia.laijie.ui.LoginActivity;
import com.belnenia.laijie.ui.PersonalHomeActivity;
import com.belnenia.laijie.ui.TweetDetailsActivity;
import com.belnenia.laijie.ui.base.BaseRefreshFragment;
import com.belnenia.laijie.ui.dialogs.MenuShareDialogFragment;
import com.belnenia.laijie.ui.dialogs.ShareDialogFragment;
import com.belnenia.laijie.ui.dialogs.base.ADialogInterface;
import com.belnenia.laijie.ui.dialogs.base.MenuShareContract;
import com.belnenia.laijie.ui.dialogs.model.Share;
import com.belnenia.laijie.ui.service.TweetPubService;
import com.belnenia.laijie.utils.UIHelper;
import com.belnenia.laijie.widget.ArticleWebView;
import com.belnenia.laijie.widget.EmptyLayout;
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
 * Implements the adapter's click, long-click and load-more listeners and the layout-change
 * listener itself, so list events, keyboard detection and back-press handling all land in this
 * fragment's own methods rather than in separate listener objects.
 */
public class TweetArticleDetailsFragment extends BaseRefreshFragment implements BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemChildLongClickListener, BaseQuickAdapter.OnItemLongClickListener, BaseQuickAdapter.RequestLoadMoreListener, FragmentCallBackListener, View.OnLayoutChangeListener {
    /**
     * Filled in initView from the default display height; it stays 0 until then, which would make
     * keyHeight 0 as well.
     */
    private int screenHeight = 0;//屏幕高度
    /**
     * Set to a third of the screen height, for example 640 px on a 1920 px display; onLayoutChange
     * treats a jump in the root view's bottom larger than this as the soft keyboard closing.
     */
    private int keyHeight = 0; //判定软键盘弹起/关闭的高度阈值
    /**
     * Key under which the comment draft is stored in SPUtil.SP_DRAFT; instantiate replaces it with
     * the article id, so each article keeps its own draft.
     */
    private String draft = "draft";
    protected RecyclerView mRecyclerView;
    private EmptyLayout mErrorLayout;
    private ArticleCommentAdapter mAdapter;
    /**
     * True while the pending comments request is for the first page (getData) and false for a
     * load-more, so the result either replaces the list or appends to it, and a failure either
     * ends the pull refresh or marks load-more failed.
     */
    private boolean mIsRefresh = false;
    /**
     * Cleared when a comments request starts and set when its result or error arrives;
     * fillViewData reads it to choose empty-layout type 14 or 13 when there are no comments yet.
     */
    private boolean isFinishData = false;
    private List<Tweet> tweetComments;
    /**
     * Next-page token from the latest comments page; getData sends an empty token to restart from
     * the first page, and onLoadMoreRequested sends this value.
     */
    private String pageToken = "";
    private BasePageEntity<Tweet> pageEntity;
    /**
     * Article id set only through instantiate; the detail, comments and view-record requests and
     * the comment publish service all use it.
     */
    private String id;
    private Article article;
    /**
     * Reloaded from AppContext on every onResume; fillViewData compares its account with the
     * author's to hide the follow button on the user's own article.
     */
    private User user;

    //评论相关的组建
    private Button mBtnCommit;
    private GoodView mGoodView;
    /**
     * Child fragment placed into R.id.fl_face in initView; its show/hide state decides whether
     * onLayoutChange may close the comment view.
     */
    private final EmojiKeyboardFragment mEmojiKeyboard = new EmojiKeyboardFragment();
    private EditText mSay;
    private ImageView appbarMore;
    private LinearLayout commentBarVeiw;
    private LinearLayout titleView;

    private LinearLayout commentView;
    private ImageButton faceImg;

    /**
     * Its checked state is passed to the publish service as "1" or "0" when a comment is sent.
     */
    private CheckBox tvSync;
    /**
     * The most recent verifyPub request; its click type (0 from the comment prompt, 1 from the
     * emoji button) is read when the result arrives to decide which keyboard to open.
     */
    private TweetApi checkPubApi;
    /**
     * When true, the next detected keyboard close skips the automatic saveDraft and clears the
     * flag. saveDraft also empties the field, so callers set this before closing the keyboard
     * themselves, for example when switching to the emoji keyboard. onFinish also clears it.
     */
    private boolean isSaveDraft = false;
    /**
     * Message URL taken from a refused verifyPub result and opened by the single item of the
     * dialog shown then.
     */
    private String vipUrl;

    private RoundedImageView ivFace;

    private TextView nickName;
    private TextView tvDate;
    private TextView tvFollow;
    private ImageView userV;
    private TextView articleTitle;
    private ImageView headViewAddVBottom;

    private LinearLayout userLoanView;
    private RoundedImageView userIcon;
    private ImageView loanIcon;
    private TextView userLoanName;
    private RatingBar ratingBar;
    private TextView userLoanContent;
    private RoundedImageView userFace;
    private TextView userFollowLoanApply;
    private LinearLayout zanShareView;
    private TextView btThumbsup;
    private ImageView mViewThumbsUp;
    private TextView tweetCount;
    private RelativeLayout tweetTopView;
    private ArticleWebView webView;
    private View headView;
    private ImageView mCollect;
    private ImageView headViewAddV;
    private View activityRootView;
    /**
     * Last article body handed to the web view.
     */
    String html = "";

    /**
     * The request objects are reused. onNext and the dialog callbacks read the parameters of the
     * last request back from them (like code, position, follow value, collection code), so
     * changing one before its result arrives makes the result handler apply the new values.
     */
    private LoanArticleApi detailsApi;
    private LoanArticleApi commentsApi;
    /**
     * Replaced for each comment like; it records the comment's data index so onNext can find the
     * row.
     */
    private TweetApi toZanTweetApi;
    private LoanArticleApi toZanArticleApi;
    private TweetApi delCommentApi;
    private LoanArticleApi recordApi;
    private LoanArticleApi collectApi;
    /**
     * Created in initData; the header follow button swaps in a new instance, and the menu dialog
     * and the loan-card button reuse whichever instance is current.
     */
    private TweetApi followApi;

    @Override
    public void onResume() {
        // Re-reading the user on each resume picks up a login made in another screen. Registering
        // on the root view lets onLayoutChange notice the soft keyboard closing.
        super.onResume();
        user = AppContext.getInstance().getUser_2();
        activityRootView.addOnLayoutChangeListener(this);
    }

    @Override
    public void onDestroy() {
        // Unregisters from the EventBus registration made in onStart and cancels both one-shot
        // timers, so their callbacks do not reach views after the fragment is destroyed.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        if (commentBarSubscription != null && !commentBarSubscription.isUnsubscribed()) {
            commentBarSubscription.unsubscribe();
        }
    }

    public static TweetArticleDetailsFragment instantiate(String id) {
        // Sets the id and the draft key to the same value; initData needs the id, so the fragment
        // must be created through this method.
        TweetArticleDetailsFragment fragment = new TweetArticleDetailsFragment();
        fragment.id = id;
        fragment.draft = id;
        return fragment;
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_tweet_article_details;
    }

    @Override
    protected void initView() {
        super.initView();
        mGoodView = new GoodView(getActivity());
        titleView = findView(R.id.title_view);
        userFace = fc(R.id.article_title_face);
        userV = findView(R.id.article_user_v);
        setTitle(" ");
        setOnBackListener(this);
        setOnClickById(R.id.navigation_title);
        mAdapter = new ArticleCommentAdapter(getImageLoader(), null);
        mRecyclerView = findView(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Shows the compact title bar once the list has scrolled past the author row and the
        // article title. For example, with a 200 px top block and an 80 px title it appears when
        // getScollYDistance passes 280 px.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                KLog.w("滑动距离" + getScollYDistance());
                int y = getScollYDistance();
                int maxY = tweetTopView.getHeight() + articleTitle.getHeight();
                if (y > maxY) {
                    titleView.setVisibility(View.VISIBLE);
                } else {
                    titleView.setVisibility(View.GONE);
                }
            }
        });
        // Inflated against the RecyclerView's parent without attaching it, so layout params
        // resolve while the adapter decides when to show it as the empty view; it starts as type
        // 2.
        mErrorLayout = (EmptyLayout) getInflate().inflate(R.layout.empty_view, (ViewGroup) mRecyclerView.getParent(), false);
        mErrorLayout.setErrorType(2);
        mAdapter.setEmptyView(mErrorLayout);
        mAdapter.setOnLoadMoreListener(this, mRecyclerView);
        mAdapter.setOnItemClickListener(this);
        // Child clicks go through a NoDoubleOnItemChildClickListener built around this fragment
        // with a slow-down message. Plain long clicks and child long clicks both end in
        // onLongClick.
        mAdapter.setOnItemChildClickListener(new NoDoubleOnItemChildClickListener(this).setMsg("请慢点操作~"));
        mAdapter.setOnItemLongClickListener(this);
        mAdapter.setOnItemChildLongClickListener(this);
        // Tapping the empty layout retries the detail request with a dialog; when startPost
        // returns false the refresh is ended and the layout switches to type 1.
        mErrorLayout.setOnLayoutClickListener(v -> {
            mErrorLayout.setErrorType(2);
            mAdapter.setEmptyView(mErrorLayout);
            if (!startPost(detailsApi, true)) {
                endRefreshing();
                mErrorLayout.setErrorType(1);
                mAdapter.setEmptyView(mErrorLayout);
            }
        });
        appbarMore = fc(R.id.navigation_right_icon);
        commentBarVeiw = findView(R.id.comment_bar_veiw);
        mCollect = findView(R.id.ib_collect);
        findView(R.id.tweet_thumbs_img).setVisibility(View.GONE);
        mCollect.setOnClickListener(new NoDoubleClickListener(this).setMsg("请慢点操作~"));
        mCollect.setVisibility(View.VISIBLE);
        // The sync checkbox is only shown on this screen; sendTweet reads it.
        tvSync = findView(R.id.tvSync);
        tvSync.setVisibility(View.VISIBLE);

        mSay = fc(R.id.et_comment);
        mBtnCommit = fc(R.id.btn_comment_send);
        setOnClickById(R.id.tv_comment);
        commentView = fc(R.id.comment_view);
        // Only afterTextChanged does work; the send button is enabled whenever the field holds at
        // least one character, including spaces.
        mSay.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mBtnCommit.setEnabled(s.length() > 0);
            }
        });
        // Emoji taps insert into the comment field and the keyboard's delete key removes from it,
        // both through InputHelper.
        mEmojiKeyboard.setOnEmojiClickListener(new OnEmojiClickListener() {
            @Override
            public void onEmojiClick(Emojicon v) {
                InputHelper.input2OSC(mSay, v);
            }

            @Override
            public void onDeleteButtonClick(View v) {
                InputHelper.backspace(mSay);
            }
        });
        // Places the emoji keyboard into R.id.fl_face as a child fragment so it shares this
        // fragment's lifecycle.
        getChildFragmentManager().beginTransaction().replace(R.id.fl_face, mEmojiKeyboard).commit();

        // The root view watched for layout changes and the height threshold are set up together;
        // onResume registers the listener on this view.
        activityRootView = findView(R.id.root_layout);
        screenHeight = mActivity.getWindowManager().getDefaultDisplay().getHeight();
        keyHeight = screenHeight / 3;
        faceImg = findView(R.id.ib_face_comment);
        // Unlike the other buttons, the emoji-toggle button is built with a double time of 0 and
        // no message; its clicks reach handleEmojiClick.
        faceImg.setOnClickListener(new NoDoubleClickListener(this).setDoubleTime(0));
        setOnClickById(R.id.ib_face);

        //头部
        addHeadView();
    }


    /**
     * 添加头部布局
     */
    private void addHeadView() {
        // Inflated against the RecyclerView's parent without attaching it, then added as the
        // adapter header. Every header view reference used by fillViewData and onNext is captured
        // here, so this must run before any result arrives.
        headView = getInflate().inflate(R.layout.content_article_details_head, (ViewGroup) mRecyclerView.getParent(), false);
        articleTitle = headView.findViewById(R.id.article_title);
        tweetTopView = headView.findViewById(R.id.tweet_top_view);
        ivFace = headView.findViewById(R.id.tweet_face);
        nickName = headView.findViewById(R.id.article_nickname);
        tvDate = headView.findViewById(R.id.tweet_date);
        tvFollow = headView.findViewById(R.id.article_follow);
        webView = headView.findViewById(R.id.article_web);
        userLoanView = headView.findViewById(R.id.user_loan_view);
        userIcon = headView.findViewById(R.id.user_icon);
        loanIcon = headView.findViewById(R.id.loan_icon);
        userLoanName = headView.findViewById(R.id.user_loan_name);
        ratingBar = headView.findViewById(R.id.ratingbar);
        userLoanContent = headView.findViewById(R.id.user_loan_content);
        userFollowLoanApply = headView.findViewById(R.id.follow_apply);
        zanShareView = headView.findViewById(R.id.zan_share_view);
        btThumbsup = headView.findViewById(R.id.tweet_thumbs_text);
        mViewThumbsUp = headView.findViewById(R.id.tweet_thumbs_img);
        tweetCount = headView.findViewById(R.id.tweet_count);
        headViewAddV = headView.findViewById(R.id.tweet_face_v);
        headViewAddVBottom = headView.findViewById(R.id.tweet_face_v2);

        ivFace.setOnClickListener(new NoDoubleClickListener(this));
        tvFollow.setOnClickListener(new NoDoubleClickListener(this).setMsg("请慢点操作~"));
        userLoanView.setOnClickListener(new NoDoubleClickListener(this));
        headView.findViewById(R.id.tweet_thumbs_view).setOnClickListener(new NoDoubleClickListener(this).setMsg("请慢点操作~"));
        headView.findViewById(R.id.tweet_share).setOnClickListener(new NoDoubleClickListener(this));
        // With one header row, recycler position = data index + 1. sendPublishAdmire uses this
        // offset when it refreshes a liked comment.
        mAdapter.addHeaderView(headView);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        detailsApi = new LoanArticleApi("getInformationDetail").setArticleId(id);
        commentsApi = new LoanArticleApi("getInformationComment").setArticleId(id);
        delCommentApi = new TweetApi("deleteMyTweet");
        // startPost returning false means the request was not sent; the empty layout then shows
        // type 1 straight away.
        if (!startPost(detailsApi, false)) {
            mErrorLayout.setErrorType(1);
            mAdapter.setEmptyView(mErrorLayout);
        }
        recordApi = new LoanArticleApi("clickSeenumInformationSave").setArticleId(id);
        startPost(recordApi);
        collectApi = new LoanArticleApi("clickCollectionInformationSave");
        followApi = new TweetApi("sendFollowUser");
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
     * Starts the comment list over: it marks the request as a refresh, clears isFinishData and
     * resets the page token, so the result replaces the list.
     */
    private void getData() {
        KLog.w("getData");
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
        mIsRefresh = false;
        isFinishData = false;
        commentsApi.setPageToken(pageToken);
        if (!startPost(commentsApi, false)) {
            mAdapter.loadMoreFail();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @SuppressWarnings("all")
    @Override
    public void onFinish(String method) {
        super.onFinish(method);
        switch (method) {
            case "sendPublishReplies":
            case "verifyPub":
            case "sendPublishAdmire":
            case "clickLikeInformationSave":
            case "deleteMyTopic":
            case "deleteMyTweet":
            case "toCollectDynamic":
            case "sendFollowUser":
                hideWaitDialog();
                isSaveDraft = false;
                break;
        }
    }


    @Override
    public void onStart(String method) {
        super.onStart(method);
        switch (method) {
            case "sendPublishReplies":
            case "verifyPub":
            case "sendPublishAdmire":
            case "clickLikeInformationSave":
            case "deleteMyTopic":
            case "deleteMyTweet":
            case "toCollectDynamic":
            case "sendFollowUser":
                showWaitDialogDelay();
                break;
        }
    }

    private Subscription subscription;
    /**
     * One-shot timer that opens the comment bar 100 ms after verifyPub succeeds; a new
     * verification cancels one still pending, and onDestroy cancels it too.
     */
    private Subscription commentBarSubscription;

    @Override
    public void onNext(BaseResultEntity<String> result, String method) {
        super.onNext(result, method);
        switch (method) {
            case "getInformationDetail":
                // The header is filled before comments are loaded, so fillViewData sees no
                // comments yet and shows empty type 13 until the delayed getData finishes.
                article = stringToEntity(result.getResult(), Article.class);
                fillViewData();
                // subscription is shared by two one-shot timers. Starting one cancels whichever
                // is still pending. Each timer unsubscribes itself on its first tick.
                if (subscription != null && !subscription.isUnsubscribed()) {
                    subscription.unsubscribe();
                }
                // First tick after 1000 ms: it loads the first comment page and unsubscribes, so a
                // later detail refresh reschedules it instead of stacking a second load.
                subscription = Observable.interval(1000, 1000, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((aLong) -> {
                            getData();
                            subscription.unsubscribe();
                        });
                break;
            // Marks the comment load as finished before parsing; the page token is replaced by the
            // server's next token even when the page is empty.
            case "getInformationComment":
                isFinishData = true;
                pageEntity = stringToEntity(result.getResult(), new TypeReference<BasePageEntity<Tweet>>() {
                });
                KLog.w("pageEntity.getInfoSize()=" + pageEntity.getInfoSize());
                tweetCount.setVisibility(View.VISIBLE);
                pageToken = pageEntity.getNextPageToken();
                tweetComments = pageEntity.getItems();
                // Worked example with a page size of 10. A refresh that returns 10 items replaces
                // the list and turns load-more on, triggering 5 items from the end; one that
                // returns 7 replaces the list and ends load-more. A load-more that returns 10
                // appends and completes; one that returns 3 appends and ends.
                if (tweetComments.size() > 0) {
                    if (mIsRefresh) {
                        mAdapter.setNewData(tweetComments, 1);
                        endRefreshing(500);
                        if (tweetComments.size() < pageEntity.getPageSize()) {
                            mAdapter.loadMoreEnd(false);
                        } else {
                            mAdapter.setOnLoadMoreListener(this, mRecyclerView);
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
                    // An empty first page removes any comments still shown and switches the empty
                    // layout to type 14; an empty later page only ends load-more.
                    if (mIsRefresh) {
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
                break;
            // Result code 1 allows commenting. Any other code shows the server's message in a
            // bottom menu instead of opening the comment bar.
            case "verifyPub":
                if (result.getCode() == 1) {
                    hideWaitDialog();
                    KLog.w("CHECK_IS_PUB_TWEET");

                    if (commentBarSubscription != null && !commentBarSubscription.isUnsubscribed()) {
                        commentBarSubscription.unsubscribe();
                    }
                    // The bar opens after the wait dialog has been hidden; the timer fires once
                    // after 100 ms and then unsubscribes itself.
                    commentBarSubscription = Observable.interval(100, 1000, TimeUnit.MILLISECONDS)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe((aLong) -> {
                                mSay.setHint("说点什么...");
                                showCommentView();
                                // Click type 0 (comment prompt) hides the emoji keyboard if it is
                                // up and opens the soft keyboard; click type 1 (emoji button)
                                // opens the emoji keyboard.
                                if (checkPubApi.getOnClickType() == 0) {
                                    //EditTextView
                                    if (mEmojiKeyboard.getEmojiKeyBoardState()) {
                                        mEmojiKeyboard.hideEmojiKeyBoard();
                                    }
                                    mEmojiKeyboard.showSoftKeyboard(mSay);
                                } else if (checkPubApi.getOnClickType() == 1) {
                                    //表情
                                    mEmojiKeyboard.showEmojiKeyBoard();
                                }
                                commentBarSubscription.unsubscribe();
                            });
                } else {
                    // The refusal result carries a message URL. The dialog's single red item opens
                    // it through BaseURL.vip in the in-app browser, and any item tap dismisses the
                    // dialog.
                    TweetPubResult entity = stringToEntity(result.getResult(), TweetPubResult.class);
                    vipUrl = entity.getMessageurl();
                    List<AlertMenu> menus = new ArrayList<>();
                    menus.add(new AlertMenu("等级制度", Color.parseColor("#FF0000")));
                    BottomMenuDialogFragment.newInstantiate(getFragmentManager()).setMessage(DialogHelper.stringToSpanned(result.getMessage())).setOnItemClickListener(menus, (s, i, dialog) -> {
                        switch (i) {
                            case 0:
                                BrowserActivity.show(mActivity, BaseURL.vip(vipUrl));
                                break;
                        }
                        dialog.dismiss();
                    }).setOnCancelListener(null).show();
                }
                break;
            case "clickLikeInformationSave":
                // The like code sent with the request becomes the article's like state. "1" adds
                // one and plays a floating "+1" over the icon. Any other code subtracts one, never
                // going below 0, and shows the word label at zero: for example, a count of 1
                // unliked becomes 0 and displays "赞".
                article.setIslike(toZanArticleApi.getLikeCode());
                btThumbsup.setTextColor(article.isLike() ? Color.rgb(0, 153, 204) : Color.rgb(146, 146, 146));
                if (toZanArticleApi.getLikeCode().equals("1")) {
                    article.setLikenum(article.getLikenum() + 1);
                    mViewThumbsUp.setImageResource(R.mipmap.ic_thumbup_actived);
                    btThumbsup.setText(String.valueOf(article.getLikenum()));
                    mGoodView.setTextInfo("+1", ContextCompat.getColor(getActivity(), R.color.main_blue), 20);
                    mGoodView.setTranslateY(0, 0);
                    mGoodView.setDuration(600);
                    mGoodView.setTextBold(1);
                    mGoodView.showX(mViewThumbsUp, -30, 10);
                } else {
                    article.setLikenum((article.getLikenum() <= 0 ? 0 : article.getLikenum() - 1));
                    mViewThumbsUp.setImageResource(R.mipmap.ic_thumbup_normal);
                    btThumbsup.setText(article.getLikenum() == 0 ? "赞" : String.valueOf(article.getLikenum()));
                }
                break;
            case "sendPublishAdmire":
                // The saved position is a data index; the row is refreshed at position + 1 because
                // of the header. For example, the third comment (index 2) is recycler item 3. The
                // count moves by one each way with no lower bound.
                Tweet tweet = mAdapter.getItem(toZanTweetApi.getPosition());
                KLog.w("toZanTweetApi.getLikeCode() = " + toZanTweetApi.getLikeCode());
                tweet.setIslike(toZanTweetApi.getLikeCode() == 1 ? 1 : 0);
                tweet.setLikenum(toZanTweetApi.getLikeCode() == 1 ? tweet.getLikenum() + 1 : tweet.getLikenum() - 1);
                mAdapter.notifyItemRangeChanged(toZanTweetApi.getPosition() + 1, 1);
                if (toZanTweetApi.getLikeCode() == 1) {
                    // The like icon is looked up at the same header-adjusted position to anchor
                    // the "+1" animation.
                    ImageView textView = (ImageView) mAdapter.getViewByPosition(toZanTweetApi.getPosition() + 1, R.id.tweet_thumbup_icon);
                    mGoodView.setTextInfo("+1", ContextCompat.getColor(getActivity(), R.color.main_blue), 16);
                    mGoodView.setTranslateY(0, 0);
                    mGoodView.setDuration(600);
                    mGoodView.setTextBold(1);
                    mGoodView.showX(textView, -30, 10);
                }
                break;
            case "sendFollowUser":
                // Applies the follow value that was sent: it restyles the header follow button,
                // colours the nickname, and for informationtype "1" restyles the card button too.
                // It then posts the new state on tag "1025"; followUserCallBack in this fragment
                // receives it as well.
                article.setIsfollow(String.valueOf(followApi.getIsFollow()));
                if (followApi.getIsFollow() == 1) {
                    tvFollow.setVisibility(View.VISIBLE);
                    tvFollow.setText("已关注");
                    tvFollow.setTextColor(ContextCompat.getColor(mActivity, R.color.text_c2c2c2));
                    tvFollow.setBackgroundResource(R.drawable.shape_bg_gray_line_radius2);
                    nickName.setTextColor(Color.rgb(251, 100, 26));
                    ToastUtils.showShortToast("已关注");

                    if (article.getInformationtype().equals("1")) {
                        userFollowLoanApply.setText("已关注");
                        userFollowLoanApply.setTextColor(ContextCompat.getColor(mActivity, R.color.text_c2c2c2));
                        userFollowLoanApply.setBackgroundResource(R.drawable.shape_bg_gray_line_radius2);
                    }
                } else {
                    tvFollow.setVisibility(View.VISIBLE);
                    tvFollow.setText("关注");
                    tvFollow.setTextColor(Color.rgb(255, 255, 255));
                    tvFollow.setBackgroundResource(R.drawable.shape_bg_blue_radius2);
                    nickName.setTextColor(Color.rgb(47, 47, 47));
                    ToastUtils.showShortToast("取消关注");
                    if (article.getInformationtype().equals("1")) {
                        userFollowLoanApply.setText("关注");
                        userFollowLoanApply.setTextColor(Color.rgb(255, 255, 255));
                        userFollowLoanApply.setBackgroundResource(R.drawable.shape_bg_blue_radius2);
                    }
                }
                // The follow flag was just stored as String.valueOf of an int, so Integer.valueOf
                // parses it back to 0 or 1.
                EventBus.getDefault().post(
                        new User()
                                .setAccount(article.getLaijienum())
                                .setIsfollow(Integer.valueOf(article.getIsfollow()))
                        , "1025");
                break;
            case "clickCollectionInformationSave"://收藏
                // The collection code that was sent becomes the article's collect state and picks
                // the bookmark icon.
                article.setIscollect(collectApi.getCollectionCode());
                if (collectApi.getCollectionCode().equals("1")) {
                    ToastUtils.showShortToast("收藏成功");
                    mCollect.setImageResource(R.mipmap.src_collected_article);
                } else {
                    ToastUtils.showShortToast("取消收藏");
                    mCollect.setImageResource(R.mipmap.src_collect_article);
                }
                break;
            case "deleteMyTweet":
                // Removes the row at the data index saved when delete was chosen, shows empty type
                // 14 if nothing is left, and lowers the comment count without going below zero: 1
                // becomes 0, and 0 stays 0.
                if (mAdapter.getData().size() == 0) {
                    mErrorLayout.setErrorType(14);
                    mAdapter.setEmptyView(mErrorLayout);
                    break;
                }
                mAdapter.remove(delCommentApi.getPosition());

                if (mAdapter.getData().size() == 0) {
                    mErrorLayout.setErrorType(14);
                    mAdapter.setEmptyView(mErrorLayout);
                }
                article.setCommentnum(article.getCommentnum() - 1 < 0 ? 0 : article.getCommentnum() - 1);
                tweetCount.setText(String.format("全部%s条评论", StringUtils.friendly_number(article.getCommentnum())));
                break;
        }
    }

    @Override
    public void onError(ApiException e, String method) {
        super.onError(e, method);
        switch (method) {
            case "sendPublishAdmire":
            case "toCollectDynamic":
            case "sendFollowUser":
            case "verifyPub":
                if (e.getCode() == 0) ToastUtils.showShortToast(e.getDisplayMessage());
                break;
            case "getInformationComment":
                if (mIsRefresh) {
                    endRefreshing(500);
                } else {
                    mAdapter.loadMoreFail();
                }
                isFinishData = true;
                break;
            case "getInformationDetail":
                titleView.setVisibility(View.VISIBLE);
                userV.setVisibility(View.GONE);
                userFace.setVisibility(View.GONE);
                ((TextView) findView(R.id.navigation_title)).setText("NotFoundError");
                mErrorLayout.setErrorType(7);
                mErrorLayout.setErrorMessage("资讯已删除");
                appbarMore.setVisibility(View.GONE);
                break;
        }
        hideWaitDialog();
    }

    /**
     * 填充显示数据
     */
    private void fillViewData() {
        // Does nothing when the article failed to parse; otherwise it fills every header view,
        // then sets up the title bar and the empty state.
        KLog.w("fillViewData");
        if (article != null) {

            // The badge is shown only when authenticationtype is 2. Usermark 1 and 2 each choose
            // an icon and 0 hides it; any other usermark leaves visibility as it was.
            if (article.getAuthenticationtype() == 2) {
                //认证标识
                if (article.getUsermark() == 0) {
                    headViewAddV.setVisibility(View.GONE);
                    userV.setVisibility(View.GONE);
                } else if (article.getUsermark() == 1) {
                    headViewAddV.setVisibility(View.VISIBLE);
                    userV.setVisibility(View.VISIBLE);
                    headViewAddV.setImageResource(R.mipmap.src_v_loan);
                } else if (article.getUsermark() == 2) {
                    headViewAddV.setVisibility(View.VISIBLE);
                    userV.setVisibility(View.VISIBLE);
                    headViewAddV.setImageResource(R.mipmap.src_v_personal);
                }
            } else {
                headViewAddV.setVisibility(View.GONE);
                userV.setVisibility(View.GONE);
            }

            html = article.getContent();
            // The body loads asynchronously. The like/share row, the card and the divider become
            // visible only in the completion callback, so they never appear above an unloaded
            // body.
            webView.loadDetailDataAsync(html, () -> {
                zanShareView.setVisibility(View.VISIBLE);
                userLoanView.setVisibility(View.VISIBLE);
                headView.findViewById(R.id.line_view).setVisibility(View.VISIBLE);
            });
            setTitle(article.getNickname());
            // Gives the adapter the author's account so comment rows can tell the author's own
            // comments apart.
            mAdapter.setLaijienum(article.getLaijienum());

            tweetCount.setText(String.format("全部%s条评论", StringUtils.friendly_number(article.getCommentnum())));
            //收藏
            if (article.isCollect()) {
                mCollect.setImageResource(R.mipmap.src_collected_article);
            } else {
                mCollect.setImageResource(R.mipmap.src_collect_article);
            }
            articleTitle.setText(article.getInformationtitle());

            KLog.w(BaseURL.getAbsoluteImageApiUrl(article.getInformationtype().equals("1") ? article.getHeadimg() : article.getPlatform().getPlatformlogo()));
            // Informationtype "1" fills the card from the author (nickname, signature, or a
            // placeholder line when the signature is empty); any other type reads the platform
            // object.
            userLoanName.setText(article.getInformationtype().equals("1") ? article.getNickname() : article.getPlatform().getPlatformname());
            userLoanContent.setText(article.getInformationtype().equals("1") ? TextUtils.isEmpty(article.getSignature()) ? "这个人很懒，什么都没留下..." : article.getSignature() : article.getPlatform().getPlatformnote());
            //展示头像
            if (article.getInformationtype().equals("1")) {
                //设置关注状态
                if (article.isFollow()) {
                    userFollowLoanApply.setTextColor(ContextCompat.getColor(mActivity, R.color.text_c2c2c2));
                    userFollowLoanApply.setText("已关注");
                    userFollowLoanApply.setBackgroundResource(R.drawable.shape_bg_gray_line_radius2);
                } else {
                    userFollowLoanApply.setText("关注");
                    userFollowLoanApply.setTextColor(Color.rgb(255, 255, 255));
                    userFollowLoanApply.setBackgroundResource(R.drawable.shape_bg_blue_radius2);
                }
                // For an author card, tapping the card opens the author's home page and the button
                // toggles the follow state: following sends 0, not following sends 1.
                userLoanView.setOnClickListener(v -> {
                    PersonalHomeActivity.show(mActivity, article.getLaijienum(), article.getAuthenticationtype());
                });
                //申请or关注监听
                userFollowLoanApply.setOnClickListener(new NoDoubleClickListener(v -> {
                    if (isLogin(true)) {
                        followApi.setLaiJieNum(article.getLaijienum()).setIsFollow(article.isFollow() ? 0 : 1);
                        startPost(followApi);
                    }
                }).setMsg("请慢点操作~"));
                //用户头像
                userIcon.setVisibility(View.VISIBLE);
                loanIcon.setVisibility(View.GONE);
                // Glide is given the application context, so the image load is not bound to this
                // fragment's lifecycle.
                ImageLoader.loadImage(Glide.with(getContext().getApplicationContext()), userIcon, BaseURL.getAbsoluteImageApiUrl(article.getHeadimg()), R.mipmap.default_face);

                //认证标识
                if (article.getAuthenticationtype() == 2) {
                    if (article.getUsermark() == 0) {
                        headViewAddVBottom.setVisibility(View.GONE);
                    } else if (article.getUsermark() == 1) {
                        headViewAddVBottom.setVisibility(View.VISIBLE);
                        headViewAddVBottom.setImageResource(R.mipmap.src_v_loan);
                    } else if (article.getUsermark() == 2) {
                        headViewAddVBottom.setVisibility(View.VISIBLE);
                        headViewAddVBottom.setImageResource(R.mipmap.src_v_personal);
                    }
                } else {
                    headViewAddVBottom.setVisibility(View.GONE);
                }
            } else if (article.getInformationtype().equals("2")) {
                //信贷信息
                userLoanContent.setMaxLines(1);
                userIcon.setVisibility(View.GONE);
                loanIcon.setVisibility(View.VISIBLE);
                //评级
                if (Integer.valueOf(article.getPlatform().getScorenum()) >= 18) {
                    // With a score count of at least 18, the stars show half the score: "8.6"
                    // becomes 4.3 stars and an empty score becomes 0. Below 18, the grade label is
                    // hidden and setStar is given 10.
                    String score = article.getPlatform().getScore();
                    ratingBar.setStar(TextUtils.isEmpty(score) ? 0 : Float.valueOf(score) / 2);
                    ratingBar.setVisibility(View.VISIBLE);
                } else {
                    headView.findViewById(R.id.loan_grade).setVisibility(View.GONE);
                    ratingBar.setStar(10);
                    ratingBar.setVisibility(View.VISIBLE);
                }
                ImageLoader.loadImage(Glide.with(getContext().getApplicationContext()), loanIcon, BaseURL.getAbsoluteImageApiUrl(article.getPlatform().getPlatformlogo()), R.mipmap.default_loan_logo_grade);
                userFollowLoanApply.setText("申请");
                // Linktype "1" opens the loan product page. Linktype "2" opens the apply URL in
                // the browser, but only for a logged-in user whose profile needs no editing. Any
                // other linktype keeps the listener from addHeadView, whose view id has no case in
                // onClick.
                if (article.getLinktype().equals("1")) {
                    //平台
                    userLoanView.setOnClickListener(v -> {
                        LoanProductDetailActivity.show(mActivity, article.getPlatform().getPlatformid());
                    });
                } else if (article.getLinktype().equals("2")) {
                    //详情地址
                    userLoanView.setOnClickListener(v -> {
                        if (isLogin(true) && !UIHelper.isNeedEditeUserInfo(getActivity()))
                            BrowserActivity.show(mActivity, article.getPlatform().getApplyurl(), article.getPlatform().getTimebegin(), article.getPlatform().getTimeend(), article.getPlatform().getPlatformid(), "1");
                    });
                }
            }

            // The header avatar and the title-bar avatar both show the author's head image.
            ImageLoader.loadImage(getImageLoader(), ivFace, BaseURL.getAbsoluteImageApiUrl(article.getHeadimg()), R.mipmap.default_face);
            ImageLoader.loadImage(getImageLoader(), userFace, BaseURL.getAbsoluteImageApiUrl(article.getHeadimg()), R.mipmap.default_face);

            nickName.setText(article.getNickname());
            tvDate.setText(StringUtils.friendly_time3(article.getReleasetime()));

            // On the user's own article the follow button is made INVISIBLE, so it still takes up
            // its space in the row.
            if (article.getLaijienum().equals(user.getAccount())) {
                tvFollow.setVisibility(View.INVISIBLE);
            } else {
                tvFollow.setVisibility(View.VISIBLE);
                if (article.isFollow()) {
                    nickName.setTextColor(Color.rgb(251, 100, 26));
                    tvFollow.setTextColor(ContextCompat.getColor(mActivity, R.color.text_c2c2c2));
                    tvFollow.setText("已关注");
                    tvFollow.setBackgroundResource(R.drawable.shape_bg_gray_line_radius2);
                } else {
                    nickName.setTextColor(Color.rgb(47, 47, 47));
                    tvFollow.setText("关注");
                    tvFollow.setTextColor(Color.rgb(255, 255, 255));
                    tvFollow.setBackgroundResource(R.drawable.shape_bg_blue_radius2);
                }
            }

            // The like icon, count label and colour all come from the article's like state; a
            // count of 0 shows the word label instead of a number.
            mViewThumbsUp.setImageResource(article.isLike() ? R.mipmap.ic_thumbup_actived : R.mipmap.ic_thumbup_normal);
            btThumbsup.setText(article.getLikenum() == 0 ? "赞" : String.valueOf(article.getLikenum()));
            btThumbsup.setTextColor(article.isLike() ? Color.rgb(0, 153, 204) : Color.rgb(146, 146, 146));

            appbarMore.setVisibility(View.VISIBLE);
            // Double-tapping the title scrolls to the top and restarts the pull refresh. A single
            // tap closes any open keyboard and the comment bar, saving the draft.
            findView(R.id.navigation_title).setOnTouchListener(new DoubleTouchListener() {
                @Override
                public void doubleClick(View v) {
                    mRecyclerView.scrollToPosition(0);
                    if (subscription != null && !subscription.isUnsubscribed()) {
                        subscription.unsubscribe();
                        endRefreshing();
                    }
                    // Cancels any pending one-shot timer (the delayed comment load included) and
                    // ends a refresh in progress. The new timer's first tick comes at once, then
                    // it ends and begins refreshing and unsubscribes.
                    subscription = Observable.interval(0, 500, TimeUnit.MILLISECONDS)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe((aLong) -> {
                                endRefreshing();
                                beginRefreshing();
                                subscription.unsubscribe();
                            });
                }

                @Override
                public void onClick(View v) {
                    isSaveDraft = true;
                    hideAllKeyBoardAndCommentView();
                }
            });

            // If no comments are loaded yet, the empty layout shows type 14 once the comments
            // request has finished and type 13 before that. setHeaderFooterEmpty keeps the header
            // visible above it.
            if (mAdapter.getData().size() == 0) {
                if (isFinishData) {
                    mErrorLayout.setErrorType(14);
                    mAdapter.setEmptyView(mErrorLayout);
                } else {
                    mErrorLayout.setErrorType(13);
                    mAdapter.setEmptyView(mErrorLayout);
                }
                mAdapter.setHeaderFooterEmpty(true, false);
            }
            // The comment bar is made visible here, once there is an article to comment on.
            commentBarVeiw.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navigation_back:
                // The draft is saved explicitly before finishing, and the flag stops the
                // keyboard-close listener from saving it a second time.
                isSaveDraft = true;
                hideAllKeyBoardAndCommentView();
                mActivity.finish();
                break;
            case R.id.et_comment:
                // Tapping the text field while the emoji keyboard is up hides it and sets the
                // toggle icon back to the emoji glyph.
                if (mEmojiKeyboard.getEmojiKeyBoardState()) {
                    //隐藏表情键盘
                    mEmojiKeyboard.hideEmojiKeyBoard();
                    //切换到表情
                    faceImg.setImageResource(R.mipmap.btn_emoji_normal);
                }
                break;
            //发送评论
            case R.id.btn_comment_send:
                sendTweet();
                break;
            case R.id.ib_face_comment:
                handleEmojiClick(v);
                break;

            //头像
            case R.id.tweet_face:
            case R.id.article_title_face:
                // Both the header avatar and the title-bar avatar open the author's home page.
                PersonalHomeActivity.show(mActivity, article.getLaijienum(), article.getAuthenticationtype());
                break;
            case R.id.article_follow:
                // A fresh follow request is built with the toggled value, and later follow actions
                // reuse this instance.
                if (isLogin(true)) {
                    //关注
                    followApi = new TweetApi("sendFollowUser").setLaiJieNum(article.getLaijienum()).setIsFollow(article.isFollow() ? 0 : 1);
                    startPost(followApi);
                }
                break;
            case R.id.tweet_thumbs_view:
                //点赞
                if (isLogin(true)) {
                    // An article can be liked only once from here. Because already-liked articles
                    // stop at the toast, the like code sent is always "1".
                    if (article.isLike()) {
                        ToastUtils.showShortToast("您已赞过");
                    } else {
                        //点赞
                        toZanArticleApi = new LoanArticleApi("clickLikeInformationSave");
                        toZanArticleApi.setArticleId(article.getInformationid()).setLikeCode(article.isLike() ? "0" : "1");
                        startPost(toZanArticleApi);
                    }
                }
                break;
            case R.id.tweet_share:
                // Shares the article's share URL with type "5", using the author's nickname and
                // the article title.
                ShareDialogFragment.newInstantiate(getFragmentManager()).setShareContent("5", BaseURL.getTweetShareUrl(article.getShareurl()),
                        article.getNickname(), article.getInformationtitle()).show();
                break;
            case R.id.tv_comment:
                // While the first list item has no dynamic id (the placeholder from sendTweet),
                // opening the comment bar is refused. Otherwise, after the login and profile
                // checks, verifyPub runs with click type 0 so the soft keyboard opens on success.
                if (mAdapter.getData().size() > 0 && TextUtils.isEmpty(mAdapter.getItem(0).getDynamicid())) {
                    ToastUtils.showShortToast("评论发布中~");
                } else {
                    if (!isLogin(true)) {
                        return;
                    }
                    if (!UIHelper.isNeedEditeUserInfo(getActivity())) {
                        checkPubApi = new TweetApi("verifyPub").setOnClickType(0);
                        checkPubApi.setIntercept(false);
                        startPost(checkPubApi, true);
                    }
                }
                break;
            case R.id.ib_face:
                // Same gate as the comment prompt, but click type 1 makes a successful
                // verification open the emoji keyboard.
                if (mAdapter.getData().size() > 0 && TextUtils.isEmpty(mAdapter.getItem(0).getDynamicid())) {
                    ToastUtils.showShortToast("评论发布中~");
                } else {
                    if (!isLogin(true)) {
                        return;
                    }
                    if (!UIHelper.isNeedEditeUserInfo(getActivity())) {
                        checkPubApi = new TweetApi("verifyPub").setOnClickType(1);
                        checkPubApi.setIntercept(false);
                        startPost(checkPubApi, true);
                    }
                }
                break;
            case R.id.ib_collect:
                if (isLogin(true)) {
                    // Toggles the collection: "0" when already collected, "1" otherwise; the
                    // result updates the icon in onNext.
                    collectApi.setArticleId(article.getInformationid()).setCollectionCode(article.isCollect() ? "0" : "1");
                    startPost(collectApi);
                }
                break;
            case R.id.comment_view:
                // Tapping the dimmed comment overlay closes it and saves the draft.
                isSaveDraft = true;
                hideAllKeyBoardAndCommentView();
                break;
            case R.id.navigation_right_icon:
                // Closes the comment bar, then opens a share dialog whose extra menu depends on
                // the article. Requests started from that menu are posted through the dialog, so
                // their results arrive in the contract's callbacks below rather than in this
                // fragment's onNext.
                isSaveDraft = true;
                hideAllKeyBoardAndCommentView();
                MenuShareDialogFragment.newInstantiate(getFragmentManager()).setShareContent("5", BaseURL.getTweetShareUrl(article.getShareurl()),
                        article.getNickname(), article.getInformationtitle())
                        .setMenusContract(new MenuShareContract() {
                            @Override
                            public List<Share> onMenus() {
                                List<Share> shares = new ArrayList<>();
                                if (article.isMyTweetType()) {
                                    shares.add(new Share(16, R.mipmap.icon_menu_share_delete, R.string.menu_share_delete));
                                } else {
                                    if (article.isFollow()) {
                                        shares.add(new Share(5, R.mipmap.icon_menu_share_follow_yes, R.string.menu_share_follow_yes));
                                    } else {
                                        shares.add(new Share(6, R.mipmap.icon_menu_share_follow_no, R.string.menu_share_follow_no));
                                    }
                                    if (article.isCollect()) {
                                        shares.add(new Share(7, R.mipmap.icon_menu_share_collection_yes, R.string.menu_share_collection_yes));
                                    } else {
                                        shares.add(new Share(8, R.mipmap.icon_menu_share_collection_no, R.string.menu_share_collection_no));
                                    }
                                }
                                return shares;
                            }

                            @Override
                            public void onMenusClick(Share share, ADialogInterface dialog) {
                                // Each entry reuses the current follow or collect request with a
                                // fixed value and posts it through the dialog behind a wait
                                // dialog; nothing is sent for a user who is not logged in.
                                switch (share.getType()) {
                                    case 5:
                                        //取消关注
                                        if (isLogin()) {
                                            showWaitDialog();
                                            dialog.startPost(followApi.setLaiJieNum(article.getLaijienum()).setIsFollow(0));
                                        }
                                        break;
                                    case 6:
                                        //关注
                                        if (isLogin()) {
                                            showWaitDialog();
                                            dialog.startPost(followApi.setLaiJieNum(article.getLaijienum()).setIsFollow(1));
                                        }
                                        break;
                                    case 7:
                                        //取消收藏
                                        if (isLogin()) {
                                            showWaitDialog();
                                            dialog.startPost(collectApi.setArticleId(article.getInformationid()).setCollectionCode("0"));
                                        }
                                        break;
                                    case 8:
                                        //收藏
                                        if (isLogin()) {
                                            showWaitDialog();
                                            dialog.startPost(collectApi.setArticleId(article.getInformationid()).setCollectionCode("1"));
                                        }
                                        break;
                                }
                            }

                            @Override
                            public void onNext(BaseResultEntity<String> result, String method, ADialogInterface dialog) {
                                // Tells collect from follow results by method name and mirrors the
                                // fragment's own handling, including the "1025" broadcast, then
                                // hides the wait dialog and dismisses the menu.
                                if (collectApi.isMethod(method)) {
                                    article.setIscollect(collectApi.getCollectionCode());
                                    if (collectApi.getCollectionCode().equals("1")) {
                                        ToastUtils.showShortToast("收藏成功");
                                        mCollect.setImageResource(R.mipmap.src_collected_article);
                                    } else {
                                        ToastUtils.showShortToast("取消收藏");
                                        mCollect.setImageResource(R.mipmap.src_collect_article);
                                    }
                                    hideWaitDialog();
                                    dialog.dismiss();
                                } else if (followApi.isMethod(method)) {
                                    article.setIsfollow(String.valueOf(followApi.getIsFollow()));
                                    if (followApi.getIsFollow() == 1) {
                                        tvFollow.setVisibility(View.VISIBLE);
                                        tvFollow.setText("已关注");
                                        tvFollow.setTextColor(ContextCompat.getColor(mActivity, R.color.text_c2c2c2));
                                        tvFollow.setBackgroundResource(R.drawable.shape_bg_gray_line_radius2);
                                        nickName.setTextColor(Color.rgb(251, 100, 26));
                                        ToastUtils.showShortToast("已关注");
                                        if (article.getInformationtype().equals("1")) {
                                            userFollowLoanApply.setText("已关注");
                                            userFollowLoanApply.setTextColor(ContextCompat.getColor(mActivity, R.color.text_c2c2c2));
                                            userFollowLoanApply.setBackgroundResource(R.drawable.shape_bg_gray_line_radius2);
                                        }
                                    } else {
                                        tvFollow.setVisibility(View.VISIBLE);
                                        tvFollow.setText("关注");
                                        tvFollow.setTextColor(Color.rgb(255, 255, 255));
                                        tvFollow.setBackgroundResource(R.drawable.shape_bg_blue_radius2);
                                        nickName.setTextColor(Color.rgb(47, 47, 47));
                                        ToastUtils.showShortToast("取消关注");
                                        if (article.getInformationtype().equals("1")) {
                                            userFollowLoanApply.setText("关注");
                                            userFollowLoanApply.setTextColor(Color.rgb(255, 255, 255));
                                            userFollowLoanApply.setBackgroundResource(R.drawable.shape_bg_blue_radius2);
                                        }
                                    }
                                    EventBus.getDefault().post(
                                            new User()
                                                    .setAccount(article.getLaijienum())
                                                    .setIsfollow(Integer.valueOf(article.getIsfollow()))
                                            , "1025");
                                    hideWaitDialog();
                                    dialog.dismiss();
                                }
                            }

                            @Override
                            public void onError(ApiException e, String method, ADialogInterface dialog) {
                                // Error code 513 only runs isLogin(); code 0 shows the raw
                                // message. Other codes show a failure toast for the action that
                                // was attempted, worded from the value that was sent.
                                if (e.getCode() == 513) {
                                    isLogin();
                                    hideWaitDialog();
                                    dialog.dismiss();
                                } else if (e.getCode() == 0) {
                                    ToastUtils.showShortToast(e.getMessage());
                                    hideWaitDialog();
                                    dialog.dismiss();
                                } else if (collectApi.isMethod(method)) {
                                    ToastUtils.showShortToast(collectApi.getCollectionCode().equals("1") ? "收藏失败" : "取消收藏失败");
                                    hideWaitDialog();
                                    dialog.dismiss();
                                } else if (followApi.isMethod(method)) {
                                    ToastUtils.showShortToast(followApi.getIsFollow() == 1 ? "关注失败" : "取消关注失败");
                                    hideWaitDialog();
                                    dialog.dismiss();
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

    private void handleEmojiClick(View v) {
        // Switching to emoji: the soft keyboard closes first and isSaveDraft stops that close from
        // saving and clearing the text, then 100 ms later the comment view and emoji keyboard
        // appear. Switching back: the emoji keyboard hides and the soft keyboard opens.
        if (!mEmojiKeyboard.isShow()) {
            //显示Emoji键盘
            mEmojiKeyboard.hideSoftKeyboard();
            isSaveDraft = true;
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    KLog.w("显示表情键盘");
                    commentView.setVisibility(View.VISIBLE);
                    mEmojiKeyboard.showEmojiKeyBoard();
                    faceImg.setImageResource(R.mipmap.btn_image_keyboard);
                    mSayrequestFocus();
                }
            }, 100);
        } else {
            //显示软件盘
            KLog.w("显示系统键盘");
            mSayrequestFocus();
            mEmojiKeyboard.hideEmojiKeyBoard();
            mEmojiKeyboard.showSoftKeyboard(mSay);
            faceImg.setImageResource(R.mipmap.btn_emoji_normal);
        }
    }

    /**
     * The draft is saved only while the comment view is open; saving also empties the field.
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
     * 保存草稿
     */
    private void saveDraft() {
        // Trims the text and turns every run of whitespace into one space, so "  hi\n\nthere " is
        // stored as "hi there". An empty field stores "", which showCommentView treats as no
        // draft.
        KLog.w("保存草稿");
        String content = mSay.getText().toString().trim().replaceAll("[\\s\\n]+", " ");
        SPUtil.putString(SPUtil.SP_DRAFT, draft, content);
        mSay.setText("");
    }

    private void showCommentView() {
        // Restores the saved draft with emoji codes turned into images and puts the cursor at the
        // draft's length; with no draft the field is cleared.
        commentView.setVisibility(View.VISIBLE);
        //读取草稿
        String saveDraft = SPUtil.getString(SPUtil.SP_DRAFT, draft, "");
        if (!TextUtils.isEmpty(saveDraft)) {
            mSay.setText(InputHelper.displayEmoji(AppContext.resources(), saveDraft));
            mSay.setSelection(saveDraft.length());
        } else {
            mSay.setText("");
        }
        mSayrequestFocus();
    }

    /**
     * Makes the field focusable in both modes before asking for focus, so the keyboard attaches to
     * it.
     */
    private void mSayrequestFocus() {
        mSay.setFocusable(true);
        mSay.setFocusableInTouchMode(true);
        mSay.requestFocus();
        mSay.requestFocusFromTouch();
    }

    /**
     * 发布资讯的评论
     */
    private void sendTweet() {
        // Refused while an earlier placeholder is still waiting for its id. The content is stored
        // as the draft before the empty and login checks, so text that is not sent is kept.
        if (mAdapter.getData().size() > 0 && TextUtils.isEmpty(mAdapter.getItem(0).getDynamicid())) {
            ToastUtils.showShortToast("评论发布中~");
        } else {
            isSaveDraft = true;

            String content = mSay.getText().toString().trim().replaceAll("[\\s\\n]+", " ");
            SPUtil.putString(SPUtil.SP_DRAFT, draft, content);
            mEmojiKeyboard.hideAllKeyBoard();
            commentView.setVisibility(View.GONE);

            if (TextUtils.isEmpty(content)) {
                ToastUtils.showShortToast("请输入文字");
                return;
            }
            if (!AppContext.getInstance().isLogin()) {
                LoginActivity.show(getActivity());
                return;
            }
            User user = AppContext.getInstance().getUser_2();
            Tweet tweet = new Tweet();
            tweet.setContent(content)
                    .setReleasetime(StringUtils.getNewTime(""))
                    .setHeadimg(user.getHeadimg())
                    .setNickname(user.getNickname())
                    .setIslike(0)
                    .setLikenum(0)
                    .setCommentnum(0)
                    .setLaijienum(user.getAccount())
                    .setDynamictype(-1);
            // The placeholder goes to index 0 with dynamictype -1 and no dynamic id.
            // publishCallBack and the "评论发布中~" checks all look at that first item.
            mAdapter.addData(0, tweet);
            TweetPubService.startArticleDynamicPublish(mActivity, id, content, tvSync.isChecked()?"1":"0");
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        Tweet item = (Tweet) adapter.getItem(position);
        switch (view.getId()) {
            case R.id.comment_face:
            case R.id.comment_name:
                if (item != null && !TextUtils.isEmpty(item.getLaijienum())) {
                    PersonalHomeActivity.show(mActivity, item.getLaijienum(), item.getAuthenticationtype());
                } else {
                    KLog.w("comment.getLaijienum() = " + item.getLaijienum());
                }
                break;
            //点赞
            case R.id.tweet_thumbup_view:
                if (isLogin(true)) {
                    //赞or取消赞
                    toZanTweetApi = new TweetApi("sendPublishAdmire");
                    // Toggles the comment's like (0 when already liked, 1 otherwise) and records
                    // the data index so onNext can update that row.
                    toZanTweetApi.setDynamicId(item.getDynamicid()).setPosition(position).setLikeCode(item.isLike() ? 0 : 1);
                    startPost(toZanTweetApi);
                }
                break;
        }

    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Tweet item = mAdapter.getItem(position);
        if (item != null) {
            if (TextUtils.isEmpty(item.getDynamicid())) {
                ToastUtils.showShortToast("评论发布中~");
            } else {
                TweetDetailsActivity.showArticleCommentDetails(mActivity, item.getDynamicid());
            }
        }
    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        Tweet item = mAdapter.getItem(position);
        onLongClick(item, position);
        return true;
    }

    @Override
    public boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
        Tweet item = mAdapter.getItem(position);
        onLongClick(item, position);
        return true;
    }

    private void onLongClick(Tweet item, int position) {
        // The user's own comments offer copy and delete; other comments offer copy and report.
        // Delete records the id and data index so the deleteMyTweet result removes the right row.
        if (item.isMyTweetType()) {
            List<AlertMenu> menus = new ArrayList<>();
            menus.add(new AlertMenu("复制"));
            menus.add(new AlertMenu("删除", Color.parseColor("#de2121")));
            BottomMenuDialogFragment.newInstantiate(getFragmentManager()).setOnItemClickListener(menus, (s, i, dialog) -> {
                switch (i) {
                    case 0:
                        //复制
                        TDevice.copyTextToBoard(item.getContent());
                        break;
                    case 1:
                        //删除
                        delCommentApi.setDynamicId(item.getDynamicid()).setPosition(position);
                        startPost(delCommentApi, true);
                        break;
                }
                dialog.dismiss();
            }).setOnCancelListener(null).show();
        } else {
            List<AlertMenu> menus = new ArrayList<>();
            menus.add(new AlertMenu("复制"));
            menus.add(new AlertMenu("举报", Color.parseColor("#de2121")));
            BottomMenuDialogFragment.newInstantiate(getFragmentManager()).setOnItemClickListener(menus, (s, i, dialog) -> {
                switch (i) {
                    case 0:
                        //复制
                        TDevice.copyTextToBoard(item.getContent());
                        break;
                    case 1:
                        //举报
                        if (isLogin())
                            BrowserActivity.show(getContext(), BaseURL.getReportUrl(1, item.getDynamicid()));
                        break;
                }
                dialog.dismiss();
            }).setOnCancelListener(null).show();
        }
    }


    @Override
    public boolean callBack() {
        if (commentView.getVisibility() == View.VISIBLE) {
            hideAllKeyBoardAndCommentView();
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        //键盘关闭,或者即将关闭
        if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyHeight)) {
            //表情键盘未显示时才隐藏评论布局
            if (!mEmojiKeyboard.getEmojiKeyBoardState()) {
                KLog.w("监听到软件盘关闭...");
                if (isSaveDraft) {
                    isSaveDraft = false;
                } else {
                    saveDraft();
                }
                commentView.setVisibility(View.GONE);
            }
        }
    }

    @Subscriber(tag = "1026")
    public void publishCallBack(String dynamicId) {
        KLog.w("dynamicId = " + dynamicId);
        Tweet comment = mAdapter.getItem(0);
        if (TextUtils.isEmpty(dynamicId)) {
            if (comment.getDynamictype() == -1) {
                mAdapter.remove(0);
            }
        } else {
            if (comment.getDynamictype() == -1) {
                //dynamictype只在客户端使用
                //当前列表中的第一个就是刚发布的评论
                comment.setDynamicid(dynamicId);
            }
            article.setCommentnum(article.getCommentnum() + 1);
            tweetCount.setText(String.format("全部%s条评论", StringUtils.friendly_number(article.getCommentnum())));
            mAdapter.notifyDataSetChanged();
            mSay.setText("");
            ToastUtils.showShortToast("发送成功");
        }
    }

    @Subscriber(tag = "1025")
    public void followUserCallBack(User user) {
        if (user.getAccount().equals(article.getLaijienum())) {
            article.setIsfollow(String.valueOf(user.getIsfollow()));
            if (user.getIsfollow() == 1) {
                tvFollow.setVisibility(View.VISIBLE);
                tvFollow.setText("已关注");
                tvFollow.setTextColor(ContextCompat.getColor(mActivity, R.color.text_c2c2c2));
                tvFollow.setBackgroundResource(R.drawable.shape_bg_gray_line_radius2);
                nickName.setTextColor(Color.rgb(251, 100, 26));
                if (article.getInformationtype().equals("1")) {
                    userFollowLoanApply.setText("已关注");
                    userFollowLoanApply.setTextColor(ContextCompat.getColor(mActivity, R.color.text_c2c2c2));
                    userFollowLoanApply.setBackgroundResource(R.drawable.shape_bg_gray_line_radius2);
                }
            } else {
                tvFollow.setVisibility(View.VISIBLE);
                tvFollow.setText("关注");
                tvFollow.setTextColor(Color.rgb(255, 255, 255));
                tvFollow.setBackgroundResource(R.drawable.shape_bg_blue_radius2);
                nickName.setTextColor(Color.rgb(47, 47, 47));
                if (article.getInformationtype().equals("1")) {
                    userFollowLoanApply.setText("关注");
                    userFollowLoanApply.setTextColor(Color.rgb(255, 255, 255));
                    userFollowLoanApply.setBackgroundResource(R.drawable.shape_bg_blue_radius2);
                }
            }
        }
    }


    /**
     * Estimates the scroll offset as the first visible position times that child's height, minus
     * its top. For example, position 3 with 200 px rows and a top of -50 gives 650 px; while the
     * header is first, the result is just -top.
     */
    public int getScollYDistance() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        int position = layoutManager.findFirstVisibleItemPosition();
        View firstVisiableChildView = layoutManager.findViewByPosition(position);
        int itemHeight = firstVisiableChildView.getHeight();
        return (position) * itemHeight - firstVisiableChildView.getTop();
    }

}
