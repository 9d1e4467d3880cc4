/*
 * Shows article search results in a paged list, where each page is fetched with a token taken from
 * the previous response. searchByKey starts a fresh first-page query, and onLoadMoreRequested asks
 * for the next page. Responses for the list method go through onNext to setListData, where
 * mIsRefresh decides between replacing and appending and also how failures are shown. setErrorType
 * puts a shared EmptyLayout in place as the adapter's empty view.
 */
package com.belnenia.laijie.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.TypeReference;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.NoDoubleOnItemChildClickListener;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.R;
import com.belnenia.laijie.adapter.LoanArticleAdapter;
import com.belnenia.laijie.entity.api.SearchApi;
import com.belnenia.laijie.entity.resulte.Article;
import com.belnenia.laijie.interfaces.contract.SearchHomeFragmentContract;
import com.belnenia.laijie.ui.TweetDetailsActivity;
import com.belnenia.laijie.ui.base.BaseRxFragment;
import com.belnenia.laijie.widget.EmptyLayout;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BasePageEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseResultEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.exception.ApiException;

public class SearchHomeArticleFragment extends BaseRxFragment implements SearchHomeFragmentContract
        , BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener
        , BaseQuickAdapter.RequestLoadMoreListener {

    private RecyclerView mRecyclerView;
    private LoanArticleAdapter mAdapter;
    private EmptyLayout mEmptyLayout;
    private SearchApi mListApi;
    private BasePageEntity mPage;
    /**
     * Set by getInstance before the fragment is attached; initData searches with it when it is
     * non-empty.
     */
    private String keyWord = "";
    /**
     * True for a first-page query; false after a load-more until the next fresh search.
     */
    private boolean mIsRefresh = true;

    public static SearchHomeArticleFragment getInstance(String keyWord) {
        SearchHomeArticleFragment fragment = new SearchHomeArticleFragment();
        fragment.keyWord = keyWord;
        return fragment;
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_search_home_recycler_view;
    }

    @Override
    protected void initView() {
        mRecyclerView = (RecyclerView) findView(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new LoanArticleAdapter(getImageLoader(), R.layout.adapter_loan_article);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnItemChildClickListener(new NoDoubleOnItemChildClickListener(this));
        mAdapter.setOnLoadMoreListener(this, mRecyclerView);
        // Inflated with the list's parent for layout params but not attached; setErrorType
        // attaches it as the adapter's empty view.
        mEmptyLayout = (EmptyLayout) mInflater.inflate(R.layout.empty_view, (ViewGroup) mRecyclerView.getParent(), false);
        mEmptyLayout.setOnLayoutClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mListApi = new SearchApi("getInformationList");
        mPage = new BasePageEntity();
        if (!TextUtils.isEmpty(keyWord)) {
            searchByKey(keyWord);
        }
    }

    @Override
    public void searchByKey(String key) {
        // A repeat search for the same keyword is skipped while results are already loaded. It
        // runs when the keyword changes, no keyword was set before, or the list is empty.
        if (TextUtils.isEmpty(keyWord) || !keyWord.equals(key) || mAdapter.getData().size() <= 0) {
            keyWord = key;
            mListApi.setKeyWord(key);
            setErrorType(2);
            mIsRefresh = true;
            if (mAdapter != null)
                mAdapter.clear();
            requestData();
        }
    }

    private void requestData() {
        // A fresh query sends an empty token; a load-more sends the token saved from the last
        // response.
        startPost(mListApi.setPageToken(mIsRefresh ? "" : mPage.getNextPageToken()));
    }

    @Override
    public void onNext(BaseResultEntity<String> baseResultEntity, String method) {
        super.onNext(baseResultEntity, method);
        // Responses for other methods are ignored; the result string is parsed into a page of
        // Article.
        if (mListApi != null && mListApi.isMethod(method)) {
            BasePageEntity<Article> mResult = (BasePageEntity<Article>) stringToEntity(baseResultEntity.getResult(), new TypeReference<BasePageEntity<Article>>() {
            });
            // The page state is kept so the next request has its token and setListData can compare
            // the item count with the page size.
            mPage.setInfoSize(mResult.getInfoSize());
            mPage.setPageSize(mResult.getPageSize());
            mPage.setNextPageToken(mResult.getNextPageToken());
            setListData(mResult);
        }
    }

    protected void setListData(BasePageEntity<Article> listEntity) {
        if (mIsRefresh) {
            mAdapter.setNewData(listEntity.getItems());
        } else {
            mAdapter.addData(listEntity.getItems());
            mAdapter.loadMoreComplete();
        }
        // A short page ends paging: with page size 10, 7 items stop further loads, while exactly
        // 10 keeps load-more on.
        if (listEntity.getItems().size() == 0 || listEntity.getItems().size() < mPage.getPageSize()) {
            mAdapter.loadMoreEnd();
        } else {
            mAdapter.setEnableLoadMore(true);
        }
        // Type 3 is shown when nothing at all is loaded.
        if (mAdapter.getData().size() <= 0) {
            setErrorType(3);
        }
    }

    @Override
    public void onError(ApiException e, String method) {
        super.onError(e, method);
        KLog.e(e.getCode() + " = " + e.getMessage());
        if (mListApi.isMethod(method)) {
            // A failed first page shows type 1 in the empty layout; a failed later page marks only
            // the load-more footer as failed and keeps the loaded items.
            if (mIsRefresh) {
                setErrorType(1);
            } else {
                mAdapter.loadMoreFail();
            }
        }
    }

    @Override
    public void onStart(String method) {
        if (mListApi.isMethod(method)) {
            setErrorType(2);
        }
    }

    @Override
    public void onFinish(String method) {
        super.onFinish(method);
    }

    @Override
    protected void noNetworkError(String method) {
        // Matches the method by string equality with the list method's name.
        if (method.equals(mListApi.getMethod())) {
            setErrorType(1);
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Child clicks, already guarded against double taps, open the same details as a row click.
        onItemClick(adapter, view, position);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Article article = (Article) mAdapter.getItem(position);
        if (article != null) {
            TweetDetailsActivity.showArticleDetails(getRxActivity(), article.getInformationid());
        }
    }

    @Override
    public void onLoadMoreRequested() {
        // Switching to false makes requestData send the next-page token and append the results.
        mIsRefresh = false;
        requestData();
    }

    public void setErrorType(int type) {
        // Calls before initView has created the layout and adapter do nothing.
        if (mEmptyLayout != null && mAdapter != null) {
            mEmptyLayout.setErrorType(type);
            mAdapter.setEmptyView(mEmptyLayout);
        }
    }
}
