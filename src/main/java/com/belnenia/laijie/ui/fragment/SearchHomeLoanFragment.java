/*
 * Shows loan platforms matching a search keyword in a paged RecyclerView and, when the list ends
 * up empty, a reminder panel with two follow-up actions. A search resets the refresh flag and
 * clears the adapter, then requestData posts mListApi with an empty page token for the first page
 * or with the token saved in mPage for later pages. onNext and onError are shared by three APIs
 * and branch on the method name. The list result updates mPage before setListData decides whether
 * to replace or append rows and whether more pages remain. The reminder's left action posts
 * checkPubApi to check publishing rights, and the right action opens a dialog whose checked fields
 * are sent through loanApi.
 */
package com.belnenia.laijie.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.NoDoubleOnItemChildClickListener;
import com.belnenia.jdialog.BottomMenuDialogFragment;
import com.belnenia.jdialog.model.AlertMenu;
import com.belnenia.jdialog.utils.DialogHelper;
import com.belnenia.jtools.utils.TDevice;
import com.belnenia.jtools.utils.ToastUtils;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.R;
import com.belnenia.laijie.adapter.LoanPlatformAdapter;
import com.belnenia.laijie.entity.api.FeedBackLoanApi;
import com.belnenia.laijie.entity.api.SearchApi;
import com.belnenia.laijie.entity.api.TweetApi;
import com.belnenia.laijie.entity.base.BaseURL;
import com.belnenia.laijie.entity.resulte.LoanPlatform;
import com.belnenia.laijie.entity.resulte.TweetPubResult;
import com.belnenia.laijie.interfaces.contract.SearchHomeFragmentContract;
import com.belnenia.laijie.ui.BrowserActivity;
import com.belnenia.laijie.ui.LoanProductDetailActivity;
import com.belnenia.laijie.ui.TweetPubActivity;
import com.belnenia.laijie.ui.base.BaseRxFragment;
import com.belnenia.laijie.ui.dialogs.DialogRemindFragment;
import com.belnenia.laijie.utils.UIHelper;
import com.belnenia.laijie.widget.EmptyLayout;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BasePageEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseResultEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.exception.ApiException;

import java.util.ArrayList;
import java.util.List;

