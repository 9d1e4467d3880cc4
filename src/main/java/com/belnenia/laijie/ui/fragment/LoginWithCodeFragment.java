/*
 * Phone-and-SMS-code login screen. The login button is enabled only when the phone has 11
 * characters and the code at least 4. Requesting a code checks the phone, starts a countdown on
 * the code button and posts getSmsCode; login posts loginCode only when the agreement box is
 * checked. Request callbacks go to the LoginListener, except two cases handled here: code-request
 * success focuses the code field, and errors with code 0 reset the countdown and focus the phone
 * field. The phone text is posted on EventBus tag "LoginWithPwd" and read from tag
 * "LoginWithCode", so registration in initView is paired with unregistering in onDestroy.
 */
package com.belnenia.laijie.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.belnenia.jtools.interfaces.FragmentCallBackListener;
import com.belnenia.jtools.utils.TDevice;
import com.belnenia.jtools.utils.ToastUtils;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.AppContext;
import com.belnenia.laijie.R;
import com.belnenia.laijie.entity.api.LoginApi;
import com.belnenia.laijie.entity.base.BaseURL;
import com.belnenia.laijie.interfaces.LoginListener;
import com.belnenia.laijie.ui.BrowserActivity;
import com.belnenia.laijie.ui.LoginActivity;
import com.belnenia.laijie.ui.base.BaseRxFragment;
import com.belnenia.laijie.utils.RxUtils;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseResultEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.exception.ApiException;

import org.simple.eventbus.EventBus;

import rx.Subscriber;

public class LoginWithCodeFragment extends BaseRxFragment implements FragmentCallBackListener {

    private EditText etTel;
    private EditText etCode;
    private TextView btCode;
    /**
     * Holds the seconds last passed to setCodeButton.
     */
    private int time = 60;
    private static final int READ_AND_WRITE = 1001;
    private String[] perms = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    private LoginListener loginListener;
    private TextView btRequest;// 登录

    private LoginApi loginApi;
    private LoginApi getCodeApi;
    private String telPhone = "";
    /**
     * Countdown subscriber, recreated for each code request and kept so an error can cancel the
     * running countdown.
     */
    private Subscriber subscriber;
    private CheckBox userAgreement;
    /**
     * Recreated for each delayed focus change; earlier callbacks are removed first, so only one
     * focus change is pending at a time.
     */
    private Handler handler;
    /**
     * Defaults to true, so a fragment that never gets a visibility hint still broadcasts the phone
     * text.
     */
    private boolean isVisible = true;


