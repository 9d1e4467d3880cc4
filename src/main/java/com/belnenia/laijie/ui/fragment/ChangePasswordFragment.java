/*
 * Screen for setting a new login password with an SMS code, used both for a forgotten password
 * (type 0) and for a change by a logged-in user (type 1). The phone and type arrive through
 * instantiate and are read back in initData, which masks the phone and starts the resend countdown
 * at once. Two text watchers enable the finish button only when the code and password meet length
 * rules. A "modifyPassword" success stores the new uid and token; type 1 then closes, while type 0
 * chains a "loginPwd" request with the new password and stores the user before closing.
 */
package com.belnenia.laijie.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belnenia.jtools.utils.TDevice;
import com.belnenia.jtools.utils.ToastUtils;
import com.belnenia.laijie.AppContext;
import com.belnenia.laijie.R;
import com.belnenia.laijie.entity.api.LoginApi;
import com.belnenia.laijie.entity.resulte.User;
import com.belnenia.laijie.rxbus.BusEntity;
import com.belnenia.laijie.ui.base.BaseRxFragment;
import com.belnenia.laijie.utils.RxUtils;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseResultEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.exception.ApiException;

import org.simple.eventbus.EventBus;

import rx.Subscriber;

/**
 * 修改登录密码
 *
 */
public class ChangePasswordFragment extends BaseRxFragment {

    private EditText etPassword;

    private EditText etCode;

    private TextView btCode;
    private Button btCPW;// 完成

    private LoginApi loginApi;

    private String mPhone;

    private int changePwdType = 0;//0 为忘记密码； 1 为修改密码

    /**
     * The values go into the fields for immediate use and into the Bundle so they survive the
     * fragment being recreated; initData reads them back.
     */
    public static ChangePasswordFragment instantiate(String mPhone, int type) {
        ChangePasswordFragment fragment = new ChangePasswordFragment();
        fragment.mPhone = mPhone;
        fragment.changePwdType = type;
        Bundle args = new Bundle();
        args.putString("phone", mPhone);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_change_password;
    }

    @Override
    protected void initView() {
        setTitle("修改密码");
        setOnBackListener(this);

        btCode = fc(R.id.change_password_get_code);// 获取验证码
        btCPW = fc(R.id.change_password_request);// 完成
        etPassword = findView(R.id.change_password_password);
        etCode = findView(R.id.change_password_code);
        etPassword.addTextChangedListener(getPasswordTextWatcher());
        etCode.addTextChangedListener(getCodeTextWatcher());
        setCPWButton(false);

        changeTel = findView(R.id.changeTel);
    }

