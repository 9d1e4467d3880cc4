/*
 * First step of password recovery: the user enters a phone number and requests an SMS code. The
 * next button is enabled only while the field holds at least 11 characters. On tap the number is
 * also trimmed and must start with "1". A successful "getSmsCode" request opens
 * SettingDetailActivity with the phone. The fragment stays registered on the EventBus from
 * initView to onDestroy and finishes when a "CHANGE_PWD_SUCCESS" event arrives.
 */
package com.belnenia.laijie.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belnenia.jtools.utils.TDevice;
import com.belnenia.jtools.utils.ToastUtils;
import com.belnenia.laijie.R;
import com.belnenia.laijie.entity.api.LoginApi;
import com.belnenia.laijie.ui.SettingDetailActivity;
import com.belnenia.laijie.ui.base.BaseRxFragment;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseResultEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.exception.ApiException;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class ForgetPasswordFragment extends BaseRxFragment {

    private TextView btNext;
    private EditText etTel;
    /**
     * Set by instantiate to prefill the field, overwritten with the trimmed input on each next
     * tap, and passed on to SettingDetailActivity.
     */
    private String mPhone;


    /**
     * The phone may be null or empty; initView then leaves the button disabled.
     */
    public static ForgetPasswordFragment instantiate(String phone) {
        ForgetPasswordFragment fragment = new ForgetPasswordFragment();
        fragment.mPhone = phone;
        return fragment;
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_forget_password;
    }

    @Override
    protected void initView() {
        // Registration here is paired with unregister in onDestroy; without it, changePwdCallBack
        // would never run.
        EventBus.getDefault().register(this);
        setTitle("找回密码");
        setOnBackListener(this);
        btNext = (TextView) fc(R.id.forget_password_next);
        etTel = (EditText) findView(R.id.forget_tel);
        etTel.setText(mPhone);
        if (!TextUtils.isEmpty(mPhone)) {
            // Moves the cursor to the end of the prefilled number.
            etTel.setSelection(mPhone.length());
        }
        // Sets the initial button state with the same 11-character rule the TextWatcher applies on
        // every edit.
        if (!TextUtils.isEmpty(mPhone) && mPhone.length() >= 11) {
            btNext.setClickable(true);
            btNext.setFocusable(true);
            btNext.setBackgroundResource(R.drawable.selector_btn_login);
        } else {
            btNext.setClickable(false);
            btNext.setFocusable(false);
            btNext.setBackgroundResource(R.drawable.selector_btn_login_normal);
        }
        etTel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the full field text. For example, "0123456789" (10 characters) disables
                // the button, and typing one more character enables it.
                String str = etTel.getText().toString();
                if (TextUtils.isEmpty(str) || TextUtils.isEmpty(s) || str.length() < 11) {
                    btNext.setClickable(false);
                    btNext.setFocusable(false);
                    btNext.setBackgroundResource(R.drawable.selector_btn_login_normal);
                } else {
                    btNext.setClickable(true);
                    btNext.setFocusable(true);
                    btNext.setBackgroundResource(R.drawable.selector_btn_login);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    /**
     * Any int posted with this tag finishes the activity; the value is ignored.
     */
    @Subscriber(tag = "CHANGE_PWD_SUCCESS")
    public void changePwdCallBack(int code) {
        getActivity().finish();
    }

    @Override
    public void onNext(BaseResultEntity<String> resulte, String mothead) {
        // Callbacks switch on the same "getSmsCode" name given to LoginApi when the request is
        // built; other names are ignored.
        switch (mothead) {
            case "getSmsCode":
                ToastUtils.showLongToast("短信已发出，请注意查收！");
                // Opens the next step with 9, the trimmed phone and 0.
                SettingDetailActivity.show(getActivity(), 9, mPhone, 0);
                break;
            default:break;
        }
    }

    @Override
    public void onError(ApiException e, String mothead) {
        switch (mothead) {
            case "getSmsCode":
                // Code 0 shows the server message; any other code shows a generic retry text.
                if (e.getCode() == 0) {
                    ToastUtils.showLongToast(e.getMessage());
                } else {
                    ToastUtils.showLongToast("获取短信失败，请稍后再试...");
                }
                break;
            default:break;
        }
    }

    @Override
    public void onStart(String mothead) {
        switch (mothead) {
            case "getSmsCode":
                showWaitDialogDelay();
                break;
            default:break;
        }
    }

    @Override
    public void onFinish(String mothead) {
        super.onFinish(mothead);
        switch (mothead) {
            case "getSmsCode":
                hideWaitDialog();
                break;
            default:break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int resId = v.getId();
        switch (resId) {
            case R.id.navigation_back:
                TDevice.closeKeyboard(etTel);
                getActivity().finish();
                break;
            case R.id.forget_password_next:
                mPhone = etTel.getText().toString().trim();
                // Stricter than the button rule: the text is trimmed and must start with "1", and
                // any length of 11 or more passes. The keyboard is closed after the request
                // starts.
                if (!TextUtils.isEmpty(mPhone) && mPhone.length() >= 11 && mPhone.startsWith("1")) {
                    //请求网络获取验证码
                    startPost(new LoginApi("getSmsCode").setPhone(mPhone).setModifyCode("1"));
                    TDevice.closeKeyboard(etTel);
                } else {
                    ToastUtils.showShortToast("验证码发送失败，请输入正确的手机号");
                }

                break;
        }
    }
}
