/*
 * Shows a combined search result page: a RecyclerView of tweets, topped by three header blocks for
 * platforms, users and articles. A search starts in searchByKey, which resets the views and calls
 * requestData to post the getAllSearch request. The success handler for that request fills the
 * header blocks and posts the first getSearchMoreDynamic page; later pages are fetched through
 * load-more using the saved pageToken. All network replies return through onStart, onNext, onError
 * and onFinish, keyed by method name, and these also handle the follow, publish-check and
 * platform-feedback requests started from clicks. When the tweets and all three header lists come
 * back empty, a guide view offers help actions instead.
 */
package com.belnenia.laijie.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.NoDoubleOnItemChildClickListener;
import com.belnenia.jdialog.BottomMenuDialogFragment;
import com.belnenia.jdialog.model.AlertMenu;
import com.belnenia.jdialog.utils.DialogHelper;
import com.belnenia.jtools.interfaces.NoDoubleClickListener;
import com.belnenia.jtools.utils.ToastUtils;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.AppContext;
import com.belnenia.laijie.R;
import com.belnenia.laijie.adapter.LoanArticleAdapter;
import com.belnenia.laijie.adapter.LoanPlatformAdapter;
import com.belnenia.laijie.adapter.SearchDynamicAdapter;
import com.belnenia.laijie.adapter.UserAdapter;
import com.belnenia.laijie.entity.api.FeedBackLoanApi;
import com.belnenia.laijie.entity.api.SearchApi;
import com.belnenia.laijie.entity.api.SearchHomeApi;
import com.belnenia.laijie.entity.api.TweetApi;
import com.belnenia.laijie.entity.base.BaseURL;
import com.belnenia.laijie.entity.resulte.Article;
import com.belnenia.laijie.entity.resulte.LoanPlatform;
import com.belnenia.laijie.entity.resulte.SearchHomeAllHead;
import com.belnenia.laijie.entity.resulte.Tweet;
import com.belnenia.laijie.entity.resulte.TweetPubResult;
import com.belnenia.laijie.entity.resulte.User;
import com.belnenia.laijie.interfaces.contract.SearchHomeFragmentContract;
import com.belnenia.laijie.ui.BrowserActivity;
import com.belnenia.laijie.ui.LoanProductDetailActivity;
import com.belnenia.laijie.ui.PersonalHomeActivity;
import com.belnenia.laijie.ui.SettingDetailActivity;
import com.belnenia.laijie.ui.TweetDetailsActivity;
import com.belnenia.laijie.ui.TweetPubActivity;
import com.belnenia.laijie.ui.base.BaseActivity;
import com.belnenia.laijie.ui.base.BaseRxFragment;
import com.belnenia.laijie.utils.UIHelper;
import com.belnenia.laijie.widget.EmptyLayout;
import com.belnenia.laijie.widget.GuideView;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BasePageEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseResultEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.exception.ApiException;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

/**
 * Implements the search contract so the host can push new keywords. It is also the click and
 * load-more listener for its own tweet adapter and for all three header adapters, and handlers
 * tell the sources apart by comparing the adapter argument.
 */
public class SearchHomeAllFragment extends BaseRxFragment implements SearchHomeFragmentContract, BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.RequestLoadMoreListener {

