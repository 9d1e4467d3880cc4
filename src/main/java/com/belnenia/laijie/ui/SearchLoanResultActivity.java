/*
 * Shows loan platforms that match a keyword and lets the user search again in place. onBundle
 * reads the keyword, initData fills the box and posts getLoanListDataByKeyWord, and onNext lists
 * at most three platforms with a footer that opens the full list only when there are more. An
 * empty result reveals a feedback prompt whose dialog posts setFeedbackPlatform. Both requests
 * share the onStart, onFinish, onError and onNext callbacks, which switch on the method name, so
 * those names must match the strings given to SearchApi and FeedBackLoanApi.
 */
package com.belnenia.laijie.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.belnenia.jtools.utils.TDevice;
import com.belnenia.jtools.utils.ToastUtils;
import com.belnenia.jtools.widget.JLinearLayoutManager;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.R;
import com.belnenia.laijie.adapter.LoanPlatformAdapter;
import com.belnenia.laijie.entity.api.FeedBackLoanApi;
import com.belnenia.laijie.entity.api.SearchApi;
import com.belnenia.laijie.entity.resulte.LoanPlatform;
import com.belnenia.laijie.ui.base.BaseRxActivity;
import com.belnenia.laijie.ui.dialogs.DialogRemindFragment;
import com.belnenia.laijie.widget.EmptyLayout;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BasePageEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseResultEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.exception.ApiException;

import org.simple.eventbus.EventBus;

/**
 * 贷款搜索结果
 */
public class SearchLoanResultActivity extends BaseRxActivity implements BaseQuickAdapter.OnItemClickListener, TextWatcher, TextView.OnEditorActionListener {

    /**
     * Holds the last keyword searched; getLoanData updates it, and both the error-layout retry and
     * the "more" footer read it when clicked.
     */
    private String keyWord;

    private EditText searchKey;
    private ScrollView sc;
    private ImageView cleanView;
    private TextView otherKeyword;
    /**
     * Set to error type 2 in initView and before each typed search, to 1 when the search fails,
     * and dismissed after a successful response.
     */
    private EmptyLayout emptyLayout;

    private SearchApi api;
    private LoanPlatformAdapter loanHomeAdapter;

    private RecyclerView loanLv;
    private LinearLayout hotTopicLvView;
    private View hotTopicFootView;
    private LinearLayout searchMore;
    private TextView moreLook;
    private TextView moreNone;

    private LinearLayout bottomView;
    private TextView remindLeft;

    private FeedBackLoanApi loanApi;
    private DialogRemindFragment dialogRemindFragment;
    /**
     * Copied from the feedback dialog when its confirm button is pressed.
     */
    private String loanName, tel;

