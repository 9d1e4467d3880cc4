/*
 * Edits the user's signature. It loads the current signature into the text field and shows how
 * many of 50 characters remain as the user types. On save it normalises whitespace and posts the
 * new text unless it equals the old one. On success it updates the cached user and the stored
 * preference, posts the user and the frozen state on EventBus tag "1007", and closes.
 */
package com.belnenia.laijie.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belnenia.jdialog.BottomMenuDialogFragment;
import com.belnenia.jdialog.model.AlertMenu;
import com.belnenia.jtools.utils.SPUtil;
import com.belnenia.jtools.utils.TDevice;
import com.belnenia.jtools.utils.ToastUtils;
import com.belnenia.laijie.AppContext;
import com.belnenia.laijie.R;
import com.belnenia.laijie.entity.api.UserInfoApi;
import com.belnenia.laijie.entity.resulte.User;
import com.belnenia.laijie.entity.resulte.UserUpdateInfo;
import com.belnenia.laijie.ui.LoginActivity;
import com.belnenia.laijie.ui.base.BaseRxFragment;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseResultEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.exception.ApiException;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

/**
 * 设置签名
 */
public class SignatureFragment extends BaseRxFragment {
    private EditText etContent;
    private TextView accountRtemind;
    private UserInfoApi userInfoApi;
    /**
     * Set in onClick before posting and read back in onNext, so the saved value is exactly the
     * text that was sent.
     */
    private String newSignature = "";
    private String oldSignature = "";

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_signature;
    }

    @Override
    protected void initView() {
        etContent = findView(R.id.account_signature);
        accountRtemind = findView(R.id.account_remind);
        setOnBackListener(this);
        setTitle("个性签名");
        setRightTitle("保存");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        oldSignature = AppContext.getInstance().getUser_2().getSignature();
        etContent.setText(oldSignature);
        // The counter shows 50 minus the length; a 12-character signature shows 剩余:38字. The cursor
        // is then placed at the end.
        accountRtemind.setText("剩余:" + (50 - oldSignature.length()) + "字");
        etContent.setSelection(oldSignature.length());
        etContent.addTextChangedListener(new TextWatcher());
        userInfoApi = new UserInfoApi("sendSignature");
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navigation_back:
                TDevice.closeKeyboard(etContent);
                getActivity().finish();
                break;
            case R.id.navigation_right_title:
                TDevice.closeKeyboard(etContent);
                // Trims the text, collapses runs of spaces into one, deletes \n and turns \r into
                // a space. For example, " a  b\nc " becomes "a bc". Because \r is replaced after
                // collapsing, "a \rb" keeps two spaces.
                newSignature = etContent.getText().toString().trim();
                //去除空格
                newSignature = newSignature.replaceAll(" +", " ");
                newSignature = newSignature.replaceAll("\n", "").replaceAll("\r", " ");
                // Unchanged text closes with the success toast without any request.
                if (newSignature.equals(oldSignature)) {
                    getActivity().finish();
                    ToastUtils.showShortToast("修改成功");
                    return;
                }
                userInfoApi.setSignature(newSignature);
                // If the post cannot start, only the no-internet toast is shown and the screen
                // stays open.
                if (!startPost(userInfoApi)) {
                    ToastUtils.showShortToast(R.string.no_internet);
                }
                break;
        }
    }

    @Override
    public void onStart(String method) {
        super.onStart(method);
        showWaitDialog();
    }

    @Override
    public void onNext(BaseResultEntity<String> result, String method) {
        super.onNext(result, method);
        hideWaitDialog();
        UserUpdateInfo info = stringToEntity(result.getResult(), UserUpdateInfo.class);
        ToastUtils.showShortToast("已修改");
        User user = AppContext.getInstance().getUser_2();
        user.setSignature(newSignature);
        // Stored under "user.signature" so the saved copy matches the cached user.
        SPUtil.putString(SPUtil.SP_USER, "user.signature", user.getSignature());
        // The field marker is set before the user is posted on tag "1007".
        user.setStr("signature");
        EventBus.getDefault().post(user, "1007");
        EventBus.getDefault().post(info.getFrozenstate(), "1007");
        getActivity().finish();
    }

    /**
     * 错误回调
     *
     * @param e      异常e
     * @param method 接口
     */
    @Override
    public void onError(ApiException e, String method) {
        super.onError(e, method);
        // Code 513 ends the session. It logs out, broadcasts "com.belnenia.logout" and offers a
        // dialog leading to login.
        if (e.getCode() == 513) {
            AppContext.getInstance().loginOut();
            getActivity().sendBroadcast(new Intent("com.belnenia.logout"));
            List<AlertMenu> menus = new ArrayList<>();
            menus.add(new AlertMenu("确定"));
            BottomMenuDialogFragment.newInstantiate(getFragmentManager())
                    .setMessage("登录状态已失效,请重新登录")
                    .setOnItemClickListener(menus, (s, which, dialog) -> {
                        switch (which) {
                            case 0:
                                LoginActivity.show(getActivity());
                                break;
                        }
                        dialog.dismiss();
                    }).setOnCancelListener(null)
                    .show();
        } else {
            ToastUtils.showShortToast(e.getDisplayMessage());
        }
    }

    /**
     * 内容改变监听
     */
    private class TextWatcher implements android.text.TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Remaining count is 50 minus the current length; 45 characters shows 5.
            int num = s.length();
            num = 50 - num;
            accountRtemind.setText("剩余:" + num + "字");
        }
    }
}
