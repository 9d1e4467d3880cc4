/*
 * Shows a paged list of topics found for a keyword and, when no keyword is set, a header holding a
 * second list of joined topics. requestData resets paging and posts the search request, and posts
 * the joined-topics request only when the keyword is empty. onLoadMoreRequested posts the next
 * page using the token saved from the previous reply. onNext routes each reply by its method name:
 * it replaces or appends list data according to mIsRefresh, and shows a prompt to start a topic
 * when the list ends up empty. That prompt posts a publish check whose reply opens either the
 * publish screen or a dialog linking to a level page.
 */
package com.belnenia.laijie.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.fastjson.TypeReference;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.belnenia.jdialog.BottomMenuDialogFragment;
import com.belnenia.jdialog.model.AlertMenu;
import com.belnenia.jdialog.utils.DialogHelper;
import com.belnenia.jtools.widget.JLinearLayoutManager;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.R;
import com.belnenia.laijie.adapter.MyTopicPubFollowAdapter;
import com.belnenia.laijie.entity.api.SearchApi;
import com.belnenia.laijie.entity.api.TweetApi;
import com.belnenia.laijie.entity.base.BaseURL;
import com.belnenia.laijie.entity.resulte.MyTopic;
import com.belnenia.laijie.entity.resulte.TweetPubResult;
import com.belnenia.laijie.ui.BrowserActivity;
import com.belnenia.laijie.ui.TweetDetailsActivity;
import com.belnenia.laijie.ui.TweetPubActivity;
import com.belnenia.laijie.ui.base.BaseRefreshFragment;
import com.belnenia.laijie.utils.UIHelper;
import com.belnenia.laijie.widget.EmptyLayout;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BasePageEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseResultEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.exception.ApiException;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the item-click listener for both adapters and as the load-more listener for the search
 * list only.
 */
