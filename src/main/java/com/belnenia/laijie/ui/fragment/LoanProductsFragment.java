/*
 * Shows a paged list of loan platforms, filtered by the amount, installment count and group that
 * the hosting activity supplies through LoanSelectContract.Operator. The list request is built
 * once in initView, and initData starts the first refresh. Each later request cancels the pending
 * one and either restarts from the first page with an empty token or continues with the next page
 * token. Tapping a row opens the detail screen for that platform's id.
 */
package com.belnenia.laijie.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.TypeReference;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.R;
import com.belnenia.laijie.adapter.LoanPlatformAdapter;
import com.belnenia.laijie.entity.api.LoanProductApi;
import com.belnenia.laijie.entity.resulte.LoanPlatform;
import com.belnenia.laijie.interfaces.contract.LoanSelectContract;
import com.belnenia.laijie.ui.LoanProductDetailActivity;
import com.belnenia.laijie.ui.base.BaseRecyclerViewFragment;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BasePageEntity;

public class LoanProductsFragment extends BaseRecyclerViewFragment<LoanProductApi, LoanPlatformAdapter, LoanPlatform> implements LoanSelectContract.IView {

    private LoanSelectContract.Operator mOperator;


    /**
     * The operator set here is replaced in onAttach by the host activity cast to Operator, so the
     * activity must implement that interface.
     */
    public static LoanProductsFragment instantiate(AppCompatActivity activity, LoanSelectContract.Operator operator) {
        LoanProductsFragment fragment = new LoanProductsFragment();
        fragment.mOperator = operator;
        FragmentTransaction trans = activity.getSupportFragmentManager().beginTransaction();
        trans.replace(R.id.loan_select_content, fragment);
        trans.commit();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the activity does not implement Operator.
        this.mOperator = (LoanSelectContract.Operator) activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.mOperator = (LoanSelectContract.Operator) context;
        }
    }

    @Override
    protected void initView() {
        super.initView();
        // One request object is reused for every page; requestData only changes its parameters
        // before each post.
        mListApi = new LoanProductApi("laiJiePlatformNService?method=getPlatformList");
    }


    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        LoanProductsFragment.this.onRefreshing();
    }

    @Override
    protected void requestData() {
        KLog.e("" + mIsRefresh);
        // Without an operator there are no filter values, so nothing is requested and only an
        // error is logged.
        if (mOperator == null) {
            KLog.e("哎呀，报错了！");
        } else {
            // Drops any pending subscription before the parameters change, so an earlier page
            // request is not left running beside the new one.
            mListApi.unsubscriber();
            // A refresh sends an empty token to start from the first page; otherwise the token
            // from mPage continues after the pages already loaded.
            mListApi.setLoanListData(mIsRefresh ? "" : mPage.getNextPageToken(),
                    mOperator.getMoney(),
                    mOperator.getInstallments(),
                    mOperator.getGroup());
            startPost(mListApi);
        }
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_loan_products;
    }

    @Override
    protected LoanPlatformAdapter getListAdapter() {
        return new LoanPlatformAdapter(getImageLoader());
    }

    @Override
    protected TypeReference getType() {
        // The anonymous subclass keeps the full generic type, so the response can be parsed as
        // pages of LoanPlatform.
        return new TypeReference<BasePageEntity<LoanPlatform>>() {
        };
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        LoanPlatform lp = mAdapter.getItem(position);
        // Rows without a platform id are ignored, because the detail screen is opened by that id.
        if (lp != null && !TextUtils.isEmpty(lp.getPlatformid())) {
            LoanProductDetailActivity.show(getContext(), lp.getPlatformid());
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

    }

    @Override
    public void onRefreshing() {
        // The flag must be set before requestData, which reads it to choose the empty page token.
        mIsRefresh = true;
        mRecyclerView.scrollToPosition(0);
        requestData();
    }
}
