/*
 * Home-screen teaser for the newest loan articles: requestData posts the platform id to the
 * getInformationNew endpoint, and onNext shows at most three items in the list. When the response
 * holds more than three, a footer link opens the full article list, and the whole section stays
 * hidden when no items arrive. The owner sets the platform id through setLpId and then calls
 * requestData, which needs the mListApi created in initData.
 */
package com.belnenia.laijie.ui.fragment;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.NoDoubleOnItemChildClickListener;
import com.belnenia.jtools.interfaces.NoDoubleClickListener;
import com.belnenia.laijie.R;
import com.belnenia.laijie.adapter.LoanArticleAdapter;
import com.belnenia.laijie.entity.api.LoanArticleApi;
import com.belnenia.laijie.entity.resulte.Article;
import com.belnenia.laijie.ui.DetailsActivity;
import com.belnenia.laijie.ui.TweetDetailsActivity;
import com.belnenia.laijie.ui.UserHomeActivity;
import com.belnenia.laijie.ui.base.BaseRxFragment;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BasePageEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseResultEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.exception.ApiException;

/**
 * 首页->最新借贷文章
 *
 */
public class LoanArticleNewFragment extends BaseRxFragment
        implements BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener {

    protected RecyclerView mRecyclerView;
    protected LoanArticleAdapter mAdapter;
    protected LoanArticleApi mListApi;

    private String lpId = "";

    public LoanArticleNewFragment() {

    }

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_loan_article_new;
    }

    @Override
    protected void initView() {
        mRecyclerView = (RecyclerView) mHolder.getView(R.id.recycler_view);
        mAdapter = new LoanArticleAdapter(getImageLoader(), R.layout.adapter_loan_article);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnItemChildClickListener(new NoDoubleOnItemChildClickListener(this));
        // The section stays hidden until a response with items arrives.
        mHolder.setGone(R.id.article_view);
        // With nested scrolling off, the enclosing scroll container handles the list's scrolling.
        mRecyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * Builds the "view all" footer from the refresh footer layout, hiding its spinner and
     * restyling the status text; the footer_view id is what lets onClick recognise it.
     */
    protected View getFooterView() {
        View view = mInflater.inflate(R.layout.view_normal_refresh_footer, null);
        view.setId(R.id.footer_view);
        view.setBackgroundResource(R.color.white);
        view.findViewById(R.id.iv_normal_refresh_footer_chrysanthemum).setVisibility(View.GONE);
        TextView footerStatus = (TextView) view.findViewById(R.id.tv_normal_refresh_footer_status);
        footerStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.main_blue));
        footerStatus.setTextSize(14f);
        footerStatus.setText("查看全部资讯");
        view.setOnClickListener(new NoDoubleClickListener(this));
        return view;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mListApi = new LoanArticleApi("informationService?method=getInformationNew");
        mListApi.setCache(false);
    }

    public void requestData() {
        startPost(mListApi.setPlatformid(lpId));
    }

    @Override
    public void onNext(BaseResultEntity<String> result, String method) {
        // The parsed page is cast unchecked, and only its first three items are appended to
        // whatever the adapter already holds.
        BasePageEntity<Article> mResult = (BasePageEntity<Article>) stringToEntity(result.getResult(), new TypeReference<BasePageEntity<Article>>() {
        });
        int count = mResult.getItems().size();
        if (count > 0) {
            // For example, count 5 adds items 0 to 2 and keeps or adds one footer, while count 2
            // adds both items and removes any footer.
            for (int i = 0; i < (count > 3 ? 3 : count); i++) {
                mAdapter.addData(mResult.getItems().get(i));
            }
            if(count > 3) {
                // Checking the footer count keeps repeated responses from stacking a second
                // footer.
                if (mAdapter.getFooterLayoutCount() <= 0) {
                    mAdapter.addFooterView(getFooterView());
                }
            }else{
                mAdapter.removeAllFooterView();
            }
            mHolder.setVisibility(R.id.article_view);
        } else {
            mHolder.setGone(R.id.article_view);
        }
    }

    @Override
    public void onError(ApiException e, String method) {
        // After a failed request the section stays visible if earlier responses already filled the
        // adapter.
        if (mAdapter.getData().size() > 0) {
            mHolder.setVisibility(R.id.article_view);
        } else {
            mHolder.setGone(R.id.article_view);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.footer_view:
            case R.id.tv_normal_refresh_footer_status:
                // Both the footer and its status text open the full list for the same platform id;
                // every other click goes to the base class.
                DetailsActivity.showLoanArticle(getRxActivity(), 7, lpId);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        Article article = mAdapter.getItem(position);
        if (article != null) {
            switch (view.getId()) {
                case R.id.user_name:
                case R.id.user_face:
                    UserHomeActivity.show(getRxActivity(), article.getLaijienum());
                    break;
            }
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Article article = mAdapter.getItem(position);
        if (article != null) {
            TweetDetailsActivity.showArticleDetails(getRxActivity(), article.getInformationid());
        }
    }

    public String getLpId() {
        return lpId;
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public LoanArticleNewFragment setLpId(String lpId) {
        this.lpId = lpId;
        return this;
    }
}