public class SearchHomeLoanFragment extends BaseRxFragment implements SearchHomeFragmentContract, BaseQuickAdapter.OnItemClickListener,
        BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.RequestLoadMoreListener {

    private RecyclerView mRecyclerView;
    private LoanPlatformAdapter mAdapter;
    /**
     * Paging state copied from the last list response; requestData reads its next page token and
     * setListData reads its page size.
     */
    private BasePageEntity mPage;
    private SearchApi mListApi;
    private EmptyLayout mEmptyLayout;
    private String keyWord = ""; // 检索关键字
    /**
     * True for a first page (replace rows), false for a load-more page (append rows); searchByKey
     * and onLoadMoreRequested set it before each request.
     */
    private boolean mIsRefresh = true;

    private LinearLayout topViwe;
    private ImageView remindImg;
    private TextView remindContent;
    private TextView remindBtn;
    private LinearLayout bottomView;
    private View remindMiddle;
    private TextView remindLeft;
    private TextView remindRight;
    private DialogRemindFragment dialogRemindFragment;

    private String loanName;
    private String tel;

    private FeedBackLoanApi loanApi;
    private TweetApi checkPubApi;
    private String vipUrl;

    /**
     * The key is only stored here; initData starts the search when it is non-empty.
     */
    public static SearchHomeLoanFragment getInstance(String key) {
        SearchHomeLoanFragment searchHomeLoanFragment = new SearchHomeLoanFragment();
        searchHomeLoanFragment.keyWord = key;
        return searchHomeLoanFragment;
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_search_home_recycler_view;
    }

    @Override
    protected void initView() {

        topViwe = (LinearLayout) findView(R.id.remind_top_view);
        remindImg = (ImageView) findView(R.id.remind_img);
        remindContent = (TextView) findView(R.id.remind_text);
        remindBtn = (TextView) findView(R.id.remind_go);
        bottomView = (LinearLayout) findView(R.id.remind_bottom_view);
        remindMiddle = (View) findView(R.id.remind_middle);
        remindLeft = (TextView) findView(R.id.remind_left);
        remindRight = (TextView) findView(R.id.remind_right);

        mRecyclerView = (RecyclerView) findView(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new LoanPlatformAdapter(getImageLoader());
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnItemChildClickListener(new NoDoubleOnItemChildClickListener(this));
        mAdapter.setOnLoadMoreListener(this, mRecyclerView);
        // 加载错误页面
        mEmptyLayout = (EmptyLayout) mInflater.inflate(R.layout.empty_view,
                (ViewGroup) mRecyclerView.getParent(), false);
        mEmptyLayout.setOnLayoutClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Each API is built with a method name, and the isMethod checks in onNext, onError and
        // onStart compare against that name to route a response.
        checkPubApi = new TweetApi("verifyPub");
        loanApi = new FeedBackLoanApi("setFeedbackPlatform");
        mListApi = new SearchApi("getLoanListDataByKeyWordAll");
        mPage = new BasePageEntity();
        if (!TextUtils.isEmpty(keyWord)) {
            searchByKey(keyWord);
        }

    }

    @Override
    public void searchByKey(String key) {
        // Runs when no keyword is stored, the key differs, or the adapter holds no rows. When
        // initData calls this with the stored key, keyWord equals key but the adapter is empty, so
        // the third clause starts the request. Repeating the current key while rows are shown does
        // nothing.
        if (TextUtils.isEmpty(keyWord) || !keyWord.equals(key) || !(mAdapter.getData().size() > 0)) {
            // Releases any list request still pending before the keyword changes.
            mListApi.unsubscriber();
            // Stores the new key in the field and on the API in one step.
            mListApi.setKeyWord(keyWord = key);
            setErrorType(2);
            //下拉刷新清空Adapter中的数据
            mIsRefresh = true;
            if (mAdapter != null) {
                mAdapter.clear();
            }
            requestData();
        }
    }

    private void requestData() {
        // An empty token asks for the first page; otherwise the token from the previous response
        // continues the list.
        startPost(mListApi.setPageToken(mIsRefresh ? "" : mPage.getNextPageToken()));
    }

    @Override
    public void onNext(BaseResultEntity<String> result, String method) {
        super.onNext(result, method);
        if (null != mListApi && mListApi.isMethod(method)) {
            BasePageEntity<LoanPlatform> mResult;
            mResult = (BasePageEntity<LoanPlatform>) (stringToEntity(result.getResult(), new TypeReference<BasePageEntity<LoanPlatform>>() {
            }));
            // Paging fields must be copied before setListData, which compares the page size, and
            // before the next load-more, which sends the token.
            mPage.setInfoSize(mResult.getInfoSize());
            mPage.setPageSize(mResult.getPageSize());
            mPage.setNextPageToken(mResult.getNextPageToken());
            setListData(mResult);
        } else if (checkPubApi.isMethod(method)) {
            TweetPubResult tweetPubResult = stringToEntity(result.getResult(), TweetPubResult.class);

            // Code 1 opens the publish screen directly. Any other code shows the server message in
            // a bottom menu with one red item that opens the VIP page.
            if (result.getCode() == 1) {
                TweetPubActivity.show(getActivity(), "1008", "", "other");
            } else {
                // Kept in a field so the menu callback, which runs later, can build the URL.
                vipUrl = tweetPubResult.getMessageurl();
                List<AlertMenu> menus = new ArrayList<>();
                menus.add(new AlertMenu("等级制度", Color.parseColor("#FF0000")));
                BottomMenuDialogFragment
                        .newInstantiate(getChildFragmentManager())
                        .setMessage(DialogHelper.stringToSpanned(result.getMessage()))
                        .setOnItemClickListener(menus, (label, which, dialog) -> {
                            switch (which) {
                                case 0:
                                    // Index 0 is the only menu item added above.
                                    BrowserActivity.show(mActivity,BaseURL.vip(vipUrl));
                                    break;
                                default:
                                    break;
                            }
                            dialog.dismiss();
                        })
                        .setOnCancelListener(null)
                        .show();
            }
        } else if (loanApi.isMethod(method)) {
            ToastUtils.showShortToast("您已反馈成功");
        }
    }

    /**
     * Replaces the rows on a refresh, or appends them and closes the load-more footer on a later
     * page.
     */
    protected void setListData(BasePageEntity<LoanPlatform> mResult) {
        if (mIsRefresh) {
            mAdapter.setNewData(mResult.getItems());
        } else {
            mAdapter.addData(mResult.getItems());
            mAdapter.loadMoreComplete();
        }
        // With a page size of 10, a page of 7 items ends paging and a page of 10 keeps load-more
        // enabled. An empty page also ends paging.
        if (mResult.getItems().size() == 0 || mResult.getItems().size() < mPage.getPageSize()) {
            mAdapter.loadMoreEnd();
        } else {
            mAdapter.setEnableLoadMore(true);
        }

        // Checks every row in the adapter, not just this page, so an empty later page leaves
        // earlier rows and hides the reminder.
        if (mAdapter.getData().size() <= 0) {
            setErrorType(4);
            setRemind();
        } else {
            hideRemind();
        }
    }

    @Override
    public void onError(ApiException e, String method) {
        // Only list errors change the view; a failed publish check or feedback post shows nothing
        // here.
        super.onError(e, method);
        KLog.e(e.getCode()+" = "+e.getMessage());
        if (null != mListApi && mListApi.isMethod(method)) {
            // With no rows, the empty view and reminder appear. With rows, only a failed load-more
            // marks its footer failed, and a failed refresh leaves the rows already shown.
            if (mAdapter.getData().size() <= 0) {
                setErrorType(4);
                setRemind();
            } else {
                hideRemind();
                if (!mIsRefresh) {
                    mAdapter.loadMoreFail();
                }
            }
        }
    }

    @Override
    public void onStart(String method) {
        // Only list requests set the empty view; other requests leave it unchanged.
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
        // Type 1 is set only for the list request; other methods ignore the network error here.
        if (method.equals(mListApi.getMethod()))
            setErrorType(1);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {

    }

    @Override
    public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
        // Rows without a platform id cannot open the detail screen, so the click is dropped.
        LoanPlatform lp = mAdapter.getItem(position);
        if (lp == null || TextUtils.isEmpty(lp.getPlatformid()))
            return;
        LoanProductDetailActivity.show(getContext(), lp.getPlatformid());
    }

    @Override
    public void onLoadMoreRequested() {
        // The next request continues from mPage's token instead of restarting.
        mIsRefresh = false;
        requestData();
    }

    /**
     * Does nothing until initView has created both the empty layout and the adapter.
     */
    public void setErrorType(int type) {
        if (mEmptyLayout != null && mAdapter != null) {
            mEmptyLayout.setErrorType(type);
            mAdapter.setEmptyView(mEmptyLayout);
        }
    }

    /**
     * Fills the reminder panel shown for an empty result. Each call sets the texts again and
     * replaces the click listeners, so calling it twice leaves one listener per view.
     */
    private void setRemind() {
        topViwe.setVisibility(View.VISIBLE);
        remindImg.setVisibility(View.VISIBLE);
        remindContent.setText("暂无相关结果，不过您可以做点别的事情...");
        // Making the text focusable and requesting focus moves focus onto the reminder text when
        // the panel appears.
        remindContent.setFocusable(true);
        remindContent.setFocusableInTouchMode(true);
        remindContent.requestFocus();
        remindContent.requestFocusFromTouch();
        remindContent.setOnClickListener(view -> {
        });
        remindBtn.setVisibility(View.GONE);
        bottomView.setVisibility(View.VISIBLE);
        remindMiddle.setVisibility(View.VISIBLE);
        remindRight.setVisibility(View.VISIBLE);
        remindLeft.setText("发动态求助借友");
        remindLeft.setOnClickListener(view -> {
            // The publish check is posted only for a logged-in user who does not need to complete
            // their profile first; otherwise the click does nothing here.
            if (isLogin()) {
                if (!UIHelper.isNeedEditeUserInfo(getActivity())) {
                    // 检测用户权限
                    checkPubApi.setIntercept(false);
                    startPost(checkPubApi);
                }
            }
        });
        remindRight.setText("求助于来借");
        remindRight.setOnClickListener(view -> {
            // The confirm callback reads the dialog's fields and returns early with a toast on the
            // first missing or wrong value, leaving the dialog open.
            dialogRemindFragment = DialogRemindFragment.instantiate(getActivity().getSupportFragmentManager(), view1 -> {
                loanName = dialogRemindFragment.getLoanName();
                tel = dialogRemindFragment.getTel();
                if (TextUtils.isEmpty(loanName)) {
                    ToastUtils.showShortToast("请填写产品名称");
                    return;
                }
                if (TextUtils.isEmpty(tel)) {
                    ToastUtils.showShortToast("请填写联系电话");
                    return;
                }
                // Accepts exactly 11 characters starting with "1": "12345678901" passes, while
                // "0123456789" (10 characters) or "21234567890" fail.
                if (tel.length() == 11 && tel.startsWith("1")) {
                } else {
                    ToastUtils.showShortToast("手机号码不正确");
                    return;
                }
                TDevice.hideSoftKeyboard(dialogRemindFragment.getLoanEdit());
                // The dialog is dismissed and the feedback posted only when logged in; otherwise
                // the keyboard is hidden but the dialog stays open.
                if (isLogin()) {
                    TDevice.closeKeyboard(dialogRemindFragment.getLoanEdit());
                    dialogRemindFragment.dismiss();

                    loanApi.setPhone(tel).setLoan(loanName);
                    startPost(loanApi);
                }
            }, view1 -> dialogRemindFragment.dismiss());
            dialogRemindFragment.show();
        });
    }

    /**
     * Hides the top and bottom reminder parts together; setRemind shows them again.
     */
    private void hideRemind() {
        topViwe.setVisibility(View.GONE);
        bottomView.setVisibility(View.GONE);
    }
}
