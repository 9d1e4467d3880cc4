/*
 * Lets the logged-in user edit their nickname: the current name is loaded from the app context
 * into an input field. On save, the name is normalized, compared with the old one and checked
 * against blocked words before it is sent through UserInfoApi. A successful response updates the
 * cached user and stored name, posts events tagged "1007" and closes the activity. Error code 513
 * logs the user out and prompts for login again.
 */
package com.belnenia.laijie.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.belnenia.jdialog.BottomMenuDialogFragment;
import com.belnenia.jdialog.model.AlertMenu;
import com.belnenia.jtools.utils.SPUtil;
import com.belnenia.jtools.utils.TDevice;
import com.belnenia.jtools.utils.ToastUtils;
import com.belnenia.klog.KLog;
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

public class NicknameFragment extends BaseRxFragment {
    private EditText nickName;
    private ImageView clean;
    private UserInfoApi api;
    /**
     * Kept so that saving an unchanged name closes the screen without sending a request.
     */
    private String oldNickname = "";
    private String newNickname = "";

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_nickname;
    }

    @Override
    protected void initView() {
        nickName = findView(R.id.account_nickname);
        clean = findView(R.id.account_clean);
        clean.setOnClickListener(v -> nickName.setText(""));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        api = new UserInfoApi("sendNickname");
        setTitle("昵称");
        setRightTitle("保存");
        setOnBackListener(this);
        // Puts the cursor at the end of the name, capped at 10, so a 15-character name puts it at
        // 10 and a 6-character name at 6. The clear button is shown only when a name exists.
        oldNickname = AppContext.getInstance().getUser_2().getNickname();
        nickName.setText(oldNickname);
        if (!TextUtils.isEmpty(oldNickname) && oldNickname.length() > 0) {
            nickName.setSelection(oldNickname.length() <= 10 ? oldNickname.length() : 10);
            clean.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navigation_back:
                TDevice.closeKeyboard(nickName);
                getActivity().finish();
                break;
            case R.id.navigation_right_title:
                TDevice.closeKeyboard(nickName);
                // Trims the name, then removes every remaining ASCII space, so " a b " becomes
                // "ab". Tabs and other whitespace inside the name are kept.
                newNickname = nickName.getText().toString().trim();
                newNickname = newNickname.replaceAll(" ", "");
                // An empty or unchanged name closes the screen without a request.
                if (TextUtils.isEmpty(newNickname) || newNickname.equals(oldNickname)) {
                    getActivity().finish();
                } else if (newNickname.toLowerCase().contains("laijie") || newNickname.contains("来借") || (newNickname.toLowerCase().contains("lai") && newNickname.toLowerCase().contains("jie"))) {
                    nickName.setText("");
                    List<AlertMenu> menus = new ArrayList<>();
                    menus.add(new AlertMenu("确定"));
                    BottomMenuDialogFragment.newInstantiate(getChildFragmentManager())
                            .setMessage("昵称不能包含'laijie'、'来借'等字眼！")
                            .setOnItemClickListener(menus, (tag, position, dialog) -> {
                                switch (position) {
                                    case 0:
                                        TDevice.showSoftKeyboard(nickName);
                                        break;
                                }
                                dialog.dismiss();

                            })
                            .setOnCancelListener(null)
                            .show();
                } else {
                    api.setNickName(newNickname);
                    // startPost returning false means nothing was sent, so a no-internet toast is
                    // shown.
                    if (!startPost(api)) {
                        ToastUtils.showShortToast(R.string.no_internet);
                    }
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
        KLog.json(result.getData());
        final UserUpdateInfo info = stringToEntity(result.getResult(), UserUpdateInfo.class);
        final User user = AppContext.getInstance().getUser_2();
        ToastUtils.showShortToast(TextUtils.isEmpty(result.getMessage()) ? "修改成功" : result.getMessage());
        if (!info.getFrozenstate().equals("1")) {
            user.setNickname(newNickname);
            SPUtil.putString(SPUtil.SP_USER, "user.name", newNickname);
        }
        user.setStr("nickName");
        EventBus.getDefault().post(user, "1007");
        EventBus.getDefault().post(info.getFrozenstate(), "1007");
        getActivity().finish();
    }

    @Override
    public void onError(ApiException e, String method) {
        super.onError(e, method);
        if (e.getCode() == 513) {
            AppContext.getInstance().loginOut();
            getActivity().sendBroadcast(new Intent("com.belnenia.logout"));
            List<AlertMenu> menus = new ArrayList<>();
            menus.add(new AlertMenu("确定"));
            BottomMenuDialogFragment.newInstantiate(getFragmentManager())
                    .setMessage("登录状态已失效,请重新登录")
                    .setOnItemClickListener(menus, (tag, position, dialog) -> {
                        switch (position) {
                            case 0:
                                LoginActivity.show(getActivity());
                                break;
                        }
                        dialog.dismiss();

                    })
                    .setOnCancelListener(null)
                    .show();
        } else {
            ToastUtils.showShortToast(e.getDisplayMessage());
        }
    }

}
