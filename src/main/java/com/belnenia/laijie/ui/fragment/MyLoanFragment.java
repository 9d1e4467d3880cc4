/*
 * Shows a paged list of loan records (type 0) or browse records (any other type) in a
 * pull-to-refresh list, and lets the user open, delete or clear them. initData picks the list
 * request by type and starts the first load. postData restarts from an empty page token, while
 * onLoadMoreRequested reuses the token saved from the last response. The shared mIsRefresh flag
 * tells onNext and onError whether a result replaces the list or is appended to it. Responses are
 * routed by their tag string, so the same callbacks serve the list, delete and clear requests;
 * when the adapter ends up empty, the list is hidden and a prompt leading to the products screen
 * is shown instead.
 */
package com.belnenia.laijie.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.fastjson.TypeReference;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.NoDoubleOnItemChildClickListener;
import com.belnenia.jdialog.BottomMenuDialogFragment;
import com.belnenia.jdialog.model.AlertMenu;
import com.belnenia.jtools.utils.ToastUtils;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.R;
import com.belnenia.laijie.adapter.MyLoanAdapter;
import com.belnenia.laijie.entity.api.MyLoanApi;
import com.belnenia.laijie.entity.resulte.MyLoan;
import com.belnenia.laijie.meijie.MeiJieActivity;
import com.belnenia.laijie.ui.BrowserActivity;
import com.belnenia.laijie.ui.LoanProductDetailActivity;
import com.belnenia.laijie.ui.LoanProductsActivity;
import com.belnenia.laijie.ui.MyLoanActivity;
import com.belnenia.laijie.ui.base.BaseRefreshFragment;
import com.belnenia.laijie.utils.UIHelper;
import com.belnenia.laijie.widget.EmptyLayout;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BasePageEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseResultEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.exception.ApiException;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the adapter's row-click, child-click and load-more listener, and receives request
 * callbacks through the base fragment's onStart, onFinish, onNext and onError.
 */
public class MyLoanFragment extends BaseRefreshFragment implements BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.RequestLoadMoreListener {

    protected MyLoanAdapter mAdapter;
    protected RecyclerView mRecyclerView;

    private EmptyLayout emptyLayout;

    private LinearLayout topViwe;
    private TextView remindContent;
    private TextView remindBtn;
    private LinearLayout bottomView;
    private TextView remindLeft;

    /**
     * Last parsed page, whose page size decides whether more pages are expected.
     */
    private BasePageEntity<MyLoan> entity;
    /**
     * True while the pending list request loads the first page, false while it loads a further
     * page; set just before each list request.
     */
    protected boolean mIsRefresh;
    private List<MyLoan> myLoanList;

    /**
     * Set only through instantiate; 0 selects the loan-record endpoints and creates the delete
     * request, any other value selects browse records.
     */
    private int type = 0;
    /**
     * An empty token requests the first page; each list response overwrites it with the next
     * page's token.
     */
    private String pageToken = "";
    private MyLoanApi api;
    private MyLoanApi cleanApi;
    /**
     * Created only when type is 0; it also carries the tapped row's position from the delete
     * button to the delete response.
     */
    private MyLoanApi delApi;

    /**
     * Writes type straight into the field rather than into an arguments bundle, so it must be
     * called before the fragment is added.
     */
    public static MyLoanFragment instantiate(int type) {
        MyLoanFragment fragment = new MyLoanFragment();
        fragment.type = type;
        return fragment;
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_base_recycler_remind;
    }

