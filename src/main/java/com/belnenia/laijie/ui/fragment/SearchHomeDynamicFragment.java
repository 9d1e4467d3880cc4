/*
 * Shows the dynamics (tweets) that match a search keyword as a paged RecyclerView list, fetched
 * through one SearchApi whose results come back in the onStart/onNext/onError/onFinish callbacks,
 * each keyed by the method name string. requestData starts over from an empty page token, and
 * onLoadMoreRequested continues from the token the previous page returned; mIsRefresh tells the
 * shared callbacks whether to replace the list or append to it. When the list ends up empty, a
 * guide view offers to publish a dynamic, which checks login and profile before calling verifyPub.
 * Follow clicks send sendFollowUser and flip the stored tweet's follow flag once the call
 * succeeds.
 */
package com.belnenia.laijie.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.TypeReference;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.NoDoubleOnItemChildClickListener;
import com.belnenia.jdialog.BottomMenuDialogFragment;
import com.belnenia.jdialog.model.AlertMenu;
import com.belnenia.jdialog.utils.DialogHelper;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.AppContext;
import com.belnenia.laijie.R;
import com.belnenia.laijie.adapter.SearchDynamicAdapter;
import com.belnenia.laijie.entity.api.SearchApi;
import com.belnenia.laijie.entity.api.TweetApi;
import com.belnenia.laijie.entity.base.BaseURL;
import com.belnenia.laijie.entity.resulte.Tweet;
import com.belnenia.laijie.entity.resulte.TweetPubResult;
import com.belnenia.laijie.entity.resulte.User;
import com.belnenia.laijie.interfaces.contract.SearchHomeFragmentContract;
import com.belnenia.laijie.ui.BrowserActivity;
import com.belnenia.laijie.ui.PersonalHomeActivity;
import com.belnenia.laijie.ui.SettingDetailActivity;
import com.belnenia.laijie.ui.TweetDetailsActivity;
import com.belnenia.laijie.ui.TweetPubActivity;
import com.belnenia.laijie.ui.base.BaseRxFragment;
import com.belnenia.laijie.widget.EmptyLayout;
import com.belnenia.laijie.widget.GuideView;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BasePageEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseResultEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.exception.ApiException;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

public class SearchHomeDynamicFragment extends BaseRxFragment implements SearchHomeFragmentContract, BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.RequestLoadMoreListener {
    private RecyclerView mRecyclerView;
    private SearchDynamicAdapter mAdapter;
    private SearchApi api;
    private TweetApi checkPubApi;
    private TweetApi toFollowApi;
    /**
     * Starts empty unless getInstance set it, and searchByKey compares new text against it to skip
     * repeated searches.
     */
    private String keyWord = "";
    /**
     * Empty on a refresh, then replaced by each page's next-page token so the next load-more
     * continues from there.
     */
    private String pageToken;
    private BasePageEntity<Tweet> entity;
    private List<Tweet> tweets;
    /**
     * Set true by requestData and false by onLoadMoreRequested; onNext and onError read it to
     * choose between replacing the list and appending or failing the footer.
     */
    private boolean mIsRefresh;
    private EmptyLayout emptyLayout;
    private GuideView guideView;
    private String vipUrl;
    /**
     * The tweet captured when its follow button was clicked; the sendFollowUser result toggles
     * this object rather than re-reading the list.
     */
    private Tweet followTweet;

    /**
     * Cleared when a page request starts and set once a page result has been handled.
     */
    private boolean isFinishData = false;//数据是否加载完毕

    /**
     * The keyword is written straight into the field, not into an arguments Bundle.
     */
    public static SearchHomeDynamicFragment getInstance(String keyWord) {
        SearchHomeDynamicFragment fragment = new SearchHomeDynamicFragment();
        fragment.keyWord = keyWord;
        return fragment;
    }

    @Override
    protected void initView() {
        mRecyclerView = findView(R.id.recycler_view);

        mAdapter = new SearchDynamicAdapter(keyWord, getImageLoader(), 1);
        // Load-more stays off until a first page arrives that is as large as the page size.
        mAdapter.setEnableLoadMore(false);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnItemChildClickListener(new NoDoubleOnItemChildClickListener(this));
        mAdapter.setOnLoadMoreListener(this, mRecyclerView);
        mAdapter.setAutoLoadMoreSize(5);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mAdapter);

        guideView = findView(R.id.guide_view);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The method name given here is the string the callbacks switch on to recognise search
        // results.
        api = new SearchApi("getSearchMoreDynamic");