    private TextView changeTel;//提示文字

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Arguments take precedence over the fields, and type falls back to 0 when absent.
        Bundle args = getArguments();
        if (args != null) {
            mPhone = args.getString("phone");
            changePwdType = args.getInt("type", 0);
        }
        // The phone needs at least 11 characters for substring(7, 11); for example "12345678901"
        // is shown as "123****8901".
        String telPhone = mPhone.substring(0, 3) + "****" + mPhone.substring(7, 11);// 隐掉中间4位
        changeTel.setText(String.format("已向手机%s发送验证码", telPhone));
        // The countdown starts on open, which keeps the resend button disabled for its run.
        countdownTime();
    }

    private TextWatcher getCodeTextWatcher() {
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String code = String.valueOf(s);
                String password = etPassword.getText().toString();
                // The finish button is enabled only when the password is 6 to 20 characters and
                // the code is at least 4; for example, code "123" with password "abcdef" leaves it
                // disabled, and code "1234" enables it. Both watchers apply the same test, so the
                // field edited last decides the state.
                if (!TextUtils.isEmpty(password)
                        && (password.length() >= 6 && password.length() <= 20)) { // 密码具备基本条件
                    if (!TextUtils.isEmpty(code) && code.length() >= 4) { // 验证码具备基本条件
                        setCPWButton(true);
                    } else {
                        setCPWButton(false);
                    }
                } else {
                    setCPWButton(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        return textWatcher;
    }

    private TextWatcher getPasswordTextWatcher() {
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String code = etCode.getText().toString();
                String password = String.valueOf(s);
                if (!TextUtils.isEmpty(code) && code.length() >= 4) { // 验证码具备基本条件
                    if (!TextUtils.isEmpty(password)
                            && (password.length() >= 6 && password.length() <= 20)) { // 密码具备基本条件
                        setCPWButton(true);
                    } else {
                        setCPWButton(false);
                    }
                } else {
                    setCPWButton(false);
                    // This toast shows on every password keystroke while the code is shorter than
                    // 4 characters.
                    ToastUtils.showShortToast("请输入四位短信验证码");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        return textWatcher;
    }

    /**
     * 成功回调
     */
    @Override
    public void onNext(BaseResultEntity<String> result, String method) {
        switch (method) {
            case "getSmsCode":
                ToastUtils.showLongToast("短信已发出，请注意查收！");
                break;
            case "modifyPassword":
                // The new uid and token are stored first; the rest runs in the callback passed to
                // setUserIdToken.
                User user = stringToEntity(result.getResult(), User.class);
                AppContext.getInstance().setUserIdToken(user.getUid(), user.getToken(), () -> {
                    ToastUtils.showLongToast("密码修改成功");
                    hideWaitDialog();
                    // Type 1 just closes; type 0 posts "CHANGE_PWD_SUCCESS" and logs in with the
                    // password still in the field, and that reply is handled below as "loginPwd".
                    if (changePwdType == 1) {
                        getActivity().finish();
                    } else if (changePwdType == 0) {//忘记密码后自动登录
                        EventBus.getDefault().post(1, "CHANGE_PWD_SUCCESS");
                        String password = etPassword.getText().toString();
                        loginApi = new LoginApi("loginPwd").setPhone(mPhone).setPwd(password);
                        startPost(loginApi);
                    }
                });
                break;

            case "loginPwd":
                User u = stringToEntity(result.getResult(), User.class);
                // The user is stored first, then the account is posted under tag "1005" and a
                // BusEntity under "1003", and the screen closes.
                AppContext.getInstance().setUser(u, () -> {
                    //登录成功后发送登录成功消息
                    EventBus.getDefault().post(u.getAccount(), "1005");
                    EventBus.getDefault().post(new BusEntity(0, u), "1003");
                    hideWaitDialog();
                    getActivity().finish();
                });
                break;
        }
    }

    /**
     * 网络错误回调
     */
    @Override
    public void onError(ApiException e, String method) {
        switch (method) {
            case "getSmsCode":
                if (e.getCode() == 0) {
                    ToastUtils.showLongToast(e.getMessage());
                } else {
                    ToastUtils.showLongToast("获取短信失败，请稍后再试...");
                }
                break;
            case "modifyPassword":
                if (e.getCode() == 0) {
                    ToastUtils.showLongToast(e.getMessage());
                } else {
                    ToastUtils.showLongToast("修改密码失败，请稍后再试...");
                }
                hideWaitDialog();
                break;
            case "loginPwd":
                // Only code 0 shows the server message for a login failure; other codes just hide
                // the dialog.
                if (e.getCode() == 0) {
                    ToastUtils.showShortToast(e.getMessage());
                }

                hideWaitDialog();
                break;
        }
    }

    /**
     * 网络开始回调
     */
    @Override
    public void onStart(String method) {
        switch (method) {
            case "modifyPassword":
            case "getSmsCode":
            case "loginPwd":
                showWaitDialogDelay();//加载效果
                break;
        }
    }


    /**
     * 网络结束回调
     */
    @Override
    public void onFinish(String method) {
        super.onFinish(method);
        // "modifyPassword" is left out, so its dialog stays up until the setUserIdToken callback
        // in onNext or onError hides it.
        switch (method) {
            case "getSmsCode":
            case "loginPwd":
                hideWaitDialog();
                break;
        }
    }

    /**
     * 绑定控件级点击
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int resId = v.getId();
        switch (resId) {
            case R.id.navigation_back://返回
                // The keyboard is closed before the activity is finished.
                TDevice.closeKeyboard(etCode);
                getActivity().finish();
                break;
            case R.id.change_password_get_code:// 获取验证码
                // The countdown restarts before the request, disabling the button again at once.
                countdownTime();
                startPost(new LoginApi("getSmsCode").setPhone(mPhone).setModifyCode("1"));
                break;
            case R.id.change_password_request:// 完成修改
                String code = etCode.getText().toString();
                String pwd = etPassword.getText().toString();
                // Sends the current field values; the watchers only enable this button once both
                // pass their length checks.
                startPost(new LoginApi("modifyPassword").setPhone(mPhone).setCode(code).setPwd(pwd));
                TDevice.closeKeyboard(etCode);
                break;
        }
    }

    /**
     * 设置按钮状态
     */
    private void setCPWButton(boolean isClick) {
        // Clickable, focusable and background change together, so the disabled look matches the
        // disabled state.
        if (isClick) {
            btCPW.setClickable(true);
            btCPW.setFocusable(true);
            btCPW.setBackgroundResource(R.drawable.selector_btn_login);
        } else {
            btCPW.setClickable(false);
            btCPW.setFocusable(false);
            btCPW.setBackgroundResource(R.drawable.selector_btn_login_normal);
        }
    }

    /**
     * 设置获取验证码按钮状态
     */
    private void setCodeButton(boolean isClick, int time) {
        if (isClick) {
            btCode.setText(R.string.login_get_sms_code);
            btCode.setTextColor(Color.rgb(91, 91, 91));
        } else {
            // While disabled, the button shows the remaining count passed in as time.
            btCode.setText(String.format("重新获取(%s)", String.valueOf(time)));
            btCode.setTextColor(Color.rgb(168, 168, 168));
        }
        // Focus and clicks follow isClick, so the button cannot be tapped while the countdown
        // runs.
        btCode.setFocusable(isClick);
        btCode.setClickable(isClick);
    }

    /**
     * 按钮倒计时
     */
    private void countdownTime() {
        // The 60-step counter is bound until DESTROY, so no updates reach the views after the
        // fragment is destroyed.
        RxUtils
                .getCountdownObservable(60)
                .compose(this.bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {
                        btCode.setText("重新发送");
                        // When the countdown completes, the button returns to its get-code text
                        // and becomes tappable again.
                        setCodeButton(true, 0);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Integer integer) {
                        btCode.setText(String.format("发送（%s）", String.valueOf(integer)));
                        // Each emitted value is shown as the remaining count, and the button stays
                        // disabled.
                        setCodeButton(false, integer);
                    }
                });
    }
}