public class SearchMoreTopicFragment extends BaseRefreshFragment implements BaseQuickAdapter
        .OnItemClickListener, BaseQuickAdapter.RequestLoadMoreListener {
    private EmptyLayout emptyLayout;

    private RecyclerView mRecyclerView;
    private MyTopicPubFollowAdapter searchAdapter;
    private MyTopicPubFollowAdapter joinAdapter;

    /**
     * Token for the next page; each refresh clears it to empty, and every search reply replaces it
     * with nextPageToken, even when that reply has no items.
     */
    private String pageToken;
    /**
     * True while the pending search reply should replace the list, false when it should be
     * appended as a further page; onError also reads it to decide whether to mark load-more as
     * failed.
     */
    private boolean mIsRefresh;
    /**
     * Reset to false before each search request and set to true once a search reply has been
     * applied.
     */
    private boolean isFinishData = false;
    private SearchApi api;
    private SearchApi joinApi;
    private ArrayList<MyTopic> searchTopics;
    private BasePageEntity<MyTopic> entity;

    private String keyWord;//搜索关键字

    //head

    private View headView;
    private LinearLayout headJoinView;
    private RecyclerView headRecyclerView;


    //remind
    private LinearLayout topViwe;
    private ImageView remindImg;
    private TextView remindContent;
    private TextView remindBtn;
    private LinearLayout bottomView;
    private TextView remindLeft;


    private TweetApi checkPubApi;
    /**
     * Page path from the last refused publish check, opened through BaseURL.vip when the dialog's
     * only menu item is chosen.
     */
    private String vipUrl;

    /**
     * Leaves keyWord null, which TextUtils.isEmpty treats as empty, so the joined-topics header is
     * attached and its request is posted.
     */
    public static SearchMoreTopicFragment  instantiate() {
        SearchMoreTopicFragment fragment = new SearchMoreTopicFragment();
        return fragment;
    }

    /**
     * With a non-empty keyword the joined-topics header is never attached in initView, and
     * requestData hides its parts.
     */
    public static SearchMoreTopicFragment instantiate(String keyWord) {
        SearchMoreTopicFragment fragment = new SearchMoreTopicFragment();
        fragment.keyWord = keyWord;
        return fragment;
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_base_recycler_remind;
    }

    @Override
    protected void initView() {
        super.initView();
        mRecyclerView = findView(R.id.recycler_view);
        searchAdapter = new MyTopicPubFollowAdapter(getImageLoader(), 2, keyWord);
        searchAdapter.setOnItemClickListener(this);
        searchAdapter.setOnLoadMoreListener(this, mRecyclerView);
        // Load-more stays off until a refresh returns a full page in onNext.
        searchAdapter.setEnableLoadMore(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(searchAdapter);

        //head
        headView = LayoutInflater.from(getActivity()).inflate(R.layout.content_search_more_topic_head, (ViewGroup) mRecyclerView.getParent(), false);
        headJoinView = (LinearLayout) headView.findViewById(R.id.search_more_topic_view);
        headRecyclerView = (RecyclerView) headView.findViewById(R.id.search_more_topic);
        joinAdapter = new MyTopicPubFollowAdapter(getImageLoader(), 2, keyWord);
        joinAdapter.setOnItemClickListener(this);
        headRecyclerView.setLayoutManager(new JLinearLayoutManager(getActivity()));
        headRecyclerView.setAdapter(joinAdapter);
        // The header is added only when there is no keyword, and the count check keeps a repeated
        // initView from adding it twice.
        if (TextUtils.isEmpty(keyWord) && searchAdapter.getHeaderLayoutCount() == 0) {
            searchAdapter.addHeaderView(headView);
        }

        emptyLayout = (EmptyLayout) mInflater.inflate(R.layout.empty_view, (ViewGroup)
                mRecyclerView.getParent(), false);
        // Tapping the empty view puts it back into state 2, as before the first request, and
        // retries the whole request.
        emptyLayout.setOnLayoutClickListener(v -> {
            emptyLayout.setErrorType(2);
            searchAdapter.setEmptyView(emptyLayout);
            requestData();
        });
        emptyLayout.setErrorType(2);
        searchAdapter.setEmptyView(emptyLayout);


        topViwe = findView(R.id.remind_top_view);
        remindImg = findView(R.id.remind_img);
        remindContent = findView(R.id.remind_text);
        remindBtn = findView(R.id.remind_go);
        bottomView = findView(R.id.remind_bottom_view);
        remindLeft = findView(R.id.remind_left);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The method names given here are the keys that onStart, onFinish, onError and onNext
        // switch on.
        api = new SearchApi("getSearchMoreTopic");
        joinApi = new SearchApi("getSearchMoreJoinTopic");
        requestData();
        checkPubApi = new TweetApi("verifyPub");
    }

    /**
     * 下拉
     */
    @Override
    public void onRefreshing(BGARefreshLayout refreshLayout) {
        requestData();
    }


    /**
     * 列表数据初始化
     */
    private void requestData() {
        // Each call restarts from the first page: the token is empty and mIsRefresh is true, so
        // the reply replaces the list instead of appending to it.
        mIsRefresh = true;
        isFinishData = false;
        pageToken = "";
        api.setKeyWord(keyWord)
                .setPageToken(pageToken);
        joinApi.setKeyWord(keyWord);
        // When startPost reports false, the pull-refresh indicator is stopped and the empty view
        // is reinstated so the user can tap to retry.
        if (!startPost(api)) {
            endRefreshing();
            emptyLayout.setErrorType(2);
            searchAdapter.setEmptyView(emptyLayout);
        }
        // Joined topics are fetched only without a keyword; with one, the header's joined list and
        // its "all topics" part are hidden.
        if (TextUtils.isEmpty(keyWord)) {
            startPost(joinApi, false);
        } else {
            headJoinView.setVisibility(View.GONE);
            headView.findViewById(R.id.search_all_topic).setVisibility(View.GONE);
        }
    }

    /**
     * The adapter gets the new keyword before the request so that rows bound from the reply use
     * it; onFinish hides the wait dialog when the search reply finishes.
     */
    public void searchKeyWord(String keyWord) {
        searchAdapter.setKeyWord(keyWord);
        this.keyWord = keyWord;
        requestData();
        showWaitDialog();
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMoreRequested() {
        // Any search still in flight is cancelled and the refresh indicator stopped. The next page
        // is then posted with the saved token, and mIsRefresh false makes its reply append. If the
        // post does not start, the footer shows load-more failure.
        KLog.w("onLoadMoreRequested");
        if (api != null) {
            api.unsubscriber();
            endRefreshing();
        }
        mIsRefresh = false;
        isFinishData = false;
        api.setPageToken(pageToken);
        if (!startPost(api, false)) {
            searchAdapter.loadMoreFail();
        }
    }


    @Override
    public void onStart(String method) {
        super.onStart(method);
        switch (method) {
            case "verifyPub":
                showWaitDialogDelay();
                break;
        }
    }

    @Override
    public void onFinish(String method) {
        super.onFinish(method);
        switch (method) {
            case "getSearchMoreTopic":
            case "verifyPub":
                hideWaitDialog();
                break;
        }
    }

    @Override
    public void onError(ApiException e, String method) {
        super.onError(e, method);
        KLog.e(e.getMessage());
        // Only failed page loads mark load-more as failed; refresh errors are left to the
        // superclass.
        if ("getSearchMoreTopic".equals(method) && !mIsRefresh) {
            searchAdapter.loadMoreFail();
        }
    }

    @Override
    public void onNext(BaseResultEntity<String> result, String method) {
        super.onNext(result, method);
        switch (method) {
            case "verifyPub":
                // Parsed before the code check, but its messageurl is used only when the code is
                // not 1.
                TweetPubResult tweetPubResult = stringToEntity(result.getResult(), TweetPubResult.class);
                if (result.getCode() == 1) {
                    TweetPubActivity.show(getActivity(), "1008", "", "other");
                } else {
                    vipUrl = tweetPubResult.getMessageurl();
                    List<AlertMenu> menus = new ArrayList<>();
                    menus.add(new AlertMenu("等级制度", Color.parseColor("#FF0000")));
                    // The dialog has one menu item, so index 0 is the only choice that opens the
                    // level page; any choice dismisses it.
                    BottomMenuDialogFragment.newInstantiate(getFragmentManager())
                            .setMessage(DialogHelper.stringToSpanned(result.getMessage()))
                            .setOnItemClickListener(menus, (s, which, dialog) -> {
                                switch (which) {
                                    case 0:
                                        BrowserActivity.show(mActivity, BaseURL.vip(vipUrl));
                                        break;
                                }
                                dialog.dismiss();
                            }).setOnCancelListener(null)
                            .show();
                }
                break;
            case "getSearchMoreJoinTopic":
                BasePageEntity<MyTopic> entity = stringToEntity(result.getResult(), new TypeReference<BasePageEntity<MyTopic>>() {
                });
                // The joined-topics header is shown only when the reply has at least one item.
                if (entity.getItems() != null && entity.getItems().size() > 0) {
                    KLog.w(entity.getItems().get(0).getTopictitle());
                    joinAdapter.setNewData(entity.getItems());
                    headJoinView.setVisibility(View.VISIBLE);
                } else {
                    headJoinView.setVisibility(View.GONE);
                }
                break;
            case "getSearchMoreTopic":
                KLog.json(result.getData());
                entity = stringToEntity(result.getResult(), new TypeReference<BasePageEntity<MyTopic>>() {
                });

                searchTopics = entity.getItems();

                pageToken = entity.getNextPageToken();

                if (searchTopics != null && searchTopics.size() > 0) {
                    if (mIsRefresh) {
                        searchAdapter.setNewData(searchTopics);
                        // A page shorter than pageSize is taken as the last one. For example, with
                        // pageSize 20, a reply of 12 items ends load-more, while a reply of 20
                        // items enables it.
                        if (searchTopics.size() < entity.getPageSize()) {
                            searchAdapter.loadMoreEnd(false);
                        } else {
                            KLog.w("mIsRefresh");
                            searchAdapter.setAutoLoadMoreSize(2);
                            searchAdapter.setEnableLoadMore(true);
                        }
                        endRefreshing();
                    } else {
                        KLog.w("mIsRefresh-else");
                        searchAdapter.addData(searchTopics);
                        if (searchTopics.size() < entity.getPageSize()) {
                            KLog.w("没有更多");
                            searchAdapter.loadMoreEnd(false);
                        } else {
                            KLog.w("加载更多");
                            // The auto-load threshold is 2 after a refresh and 5 after later
                            // pages.
                            searchAdapter.setAutoLoadMoreSize(5);
                            searchAdapter.loadMoreComplete();
                        }
                    }
                } else {
                    // An empty refresh clears the list and shows the empty view in state 13,
                    // whereas an empty later page just ends load-more.
                    if (mIsRefresh) {
                        KLog.w("mIsRefresh=" + mIsRefresh);
                        searchAdapter.clear();//清空数据
                        emptyLayout.setErrorType(13);
                        searchAdapter.setEmptyView(emptyLayout);
                        endRefreshing();
                    } else {
                        KLog.w("mIsRefresh=" + mIsRefresh);
                        searchAdapter.loadMoreEnd(false);
                    }
                }
                isFinishData = true;
                // The prompt depends on everything the adapter holds, so an empty later page after
                // earlier results leaves it hidden.
                if (searchAdapter.getData().size() > 0) {
                    hideRemind();
                } else {
                    setRemind();
                }
                break;
        }
    }


    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        MyTopic myTopic;
        // Both adapters share this listener, so the adapter instance decides which list the
        // position indexes.
        if (adapter.equals(joinAdapter)) {
            myTopic = joinAdapter.getItem(position);
        } else {
            myTopic = searchAdapter.getItem(position);
        }
        if (myTopic != null) {
            TweetDetailsActivity.showTopicDetails(mActivity, myTopic.getTopicid());
        }
    }

    /**
     * Both the top button and the bottom text start the publish check; tapping the content text
     * does nothing.
     */
    private void setRemind() {
        topViwe.setVisibility(View.VISIBLE);
        remindImg.setVisibility(View.VISIBLE);
        remindContent.setText("暂无相关结果，不过您可以发起此话题...");
        remindContent.setOnClickListener(v -> {
        });
        remindBtn.setText("发起");
        remindBtn.setOnClickListener(v -> tweetPub());
        bottomView.setVisibility(View.VISIBLE);
        remindLeft.setText("请发起话题");
        remindLeft.setOnClickListener(v -> tweetPub());
    }

    private void hideRemind() {
        topViwe.setVisibility(View.GONE);
        bottomView.setVisibility(View.GONE);
    }

    private void tweetPub() {
        // Posts the publish check only for a logged-in user whose profile does not need editing.
        // Interception is turned off first, and the wait dialog is hidden right after a successful
        // start.
        if (isLogin() && !UIHelper.isNeedEditeUserInfo(getActivity())) {
            checkPubApi.setIntercept(false);
            if (startPost(checkPubApi)) {
                hideWaitDialog();
            }
        }
    }

}