    public static void show(Context context, String keyWord) {
        Intent intent = new Intent(context, SearchLoanResultActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("keyWord", keyWord);
        context.startActivity(intent);
    }

    /**
     * Returns false only if reading throws, such as on a null bundle; a missing key leaves keyWord
     * null.
     */
    @Override
    protected boolean onBundle(Bundle bundle) {
        boolean s = false;
        try {
            keyWord = bundle.getString("keyWord");
            s = true;
        } catch (Exception e) {

        }
        return s;
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_search_loan_result;
    }

    @Override
    protected void initView() {
        EventBus.getDefault().register(this);
        setOnBackListener(this);
        emptyLayout = (EmptyLayout) findView(R.id.error_layout);
        emptyLayout.setErrorType(2);
        // The lambda reads the keyWord field at tap time, so a retry repeats the latest search,
        // not the first one.
        emptyLayout.setOnLayoutClickListener(v -> getLoanData(keyWord));

        searchKey = (EditText) findView(R.id.search_key);
        sc = (ScrollView) findView(R.id.sc);
        findView(R.id.search_dynamic_topic).setOnClickListener(this);
        otherKeyword = (TextView) findView(R.id.search_result_keyword);
        cleanView = (ImageView) findView(R.id.search_clean);
        cleanView.setOnClickListener(this);
        searchKey.setOnEditorActionListener(this);
        searchKey.addTextChangedListener(this);

        loanLv = (RecyclerView) findView(R.id.search_hot_topic);
        loanLv.setLayoutManager(new JLinearLayoutManager(this));
        hotTopicLvView = (LinearLayout) findView(R.id.search_hot_topic_view);

        // The footer is inflated with the list's parent for layout params but not attached; only
        // its searchMore child is later added to the adapter as footer.
        hotTopicFootView = getLayoutInflater().inflate(R.layout.content_search_more_foot, (ViewGroup) loanLv.getParent(), false);
        searchMore = (LinearLayout) hotTopicFootView.findViewById(R.id.search_more);
        moreLook = (TextView) searchMore.findViewById(R.id.more_look);
        moreNone = (TextView) searchMore.findViewById(R.id.more_none);

        bottomView = (LinearLayout) findView(R.id.remind_bottom_view);
        remindLeft = (TextView) findView(R.id.remind_left);
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        api = new SearchApi("getLoanListDataByKeyWord");
        searchKey.setText(keyWord);
        otherKeyword.setText(keyWord);
        // Places the cursor after the keyword.
        searchKey.setSelection(keyWord.length());

        loanHomeAdapter = new LoanPlatformAdapter(getImageLoader());
        loanLv.setAdapter(loanHomeAdapter);
        loanHomeAdapter.setOnItemClickListener(this);

        getLoanData(keyWord);

        loanApi = new FeedBackLoanApi("setFeedbackPlatform");
    }

    /**
     * Sets the field and the request keyword together, so callbacks and the footer use the term
     * just sent. A false return from startPost is handled like onError: the list is hidden and the
     * error layout set to type 1.
     */
    private void getLoanData(String keyWord) {
        this.keyWord = keyWord;
        api.setKeyWord(keyWord);
        if (!startPost(api)) {
            hotTopicLvView.setVisibility(View.GONE);
            emptyLayout.setErrorType(1);
        }
    }

    @Override
    public void onStart(String method) {
        super.onStart(method);
        // Only the feedback request shows a wait dialog; the search uses the empty layout instead.
        switch (method) {
            case "setFeedbackPlatform":
                showWaitDialogDelay();
                break;
        }
    }

    @Override
    public void onFinish(String method) {
        super.onFinish(method);
        switch (method) {
            case "setFeedbackPlatform":
                hideWaitDialog();
                break;
        }
    }

    @Override
    public void onError(ApiException e, String method) {
        super.onError(e, method);
        switch (method) {
            case "getLoanListDataByKeyWord":
                hotTopicLvView.setVisibility(View.GONE);
                emptyLayout.setErrorType(1);
                break;
            case "setFeedbackPlatform":
                // Feedback failures show the error's display message, while search failures only
                // change the layout.
                ToastUtils.showShortToast(e.getDisplayMessage());
                break;
        }
    }

    @Override
    public void onNext(BaseResultEntity<String> responseBaseEntity, String method) {
        super.onNext(responseBaseEntity, method);
        switch (method) {
            case "getLoanListDataByKeyWord": {
                BasePageEntity<LoanPlatform> entity = (BasePageEntity) stringToEntity(responseBaseEntity.getResult(), new TypeReference<BasePageEntity<LoanPlatform>>() {
                });

                // For example, 5 items show the first 3 with the "more" text visible and
                // clickable; 2 items show both with the no-more text; null or 0 items hide the
                // list and show the feedback prompt.
                if (entity.getItems() != null && entity.getItems().size() > 0) {
                    loanHomeAdapter.setNewData(entity.getItems().size() > 3 ? entity.getItems().subList(0, 3) : entity.getItems());
                    hotTopicLvView.setVisibility(View.VISIBLE);

                    // The footer is added once, so repeated searches on this screen do not stack
                    // copies.
                    if (loanHomeAdapter.getFooterLayoutCount() == 0)
                        loanHomeAdapter.addFooterView(searchMore);
                    findView(R.id.search_loan_text).setVisibility(View.VISIBLE);
                    hideRemind();
                } else {
                    setRemind();
                    hotTopicLvView.setVisibility(View.GONE);
                    findView(R.id.search_loan_text).setVisibility(View.GONE);
                }

                if (entity.getItems() != null && entity.getItems().size() > 3) {
                    KLog.w("size=" + entity.getItems().size());
                    moreLook.setVisibility(View.VISIBLE);
                    moreNone.setVisibility(View.GONE);
                    // Opens the full list as result type 1 for the keyword held in the field at
                    // tap time.
                    searchMore.setOnClickListener(v -> SearchResultMoreActivity.show(this, 1, keyWord));
                } else {
                    moreLook.setVisibility(View.GONE);
                    moreNone.setVisibility(View.VISIBLE);
                    // An empty listener replaces the one from a larger earlier result, so tapping
                    // the footer then does nothing.
                    searchMore.setOnClickListener(v -> {
                    });
                }

                // Each new result scrolls back to the top and clears any error or loading state.
                sc.scrollTo(0, 0);
                emptyLayout.dismiss();
            }
            break;
            case "setFeedbackPlatform":
                ToastUtils.showShortToast("您已反馈成功");
                break;
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navigation_back:
                TDevice.closeKeyboard(searchKey);
                finish();
                break;
            case R.id.search_dynamic_topic:
                // Passes the current keyword to SearchResultActivity and finishes this screen.
                SearchResultActivity.show(this, keyWord);
                finish();
                break;
            case R.id.search_clean:
                searchKey.setText("");
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Keeps the clear button visible only while the box holds text.
        if (TextUtils.isEmpty(s.toString())) {
            cleanView.setVisibility(View.GONE);
        } else {
            cleanView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean consume = false;
        if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            consume = true;
            // Only key-up of Enter, or a send action with no key event, runs. A blank keyword gives
            // a toast and keeps the current results; otherwise the search reruns on this screen,
            // resetting the error layout to state 2 and updating the shown keyword.
            switch (event == null ? KeyEvent.ACTION_UP : event.getAction()) {
                case KeyEvent.ACTION_UP:
                    // This local shadows the field; getLoanData writes the new keyword into the
                    // field.
                    String keyWord = searchKey.getText().toString().trim();
                    if (TextUtils.isEmpty(keyWord)) {
                        ToastUtils.showShortToast("请输入搜索内容");
                        break;
                    }

                    emptyLayout.setErrorType(2);
                    getLoanData(keyWord);

                    otherKeyword.setText(keyWord);
                    TDevice.hideSoftKeyboard(searchKey);

                    break;
            }
        }
        return consume;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // getItem can return null, so a tap without an item does nothing.
        LoanPlatform product = loanHomeAdapter.getItem(position);
        if (product != null) {
            LoanProductDetailActivity.show(this, product.getPlatformid());
        }
    }

    /**
     * Shows the bottom prompt, and a tap on it opens a dialog for a platform name and phone
     * number. Confirm checks, in order, that the name is filled, the phone is filled, and the
     * phone has 11 characters starting with "1"; the first failed check shows a toast and keeps
     * the dialog open. For example, "13800000000" passes, while "1380000000" (10 digits) or
     * "23800000000" fails.
     */
    private void setRemind() {
        bottomView.setVisibility(View.VISIBLE);
        remindLeft.setText("没有想要的平台？向我反馈吧！");
        remindLeft.setOnClickListener(v -> {
            dialogRemindFragment = DialogRemindFragment.instantiate(getSupportFragmentManager(),
                    confirmView -> {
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
                        if (tel.length() != 11 || !tel.startsWith("1")) {
                            ToastUtils.showShortToast("手机号码不正确");
                            return;
                        }
                        TDevice.hideSoftKeyboard(dialogRemindFragment.getLoanEdit());
                        // Only when isLogin returns true is the dialog closed and the request
                        // posted; otherwise nothing further happens here.
                        if (isLogin()) {
                            dialogRemindFragment.dismiss();
                            // The setters chain on the same loanApi, so the name and phone from
                            // the latest confirm are sent.
                            loanApi.setPhone(tel).setLoan(loanName);
                            startPost(loanApi);
                            TDevice.closeKeyboard(searchKey);
                        }
                    },
                    cancelView -> dialogRemindFragment.dismiss());
            dialogRemindFragment.show();
        });
    }

    /**
     * Called when a search returns items, so the feedback prompt shows only after an empty result.
     */
    private void hideRemind() {
        bottomView.setVisibility(View.GONE);
    }
}
