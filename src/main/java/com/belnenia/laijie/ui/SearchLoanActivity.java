/*
 * Runs the first loan-search screen: a keyword box, a clear button and three shortcut buttons.
 * Typing shows or hides the clear button through onTextChanged. The shortcuts open
 * SearchLoanOnTypeActivity with type 0 or 2, or SearchResultMoreActivity with type 0 and an empty
 * keyword. A submitted keyword opens SearchLoanResultActivity and closes this screen; initData has
 * nothing to load.
 */
package com.belnenia.laijie.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.belnenia.jtools.utils.TDevice;
import com.belnenia.jtools.utils.ToastUtils;
import com.belnenia.laijie.R;
import com.belnenia.laijie.ui.base.BaseRxActivity;

/**
 * 贷款搜索
 */
public class SearchLoanActivity extends BaseRxActivity implements TextView.OnEditorActionListener, TextWatcher {

    private EditText searchKey;

    /**
     * A non-Activity context has no task to start into, so FLAG_ACTIVITY_NEW_TASK is added there;
     * Android refuses the start without it.
     */
    public static void show(Context context) {
        Intent intent = new Intent(context, SearchLoanActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_search_loan;
    }

    @Override
    protected void initView() {
        // Back is passed to this class as well, and onClick's navigation_back case hides the
        // keyboard before finishing.
        setOnBackListener(this);
        searchKey = (EditText) mHolder.getView(R.id.search_key);
        searchKey.setOnEditorActionListener(this);
        searchKey.addTextChangedListener(this);
        // All four views share one listener and are told apart in the onClick switch.
        mHolder.setOnClick(R.id.search_clean,this)
                .setOnClick(R.id.search_loan,this)
                .setOnClick(R.id.search_topic,this)
                .setOnClick(R.id.search_dynamic,this);
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navigation_back:
                TDevice.hideSoftKeyboard(searchKey);
                finish();
                break;
            case R.id.search_loan:
                // Type 0 makes the next screen load loan hot tags and type 2 label hot tags; see
                // its initData.
                SearchLoanOnTypeActivity.show(this,0);
                break;
            case R.id.search_topic:
                SearchResultMoreActivity.show(this,0,"");
                break;
            case R.id.search_dynamic:
                SearchLoanOnTypeActivity.show(this,2);
                break;
            case R.id.search_clean:
                // Clearing the text fires onTextChanged, which hides the clear button again.
                searchKey.setText("");
                break;

        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The clear button is shown only while the box holds at least one character.
        if (TextUtils.isEmpty(s.toString())){
            mHolder.setGone(R.id.search_clean);
        }else{
            mHolder.setVisibility(R.id.search_clean);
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
            // Only the key-up half of an Enter press, or a send action without a key event, runs
            // the search, so one press starts one search rather than two.
            switch (event == null ? KeyEvent.ACTION_UP : event.getAction()) {
                case KeyEvent.ACTION_UP:
                    // Trimming means input of only spaces counts as empty and gets the toast.
                    String keyWord = searchKey.getText().toString().trim();
                    if (TextUtils.isEmpty(keyWord)) {
                        ToastUtils.showShortToast("请输入搜索内容");
                        break;
                    }
                    // The trimmed keyword is passed on, then the box is emptied and this screen
                    // finished, so back from the results skips it.
                    SearchLoanResultActivity.show(this, keyWord);
                    TDevice.hideSoftKeyboard(searchKey);
                    searchKey.setText("");
                    finish();
                    break;
            }
        }
        // Every send or Enter event returns true, the key-down half too, so the field never
        // handles Enter itself.
        return consume;
    }
}
