/*
 * Shows a paged list of loan articles in one of two modes set by instantiate. TYPE_NORMAL lists
 * all articles for a platform id and shows the navigation bar, while TYPE_COLLECT lists the user's
 * collected articles and hides the bar. The type picks the list endpoint, the item layout and
 * whether a long press is handled, while paging state comes from BaseRecyclerViewFragment through
 * mPage and mIsRefresh. In collect mode a long press offers to uncollect an item, and a successful
 * response removes it from the adapter.
 */
package com.belnenia.laijie.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.TypeReference;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.belnenia.jdialog.BottomMenuDialogFragment;
import com.belnenia.jdialog.model.AlertMenu;
import com.belnenia.laijie.R;
import com.belnenia.laijie.adapter.LoanArticleAdapter;
import com.belnenia.laijie.entity.api.LoanArticleApi;
import com.belnenia.laijie.entity.resulte.Article;
import com.belnenia.laijie.ui.TweetDetailsActivity;
import com.belnenia.laijie.ui.UserHomeActivity;
import com.belnenia.laijie.ui.base.BaseRecyclerViewFragment;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BasePageEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseResultEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 支持下拉刷新和上拉加载更多的Fragment
 *
 */
public class LoanArticleFragment extends BaseRecyclerViewFragment<LoanArticleApi, LoanArticleAdapter, Article> {

    /**
     * The uncollect request also remembers the list position it was posted for, and onNext reads
     * that position back.
     */
    private LoanArticleApi mCollectApi;

    //1 全部资讯，2我的收藏->资讯
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_COLLECT = 2;

    /**
     * Sent as the platform id only in normal mode.
     */
    private String lpId = "";
    private int type = TYPE_NORMAL;

    public LoanArticleFragment() {

    }

    public static LoanArticleFragment instantiate(String lpId, int type) {
        LoanArticleFragment fragment = new LoanArticleFragment();
        fragment.lpId = lpId;
        fragment.type = type;
        return fragment;
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_loan_article;
    }

    @Override
    protected void initView() {
        super.initView();
        if(type == TYPE_NORMAL) {
            setTitle("全部资讯");
            setOnBackListener(null);
            mHolder.setVisibility(R.id.navigation_bar);
        }else if(type == TYPE_COLLECT){
            mHolder.setGone(R.id.navigation_bar);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mCollectApi = new LoanArticleApi("clickCollectionInformationSave");
        super.initData(savedInstanceState);
        // The list api is chosen after super.initData, and its caching is disabled before the
        // first request is posted below.
        if(type == TYPE_NORMAL) {
            mListApi = new LoanArticleApi("informationService?method=getInformationList");
        }else if(type == TYPE_COLLECT){
            mListApi = new LoanArticleApi("informationService?method=myCollectionInformation");
        }
        mListApi.setCache(false);
        requestData();
    }

    @Override
    protected void requestData() {
        if(type == TYPE_NORMAL) {
            // A refresh sends an empty page token to start from the first page; otherwise the
            // token saved in mPage continues from the last page loaded.
            startPost(mListApi.setPageToken(mIsRefresh ? "" : mPage.getNextPageToken()).setPlatformid(lpId));
        }else if(type == TYPE_COLLECT){
            startPost(mListApi.setPageToken(mIsRefresh ? "" : mPage.getNextPageToken()));
        }
    }

    @Override
    public void onNext(BaseResultEntity<String> result, String method) {
        super.onNext(result, method);
        // Only the uncollect response is handled here, and the removal uses the position stored
        // when that request was posted.
        if (mCollectApi.isMethod(method)) {
            Article article = mAdapter.getItem(mCollectApi.getPosition());
            if (article != null) {
                mAdapter.remove(mCollectApi.getPosition());
                // For example, uncollecting the only remaining article leaves size 0, so the empty
                // state is set.
                if (mAdapter.getData().size() <= 0) {
                    // no data left
                    setErrorType(3);
                }
            }
        }
    }

    @Override
    protected LoanArticleAdapter getListAdapter() {
        // Any type other than TYPE_NORMAL gets the compact item layout.
        if(type == TYPE_NORMAL) {
            return new LoanArticleAdapter(getImageLoader(), R.layout.adapter_loan_article_all);
        }else{
            return new LoanArticleAdapter(getImageLoader(), R.layout.adapter_loan_article);
        }
    }

    @Override
    protected TypeReference getType() {
        return new TypeReference<BasePageEntity<Article>>() {
        };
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

    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        // A long press is consumed only in collect mode; returning false in any other mode leaves
        // it unhandled.
        if(type != TYPE_COLLECT){
            return false;
        }
        final Article article = mAdapter.getItem(position);
        if (article == null) {
            return false;
        }
        List<AlertMenu> menus = new ArrayList<>();
        // The menu has a single entry, so index 0 is the only case. Choosing it posts collection
        // code "0" with the article id and the list position, and the dialog is dismissed either
        // way.
        menus.add(new AlertMenu("取消收藏", Color.parseColor("#DE2121")));
        BottomMenuDialogFragment.newInstantiate(getFragmentManager())
                .setOnItemClickListener(menus, (alertMenu, position1, dialog) -> {
                    switch (position1) {
                        case 0:
                            startPost(mCollectApi.setPosition(position).setArticleId(article.getInformationid()).setCollectionCode("0"));
                            break;
                    }
                    dialog.dismiss();
                }).setOnCancelListener(null)
                .show();
        return true;
    }
}
