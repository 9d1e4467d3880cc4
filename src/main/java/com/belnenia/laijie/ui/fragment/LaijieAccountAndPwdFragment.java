/*
 * Collects an account name and a password entered twice, and sends them with a phone number to the
 * "modifyUser" endpoint of UserInfoApi. Three text watchers apply one rule on every keystroke: the
 * submit button is clickable only while the account has at least six characters, the password has
 * at least six, and both password fields are equal. The phone number and every request callback go
 * through AccountListener, which is the host activity once the fragment is attached.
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
import com.belnenia.jtools.utils.ToastUtils;
import com.belnenia.laijie.R;
import com.belnenia.laijie.entity.api.UserInfoApi;
import com.belnenia.laijie.interfaces.AccountListener;
import com.belnenia.laijie.ui.base.BaseRxFragment;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseResultEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.exception.ApiException;

/**
 * 创建来借账号和密码
 */

public class LaijieAccountAndPwdFragment extends BaseRxFragment {

    private EditText etAccount, etPassword, etRepassword;
    private Button btRequest;

    private UserInfoApi api;

    /**
     * Supplies the phone number for the request and receives every request callback.
     */
    private AccountListener listener;

    public LaijieAccountAndPwdFragment() {
    }

    /**
     * Stores the listener directly, but onAttach overwrites it with the host activity, so that
     * activity is the listener used from then on.
     */
    public static LaijieAccountAndPwdFragment instantiate(AccountListener listener) {
        LaijieAccountAndPwdFragment fragment = new LaijieAccountAndPwdFragment();
        fragment.listener = listener;
        return fragment;
    }

    /**
     * Older attach callback; the host activity must implement AccountListener, otherwise this cast
     * throws ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (AccountListener) activity;
    }

    /**
     * Newer attach callback; it assigns only when the context is an Activity, so any other context
     * leaves the earlier listener in place.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            listener = (AccountListener) context;
        }
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_laijie_account_and_pwd;
    }

    @Override
    protected void initView() {
        etAccount = (EditText) findView(R.id.laijie_account_input);
        etPassword = (EditText) findView(R.id.laijie_account_password);
        etRepassword = (EditText) findView(R.id.laijie_account_repassword);
        btRequest = (Button) findView(R.id.laijie_account_request);
        // The button starts disabled, and the watchers below are the only code here that enable
        // it.
        btRequest.setOnClickListener(this);
        btRequest.setFocusable(false);
        btRequest.setClickable(false);
        etAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // s holds the account field's new text, while both passwords are read from their
            // fields. For example, account "abc123" with password and retype both "secret1" gives
            // lengths 6 and 7 and equal strings, so the button becomes clickable with the active
            // background.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String tweet = s.toString();
                String pwd = etPassword.getText().toString();
                String repwd = etRepassword.getText().toString();
                if (!TextUtils.isEmpty(tweet) && tweet.length() >= 6 &&
                        !TextUtils.isEmpty(pwd) && pwd.length() >= 6 && pwd.equals(repwd)) {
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
            public void afterTextChanged(Editable s) {

            }
        });
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Same enablement rule as the account watcher, with s now holding the password text.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String tweet = etAccount.getText().toString();
                String pwd = s.toString();
                String repwd = etRepassword.getText().toString();

                if (!TextUtils.isEmpty(tweet) && tweet.length() >= 6 &&
                        !TextUtils.isEmpty(pwd) && pwd.length() >= 6 && pwd.equals(repwd)) {
                    btRequest.setClickable(true);
                    btRequest.setFocusable(true);
                    btRequest.setBackgroundResource(R.drawable.selector_btn_login);
                } else {
                    btRequest.setClickable(false);
                    btRequest.setFocusable(false);
                    btRequest.setBackgroundResource(R.drawable.selector_btn_login_normal);
                }
                // The mismatch toast appears only once the retype has six or more characters and
                // the same length as the password. For example, "abcdef" against "abcdeg" warns,
                // but "abcdef" against "abcde" does not, so partial typing stays quiet.
                if (repwd.length() >= 6) {
                    if (pwd.length() == repwd.length() && !repwd.equals(pwd)) {
                        ToastUtils.showShortToast("两次密码不一致");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etRepassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // The retype watcher applies the same enablement rule with s as the retype text, then
            // adds two warnings.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String tweet = etAccount.getText().toString();
                String pwd = etPassword.getText().toString();
                String repwd = s.toString();
                if (!TextUtils.isEmpty(tweet) && tweet.length() >= 6 &&
                        !TextUtils.isEmpty(pwd) && pwd.length() >= 6 && pwd.equals(repwd)) {
                    btRequest.setClickable(true);
                    btRequest.setFocusable(true);
                    btRequest.setBackgroundResource(R.drawable.selector_btn_login);
                } else {
                    btRequest.setClickable(false);
                    btRequest.setFocusable(false);
                    btRequest.setBackgroundResource(R.drawable.selector_btn_login_normal);
                }
                // Mirrors the password watcher's mismatch check, but gates it on the password
                // length instead of the retype length.
                if (pwd.length() >= 6) {
                    if (pwd.length() == repwd.length() && !pwd.equals(repwd)) {
                        ToastUtils.showShortToast("两次密码不一致");
                    }
                }
                // This toast shows on each keystroke in the retype field while the password is
                // shorter than six characters, even when the retype matches it.
                if (pwd.length() < 6) {
                    ToastUtils.showShortToast("请输入6-20位密码");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitle("维护来借号和密码");
        setOnBackListener(this);
        // onClick posts through this api, so the request button depends on initData having run.
        api = new UserInfoApi("modifyUser");
    }

    /**
     * super.onClick runs first in every case, and the keyboard is closed through etAccount before
     * the screen leaves or submits.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navigation_back:
                TDevice.closeKeyboard(etAccount);
                getActivity().finish();
                break;
            case R.id.laijie_account_request:
                TDevice.closeKeyboard(etAccount);
                String account = etAccount.getText().toString();
                String pwd = etPassword.getText().toString();
                // The builder calls fill one shared api object, so each tap overwrites the
                // previous account, password and phone before posting.
                api.setAccount(account).setPwd(pwd).setPhone(listener.getPhone());
                startPost(api);
                break;
        }
    }

    /**
     * These four callbacks pass the method name through unchanged, so the listener can tell which
     * request they belong to; onNext hands over only the raw result string.
     */
    @Override
    public void onStart(String method) {
        super.onStart(method);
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
