/*
 * Shows and edits the logged-in user's account details, with avatar, nickname, signature and sex
 * read from the cached user in AppContext. Edits go to SettingDetailActivity, or for sex straight
 * to a UserInfoApi request. Requests run through startPost, and their results come back to onNext
 * and onError keyed by method name, with a wait dialog shown in onStart and hidden in onFinish.
 * The field type records which item was last opened for editing, and frozenstats arrives through
 * the EventBus tag "1007". onResume combines the two to offer an appeal dialog when frozenstats is
 * not "0".
 */
package com.belnenia.laijie.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belnenia.jdialog.BottomMenuDialogFragment;
import com.belnenia.jdialog.model.AlertMenu;
import com.belnenia.jtools.utils.ImageLoader;
import com.belnenia.jtools.utils.SPUtil;
import com.belnenia.jtools.utils.ToastUtils;
import com.belnenia.jtools.utils.ViewHolder;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.AppContext;
import com.belnenia.laijie.R;
import com.belnenia.laijie.entity.api.UserInfoApi;
import com.belnenia.laijie.entity.base.BaseURL;
import com.belnenia.laijie.entity.resulte.User;
import com.belnenia.laijie.ui.SettingDetailActivity;
import com.belnenia.laijie.ui.base.BaseRxFragment;
import com.makeramen.roundedimageview.RoundedImageView;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseResultEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.exception.ApiException;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class AccountSettingFragment extends BaseRxFragment implements ViewHolder.Callback {
    private RoundedImageView ivFace;
    private TextView tvNickname, tvSignture, tvAccount, tvPhone, tvSex;

    /**
     * One UserInfoApi per server method, whose name also keys the onNext and onError switches;
     * checkApi must succeed before the nickname editor opens, and saveAppealApi submits the
     * appeal.
     */
    private UserInfoApi api, checkApi, saveAppealApi;
    /**
     * frozenstats is "0" when no appeal prompt is pending; updateUserInfo sets it, and onResume
     * resets it after showing the prompt.
     */
    private String sexName, frozenstats = "0";
    /**
     * Last item opened for editing: 0 nickname, 1 signature, 2 avatar. onClick sets it before the
     * editor opens, and onResume reads it on return.
     */
    private int type = 0;

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the rows on every resume, so values changed in SettingDetailActivity show on
        // return; this relies on the views found in initView.
        User user2 = AppContext.getInstance().getUser_2();
        ImageLoader.loadImage(getImageLoader(), ivFace, BaseURL.getAbsoluteImageApiUrl(user2.getHeadimg())
                , R.mipmap.default_face);
        tvNickname.setText(user2.getNickname());
        tvAccount.setText(user2.getAccount());
        tvSignture.setText(user2.getSignature());
        tvPhone.setText(user2.getPhone());
        // For nickname or avatar any status other than "0" prompts, while the signature prompts
        // only for "3". For example, type 2 with "1" shows the avatar message, but type 1 with "1"
        // shows nothing.
        if ((type == 0 || type == 2) && !frozenstats.equals("0")) {
            List<AlertMenu> menus = new ArrayList<>();
            menus.add(new AlertMenu("继续修改", ContextCompat.getColor(getActivity(), R.color.text_fa0909)));
            menus.add(new AlertMenu("立即申诉", ContextCompat.getColor(getActivity(), R.color.main_blue)));
            BottomMenuDialogFragment.newInstantiate(getFragmentManager()).setMessage(String.format("修改后的%s需申诉成功才可展示！", type == 2 ? "头像" : "昵称"))
                    .setOnItemClickListener(menus, (s, i, dialog) -> {
                        switch (i) {
                            case 1:
                                startPost(saveAppealApi);
                                break;
                        }
                        dialog.dismiss();
                    }).setOnCancelListener(null).show();
            // Reset so the prompt appears once per status update instead of on every later resume.
            frozenstats = "0";
        } else {
            if (type == 1 && frozenstats.equals("3")) {
                List<AlertMenu> menus = new ArrayList<>();
                menus.add(new AlertMenu("继续修改", ContextCompat.getColor(getActivity(), R.color.text_fa0909)));
                menus.add(new AlertMenu("立即申诉", ContextCompat.getColor(getActivity(), R.color.main_blue)));
                BottomMenuDialogFragment.newInstantiate(getFragmentManager()).setMessage("修改后的签名需申诉成功才可展示！")
                        .setOnItemClickListener(menus, (s, i, dialog) -> {
                            switch (i) {
                                case 1:
                                    startPost(saveAppealApi);
                                    break;
                            }
                            dialog.dismiss();
                        }).setOnCancelListener(null).show();
                frozenstats = "0";
            }
        }
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_account_setting;
    }

    @Override
    protected void initView() {
        // Registered here and unregistered in onDestroy, so updateUserInfo receives events only
        // between those two calls.
        EventBus.getDefault().register(this);
        ivFace = findView(R.id.account_setting_face);
        tvNickname = findView(R.id.account_setting_nickname);
        tvSignture = findView(R.id.account_setting_signature);
        tvAccount = findView(R.id.account_setting_account);
        tvPhone = findView(R.id.account_setting_phone);
        tvSex = findView(R.id.account_setting_sex);

        setOnClickById(R.id.account_setting_face_view);
        setOnClickById(R.id.account_setting_nickname_view);
        setOnClickById(R.id.account_setting_signature_view);
        setOnClickById(R.id.account_setting_sex_view);
        setOnBackListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        api = new UserInfoApi("setUserSex");
        setTitle("账号详情");
        User user2 = AppContext.getInstance().getUser_2();
        String sexTag = user2.getSex();
        // Stored codes are empty for undisclosed, "0" for female and "1" for male; any other value
        // leaves tvSex and sexName unchanged.
        if (TextUtils.isEmpty(sexTag)) {
            tvSex.setText(sexName = "保密");
        } else if (sexTag.equals("0")) {
            tvSex.setText(sexName = "女");
        } else if (sexTag.equals("1")) {
            tvSex.setText(sexName = "男");
        }
        checkApi = new UserInfoApi("checkNickname");
        saveAppealApi = new UserInfoApi("saveAppeal");
    }


    @Override
    public void onNext(BaseResultEntity<String> t, String method) {
        switch (method) {
            case "setUserSex":
                // The new sex is shown only after the server accepts it. It is then copied into
                // the cached user, saved under "user.sex" in SP_USER, and posted with tag "1007".
                tvSex.setText(sexName = api.getSexName());
                hideWaitDialog();
                User user2 = AppContext.getInstance().getUser_2();
                user2.setSex(api.getSex()).setStr("sex");
                SPUtil.putString(SPUtil.SP_USER, "user.sex", api.getSex());
                EventBus.getDefault().post(user2, "1007");
                break;
            case "checkNickname":
                // A successful check opens the nickname editor as page 3.
                SettingDetailActivity.show(getActivity(), 3);
                break;
            case "saveAppeal":
                ToastUtils.showShortToast("您的申诉已提交成功");
                break;
        }
    }

    @Override
    public void onError(ApiException e, String method) {
        super.onError(e, method);
        switch (method) {
            case "checkNickname":
                // Every case hides the dialog and returns, so the shared hideWaitDialog at the end
                // is reached only by the other methods. Code -1 shows the three-month wait
                // message, and 513 calls isLogin.
                switch (e.getCode()) {
                    case -1:
                        ToastUtils.showShortToast("修改成功后需等待三个月才能修改");
                        hideWaitDialog();
                        return;
                    case 513:
                        isLogin();
                        hideWaitDialog();
                        return;
                    default:
                        hideWaitDialog();
                        return;
                }
            case "saveAppeal":
                // Code 0 shows the server's display message, 513 calls isLogin, and any other code
                // shows nothing.
                if (e.getCode() == 0) {
                    ToastUtils.showShortToast(e.getDisplayMessage());
                } else if (e.getCode() == 513) {
                    isLogin();
                }
                break;
        }
        hideWaitDialog();
    }

    @Override
    public void onStart(String method) {
        super.onStart(method);
        // Paired with hideWaitDialog in onFinish and onError.
        showWaitDialogDelay();
    }

    @Override
    public void onFinish(String method) {
        super.onFinish(method);
        hideWaitDialog();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navigation_back:
                getActivity().finish();
                break;
            case R.id.account_setting_face_view:
                // The avatar editor is page 2 and opens without a server check.
                type = 2;
                SettingDetailActivity.show(getActivity(), 2);
                break;
            case R.id.account_setting_nickname_view:
                type = 0;
                // The nickname editor is not opened here; it opens only from onNext after
                // checkNickname succeeds.
                if (isLogin())
                    startPost(checkApi);
                break;
            case R.id.account_setting_sex_view:
                if (isLogin()) {
                    List<AlertMenu> menus = new ArrayList<>();
                    menus.add(new AlertMenu("男"));
                    menus.add(new AlertMenu("女"));
                    menus.add(new AlertMenu("保密", Color.parseColor("#de2121")));
                    BottomMenuDialogFragment.newInstantiate(getFragmentManager())
                            .setOnItemClickListener(menus, (s, i, dialog) -> {
                                switch (i) {
                                    case 0:
                                        // Menu index maps to server codes: 男 to "1", 女 to "0" and
                                        // 保密 to empty, the same codes initData decodes.
                                        api.setSex("1");
                                        break;
                                    case 1:
                                        api.setSex("0");
                                        break;
                                    case 2:
                                        api.setSex("");
                                        break;
                                }
                                // The chosen menu title becomes the display name that onNext shows
                                // once the request succeeds.
                                startPost(api.setSexName(menus.get(i).getTitle().toString()), true);
                                dialog.dismiss();
                            }).setOnCancelListener(null).show();
                }
                break;
            case R.id.account_setting_signature_view:
                // The signature editor is page 4; onResume prompts for it only with status "3".
                type = 1;
                SettingDetailActivity.show(getActivity(), 4);
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Subscriber(tag = "1007")
    public void   updateUserInfo(String frozenstats) {
        KLog.w("frozenstats = " + frozenstats);
        // A null or empty status is stored as "0", so onResume shows no prompt for it.
        this.frozenstats = TextUtils.isEmpty(frozenstats) ? "0" : frozenstats;
    }
}