    @Override
    protected void initView() {
        super.initView();
        topViwe = (LinearLayout) findView(R.id.remind_top_view);
        remindContent = (TextView) findView(R.id.remind_text);
        remindBtn = (TextView) findView(R.id.remind_go);

        bottomView = (LinearLayout) findView(R.id.remind_bottom_view);
        remindLeft = (TextView) findView(R.id.remind_left);

        mRecyclerView = (RecyclerView) findView(R.id.recycler_view);
        mRecyclerView.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.white));
        mAdapter = new MyLoanAdapter(getImageLoader(), this.type);
        // Load-more stays off until a first page comes back full, at which point onNext turns it
        // on.
        mAdapter.setEnableLoadMore(false);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnItemChildClickListener(new NoDoubleOnItemChildClickListener(this));
        mAdapter.setOnLoadMoreListener(this, mRecyclerView);
        mAdapter.setAutoLoadMoreSize(5);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Inflated against the list's parent for layout parameters but not attached, because the
        // adapter hosts it as its empty view.
        emptyLayout = (EmptyLayout) mInflater.inflate(R.layout.empty_view, (ViewGroup) mRecyclerView.getParent(), false);
        // Tapping the empty view puts it back to error type 2 and reloads the first page with the
        // loading indicator shown.
        emptyLayout.setOnLayoutClickListener(v -> {
            emptyLayout.setErrorType(2);
            mAdapter.setEmptyView(emptyLayout);
            postData(true);
        });
        // Error type 2 is the empty view's state until the first response arrives.
        emptyLayout.setErrorType(2);
        mAdapter.setEmptyView(emptyLayout);

        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The clear request exists for both types; the list and delete requests depend on type.
        cleanApi = new MyLoanApi("clearRecord");
        if (this.type == 0) {
            api = new MyLoanApi("getLoanRecordList");
            delApi = new MyLoanApi("deleteRecord");
        } else {
            api = new MyLoanApi("getBrowseRecordList");
        }
        // The first load runs without the loading indicator.
        postData(false);
    }

    @Override
    public void onRefreshing(BGARefreshLayout refreshLayout) {
        postData(false);
    }

    /**
     * 请求数据
     */
    private void postData(boolean isShowLoading) {
        // Cancels any list request in flight so that an older page cannot arrive after the fresh
        // first page.
        this.api.unsubscriber();
        mIsRefresh = true;
        pageToken = "";
        this.api.setPageToken(pageToken);
        // When startPost returns false, the refresh and load-more spinners are stopped, the empty
        // view switches to error type 1 with the header kept visible, and load-more is turned off.
        if (!startPost(this.api, isShowLoading)) {
            endRefreshing();
            mAdapter.loadMoreComplete();
            emptyLayout.setErrorType(1);
            mAdapter.setEmptyView(emptyLayout);
            mAdapter.setHeaderFooterEmpty(true, false);
            mAdapter.setEnableLoadMore(false);
        }
    }

    @Override
    public void onLoadMoreRequested() {
        if (this.api != null) {
            // Cancels the running request and stops the pull-to-refresh spinner so that a refresh
            // and a load-more never run at once.
            this.api.unsubscriber();
            endRefreshing();
        }
        mIsRefresh = false;
        // Sends the token saved from the previous response, so each load-more fetches the page
        // after the last one shown.
        this.api.setPageToken(pageToken);
        if (!startPost(this.api, true)) {
            mAdapter.loadMoreFail();
        }
    }

    @Override
    public void onStart(String Tag) {
        super.onStart(Tag);
        switch (Tag) {
            case "clearRecord":
            case "deleteRecord":
                showWaitDialogDelay();
                break;
        }
    }

    @Override
    public void onFinish(String Tag) {
        super.onFinish(Tag);
        switch (Tag) {
            case "clearRecord":
            case "deleteRecord":
                hideWaitDialog();
                break;
        }
    }

    @Override
    public void onError(ApiException e, String Tag) {
        // Delete and clear failures are shown as a toast; list failures go to the empty view on a
        // first-page load, or mark the load-more footer as failed otherwise.
        switch (Tag) {
            case "clearRecord":
            case "deleteRecord":
                ToastUtils.showShortToast(e.getDisplayMessage());
                break;
            case "getLoanRecordList":
            case "getBrowseRecordList":
                if (mIsRefresh) {
                    emptyLayout.setErrorType(1);
                    mAdapter.setEmptyView(emptyLayout);
                } else {
                    mAdapter.loadMoreFail();
                }
                break;
        }
    }

    @Override
    public void onNext(BaseResultEntity<String> baseResultEntity, String Tag) {
        switch (Tag) {
            case "getLoanRecordList":
            case "getBrowseRecordList":
                // Parses the raw result string into a page of MyLoan items plus the next page
                // token.
                entity = (BasePageEntity<MyLoan>) stringToEntity(baseResultEntity.getResult(), new TypeReference<BasePageEntity<MyLoan>>() {
                });
                myLoanList = entity.getItems();
                pageToken = entity.getNextPageToken();

                if (myLoanList != null && myLoanList.size() > 0) {
                    if (mIsRefresh) {
                        mAdapter.setNewData(myLoanList);
                        endRefreshing();
                        // A short page means there is nothing more to load: with a page size of
                        // 10, 7 items end load-more, while 10 items enable it so that another page
                        // can be requested.
                        if (myLoanList.size() < entity.getPageSize()) {
                            mAdapter.loadMoreEnd(false);
                        } else {
                            mAdapter.setEnableLoadMore(true);
                        }
                    } else {
                        mAdapter.addData(myLoanList);
                        if (myLoanList.size() < entity.getPageSize()) {
                            KLog.w("没有更多");
                            mAdapter.loadMoreEnd(false);
                        } else {
                            KLog.w("加载更多");
                            mAdapter.loadMoreComplete();
                        }
                    }
                } else {
                    // An empty first page clears any old rows and shows error type 13; an empty
                    // later page only ends load-more.
                    if (mIsRefresh) {
                        KLog.w("mIsRefresh=" + mIsRefresh);
                        mAdapter.setNewData(new ArrayList<>());
                        emptyLayout.setErrorType(13);
                        mAdapter.setEmptyView(emptyLayout);
                        endRefreshing();
                    } else {
                        KLog.w("mIsRefresh=" + mIsRefresh);
                        mAdapter.loadMoreEnd(false);
                    }
                }
                // Checks every row in the adapter, not just this page, so a load-more that returns
                // nothing after 10 earlier rows still keeps the list visible.
                if (mAdapter.getData().size() > 0) {
                    // The clean control is shown only when the host is a MyLoanActivity.
                    if (mActivity instanceof MyLoanActivity)
                        ((MyLoanActivity) getActivity()).showOrHideClean(true, this.type);
                    hideRemind();
                } else {
                    setRemind();
                }
                break;
            case "clearRecord":
                // Empties the adapter locally instead of reloading, then shows the prompt.
                mAdapter.clear();
                setRemind();
                break;
            case "deleteRecord":
                // Removes the row whose position was stored when its delete button was tapped,
                // then updates the clean control or the prompt from what is left.
                mAdapter.remove(delApi.getPosition());
                if (mAdapter.getData().size() > 0) {
                    if (mActivity instanceof MyLoanActivity)
                        ((MyLoanActivity) getActivity()).showOrHideClean(true, this.type);
                    hideRemind();
                } else {
                    setRemind();
                }
                break;
        }
    }

    /**
     * Swaps the list for the top and bottom prompt views. Both prompt buttons open the products
     * screen with argument 0 and then finish the host activity.
     */
    private void setRemind() {
        mRefreshLayout.setVisibility(View.GONE);
        topViwe.setVisibility(View.VISIBLE);
        if (type == 0) {
            remindContent.setText("您还没有贷款记录，请前往贷款平台...");
        } else {
            remindContent.setText("您还没有浏览记录，请前往贷款平台...");
        }
        // Makes the prompt text focusable, including in touch mode, and moves focus to it.
        remindContent.setFocusable(true);
        remindContent.setFocusableInTouchMode(true);
        remindContent.requestFocus();
        remindContent.requestFocusFromTouch();
        remindContent.setOnClickListener(v -> {

        });

        remindBtn.setText("前往");
        remindBtn.setOnClickListener(v -> {
            LoanProductsActivity.show(mActivity, 0);
            mActivity.finish();
        });

        bottomView.setVisibility(View.VISIBLE);
        remindLeft.setText("前往贷款平台");
        remindLeft.setOnClickListener(v -> {
            LoanProductsActivity.show(mActivity, 0);
            mActivity.finish();
        });
    }

    /**
     * Reverses setRemind: both prompt views are hidden and the list is shown again.
     */
    private void hideRemind() {
        topViwe.setVisibility(View.GONE);
        bottomView.setVisibility(View.GONE);
        mRefreshLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        switch (view.getId()) {
            case R.id.my_loan_look:
                MyLoan myLoan = mAdapter.getItem(position);
                KLog.w("getApplyurl = " + myLoan.getApplyurl());
                // Records with this one platform id open MeiJieActivity instead of the web flow
                // below.
                if (myLoan.getPlatformid().equals("13312a5f_5b93_4042_9a57_6262f15358e6")) {
                    MeiJieActivity.show(mActivity, myLoan.getPlatformid());
                } else {
                    // Result "1" opens the apply link; when speciallink is "2", a menu offers the
                    // system browser (index 0) or the in-app browser (index 1). Without a link,
                    // the in-app browser opens a fixed address.
                    if (myLoan.getLoanresult().equals("1")) {
                        if (!TextUtils.isEmpty(myLoan.getApplyurl())) {
                            if (myLoan.getSpeciallink().equals("2")) {
                                List<AlertMenu> menus = new ArrayList<>();
                                menus.add(new AlertMenu("\u8df3\u8f6c\u5230\u6d4f\u89c8\u5668"));
                                menus.add(new AlertMenu("\u4ecd\u7136\u6253\u5f00"));
                                BottomMenuDialogFragment
                                        .newInstantiate(getFragmentManager())
                                        .setMessage("\u8be5\u5e73\u53f0\u76f4\u63a5\u6253\u5f00\u53ef\u80fd\u4f1a\u53d1\u751f\u672a\u77e5\u7684\u9519\u8bef\uff0c\u5efa\u8bae\u60a8\u8df3\u8f6c\u5230\u6d4f\u89c8\u5668\u7533\u8bf7\uff0c\u7533\u8bf7\u7ed3\u679c\u4e0d\u4f1a\u53d7\u5230\u4efb\u4f55\u5f71\u54cd")
                                        .setOnItemClickListener(menus, (s, i, dialog) -> {
                                            switch (i) {
                                                case 0:
                                                    UIHelper.openSystemBrowser(mActivity, myLoan.getApplyurl());
                                                    break;
                                                case 1:
                                                    BrowserActivity.show(mActivity, myLoan.getApplyurl());
                                                    break;
                                            }
                                            dialog.dismiss();
                                        })
                                        .setOnCancelListener(null)
                                        .show();
                            } else {
                                BrowserActivity.show(mActivity, myLoan.getApplyurl());
                            }
                        } else {
                            BrowserActivity.show(mActivity, "laijief:59a588b6_fc98_46ff_a0bb_40b443ea474b");
                        }
                    } else if (myLoan.getLoanresult().equals("2")) {
                        List<AlertMenu> menus = new ArrayList<>();
                        menus.add(new AlertMenu("\u786e\u5b9a"));
                        BottomMenuDialogFragment
                                .newInstantiate(getFragmentManager())
                                .setMessage("\u9700\u8981\u524d\u5f80\u8be5\u5e73\u53f0APP\u67e5\u8be2")
                                .setOnItemClickListener(menus, (s, i, dialog) -> {
                                    dialog.dismiss();
                                })
                                .setOnCancelListener(null)
                                .show();
                    }
                }
                break;
            case R.id.my_loan_del:
                KLog.w("position = " + position);
                // Stored before the dialog so that the confirm handler and the later response use
                // the same index.
                delApi.setPosition(position);
                List<AlertMenu> menus = new ArrayList<>();
                menus.add(new AlertMenu("\u5220\u9664", Color.parseColor("#DE2121")));
                BottomMenuDialogFragment
                        .newInstantiate(getFragmentManager())
                        .setOnItemClickListener(menus, (s, i, dialog) -> {
                            switch (i) {
                                case 0:
                                    // Looks up the record id at confirm time from the stored
                                    // position, then sends the delete request.
                                    delApi.setRecordId(mAdapter.getItem(delApi.getPosition()).getRecordid());
                                    startPost(delApi);
                                    break;
                            }
                            dialog.dismiss();
                        })
                        .setOnCancelListener(null)
                        .show();
                break;
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Row clicks open the platform's detail screen, skipping positions with no item.
        MyLoan myLoan = mAdapter.getItem(position);
        if (myLoan != null) {
            LoanProductDetailActivity.show(mActivity, myLoan.getPlatformid());
        }
    }

    /**
     * True only once the adapter exists and holds at least one row; usable before initView has
     * run.
     */
    public boolean isShowOrHide() {
        return mAdapter != null && mAdapter.getData().size() > 0;
    }

    /**
     * Uses the passed type rather than the field. On confirm it sends deleteType as type + 1, so 0
     * sends "1" and 1 sends "2"; an empty list shows a toast instead of the dialog.
     */
    public void cleanData(int type) {
        if (mAdapter.getData().size() > 0) {
            List<AlertMenu> menus = new ArrayList<>();
            menus.add(new AlertMenu("\u6e05\u7a7a", Color.parseColor("#DE2121")));
            BottomMenuDialogFragment
                    .newInstantiate(getFragmentManager())
                    .setMessage((type == 0) ? "\u662f\u5426\u6e05\u7a7a\u6211\u8d37\u8fc7\u7684\u6240\u6709\u8bb0\u5f55\uff1f" : "\u662f\u5426\u6e05\u7a7a\u6211\u6d4f\u89c8\u8fc7\u7684\u6240\u6709\u8bb0\u5f55\uff1f")
                    .setOnItemClickListener(menus, (s, i, dialog) -> {
                        switch (i) {
                            case 0:
                                cleanApi.setDeleteType(String.valueOf(type + 1));
                                startPost(cleanApi);
                                break;
                        }
                        dialog.dismiss();
                    })
                    .setOnCancelListener(null)
                    .show();
        } else {
            ToastUtils.showShortToast((type == 0) ? "\u6682\u65e0\u6211\u8d37\u8fc7\u7684\u8bb0\u5f55\uff01" : "\u6682\u65e0\u6211\u6d4f\u89c8\u8fc7\u7684\u8bb0\u5f55\uff01");
        }
    }
}