    /**
     * The listener set here is replaced in onAttach by the host activity cast to LoginListener.
     */
    public static LoginWithCodeFragment instantiate(LoginListener loginListener) {
        LoginWithCodeFragment loginWithCodeFragment = new LoginWithCodeFragment();
        loginWithCodeFragment.loginListener = loginListener;
        return loginWithCodeFragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisible = isVisibleToUser;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the activity does not implement LoginListener.
        this.loginListener = (LoginListener) activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.loginListener = (LoginListener) context;
        }
    }


    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_login_with_code;
    }

    @Override
    protected void initView() {
        // Registration is needed for setTelNum to receive "LoginWithCode" events.
        EventBus.getDefault().register(this);

        btRequest = (TextView) fc(R.id.login_with_code);
        etTel = (EditText) findView(R.id.login_with_code_et_phone);
        etCode = (EditText) findView(R.id.login_with_code_et_code);

        btCode = (TextView) fc(R.id.login_with_code_get_code);
        btCode.setTextColor(ContextCompat.getColor(getActivity(), R.color.main_blue));

        // The login button starts disabled until the text watchers find both fields valid.
        btRequest.setFocusable(false);
        btRequest.setClickable(false);

        etTel.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Only the visible fragment posts, so text put in by setTelNum while hidden is not
                // sent out again.
                if (isVisible) {
                    EventBus.getDefault().post(charSequence.toString().trim(), "LoginWithPwd");
                }

                // An 11-character phone enables login only if the code already has at least 4
                // characters; otherwise the state is left as it is. Any other length, such as 10
                // characters, disables it.
                if (!TextUtils.isEmpty(charSequence) && charSequence.length() == 11) {
                    if (etCode.getText().toString().trim().length() >= 4) {
                        btRequest.setClickable(true);
                        btRequest.setFocusable(true);
                        btRequest.setBackgroundResource(R.drawable.selector_btn_login);
                    }
                } else {
                    btRequest.setClickable(false);
                    btRequest.setFocusable(false);
                    btRequest.setBackgroundResource(R.drawable.selector_btn_login_normal);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Login is enabled only for an 11-character phone with a code of at least 4
                // characters; anything else disables it.
                if (etTel.getText().length() != 11 || charSequence.toString().trim().length() < 4) {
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
            public void afterTextChanged(Editable editable) {

            }
        });

        userAgreement = (CheckBox) findView(R.id.user_agreement);


        setOnClickById(R.id.user_agreement_content);
        setOnClickById(R.id.registered);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Prefills the phone field with the value AppContext returns and puts the cursor at its
        // end.
        telPhone = AppContext.getInstance().getOrSetUserTelPhone("");
        if (!TextUtils.isEmpty(telPhone)) {
            etTel.setText(telPhone);
            etTel.setSelection(telPhone.length());
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.login_with_code_get_code:
                // An empty phone and a phone not starting with "1" or shorter than 11 characters
                // get different toasts. Longer input passes, so "13800138000" and "138001380001"
                // both send a request.
                String phone = etTel.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showShortToast("验证码发送失败，请输入手机号");
                    break;
                } else if (!phone.startsWith("1") || phone.length() < 11) {
                    ToastUtils.showShortToast("验证码发送失败，请输入正确的手机号");
                    break;
                }
                getCodeApi = new LoginApi("getSmsCode").setPhone(phone);
                // Each tick shows the remaining seconds and keeps the button disabled; completion
                // re-enables it with the full 60.
                subscriber = new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {
                        btCode.setText("重新发送");
                        setCodeButton(true, 60);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Integer integer) {
                        btCode.setText(String.format("发送（%s）", String.valueOf(integer)));
                        setCodeButton(false, integer);
                    }
                };
                // The countdown is subscribed before the request is posted, so the button is
                // disabled at once rather than after the response.
                countdownTime();
                startPost(getCodeApi);
                break;
            case R.id.login_with_code://登录
                if (userAgreement.isChecked()) {
                    // Kept in the field so onError can pass the submitted phone to the listener.
                    telPhone = etTel.getText().toString();
                    TDevice.hideSoftKeyboard(v);
                    String code = etCode.getText().toString();
                    loginApi = new LoginApi("loginCode").setPhone(telPhone).setCode(code);
                    startPost(loginApi);
                } else {
                    ToastUtils.showShortToast("请先阅读并同意《来借用户服务协议》");
                }
                break;
            case R.id.user_agreement_content://用户协议
                BrowserActivity.show(getActivity(), BaseURL.getRegistrationAgreemen());
                break;
            case R.id.registered://注册
                if (getActivity() instanceof LoginActivity) {
                    ((LoginActivity) getActivity()).goRegist(0);
                }
                break;
        }
    }

    @Override
    public void onStart(String method) {
        super.onStart(method);
        // Forwarded for both getSmsCode and loginCode, so the listener sees code requests start
        // and finish too.
        loginListener.onStartResult(method);
    }

    @Override
    public void onFinish(String method) {
        super.onFinish(method);
        loginListener.onFinishResult(method);
    }

    @Override
    public void onNext(BaseResultEntity<String> result, String method) {
        super.onNext(result, method);
        // Code-request success is handled here; after 500 ms the code field takes focus and the
        // keyboard opens. Every other method forwards only result.getResult().
        if (method.equals("getSmsCode")) {
            ToastUtils.showShortToast("短信已发出，请注意查收！");
            if (handler != null)
                handler.removeCallbacksAndMessages(null);
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    etCode.setFocusable(true);
                    etCode.setFocusableInTouchMode(true);
                    etCode.requestFocus();
                    TDevice.showSoftKeyboard(etCode);
                    // Clears this handler's queue once the focus change has run.
                    handler.removeCallbacksAndMessages(null);
                    KLog.w("验证码获取焦点");
                }
            }, 500);
        } else {
            loginListener.onNextResult(result.getResult(), method);
        }
    }

    @Override
    public void onError(ApiException e, String method) {
        super.onError(e, method);
        // Code 0 errors are handled here: hide the wait dialog, show the message, cancel the
        // countdown, restore the code button and focus the phone field after 500 ms. Other codes
        // go to the listener with the last submitted phone.
        if (e.getCode() == 0) {
            if (getActivity() instanceof LoginActivity) {
                ((LoginActivity) getActivity()).hideWaitDialog();
            }
            ToastUtils.showShortToast(e.getMessage());

            // Unsubscribing stops further ticks, so onCompleted does not run and the button is
            // restored by the next call.
            if (subscriber != null && !subscriber.isUnsubscribed())
                subscriber.unsubscribe();
            setCodeButton(true, 60);
            if (handler != null)
                handler.removeCallbacksAndMessages(null);

            handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    etTel.setFocusable(true);
                    etTel.setFocusableInTouchMode(true);
                    etTel.requestFocus();
                    TDevice.showSoftKeyboard(etTel);
                    handler.removeCallbacksAndMessages(null);
                    KLog.w("手机号获取焦点");
                }
            }, 500);
        } else {
            loginListener.onErrorResult(e, telPhone);
        }
    }

    /**
     * 设置验证码发送状态
     *
     * @param isClick 是否可用
     * @param time    重新获取的时间
     */
    private void setCodeButton(boolean isClick, int time) {
        // When disabled, the text set here replaces the "发送（n）" text the countdown subscriber set
        // just before; for 42 seconds left the button reads "重新获取(42)".
        this.time = time;
        btCode.setFocusable(isClick);
        btCode.setClickable(isClick);
        if (isClick) {
            btCode.setText(R.string.login_get_sms_code);
        } else {
            btCode.setText(String.format("重新获取(%s)", String.valueOf(time)));
        }
    }

    private void countdownTime() {
        // The subscriber field must be assigned before this call; the subscription ends when the
        // fragment reaches DESTROY.
        RxUtils.getCountdownObservable(60).compose(bindUntilEvent(FragmentEvent.DESTROY)).subscribe(subscriber);
    }


    @org.simple.eventbus.Subscriber(tag = "LoginWithCode")
    public void setTelNum(String telNum) {
        // Receives the phone number posted on tag "LoginWithCode" and keeps the cursor at its end.
        etTel.setText(telNum);
        etTel.setSelection(telNum.length());
    }

    @Override
    public boolean callBack() {
        // Hides the keyboard opened for the phone field.
        TDevice.hideSoftKeyboard(etTel);
        return true;
    }
}
