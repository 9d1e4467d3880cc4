/*
 * Shows a paged list of one account's articles, fetched through UserApi, and opens an article's
 * details on tap. mIsRefresh sets the mode of each request: true sends an empty page token and
 * replaces the list, false sends the token saved from the last response and appends. onNext copies
 * the paging info into mPage, then setListData updates the adapter and the load-more state. An
 * EmptyLayout, installed as the adapter's empty view, carries the loading, error and empty states.
 * Tapping it retries from the first page. Nothing loads on creation: the first request comes from
 * refresh, from load-more or from a tap on the empty layout.
 */
package com.belnenia.laijie.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.TypeReference;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.NoDoubleOnItemChildClickListener;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.R;
import com.belnenia.laijie.adapter.LoanArticleAdapter;
import com.belnenia.laijie.entity.api.UserApi;
import com.belnenia.laijie.entity.resulte.Article;
import com.belnenia.laijie.ui.TweetDetailsActivity;
import com.belnenia.laijie.ui.base.BaseRxFragment;
import com.belnenia.laijie.widget.EmptyLayout;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BasePageEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseResultEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.exception.ApiException;

public class UserHomeArticleFragment extends BaseRxFragment implements
                        BaseQuickAdapter.OnItemClickListener,
                        BaseQuickAdapter.OnItemLongClickListener,
                        BaseQuickAdapter.OnItemChildClickListener,
                        BaseQuickAdapter.OnItemChildLongClickListener,
                        BaseQuickAdapter.RequestLoadMoreListener{
    private RecyclerView mRecyclerView;
    private EmptyLayout mEmptyLayout;
    private LoanArticleAdapter mAdapter;

    private UserApi mListApi;
    private BasePageEntity mPage;

    private boolean mIsRefresh = true;

    /**
     * The account whose articles are requested, sent as laijienum on every request; it is set only
     * through instantiate.
     */
    private String account;
    public UserHomeArticleFragment() {
    }

    public static UserHomeArticleFragment instantiate(String user_account){
        UserHomeArticleFragment fragment = new UserHomeArticleFragment();
        fragment.account = user_account;
        return fragment;
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_user_home_article;
    }

    @Override
    protected void initView() {
        mRecyclerView = (RecyclerView)findView(R.id.article_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter also draws the profile's avatar and nickname, given later through
        // setHeadAndNickname.
        mAdapter = new LoanArticleAdapter(getImageLoader(),R.layout.adapter_loan_article_all);
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnItemLongClickListener(this);
        mAdapter.setOnItemChildClickListener(new NoDoubleOnItemChildClickListener(this));
        mAdapter.setOnItemChildLongClickListener(this);
        mAdapter.setOnLoadMoreListener(this,mRecyclerView);
        // Inflated without attaching it to a parent; setErrorType installs it as the empty view,
        // and its taps reach onClick to retry.
        mEmptyLayout = (EmptyLayout)mInflater.inflate(R.layout.empty_view,(ViewGroup)mRecyclerView.getParent(),false);
        mEmptyLayout.setOnLayoutClickListener(this);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The method string is what isMethod and noNetworkError match against, so callbacks for
        // other requests are ignored.
        mListApi = new UserApi("socialService?method=getNetFriendInformation");
        mPage = new BasePageEntity();

    }


    /**
     * The new header data is always passed to the adapter. If the list is still empty, a
     * first-page load starts; otherwise the rows are only redrawn.
     */
    public void refresh(String headUrl, String nickName) {

        mAdapter.setHeadAndNickname(headUrl, nickName);

        if (mAdapter.getData().size() <= 0){
            mIsRefresh = true;
            requestData();
        }else {
            //更新昵称和头像
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * On a refresh the token is an empty string; on load-more it is mPage's next token from the
     * previous response.
     */
    private void requestData() {
        startPost(mListApi.setPageToken(
                mIsRefresh ? ""
                        :mPage.getNextPageToken()).setLaijienum(account));
    }

    @Override
    public void onNext(BaseResultEntity<String> result, String method) {
        super.onNext(result, method);
        // Responses to other requests run by the base class skip the paging update.
        if (mListApi != null && mListApi.isMethod(method)){
            BasePageEntity<Article> mResult = stringToEntity(result.getResult(), new TypeReference<BasePageEntity<Article>>() {});

            /**保留分页信息*/
            mPage.setInfoSize(mResult.getInfoSize());
            mPage.setPageSize(mResult.getPageSize());
            mPage.setNextPageToken(mResult.getNextPageToken());
            setListData(mResult);
        }
    }

    /**
     * Replaces the data on refresh, or appends it and closes the load-more footer. For example,
     * with a page size of 10, a page of 7 items ends loading more, while a page of 10 keeps it
     * enabled. A list still empty afterwards gets state 3.
     */
    protected void setListData(BasePageEntity<Article> mResult) {
        if (mIsRefresh){
            mAdapter.setNewData(mResult.getItems());
        }else {
            mAdapter.addData(mResult.getItems());
            mAdapter.loadMoreComplete();
        }

        if (mResult.getItems().size() == 0 || mResult.getItems().size() < mPage.getPageSize()) {
            mAdapter.loadMoreEnd();
        } else {
            mAdapter.setEnableLoadMore(true);
        }

        if (mAdapter.getData().size() <= 0){
            setErrorType(3);
        }
    }

    @Override
    public void onError(ApiException e, String method) {
        super.onError(e, method);
        KLog.e(e.getCode() + " = " + e.getMessage());
        if (mListApi != null && mListApi.isMethod(method)) {
            // A failed refresh puts state 1 on the empty view; a failed load-more keeps the loaded
            // items and marks the footer failed.
            if (mIsRefresh) {
                setErrorType(1);
            } else {
                mAdapter.loadMoreFail();
            }
        }
    }

    @Override
    public void onStart(String method) {
        // Sets state 2 when the list request starts, without calling super.
        if (mListApi.isMethod(method))
            setErrorType(2);
    }

    @Override
    public void onFinish(String method) {
        super.onFinish(method);
    }

    @Override
    protected void noNetworkError(String method) {
        // A missing network for the list request is shown with the same state 1 as a failed
        // refresh.
        if (method.equals(mListApi.getMethod())){
            setErrorType(1);
        }
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_error_layout:
            case R.id.empty_layout:
                // Retries only from states 1 and 3, and both restart from the first page; taps in
                // any other state are ignored.
                if (mEmptyLayout != null && mEmptyLayout.getErrorState() == 1) {
                    setErrorType(2);
                    mIsRefresh = true;
                    requestData();
                }else if (mEmptyLayout != null && mEmptyLayout.getErrorState() == 3){
                    mIsRefresh = true;
                    setErrorType(2);
                    requestData();
                }
                break;
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
        // Child-view taps act like row taps; the NoDouble wrapper set in initView filters repeated
        // taps.
        onItemClick(baseQuickAdapter,view,i);
    }

    @Override
    public boolean onItemChildLongClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
        return true;
    }

    @Override
    public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
        Article article = mAdapter.getItem(i);
        if (article != null){
            // Opens details by the article's informationid; a null item does nothing.
            TweetDetailsActivity.showArticleDetails(getRxActivity(),article.getInformationid());
        }
    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {

        return false;
    }

    @Override
    public void onLoadMoreRequested() {
        // Switches to append mode so the next request sends the saved page token.
        mIsRefresh = false;
        requestData();
    }

    /**
     * Sets the state and reinstalls the layout as the empty view, which the adapter shows only
     * while it has no data.
     */
    public void setErrorType(int errorType){
         mEmptyLayout.setErrorType(errorType);
         mAdapter.setEmptyView(mEmptyLayout);
    }
}
