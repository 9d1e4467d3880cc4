/*
 * Password login screen: the phone and password fields enable the login button only while the
 * phone is non-empty and the password has at least 6 characters. Phone edits are posted on the
 * EventBus tag "LoginWithCode" while the fragment is visible, and a phone number arriving on
 * "LoginWithPwd" fills the field. Tapping login with the agreement checked posts a "loginPwd"
 * LoginApi through startPost. The request's start, next and finish callbacks are forwarded to the
 * LoginListener, while onError handles codes 0, 3 and 2 itself. The EventBus registration made in
 * initView is released in onDestroy.
 */
package com.belnenia.laijie.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.belnenia.jdialog.BottomMenuDialogFragment;
import com.belnenia.jdialog.model.AlertMenu;
import com.belnenia.jdialog.utils.DialogHelper;
import com.belnenia.jtools.interfaces.FragmentCallBackListener;
import com.belnenia.jtools.utils.TDevice;
import com.belnenia.jtools.utils.ToastUtils;
import com.belnenia.laijie.AppContext;
import com.belnenia.laijie.R;
import com.belnenia.laijie.entity.api.LoginApi;
import com.belnenia.laijie.entity.base.BaseURL;
import com.belnenia.laijie.interfaces.LoginListener;
import com.belnenia.laijie.ui.BrowserActivity;
import com.belnenia.laijie.ui.LoginActivity;
import com.belnenia.laijie.ui.SettingDetailActivity;
import com.belnenia.laijie.ui.base.BaseRxFragment;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseResultEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.exception.ApiException;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class LoginWithPasswordFragment extends BaseRxFragment implements FragmentCallBackListener {

    private EditText etTel;
    private EditText etPassword;
    private LoginApi loginApi;
    private TextView btRequest;

    /**
     * Phone captured from the field at the last login or forgot-password click (or the initial
     * fill); the repeated-error dialog and onErrorResult use this value rather than the live
     * field.
     */
    private String telPhone = "";

    /**
     * Starts true, so a fragment that never receives setUserVisibleHint still broadcasts phone
     * edits.
     */
    private boolean isVisible = true;

    private CheckBox userAgreement;
    private LoginListener loginListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casts only when the context is an Activity; a host activity that does not implement
        // LoginListener makes this cast throw.
        if (context instanceof Activity) {
            loginListener = (LoginListener) context;
        }
    }

    @Override
    public void onStart(String mothead) {
        super.onStart(mothead);
        // loginListener is dereferenced without a null check, so one must have been set by
        // instantiate or onAttach before any request starts.
        loginListener.onStartResult(mothead);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public static LoginWithPasswordFragment instantiate(LoginListener loginListener) {
        LoginWithPasswordFragment lwp = new LoginWithPasswordFragment();
        // Both onAttach overloads reassign loginListener from the host activity, so the listener
        // passed here is replaced once the fragment attaches.
        lwp.loginListener = loginListener;
        return lwp;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        loginListener = (LoginListener) activity;
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_login_with_password;
    }

    @Override
    protected void initView() {
        // Must stay paired with the unregister in onDestroy so the subscriber method is not left
        // registered after the fragment is gone.
        EventBus.getDefault().register(this);

        etTel = findView(R.id.login_with_password_account);
        etPassword = findView(R.id.login_with_password_password);
        btRequest = fc(R.id.login_with_pwd);
        //并且设置按钮不可点击
        btRequest.setFocusable(false);
        // The button starts disabled; only the two text watchers below turn it on.
        btRequest.setClickable(false);
        setOnClickById(R.id.forgetPwd);


        etTel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //页面可见时广播当前手机号的变化,用于切换登录方式时填充
                if (isVisible) {
                    // Gives the code-login screen the current phone so switching login modes keeps
                    // the number.
                    EventBus.getDefault().post(s.toString().trim(), "LoginWithCode");
                }
                //设置,当手机号不为空且密码不少于6位时,按钮可点击
                String editTextPassword = etPassword.getText().toString();
                // For example, phone "138" with password "12345" (5 characters) keeps the button
                // disabled, and password "123456" enables it. s is checked untrimmed, so a phone
                // of spaces counts as non-empty.
                if (TextUtils.isEmpty(editTextPassword) || TextUtils.isEmpty(s) || editTextPassword.length() < 6) {
                    btRequest.setClickable(false);
                    btRequest.setFocusable(false);
                    btRequest.setBackgroundResource(R.drawable.selector_btn_login_normal);
                } else {
                    btRequest.setClickable(true);
                    btRequest.setFocusable(true);
                    btRequest.setBackgroundResource(R.drawable.selector_btn_login);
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

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String editTextTelNum = etTel.getText().toString();
                // Mirror of the phone watcher with the roles swapped; both watchers must apply the
                // same rule, or the button state depends on which field changed last.
                if (TextUtils.isEmpty(editTextTelNum) || TextUtils.isEmpty(s) || s.length() < 6) {
                    btRequest.setClickable(false);
                    btRequest.setFocusable(false);
                    btRequest.setBackgroundResource(R.drawable.selector_btn_login_normal);
                } else {
                    btRequest.setClickable(true);
                    btRequest.setFocusable(true);
                    btRequest.setBackgroundResource(R.drawable.selector_btn_login);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        setOnClickById(R.id.registered);
        setOnClickById(R.id.user_agreement_content);
        userAgreement = findView(R.id.user_agreement);

    }


    @Override
    protected void initData(Bundle savedInstanceState) {
        //获取手机号
        if (TextUtils.isEmpty(etTel.getText().toString().trim())) {
            telPhone = AppContext.getInstance().getOrSetUserTelPhone("");
            // setText fires the phone watcher, which re-evaluates the button (still disabled while
            // the password is empty) and, if visible, posts the number on LoginWithCode.
            etTel.setText(telPhone);
            // Places the cursor after the last digit.
            etTel.setSelection(telPhone.length());
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.user_agreement_content:
                BrowserActivity.show(getActivity(), BaseURL.getRegistrationAgreemen());
                break;
            case R.id.registered:
                // Registration is started only when the host is a LoginActivity; otherwise the tap
                // does nothing.
                if (getActivity() instanceof LoginActivity) {
                    ((LoginActivity) getActivity()).goRegist(1);
                }
                break;
            case R.id.forgetPwd:
                telPhone = etTel.getText().toString();
                // Uses the phone as currently typed, which may differ from the one used at the
                // last login attempt.
                SettingDetailActivity.show(getActivity(), 10, telPhone, 0);
                break;
            case R.id.login_with_pwd:
                // The agreement checkbox gates the request; without it only the toast is shown and
                // nothing is sent.
                if (userAgreement.isChecked()) {
                    //隐藏软键盘
                    TDevice.hideSoftKeyboard(view);
                    telPhone = etTel.getText().toString();
                    String passWord = etPassword.getText().toString();
                    // A new request object is built on each tap from the current field values.
                    loginApi = new LoginApi("loginPwd").setPhone(telPhone).setPwd(passWord);
                    startPost(loginApi);
                } else {
                    ToastUtils.showShortToast("请先阅读并同意《来借用户服务协议》");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFinish(String method) {
        super.onFinish(method);
        loginListener.onFinishResult(method);
    }

    @Override
    public void onNext(BaseResultEntity<String> result, String method) {
        super.onNext(result, method);
        // Only the result payload and the method name reach the listener.
        loginListener.onNextResult(result.getResult(), method);
    }

    /**
     * Counts code-0 errors over the fragment's lifetime and is never reset in this class. The
     * first error shows a toast, and the second and every later one shows the recovery dialog.
     */
    int errorNum = 0;

    @Override
    public void onError(ApiException e, String method) {
        super.onError(e, method);
        // Each locally handled branch hides the LoginActivity wait dialog itself, because these
        // errors are not passed to the listener.
        if (e.getCode() == 0) {
            if (getActivity() instanceof LoginActivity) {
                ((LoginActivity) getActivity()).hideWaitDialog();
            }

            errorNum++;
            if (errorNum > 1) {
                List<AlertMenu> menus = new ArrayList<AlertMenu>();
                menus.add(new AlertMenu("确定"));
                // The only menu item, index 0, opens password recovery with telPhone from the last
                // login tap; the dialog is dismissed after any item.
                BottomMenuDialogFragment.newInstantiate(getFragmentManager()).setMessage("密码错误是否找回密码?").setOnItemClickListener(menus, (text, index, dialog) -> {
                    switch (index) {
                        case 0:
                            SettingDetailActivity.show(getActivity(), 10, telPhone, 0);
                            break;
                    }
                    dialog.dismiss();
                }).setOnCancelListener(null).show();
            } else {
                ToastUtils.showShortToast("密码错误");
            }

        } else if (e.getCode() == 3) {
            if (getActivity() instanceof LoginActivity) {
                ((LoginActivity) getActivity()).hideWaitDialog();
            }
            // Code 3 gets a toast only, and errorNum is not touched.
            ToastUtils.showShortToast("该手机号尚未注册");
        } else if (e.getCode() == 2) {
            ((LoginActivity) getActivity()).hideWaitDialog();
            // Code 2 shows the server's message converted to Spanned text, with a single option
            // that opens the appeal page.
            List<AlertMenu> menus = new ArrayList<AlertMenu>();
            menus.add(new AlertMenu("我要申诉", ContextCompat.getColor(mActivity, R.color.main_blue)));
            BottomMenuDialogFragment.newInstantiate(getFragmentManager()).setMessage(DialogHelper.stringToSpanned(e.getMessage()))
                    .setOnItemClickListener(menus, (text, index, dialog) -> {
                        switch (index) {
                            case 0:
                                BrowserActivity.show(mActivity, BaseURL.getAppealUrl());
                                break;
                        }
                        dialog.dismiss();
                    })
                    .setOnCancelListener(null).show();
        } else {
            // Every other code goes to the listener together with the phone rather than the method
            // name.
            loginListener.onErrorResult(e, telPhone);
        }
    }


    @Subscriber(tag = "LoginWithPwd")
    public void setTelNum(String telNum) {
        // setText fires the phone watcher; while isVisible is false it posts nothing back, which
        // avoids echoing the number between the two screens.
        etTel.setText(telNum);
        etTel.setSelection(telNum.length());
    }

    @Override
    public boolean callBack() {
        // Hides the keyboard anchored on the phone field before returning true.
        TDevice.hideSoftKeyboard(etTel);
        return true;
    }

}