    private RecyclerView mRecyclerView;
    /**
     * Pages the tweet list. It is created in initData and reused for every page, so its keyword
     * and page token are overwritten before each post.
     */
    private SearchApi api;
    /**
     * Current search text. searchByKey compares new text against it to skip repeated searches, and
     * calls equals on it, so it starts as an empty string.
     */
    private String keyWord = "";
    private SearchDynamicAdapter mAdapter;
    /**
     * True while the first tweet page of a search is in flight and false for load-more pages. The
     * tweet reply and error handlers use it to choose between replacing and appending.
     */
    private boolean mIsRefresh;
    /**
     * Next-page token from the last tweet reply. requestData resets it to an empty string so a new
     * search starts from the first page.
     */
    private String pageToken;
    private boolean isFinishData = false;
    private EmptyLayout emptyLayout;
    private LinearLayout headViewDynamic;
    private TextView headViewDynamicTagName;
    private LinearLayout headViewLoan;
    private LinearLayout headViewLoanMore;
    private TextView headViewLoanTagName;
    private RecyclerView loanRecyclerView;
    private LinearLayout headViewUser;
    private LinearLayout headViewUserMore;
    private TextView headViewUserTagName;
    private RecyclerView userRecyclerView;
    private LinearLayout headViewArticle;
    private LinearLayout headViewArticleMore;
    private TextView headViewArticleTagName;
    private RecyclerView articleRecyclerView;
    private SearchHomeApi headApi;
    private LoanPlatformAdapter platformAdapter;
    private UserAdapter userAdapter;
    private LoanArticleAdapter articleAdapter;
    private FeedBackLoanApi loanApi;
    private TweetApi checkPubApi;
    private  String vipUrl;
    private GuideView guideView;
    private BasePageEntity<Tweet> entity;
    private List<Tweet>tweets;
    /**
     * Result of the last getAllSearch reply. The tweet-page handler reads its three lists to
     * decide on scrolling and on the guide view, so it must be set before that handler runs.
     */
    private SearchHomeAllHead searchHomeAllHead;
    private TweetApi toFollowApi;
    /**
     * Row captured when a follow request starts and flipped in onNext after success. It holds one
     * row at a time, matching the single shared toFollowApi.
     */
    private Tweet followTweet;
    private User followUser;
    /**
     * Host callback that switches pages from the header "more" links. It is set by getInstance and
     * replaced by the host activity in onAttach.
     */
    private SearchHomeFragmentContract.Operator operator;

    /**
     * Writes keyword and operator straight into fields rather than an arguments Bundle. A fragment
     * the framework recreates through the no-arg constructor therefore starts with the default
     * empty keyword.
     */
    public static SearchHomeAllFragment getInstance(String keyWord,Operator operator) {
        SearchHomeAllFragment tweetListFragment = new SearchHomeAllFragment();
        tweetListFragment.keyWord=keyWord;
        tweetListFragment.operator=operator;
        return tweetListFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement Operator, or the cast throws ClassCastException while
        // attaching.
        operator = (Operator) activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only activity hosts are cast. If both onAttach overloads run, the second assignment
        // stores the same object.
        if (context instanceof Activity) {
            operator = (Operator) context;
        }
    }