        // Inflated against the RecyclerView's parent for layout params but not attached; the
        // adapter shows it as its empty view.
        emptyLayout = (EmptyLayout) mInflater.inflate(R.layout.empty_view, (ViewGroup) mRecyclerView.getParent(), false);
        // Tapping the empty or error view puts it back into state 2 and repeats the first-page
        // request.
        emptyLayout.setOnLayoutClickListener(v -> {
            emptyLayout.setErrorType(2);
            mAdapter.setEmptyView(emptyLayout);
            requestData();
        });

        emptyLayout.setErrorType(2);
        mAdapter.setEmptyView(emptyLayout);

        checkPubApi = new TweetApi("verifyPub");
        toFollowApi = new TweetApi("sendFollowUser");
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_base_recycler_guide;
    }

    /**
     * Reconfigures the shared search api for the first page and resets paging state before
     * posting.
     */
    private void requestData() {
        mIsRefresh = true;
        isFinishData = false;
        pageToken = "";
        api.unsubscriber();
        api.setKeyWord(keyWord).setPageToken(pageToken);

        // If the post does not start, the empty view returns to state 2 instead of waiting for a
        // callback.
        if (!startPost(api)) {
            emptyLayout.setErrorType(2);
            mAdapter.setEmptyView(emptyLayout);
        }
    }

    @Override
    public void onLoadMoreRequested() {
        // After this null check, the next lines still use api, which initData has created by the
        // time the adapter asks for more.
        if (api != null) {
            api.unsubscriber();
        }
        mIsRefresh = false;
        isFinishData = false;
        api.setPageToken(pageToken);
        // A failed start marks the load-more footer as failed, matching what onError does for a
        // paged request.
        if (!startPost(api, false)) {
            mAdapter.loadMoreFail();
        }
    }

    @Override
    public void onStart(String method) {
        super.onStart(method);
        // Only the verify and follow calls show the delayed wait dialog; onFinish also hides it
        // for the search call.
        switch (method) {
            case "verifyPub":
            case "sendFollowUser":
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
                hideWaitDialog();
                break;
        }
    }

    @Override
    public void onError(ApiException e, String method) {
        super.onError(e, method);
        KLog.e(e.getMessage());
        if ("getSearchMoreDynamic".equals(method) && mAdapter != null) {
            // A failed first page switches the empty view to error state 1, while a failed later
            // page only fails the footer so the rows already shown stay.
            if (mIsRefresh) {
                emptyLayout.setErrorType(1);
                mAdapter.setEmptyView(emptyLayout);
            } else {
                mAdapter.loadMoreFail();
            }
        }
    }

    @Override
    public void onNext(BaseResultEntity<String> result, String method) {
        super.onNext(result, method);
        switch (method) {
            case "verifyPub":
                TweetPubResult tweetPubResult = stringToEntity(result.getResult(), TweetPubResult.class);
                // Code 1 lets the user publish straight away; any other code shows the server
                // message with one menu item that opens the level page at the returned URL.
                if (result.getCode() == 1) {
                    TweetPubActivity.show(getActivity(), "1008", "", "other");
                } else {
                    vipUrl = tweetPubResult.getMessageurl();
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
                                // The dialog is dismissed whichever item was chosen.
                                dialog.dismiss();
                            })
                            .setOnCancelListener(null)
                            .show();
                }
                break;
            case "getSearchMoreDynamic":
                // The page result holds the items, the next-page token and the page size used
                // below to detect the last page.
                entity = stringToEntity(result.getResult(), new TypeReference<BasePageEntity<Tweet>>() {
                });
                tweets = entity.getItems();
                pageToken = entity.getNextPageToken();
                // With a page size of 10, a refresh returning 10 items enables load-more and one
                // returning 7 ends it; a later page of 10 completes that load and a page of 3 ends
                // paging.
                if (tweets != null && tweets.size() > 0) { // 有返回数据且数量大于0
                    if (mIsRefresh) {
                        mAdapter.setNewData(tweets);
                        if (tweets.size() < entity.getPageSize()) {
                            mAdapter.loadMoreEnd(false); // 默认false，当第一来就加载不满一页时，显示没有更多数据布局
                        } else {
                            mAdapter.setEnableLoadMore(true);
                        }
                    } else {
                        mAdapter.addData(tweets);
                        if (tweets.size() < entity.getPageSize()) {
                            KLog.w("没有更多");
                            mAdapter.loadMoreEnd(false); // 默认false，当recyclerView的item个数小于页大小时，显示没有更多数据布局
                        } else {
                            KLog.w("加载更多");
                            mAdapter.loadMoreComplete();
                        }
                    }
                } else { // 没有返回数据
                    // An empty first page clears the list and shows empty state 13, while an empty
                    // later page just ends paging.
                    if (mIsRefresh) {
                        KLog.w("mIsRefresh=" + mIsRefresh);
                        mAdapter.clear();
                        emptyLayout.setErrorType(13);
                        mAdapter.setEmptyView(emptyLayout);
                    } else {
                        KLog.w("mIsRefresh=" + mIsRefresh);
                        mAdapter.loadMoreEnd(false); // 默认false，数据为0时，显示没有更多数据布局
                    }
                }

                isFinishData = true;

                // The guide depends on the whole adapter list, not just this page, so an empty
                // later page keeps it hidden.
                if (mAdapter.getData().size() > 0) {//有数据
                    hideRemind();
                } else { // 没有数据时
                    setRemind();
                }
                break;
            case "sendFollowUser":
                // The tweet was kept at click time, so a list that changed in the meantime does
                // not affect which tweet is toggled.
                Tweet tweet = followTweet;
                // Flips 0 to 1 or 1 to 0 on the captured tweet; notifyDataSetChanged then redraws
                // its button.
                tweet.setIsfollow(tweet.getIsfollow() == 1 ? 0 : 1);
                mAdapter.notifyDataSetChanged();

                // Posts under tag 1025 whether the tweet is now unfollowed; a tweet clicked at 0
                // becomes 1, so false is posted.
                EventBus.getDefault().post(tweet.getIsfollow() != 1, "1025");
                break;
        }
    }

    /**
     * 显示提醒：发起动态
     */
    private void setRemind() {
        // Both the top button and the bottom-left text lead to the same publish flow.
        guideView.setTopViewContent("暂无相关结果，不过您可以发起此动态...")
                .setTopViewButton("发起")
                .setTopViewListener(v -> tweetPub())
                .setBottomLeftContent("请发起动态")
                .setBottomLeftListener(v -> tweetPub())
                .show();
    }

    private void hideRemind() {
        guideView.hide();
    }

    /**
     * 发布
     */
    private void tweetPub() {
        AppContext context = AppContext.getInstance();
        // When not logged in, nothing happens here.
        if (isLogin()) {// 已登陆
            User user = context.getUser_2();

            // A missing head image, a blank nickname or one still starting with "laijie" sends the
            // user to the profile settings screen with code 12 instead of publishing.
            if (TextUtils.isEmpty(user.getHeadimg()) || TextUtils.isEmpty(user.getNickname().trim()) ||
                    user.getNickname().trim().startsWith("laijie")) {// 头像为空、名字为空或是默认名称都需要先完善个人信息
                SettingDetailActivity.show(getActivity(), 12);
            } else {
                // The verifyPub result arrives in onNext, which either opens the publish screen or
                // shows the level dialog.
                checkPubApi.setIntercept(false);
                if (startPost(checkPubApi)) {
                    hideWaitDialog();
                }
            }
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        Tweet t = (Tweet) adapter.getItem(position);
        // A position with no item is ignored.
        if (t == null) return;

        switch (view.getId()) {
            case R.id.search_dynamic_head:// 头像点击
                PersonalHomeActivity.show(getActivity(), t.getLaijienum(), t.getAuthenticationtype());
                break;
            case R.id.follow_button:// 关注点击
                if (isLogin(true)) {
                    // Only a tweet that is not yet followed sends the request, so the follow value
                    // passed is 1; the tweet is kept first so the response toggles the right one.
                    if (t.getIsfollow() == 0) {
                        followTweet = t;
                        toFollowApi
                                .setLaiJieNum(t.getLaijienum())
                                .setIsFollow(t.getIsfollow() == 1 ? 0 : 1)
                                .setPosition(position);
                        startPost(toFollowApi);
                    }
                }
                break;
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Opens the detail screen for the clicked row's dynamic id.
        KLog.w("id=" + mAdapter.getItem(position).getDynamicid());
        TweetDetailsActivity.showDynamicDetails(getActivity(), mAdapter.getItem(position).getDynamicid());
    }

    @Override
    public void searchByKey(String keyText) {
        // Empty text or the current keyword does nothing; otherwise the guide is hidden, the list
        // cleared, the empty view put into state 2, and the first page of the new keyword
        // requested.
        if (!TextUtils.isEmpty(keyText) && !keyWord.equals(keyText)) {
            hideRemind();
            if (mAdapter != null && emptyLayout != null) {
                mAdapter.clear();
                emptyLayout.setErrorType(2);
                mAdapter.setEmptyView(emptyLayout);
            }
            keyWord = keyText;
            requestData();
        }
    }
}
