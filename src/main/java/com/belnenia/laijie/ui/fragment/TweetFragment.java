/*
 * A feed fragment whose whole behaviour is picked by the integer tweetType stored by instance():
 * the code's own comments name 1 newest, 2 following, 3 hot and 5 articles. initView builds the
 * per-type views and the TweetApi for the feed, then fills the adapter from cached results, and
 * initData starts the first refresh. Results come back through onNext, onError and onCache,
 * dispatched on the request's method name; for type 1 a second request fetches top tweets, which
 * setSpecialTweet inserts into the list. Event-bus subscribers react to login, logout, follow and
 * publish events, and the hot feed has two mirrored time selectors that change hour and refresh.
 */
package com.belnenia.laijie.ui.fragment;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alibaba.fastjson.TypeReference;
import com.belnenia.jtools.utils.ToastUtils;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.AppContext;
import com.belnenia.laijie.R;
import com.belnenia.laijie.entity.api.TweetApi;
import com.belnenia.laijie.entity.resulte.Tweet;
import com.belnenia.laijie.entity.resulte.TweetPubResult;
import com.belnenia.laijie.rxbus.BusEntity;
import com.belnenia.laijie.ui.LoginActivity;
import com.belnenia.laijie.ui.base.BaseTweetFragment;
import com.belnenia.laijie.widget.EmptyLayout;
import com.belnenia.laijie.widget.RadioFlowGroup;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BasePageEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseResultEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.exception.ApiException;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.http.cookie.CookieResulte;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.utils.CookieDbUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.simple.eventbus.Subscriber;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * @desc 动态主页
 */
public class TweetFragment extends BaseTweetFragment implements RadioFlowGroup.OnSelectedChangeListener {
    public static final int cityRequestCode = 1000;
    private FrameLayout loginView;
    private ImageView imgLogin;
    private RadioFlowGroup radioFlowGroup, radioFlowGroupHead;
    private Animation outAnimation, inAnimation;
    private View headView;
    /**
     * Sent with the hot-feed request through TweetApi.setHour, first in initView and again on
     * every selector change in onSelectedChanged.
     */
    private String hour = "24";//1 小时 3 小时 24 小时 168 7 天
    /**
     * Created only for type 1 in initData; for every other type it stays null, and postOtherData
     * only uses it when tweetType is 1.
     */
    private TweetApi specialDynamicApi;
    private BasePageEntity<Tweet> dynamicBean;
    /**
     * Starts empty in initView and is replaced by each top-tweets response; it can become null
     * when the response has no items, which setSpecialTweet checks for.
     */
    private List<Tweet> specialTweets;

