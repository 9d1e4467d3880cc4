/*
 * Screen for changing the LaiJie account number: the submit button stays disabled until the input
 * holds 6 to 20 characters. A tap sends a "modifyLaijieNum" request with the host's phone number
 * and the typed text. Every request callback (start, finish, result, error) is passed on to the
 * host through AccountListener.
 */
package com.belnenia.laijie.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belnenia.jtools.utils.TDevice;
import com.belnenia.laijie.R;
import com.belnenia.laijie.entity.api.UserInfoApi;
import com.belnenia.laijie.interfaces.AccountListener;
import com.belnenia.laijie.ui.base.BaseRxFragment;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseResultEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.exception.ApiException;

/**
 * 维护来借号
 * 请求接口
 */
public class LaiJieAccountFragment extends BaseRxFragment {

    private Button btRequest;
    private EditText etAccount;
    /**
     * Set by instantiate, then replaced in onAttach by the host activity, which must implement
     * AccountListener or the cast throws ClassCastException.
     */
    private AccountListener listener;
    private UserInfoApi api;


    public static LaiJieAccountFragment instantiate(AccountListener listener) {
        LaiJieAccountFragment f = new LaiJieAccountFragment();
        f.listener = listener;
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This older callback casts without checking the type.
        listener = (AccountListener) activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The newer callback only takes the context when it is an Activity.
        if (context instanceof Activity)
            listener = (AccountListener) context;
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_laijie_account;
    }

    @Override
    protected void initView() {
        etAccount = findView(R.id.laijie_account_input);
        btRequest = findView(R.id.laijie_account_request);

        btRequest.setOnClickListener(this);
        // Starts disabled; only the text watcher turns it on.
        btRequest.setFocusable(false);
        btRequest.setClickable(false);

        etAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The bounds are inclusive: 5 characters keep the button off, 6 and 20 turn it on,
                // 21 turns it off again; the background changes to match.
                if (!TextUtils.isEmpty(charSequence) && charSequence.length() >= 6 && charSequence.length()<=20) {
                    btRequest.setClickable(true);
                    btRequest.setFocusable(true);
                    btRequest.setBackgroundResource(R.drawable.selector_btn_login);
                } else {
                    btRequest.setClickable(false);
                    btRequest.setFocusable(false);
                    btRequest.setBackgroundResource(R.drawable.selector_btn_login_normal);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitle("维护来借号");
        setOnBackListener(this);
        // Created here; the request button relies on it being set.
        api = new UserInfoApi("modifyLaijieNum");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navigation_back:
                // The keyboard is closed before the host activity is finished.
                TDevice.closeKeyboard(etAccount);
                getActivity().finish();
                break;

            case R.id.laijie_account_request:
                TDevice.closeKeyboard(etAccount);
                // Sent as typed, without trimming; the watcher has already limited the length.
                String accout = etAccount.getText().toString();
                api.setPhone(listener.getPhone()).setAccount(accout);
                startPost(api);
                break;
        }

    }

    @Override
    public void onStart(String method) {
        super.onStart(method);
        // Each lifecycle callback runs the base handling first, then forwards the same method name
        // so the host can react.
        listener.onStartResult(method);
    }

    @Override
    public void onFinish(String method) {
        super.onFinish(method);
        listener.onFinishResult(method);
    }

    @Override
    public void onNext(BaseResultEntity<String> result, String method) {
        super.onNext(result, method);
        listener.onNextResult(result.getResult(), method);
    }

    @Override
    public void onError(ApiException e, String method) {
        super.onError(e, method);
        listener.onErrorResult(e, method);
    }
}
