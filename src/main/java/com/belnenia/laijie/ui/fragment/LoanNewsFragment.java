/*
 * Shows a platform's activity news in an expandable list that stays hidden until a response with
 * at least one item arrives. The host places it with instantiate and later calls
 * requestLoanNewsData, which posts one request for the stored platform id. onNext parses the page
 * and fills the adapter, and the adapter's callback collapses a group by position and redraws the
 * list.
 */
package com.belnenia.laijie.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.belnenia.jtools.widget.JExpandableListView;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.R;
import com.belnenia.laijie.adapter.LoanNewsAdapter;
import com.belnenia.laijie.entity.api.LoanProductApi;
import com.belnenia.laijie.entity.resulte.LoanNews;
import com.belnenia.laijie.ui.base.BaseRxFragment;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BasePageEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseResultEntity;

public class LoanNewsFragment extends BaseRxFragment{

    private LoanNewsAdapter mAdapter;
    private JExpandableListView mListView;
    private TextView hideView;
    private String uid;

    /**
     * Returns the instance so the host can call requestLoanNewsData once it wants data.
     */
    public static LoanNewsFragment instantiate(FragmentManager fragmentManager, int id, String uid) {
        LoanNewsFragment commentFragment = new LoanNewsFragment();
        commentFragment.uid = uid;
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(id, commentFragment);
        transaction.commit();
        return commentFragment;
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_loan_news;
    }

    @Override
    protected void initView() {
        mListView = (JExpandableListView) findView(R.id.loan_expandable_list_view);
        hideView = (TextView) findView(R.id.loan_expandable_list_hide);
        mAdapter = new LoanNewsAdapter(getInflate(),(position)->{
            KLog.w("收起："+position);
            mListView.collapseGroup(position);
            mAdapter.notifyDataSetChanged();
        });
        mListView.setAdapter(mAdapter);
        // Hidden until onNext receives items.
        mListView.setVisibility(View.GONE);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    public void requestLoanNewsData(){
        startPost(new LoanProductApi("platformReviewsService?method=getPlatformActivity")
                .setPlatformId(uid));
    }

    @Override
    public void onNext(BaseResultEntity<String> entity, String method) {
        // Every response is parsed as the news page, whatever the method.
        BasePageEntity<LoanNews> loanNews = stringToEntity(entity.getResult(),new TypeReference<BasePageEntity<LoanNews>>() {});
        // A null or empty page keeps the list hidden instead of showing empty groups.
        if(loanNews != null && loanNews.getItems().size() > 0){
            mAdapter.setData(loanNews.getItems());
            mListView.setVisibility(View.VISIBLE);
        }else{
            mListView.setVisibility(View.GONE);
        }
    }
}