    /**
     * Type and index go into the fragment arguments, which the framework keeps when it recreates
     * the fragment.
     */
    public static TweetFragment instance(int tweetType, int index) {
        TweetFragment fragment = new TweetFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("tweetType", tweetType);
        bundle.putInt("index", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView() {
        // The base setup must run first: this method uses timeView, mRecyclerView and mAdapter but
        // never assigns them.
        super.initView();

        loginView = findView(R.id.tweet_to_login);
        imgLogin = findView(R.id.imgLogin);

        // Types 1 and 5 only hide timeView, type 2 also shows the login prompt to logged-out
        // users, and type 3 builds the header selector and the scroll behaviour; any other type
        // changes nothing here.
        switch (tweetType) {
            case 1://最新
            case 5://文章
                timeView.setVisibility(View.GONE);
                break;
            case 2://关注
                timeView.setVisibility(View.GONE);
                if (!AppContext.getInstance().isLogin()) {
                    loginView.setVisibility(View.VISIBLE);
                }
                break;
            case 3://热门
                // The parent is passed only for layout params (attachToRoot is false) because the
                // adapter attaches the view as a list header.
                headView = mInflater.inflate(R.layout.adapter_head_tweet_search, (ViewGroup) mRecyclerView.getParent(), false);
                radioFlowGroupHead = (RadioFlowGroup) headView.findViewById(R.id.rfg_time);
                radioFlowGroup = findView(R.id.rfg_time);
                // Both selectors report to the same onSelectedChanged, which tells them apart by
                // comparing the group it receives with the two fields.
                radioFlowGroup.setOnSelectedChangeListener(this);
                radioFlowGroupHead.setOnSelectedChangeListener(this);
                mAdapter.addHeaderView(headView);
                //top_in
                inAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_top);
                //top_out
                outAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_from_top);

                // Slides timeView out when the list moves up and back in when it moves down.
                mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                    /**
                     * 滑动开始判断隐藏和显示的 Y 轴偏移值
                     */
                    int mScrollThreshold = 10;

                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        //是否上下滚动开始
                        boolean isSignificantDelta = Math.abs(dy) > mScrollThreshold;
                        // Small movements are ignored: dy = 12 passes the 10 threshold and can
                        // toggle the bar, dy = 8 changes nothing.
                        if (isSignificantDelta) {
                            if (dy > 0) {//手指向上滑
                                if (timeView.getVisibility() == View.VISIBLE) {
                                    // Clearing first cancels a slide still running from the
                                    // opposite direction before the new one starts.
                                    timeView.clearAnimation();
                                    timeView.setVisibility(View.GONE);
                                    timeView.startAnimation(outAnimation);
                                    inAnimation.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {
                                            radioFlowGroupHead.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }
                                    });
                                }

                            } else {//手指向下滑
                                // While the bar slides in, the header copy of the selector is
                                // hidden, and it is shown again when the animation ends.
                                if (timeView.getVisibility() == View.GONE) {
                                    timeView.clearAnimation();
                                    timeView.setVisibility(View.VISIBLE);
                                    timeView.startAnimation(inAnimation);

                                    inAnimation.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {
                                            radioFlowGroupHead.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            radioFlowGroupHead.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }
                                    });
                                }
                            }
                        }
                        // canScrollVertically(-1) is false only at the very top, where the header
                        // selector is in view; this check runs after the delta check, so it
                        // overrides a show started by the same scroll event.
                        if (!recyclerView.canScrollVertically(-1)) {//已经到顶部
                            timeView.setVisibility(View.GONE);
                        }
                    }
                });
                break;
        }

        // Tapping the empty view sets error type 2, reinstalls the view as the adapter's empty
        // view and retries; a logged-out following feed gets the login prompt instead of a
        // request.
        emptyLayout = (EmptyLayout) mInflater.inflate(R.layout.empty_view, (ViewGroup) mRecyclerView.getParent(), false);
        emptyLayout.setOnLayoutClickListener(v -> {
            emptyLayout.setErrorType(2);
            mAdapter.setEmptyView(emptyLayout);
            switch (tweetType) {
                case 1://最新
                case 5://文章
                case 3://热门
                    postData();
                    break;
                case 2://关注
                    if (!AppContext.getInstance().isLogin()) {
                        loginView.setVisibility(View.VISIBLE);
                    } else {
                        postData();
                    }
                    break;
            }
        });

        // Clicks on the login prompt go to onClick.
        setOnClickByView(loginView);

        specialTweets = new ArrayList<>();
        //动态类型
        switch (tweetType) {
            case 1://最新
                dynamicApi = new TweetApi("get_tweets_newest").setState(tweetType).setPageToken("");
                break;
            case 2://关注
                dynamicApi = new TweetApi("getTweetDatasFollow").setState(tweetType).setPageToken("");
                break;
            case 3://热门
                dynamicApi = new TweetApi("get_tweets_hot").setState(tweetType).setPageToken("").setHour(hour);
                break;
            case 5:
                dynamicApi = new TweetApi("get_tweets_article").setState(tweetType).setPageToken("");
                break;
        }
        // Must come after dynamicApi is set, because the cached record is looked up by
        // dynamicApi.getUrl().
        addCacheData();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (tweetType == 1) {
            // Created before the first refresh so the top-tweets request exists when postOtherData
            // runs.
            specialDynamicApi = new TweetApi("getTweetTopDatas");
            beginRefreshing();
        } else if (tweetType == 2) {
            if (isLogin(false)) {
                beginRefreshing();
            } else {
                loginView.setVisibility(View.VISIBLE);
            }
        } else if (tweetType == 3 || tweetType == 5) {
            beginRefreshing();
        }
    }

    //用户登陆后的操作
    @Subscriber(tag = "1003")
    public void userLogin(BusEntity entity) {
        // The list is reloaded only when it is empty, so a login while items are already shown
        // keeps them and only removes the prompt.
        if (AppContext.getInstance().isLogin() && tweetType == 2) {
            loginView.setVisibility(View.GONE);
            if (mAdapter.getData().size() == 0) {
                addCacheData();
                KLog.w("请求数据");
                beginRefreshing();
            }
        }
    }

    //用户退出登陆后的操作
    @Subscriber(tag = "1004")
    public void userLoginOut(String msg) {
        // Only a non-empty list is cleared and gets the prompt back; an already empty list leaves
        // loginView unchanged.
        if (!AppContext.getInstance().isLogin() && tweetType == 2) {
            if (mAdapter.getData().size() > 0) {
                mAdapter.getData().clear();
                mAdapter.notifyDataSetChanged();
                loginView.setVisibility(View.VISIBLE);
            }
        }
    }

    //关注以后刷新
    @Subscriber(tag = "1025")
    private void followUser(boolean isFollow) {
        if (tweetType == 2) {
            // The cookie network time is zeroed on the following-feed request. A fetch starts at
            // once only when the list is empty; otherwise the change applies to the next request.
            dynamicApi.setCookieNetWorkTime(0);
            if (mAdapter.getData().size() == 0) {
                postData();
            }
        }
    }

    //发布结束
    @Subscriber(tag = "1022")
    public void pubFinish(String pubState) {
        if (tweetType == 1) {
            switch (pubState) {
                case "1013":
                    // A dynamictype of -1 marks the placeholder that pubTweetIng put at index 0,
                    // so the publish state "1013" removes only that placeholder.
                    if (mAdapter.getItem(0).getDynamictype() == -1 && tweetType == 1) {
                        mAdapter.remove(0);
                    }
                    break;
            }
        }
    }

    //发布中
    @Subscriber
    public void pubTweetIng(Tweet tweet) {
        if (tweetType == 1) {
            // The in-progress tweet goes to index 0, where pubFinish and pubTweetSuccess look for
            // it.
            mAdapter.addData(0, tweet);
            mRecyclerView.scrollToPosition(0);
        }
    }


    //动态发布成功
    @Subscriber(tag = "1012")
    public void pubTweetSuccess(TweetPubResult tweetPubResult) {
        KLog.w("发布成功");
        ToastUtils.showShortToast("发布成功");

        if (tweetType == 1) {
            // An id of "-1" means item 0 is still the in-progress tweet; it takes the server id
            // and share URL, and the feed request's cookie network time is zeroed.
            if (mAdapter.getItem(0).getDynamicid().equals("-1")) {
                mAdapter.getItem(0).setDynamicid(tweetPubResult.getDynamicid());
                mAdapter.getItem(0).setShareurl(tweetPubResult.getShareurl());
                dynamicApi.setCookieNetWorkTime(0);
            }
        }
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_tweet;
    }

    @Override
    protected void postOtherData() {
        //推荐置顶动态请求
        if (tweetType == 1) {
            // Any earlier top-tweets request is unsubscribed before a new one starts, so an older
            // response cannot overwrite a newer one.
            if (specialDynamicApi != null) {
                specialDynamicApi.unsubscriber();
            }
            startPost(specialDynamicApi, false);
        }
    }

    @Override
    protected void setViewStatus() {
        // The following feed hides its login prompt here; the other types have nothing to change.
        if (tweetType == 2) {
            loginView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNext(BaseResultEntity<String> t, String method) {
        // Feed methods add rows to the list; the top-tweets response is only stored here and
        // reaches the list through setSpecialTweet.
        super.onNext(t, method);
        switch (method) {
            case "get_tweets_newest":
            case "get_tweets_hot":
            case "get_tweets_city":
            case "get_tweets_article":
            case "getTweetDatasFollow":
                addRecycleViewData(t, method);
                break;
            case "getTweetTopDatas":
                BasePageEntity<Tweet> hotBean = stringToEntity(t.getResult(), new TypeReference<BasePageEntity<Tweet>>() {
                });
                specialTweets = hotBean.getItems();
                break;
        }
    }

    @Override
    public void onError(ApiException exc, String method) {
        super.onError(exc, method);
        switch (method) {
            case "get_tweets_newest":
            case "get_tweets_hot":
            case "get_tweets_article":
            case "getTweetDatasFollow":

                // A failed refresh closes the refresh indicator with 500 passed to endRefreshing,
                // while a failed page load marks load-more as failed; top-tweet errors get only
                // the base handling.
                if (mIsRefresh) {
                    endRefreshing(500);
                } else {
                    mAdapter.loadMoreFail();
                }
                isFinishData = true;
                break;
        }
    }

    @Override
    public void onCache(BaseResultEntity<String> t, String method) {
        // Only type 1 takes its cache from this callback; types 2, 3 and 5 read theirs in
        // addCacheData. An empty or missing item list leaves the adapter untouched.
        switch (tweetType) {
            case 1:
                dynamicBean = stringToEntity(t.getResult(), new TypeReference<BasePageEntity<Tweet>>() {
                });
                tweets = dynamicBean.getItems();
                if (tweets != null) {
                    if (tweets.size() > 0) {
                        mAdapter.setCacheData(tweets);
                    }
                }
                break;
        }
    }

    @Override
    protected void addCacheData() {
        // The stored record holds a serialized BaseResultEntity whose result is itself a
        // serialized page, so it is parsed twice. A logged-out following feed and type 1 skip
        // this.
        if ((tweetType == 2 && isLogin(false)) || tweetType == 3 || tweetType == 5) {
            CookieResulte resulte = CookieDbUtil.getInstance().queryCookieBy(dynamicApi.getUrl());
            if (resulte != null) {
                BaseResultEntity<String> baseResultEntity = stringToEntity(resulte.getResulte(), new TypeReference<BaseResultEntity<String>>() {
                });
                dynamicBean = stringToEntity(baseResultEntity.getResult(), new TypeReference<BasePageEntity<Tweet>>() {
                });
                tweets = dynamicBean.getItems();

                if (tweets != null) {
                    if (tweets.size() > 0) {
                        mAdapter.setCacheData(tweets);
                    }
                }
            }
        }
    }

    @Override
    protected void setSpecialTweet() {
        // No more than two top tweets are inserted, first one and then the second; any further
        // items are ignored.
        if (specialTweets != null && specialTweets.size() > 1) {
            setHotTweetData(specialTweets.get(0));
            setHotTweetData(specialTweets.get(1));
        } else if (specialTweets != null && specialTweets.size() > 0) {
            setHotTweetData(specialTweets.get(0));
        }
    }

    /**
     * The position depends on istop: "2" goes to index 9, anything else to index 2, or to the end
     * of a shorter list. If both top tweets use the same index, the second one ends up above the first.
     */
    private void setHotTweetData(Tweet tweet2) {
        // Example with 20 rows: a first tweet with istop "1" goes to index 2, then a second with
        // "2" goes to index 9 of the now 21 rows, so its index counts the earlier insertion.
        int size = mAdapter.getData().size();
        if (tweet2.getIstop().equals("2")) {
            mAdapter.addData(Math.min(9, size), tweet2);
        } else {
            mAdapter.addData(Math.min(2, size), tweet2);
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The login prompt opens LoginActivity only for the following feed.
        switch (v.getId()) {
            case R.id.tweet_to_login:
                if (tweetType == 2) {
                    LoginActivity.show(getActivity());
                }
                break;
        }
    }

    @Override
    public void onTabReselect() {
        // The following feed passes the reselect on only when isLogin() returns true; every other
        // type always passes it on.
        if (tweetType == 2) {
            if (isLogin()) {
                super.onTabReselect();
            }
        }else{
            super.onTabReselect();
        }
    }

    @Override
    public void onSelectedChanged(RadioFlowGroup radioFlowGroup, @IdRes int id, boolean isSelected) {
        // An id outside the four cases keeps the previous hour, but the request is still updated
        // and refreshed below.
        switch (id) {
            case R.id.rfg_time_1h:
                hour = "1";
                break;
            case R.id.rfg_time_3h:
                hour = "3";
                break;
            case R.id.rfg_time_1d:
                hour = "24";
                break;
            case R.id.rfg_time_7d:
                hour = "168";
                break;
        }
        dynamicApi.setHour(hour).setCookieNetWorkTime(0);
        KLog.w("hour = " + hour);
        // A tap on the top selector is mirrored to the header copy, the list jumps to the top, and
        // the refresh is deferred; a tap on the header copy is mirrored back and refreshes at
        // once.
        if (radioFlowGroup.equals(this.radioFlowGroup)) {
            radioFlowGroupHead.setSelected(id);
            if (linearLayoutManager.findFirstVisibleItemPosition() != 0) {
                mRecyclerView.scrollToPosition(0);
            }

            // A refresh still pending from an earlier tap is cancelled and its indicator closed,
            // so quick repeated taps leave only the latest one scheduled.
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
                endRefreshing();
            }

            // The first tick comes with no delay but is delivered on a later main-thread turn,
            // after the scrollToPosition above.
            subscription = Observable.interval(0, 500, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aLong -> {
                        endRefreshing();
                        beginRefreshing();
                        // Unsubscribing on the first tick makes the interval act only once.
                        subscription.unsubscribe();
                    });
        } else if (radioFlowGroup.equals(radioFlowGroupHead)) {
            this.radioFlowGroup.setSelected(id);
            beginRefreshing();
        }
    }

}