    @Override
    protected void initView() {
        // Registered here and unregistered in onDestroy. After a follow succeeds, this fragment
        // itself posts on tag 1025.
        EventBus.getDefault().register(this);
        mRecyclerView = (RecyclerView) findView(R.id.recycler_view);
        mAdapter = new SearchDynamicAdapter(keyWord,getImageLoader(),1);
        // Paging stays off until a first page of tweets at least a full page long arrives; onNext
        // turns it on at that point.
        mAdapter.setEnableLoadMore(false);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnItemChildClickListener(new NoDoubleOnItemChildClickListener(this));
        mAdapter.setOnLoadMoreListener(this, mRecyclerView);
        // Passes 5 as the auto-load size, so the next page is requested before the user reaches
        // the very last row.
        mAdapter.setAutoLoadMoreSize(5);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mAdapter);
        guideView=(GuideView) findView(R.id.guide_view);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The method name given to each api object is the key that the result callbacks switch on.
        api = new SearchApi("getSearchMoreDynamic");
        emptyLayout = (EmptyLayout) mInflater.inflate(R.layout.empty_view, (ViewGroup) mRecyclerView.getParent(), false);
        // Tapping the empty view shows error type 2 again and retries the whole search, starting
        // with the header request.
        emptyLayout.setOnLayoutClickListener(v -> {
            emptyLayout.setErrorType(2);
            mAdapter.setEmptyView(emptyLayout);
            requestData();
        });
        // Nothing in initData sends a request. The first load comes from searchByKey with a new
        // keyword or from a tap on the empty view.
        emptyLayout.setErrorType(2);
        mAdapter.setEmptyView(emptyLayout);
        // Headers must exist before any reply arrives, because onNext sets their visibility and
        // adapters without null checks.
        addHeadView();
        checkPubApi = new TweetApi("verifyPub");
        toFollowApi=new TweetApi("sendFollowUser");
        loanApi=new FeedBackLoanApi("setFeedbackPlatform");
        headApi= new SearchHomeApi("getAllSearch");
    }

    /**
     * Each block is inserted at index 0, pushing earlier ones down, so the final order from the
     * top is platforms, users, articles, then the tweet label. The tweet label is added first and
     * ends up last. The three list blocks share one layout and differ only in label, adapter, and
     * the page index their "more" link passes to onPageChange: 3 for articles, 2 for users, 1 for
     * platforms.
     */
    private void addHeadView() {
        headViewDynamic= (LinearLayout) mInflater.inflate(R.layout.content_search_home_all_head_tag, (ViewGroup) mRecyclerView.getParent(), false);
        // This label-only header sits directly above the tweet rows and is shown only when a
        // refresh returns tweets.
        mAdapter.addHeaderView(headViewDynamic,0);
        headViewDynamicTagName= (TextView) headViewDynamic.findViewById(R.id.tag_name);
        headViewDynamicTagName.setText("动态");
        headViewArticle= (LinearLayout) mInflater.inflate(R.layout.content_search_home_all_head, (ViewGroup) mRecyclerView.getParent(), false);
        mAdapter.addHeaderView(headViewArticle,0);
        articleRecyclerView= (RecyclerView) headViewArticle.findViewById(R.id.search_home_all_head_recycler);
        articleRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        headViewArticleMore= (LinearLayout) headViewArticle.findViewById(R.id.search_home_all_head_more_view);
        headViewArticleMore.setOnClickListener(new NoDoubleClickListener(view -> {
            operator.onPageChange(3);
        }));
        headViewArticleTagName= (TextView) headViewArticle.findViewById(R.id.tag_name);
        headViewArticleTagName.setText("资讯");
        articleAdapter = new LoanArticleAdapter(getImageLoader(),R.layout.adapter_loan_article);
        articleRecyclerView.setAdapter(articleAdapter);
        articleAdapter.setOnItemClickListener(this);
        articleAdapter.setOnItemChildClickListener(new NoDoubleOnItemChildClickListener(this));
        headViewUser= (LinearLayout) mInflater.inflate(R.layout.content_search_home_all_head, (ViewGroup) mRecyclerView.getParent(), false);
        mAdapter.addHeaderView(headViewUser,0);
        userRecyclerView= (RecyclerView) headViewUser.findViewById(R.id.search_home_all_head_recycler);
        userRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        headViewUserMore= (LinearLayout) headViewUser.findViewById(R.id.search_home_all_head_more_view);
        headViewUserMore.setOnClickListener(new NoDoubleClickListener(view -> {
            operator.onPageChange(2);
        }));
        headViewUserTagName= (TextView) headViewUser.findViewById(R.id.tag_name);
        headViewUserTagName.setText("用户");
        userAdapter = new UserAdapter(getImageLoader());
        userRecyclerView.setAdapter(userAdapter);
        userAdapter.setOnItemClickListener(this);
        userAdapter.setOnItemChildClickListener(new NoDoubleOnItemChildClickListener(this));
        headViewLoan= (LinearLayout) mInflater.inflate(R.layout.content_search_home_all_head, (ViewGroup) mRecyclerView.getParent(), false);
        mAdapter.addHeaderView(headViewLoan,0);
        loanRecyclerView= (RecyclerView) headViewLoan.findViewById(R.id.search_home_all_head_recycler);
        loanRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        headViewLoanMore= (LinearLayout) headViewLoan.findViewById(R.id.search_home_all_head_more_view);
        headViewLoanMore.setOnClickListener(new NoDoubleClickListener(view -> {
            operator.onPageChange(1);
        }));
        headViewLoanTagName= (TextView) headViewLoan.findViewById(R.id.tag_name);
        headViewLoanTagName.setText("平台");
        platformAdapter = new LoanPlatformAdapter(getImageLoader());
        loanRecyclerView.setAdapter(platformAdapter);
        platformAdapter.setOnItemClickListener(this);
        platformAdapter.setOnItemChildClickListener(new NoDoubleOnItemChildClickListener(this));
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_base_recycler_guide;
    }

    /**
     * Starts a fresh search: mIsRefresh plus the empty pageToken make the later tweet reply
     * replace the list from page one. Running tweet and header requests are unsubscribed first, so
     * a reply for the old keyword cannot land. Only the header request is posted here; its success
     * handler posts the first tweet page, so header data is in place before tweets arrive.
     */
    private void requestData() {
        mIsRefresh = true;
        isFinishData=false;
        pageToken = "";
        if (api != null) api.unsubscriber();
        headApi.unsubscriber();
        headApi.setKeyWord(keyWord);
        startPost(headApi);
    }

    @Override
    public void onLoadMoreRequested() {
        if (api != null) api.unsubscriber();
        mIsRefresh = false;
        isFinishData=false;
        api.setPageToken(pageToken);
        if (!startPost(api, false)) {
            mAdapter.loadMoreFail();
        }
    }

    @Override
    public void onStart(String method) {
        super.onStart(method);
        switch (method) {
            case "verifyPub":
            case "sendFollowUser":
            case "setFeedbackPlatform":
                showWaitDialogDelay();
                break;
        }

    }

    @Override
    public void onFinish(String method) {
        super.onFinish(method);
        switch (method) {
            case "verifyPub":
            case "sendFollowUser":
            case "getSearchMoreDynamic":
            case "setFeedbackPlatform":
                hideWaitDialog();
                break;
        }

    }

    @Override
    public void onError(ApiException e, String method) {
        super.onError(e, method);
        switch (method) {
            case "sendFollowUser":
                ToastUtils.showShortToast(e.getMessage());
                break;
            case "getSearchMoreDynamic":
                KLog.e(e.getMessage());
                if (mIsRefresh) {
                    emptyLayout.setErrorType(1);
                    mAdapter.setEmptyView(emptyLayout);
                } else {
                    mAdapter.loadMoreFail();
                }
                break;
            default:
                KLog.e(e.getMessage());
                break;
        }
    }

    @Override
    public void onNext(BaseResultEntity<String> result, String method) {
        super.onNext(result, method);
        switch (method) {
            case "setFeedbackPlatform":
                ToastUtils.showShortToast("您已反馈成功");
                break;

            case "verifyPub":
                // The body is parsed before the code check, but only the branch for codes other
                // than 1 reads it.
                TweetPubResult tweetPubResult = stringToEntity(result.getResult(), TweetPubResult.class);
                // Code 1 opens the publish screen. Any other code shows the server message with
                // one menu item, which opens the VIP page built from the returned message URL.
                if (result.getCode()==1){
                    TweetPubActivity.show(getActivity(),"1008","","other");
                }else {
                    vipUrl=tweetPubResult.getMessageurl();
                    List<AlertMenu> menus = new ArrayList<>();
                    menus.add(new AlertMenu("等级制度", Color.parseColor("#FF0000")));
                    BottomMenuDialogFragment.newInstantiate(getChildFragmentManager()).setMessage(DialogHelper.stringToSpanned(result.getMessage())).setOnItemClickListener(menus, (s, i, dialog) -> {
                        // Index 0 is the only menu item; the dialog is dismissed whatever index is
                        // tapped.
                        switch (i) {
                            case 0:
                                BrowserActivity.show(mActivity, BaseURL.vip(vipUrl));
                                break;
                            default:
                                break;
                        }
                        dialog.dismiss();
                    }).setOnCancelListener(null).show();
                }
                break;
            case "getSearchMoreDynamic":
                entity=stringToEntity(result.getResult(), new TypeReference<BasePageEntity<Tweet>>() {
                });
                tweets = entity.getItems();
                pageToken = entity.getNextPageToken();
                // Example with a page size of 10: a refresh returning 7 tweets ends paging at
                // once, while 10 tweets turns paging on and keeps the token. On a later page, 10
                // tweets completes the footer for another load and fewer ends it.
                if (tweets != null && tweets.size() > 0) {
                    if (mIsRefresh) {
                        headViewDynamic.setVisibility(View.VISIBLE);
                        mAdapter.setNewData(tweets);
                        if (tweets.size() < entity.getPageSize()) {
                            mAdapter.loadMoreEnd(false);
                        } else {
                            mAdapter.setEnableLoadMore(true);
                        }
                    } else {
                        mAdapter.addData(tweets);
                        if (tweets.size() < entity.getPageSize()) {
                            KLog.w("没有更多");
                            mAdapter.loadMoreEnd(false);
                        } else {
                            KLog.w("加载更多");
                            mAdapter.loadMoreComplete();
                        }
                    }
                } else {
                    // An empty refresh clears the list and shows error type 13 in both branches.
                    // The jump to the top runs only when some header block has items, so those
                    // blocks come into view.
                    if (mIsRefresh) {
                        headViewDynamic.setVisibility(View.GONE);
                        KLog.w("mIsRefresh=" + mIsRefresh);
                        mAdapter.clear();
                        if ((searchHomeAllHead.getPlatformlist()!=null&&searchHomeAllHead.getPlatformlist().size()>0)||(searchHomeAllHead.getUserlist()!=null&&searchHomeAllHead.getUserlist().size()>0)||(searchHomeAllHead.getInformationlist()!=null&&searchHomeAllHead.getInformationlist().size()>0)) {
                            emptyLayout.setErrorType(13);
                            mAdapter.setEmptyView(emptyLayout);
                            mRecyclerView.scrollToPosition(0);
                        }else {
                            emptyLayout.setErrorType(13);
                            mAdapter.setEmptyView(emptyLayout);
                        }
                    } else {
                        KLog.w("mIsRefresh=" + mIsRefresh);
                        // An empty later page ends paging.
                        mAdapter.loadMoreEnd(false);
                    }
                }
                isFinishData=true;
                // The guide view appears only when no tweets are loaded and all three header lists
                // are null or empty; any other result hides it. Because this reads
                // searchHomeAllHead, each tweet reply relies on the header reply that started it.
                if (mAdapter.getData().size()<=0&&(searchHomeAllHead.getPlatformlist()==null||searchHomeAllHead.getPlatformlist().size()<=0)&&(searchHomeAllHead.getUserlist()==null||searchHomeAllHead.getUserlist().size()<=0)&&(searchHomeAllHead.getInformationlist()==null||searchHomeAllHead.getInformationlist().size()<=0)){
                    setRemind();
                }else {
                    hideRemind();
                }
                break;
            case "sendFollowUser":
                // follwFrom marks the source list: 1 is the tweet adapter, 0 is the user header
                // adapter. The row was kept when the request started, so a list that changed in
                // the meantime does not affect it. The follow flag is flipped locally only after
                // the server call succeeds.
                if (toFollowApi.getFollwFrom()==1) {
                    Tweet tweet=followTweet;
                    tweet.setIsfollow(tweet.getIsfollow()==1?0:1);
                    mAdapter.notifyDataSetChanged();
                    // Posts true on tag 1025 when the row is now unfollowed and false when now
                    // followed. Tweet rows only ever follow, so this branch posts false after
                    // success.
                    EventBus.getDefault().post(tweet.getIsfollow()==1?false:true, "1025");
                }else if (toFollowApi.getFollwFrom()==0){
                    User user=followUser;
                    user.setIsfollow(user.getIsfollow()==1?0:1);
                    // Only an unfollow result gets a toast here.
                    if (user.getIsfollow()==0){
                        ToastUtils.showShortToast("取消关注成功");
                    }
                    userAdapter.notifyDataSetChanged();
                    EventBus.getDefault().post(user.getIsfollow()==1?false:true, "1025");
                }
                break;
            case "getAllSearch":
                // The first tweet page is posted before the header body is parsed. It uses this
                // search's keyword and the pageToken that requestData emptied, and shows error
                // type 2 if it cannot start.
                api.setKeyWord(keyWord).setPageToken(pageToken);
                if (!startPost(api)) {
                    emptyLayout.setErrorType(2);
                    mAdapter.setEmptyView(emptyLayout);
                }
                searchHomeAllHead=stringToEntity(result.getResult(), SearchHomeAllHead.class);
                // Each of the three blocks follows the same rule. It is hidden when its list is
                // null or empty; otherwise it shows at most 3 rows and shows its "more" link only
                // when there are more than 3. For 5 users, subList(0,3) shows three rows and the
                // link; for exactly 3 users, all three show with no link.
                if (searchHomeAllHead.getInformationlist()!=null&&searchHomeAllHead.getInformationlist().size()>0){
                    headViewArticle.setVisibility(View.VISIBLE);
                    if (searchHomeAllHead.getInformationlist().size()>3){
                        articleAdapter.setNewData(searchHomeAllHead.getInformationlist().subList(0,3));
                        headViewArticleMore.setVisibility(View.VISIBLE);
                    }else {
                        articleAdapter.setNewData(searchHomeAllHead.getInformationlist());
                        headViewArticleMore.setVisibility(View.GONE);
                    }
                }else {
                    headViewArticle.setVisibility(View.GONE);
                }
                if (searchHomeAllHead.getUserlist()!=null&&searchHomeAllHead.getUserlist().size()>0){
                    headViewUser.setVisibility(View.VISIBLE);
                    if (searchHomeAllHead.getUserlist().size()>3){
                        userAdapter.setNewData(searchHomeAllHead.getUserlist().subList(0,3));
                        headViewUserMore.setVisibility(View.VISIBLE);
                    }else {
                        userAdapter.setNewData(searchHomeAllHead.getUserlist());
                        headViewUserMore.setVisibility(View.GONE);
                    }
                }else {
                    headViewUser.setVisibility(View.GONE);
                }
                if (searchHomeAllHead.getPlatformlist()!=null&&searchHomeAllHead.getPlatformlist().size()>0){
                    headViewLoan.setVisibility(View.VISIBLE);
                    if (searchHomeAllHead.getPlatformlist().size()>3){
                        platformAdapter.setNewData(searchHomeAllHead.getPlatformlist().subList(0,3));
                        headViewLoanMore.setVisibility(View.VISIBLE);
                    }else {
                        platformAdapter.setNewData(searchHomeAllHead.getPlatformlist());
                        headViewLoanMore.setVisibility(View.GONE);
                    }
                }else {
                    headViewLoan.setVisibility(View.GONE);
                }
                // Empties the tweet list. setHeaderAndEmpty(true) keeps the header blocks visible
                // alongside the empty view, which shows error type 12 until the tweet reply
                // replaces it.
                mAdapter.setNewData(new ArrayList<Tweet>());
                mAdapter.setHeaderAndEmpty(true);
                emptyLayout.setErrorType(12);
                mAdapter.setEmptyView(emptyLayout);
                break;
        }
    }

    /**
     * Fills and shows the guide view. Its left action runs the publish check with interception
     * off, and only for a logged-in user whose profile needs no editing. Its help dialog passes
     * the entered phone and loan name to the feedback request. The log line runs even when
     * guideView is null.
     */
    private void setRemind() {
        if (guideView != null) {
            guideView.setTopViewContent("暂无相关结果，不过你可以做点别的事情...").showTopViewIcon().setBottomLeftContent("求助于借友").setBottomLeftListener(v -> {
                if (isLogin() && !UIHelper.isNeedEditeUserInfo(getActivity())) {
                    checkPubApi.setIntercept(false);
                    startPost(checkPubApi);
                }
            }).showHelpDialog((BaseActivity) getActivity(),(tel,loanName)->{
                loanApi.setPhone(tel).setLoan(loanName);
                startPost(loanApi);
            }).show();
        }
        KLog.w("show");
    }

    /**
     * Null-checked because the guide view is looked up in initView and searchByKey may call this
     * earlier.
     */
    private void hideRemind() {
        if (guideView != null) {
            guideView.hide();
        }
    }

    /**
     * Runs the publish check only when logged in. A user with no head image, a blank nickname, or
     * a nickname beginning with "laijie" is sent to settings page 12 instead.
     */
    private void tweetPub() {
        AppContext context = AppContext.getInstance();
        if (isLogin()) {
            User user = context.getUser_2();
            if (TextUtils.isEmpty(user.getHeadimg()) || TextUtils.isEmpty(user.getNickname().trim()) || user.getNickname().trim().startsWith("laijie")) {
                SettingDetailActivity.show(getActivity(), 12);
            } else {
                checkPubApi.setIntercept(false);
                if (startPost(checkPubApi)) hideWaitDialog();
            }
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        if (adapter.equals(mAdapter)) {
            Tweet t = (Tweet) adapter.getItem(position);
            if (t != null) {
                switch (view.getId()) {
                    case R.id.follow_button:
                        // From a tweet row the button only follows: nothing happens when the row
                        // is already followed, so the request always sends isFollow 1. follwFrom 1
                        // routes the reply to the tweet branch of onNext.
                        if (isLogin(true) && t.getIsfollow() == 0) {
                            followTweet = t;
                            toFollowApi.setLaiJieNum(t.getLaijienum()).setIsFollow(t.getIsfollow() == 1 ? 0 : 1).setPosition(position).setFollwFrom(1);
                            startPost(toFollowApi);
                        }
                        break;
                    case R.id.search_dynamic_head:
                        PersonalHomeActivity.show(getActivity(), t.getLaijienum(),t.getAuthenticationtype());
                        break;
                }
            }
        } else if (adapter.equals(platformAdapter)) {
        } else if (adapter.equals(userAdapter)) {
            User user=(User) adapter.getItem(position);
            if (user != null) {
                switch (view.getId()) {
                    case R.id.user_follow:
                        // User rows toggle, so an unfollowed user gets isFollow 1 and a followed
                        // user gets 0. follwFrom 0 routes the reply to the user branch.
                        if (isLogin(true)) {
                            followUser = user;
                            toFollowApi.setLaiJieNum(user.getAccount()).setIsFollow(user.getIsfollow() == 1 ? 0 : 1).setPosition(position).setFollwFrom(0);
                            startPost(toFollowApi);
                        }
                        break;
                    default:
                        break;
                }
            }
        } else if (adapter.equals(articleAdapter)) {
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (adapter.equals(mAdapter)) {
            KLog.w("id="+mAdapter.getItem(position).getDynamicid());
            TweetDetailsActivity.showDynamicDetails(getActivity(), mAdapter.getItem(position).getDynamicid());
        }else if (adapter.equals(platformAdapter)){
            LoanPlatform loanPlatform=(LoanPlatform) adapter.getItem(position);
            if (loanPlatform!=null){
                LoanProductDetailActivity.show(getActivity(),loanPlatform.getPlatformid());
            }
        } else if (adapter.equals(userAdapter)){
            User user=(User) adapter.getItem(position);
            if (user != null) {
                if(user.getItemType()!=2) {
                    PersonalHomeActivity.show(getActivity(), user.getAccount(),user.getAuthenticationtype());
                }
            }
        } else if (adapter.equals(articleAdapter)) {
            Article article=(Article) adapter.getItem(position);
            if (article != null) {
                TweetDetailsActivity.showArticleDetails(getActivity(), article.getInformationid());
            }
        }
    }

    @Override
    public void searchByKey(String keyText) {
        if (!TextUtils.isEmpty(keyText)&&!keyWord.equals(keyText)){
            hideRemind();
            if (platformAdapter!=null){
                platformAdapter.clear();
            }
            if (userAdapter!=null){
                userAdapter.clear();
            }   if (articleAdapter!=null){
                articleAdapter.clear();
            }
            if (headViewLoan!=null){
                headViewLoan.setVisibility(View.GONE);
            }
            if (headViewUser!=null){
                headViewUser.setVisibility(View.GONE);
            }   if (headViewArticle!=null){
                headViewArticle.setVisibility(View.GONE);
            }
            if (headViewDynamic!=null){
                headViewDynamic.setVisibility(View.GONE);
            } if (mAdapter!=null){
                mAdapter.clear();
                if (emptyLayout!=null) {
                    emptyLayout.setErrorType(2);
                }
                mAdapter.setEmptyView(emptyLayout);
            }
            keyWord=keyText;
            requestData();
        }
    }
}
