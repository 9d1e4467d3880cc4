/*
 * Settings screen that wires its rows to actions: a masked-phone confirmation that requests an SMS
 * code for changing the password, an update check gated by storage permissions, a confirmed cache
 * wipe run off the main thread, a share dialog and a logout confirmation. Network results return
 * through onStart, onNext, onError and onFinish, which branch on the method name given to
 * LoginApi, so "getSmsCode" must match in both places. onResume fills mPhone and sets logout
 * visibility, and the password row depends on that. The update row goes through
 * AppSettingFragmentPermissionsDispatcher, which needs onRequestPermissionsResult to forward
 * results to it.
 */
package com.belnenia.laijie.ui.fragment;

import android.Manifest;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belnenia.jdialog.BottomMenuDialogFragment;
import com.belnenia.jdialog.model.AlertMenu;
import com.belnenia.jtools.utils.SPUtil;
import com.belnenia.jtools.utils.ToastUtils;
import com.belnenia.laijie.AppContext;
import com.belnenia.laijie.R;
import com.belnenia.laijie.entity.api.LoginApi;
import com.belnenia.laijie.entity.base.BaseURL;
import com.belnenia.laijie.ui.SettingDetailActivity;
import com.belnenia.laijie.ui.base.BaseRxFragment;
import com.belnenia.laijie.ui.dialogs.ShareDialogFragment;
import com.belnenia.laijie.ui.upApp.CheckUpdateManager;
import com.taobao.sophix.SophixManager;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseResultEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.exception.ApiException;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.utils.CookieDbUtil;

import java.util.ArrayList;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 应用设置 修改密码 清空缓存 更新 分享
 *
 */
@RuntimePermissions
public class AppSettingFragment extends BaseRxFragment {

    private TextView logout;//退出登录
    private String shareTitle = "我在来借借到钱了！推荐给你使用！";
    private String shareContent = "1小时解决贷款问题—来借—让借款再简单一点";
    /**
     * Relative path; BaseURL.getTweetShareUrl turns it into the link handed to the share dialog.
     */
    private String shareUrl = "/laijie/server/share/share.html";
    /**
     * Stays empty until onResume sees a logged-in user, and while empty the change-password row
     * does nothing.
     */
    private String mPhone = "";

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_app_set;
    }

    @Override
    protected void initView() {
        // These rows are routed to onClick by id; logout is kept as a field because onResume
        // toggles its visibility.
        setOnClickById(R.id.setting_change_pwd);
        setOnClickById(R.id.setting_update_app);
        setOnClickById(R.id.setting_clean_data);
        setOnClickById(R.id.setting_share);
        logout = fc(R.id.setting_logout);

    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this screen, so logging in elsewhere and coming back loads the
        // phone and shows the logout row.
        if (isLogin(false)) {
            mPhone = AppContext.getInstance().getUser_2().getPhone();
            logout.setVisibility(View.VISIBLE);
        } else {
            logout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.setting_change_pwd://修改密码
                if (isLogin()) {
                    if (!TextUtils.isEmpty(mPhone)) {
                        // Masking needs at least 11 characters, since substring(7, 11) throws on a
                        // shorter string; for example "12345678901" becomes "123****8901".
                        String telPhone = mPhone.substring(0, 3) + "****" + mPhone.substring(7, 11);// 隐掉中间4位
                        List<AlertMenu> menus = new ArrayList<>();
                        // The first item is a grey informational line; only position 1 (the
                        // confirm item) sends the request.
                        menus.add(new AlertMenu(String.format("将给手机%s发送验证码", telPhone), Color.parseColor("#929292")));
                        menus.add(new AlertMenu("确定"));
                        BottomMenuDialogFragment.newInstantiate(getFragmentManager())
                                .setOnItemClickListener(menus, (adapter, position, dialog) -> {
                                    switch (position) {
                                        case 1:
                                            // The phone is read again from the current user at
                                            // confirm time, so the request uses the latest number;
                                            // the reply is handled in onNext under "getSmsCode".
                                            mPhone = AppContext.getInstance().getUser_2().getPhone();
                                            startPost(new LoginApi("getSmsCode").setPhone(mPhone).setModifyCode("1"));
                                            break;
                                    }
                                    // Dismiss runs for every position, so tapping the grey line
                                    // just closes the menu.
                                    dialog.dismiss();
                                })
                                .setOnCancelListener(null)
                                .show();
                    }
                }
                break;
            case R.id.setting_update_app://更新应用
                // upApp is not called directly; the dispatcher checks or requests storage
                // permissions first and then calls back into this fragment.
                AppSettingFragmentPermissionsDispatcher.upAppWithPermissionCheck(this);
                break;
            case R.id.setting_clean_data://清除缓存
                List<AlertMenu> cleanMenus = new ArrayList<>();
                cleanMenus.add(new AlertMenu("确定"));
                BottomMenuDialogFragment.newInstantiate(getFragmentManager())
                        .setMessage("是否清空缓存?")
                        .setOnItemClickListener(cleanMenus, (adapter, position, dialog) -> {
                            switch (position) {
                                case 0:
                                    // The wait dialog goes up before the background work, and both
                                    // the success and error handlers below hide it.
                                    showWaitDialogDelay();//加载效果
                                    //开始任务
                                    Observable
                                            .create(subscriber -> {
                                                //热修复资源清理
                                                SophixManager.getInstance().cleanPatches();
                                                //图片缓存
                                                Glide.get(getActivity()).clearDiskCache();
                                                //Cookie缓存
                                                CookieDbUtil.getInstance().deleteAll();
                                                //清除SP
                                                SPUtil.clear();
                                                // The four clean-up steps run in order on an io
                                                // thread; the emitted text is ignored, and the
                                                // single onNext only signals completion, while a
                                                // throw in any step goes to the error handler, which
                                                // hides the dialog without a toast.
                                                subscriber.onNext("清空缓存");
                                                subscriber.onCompleted();
                                            })
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(s -> {
                                                // observeOn moved this callback to the main thread,
                                                // so the toast and dialog calls run there.
                                                ToastUtils.showShortToast("缓存已清除");
                                                hideWaitDialog();
                                            }, e -> hideWaitDialog());
                                    break;
                            }
                            dialog.dismiss();
                        })
                        .setOnCancelListener(null)
                        .show();
                break;
            case R.id.setting_share://分享应用
                // The first argument is passed empty; the link comes from the relative shareUrl.
                ShareDialogFragment.newInstantiate(getFragmentManager()).setShareContent("",
                        BaseURL.getTweetShareUrl(shareUrl),
                        shareTitle,
                        shareContent)
                        .show();
                break;
            case R.id.setting_logout://退出
                List<AlertMenu> logoutMenus = new ArrayList<>();
                logoutMenus.add(new AlertMenu("退出", Color.parseColor("#DE2121")));
                BottomMenuDialogFragment.newInstantiate(getFragmentManager())
                        .setOnItemClickListener(logoutMenus, (adapter, position, dialog) -> {
                            switch (position) {
                                case 0:
                                    // The session is cleared first, then the host activity is
                                    // finished, so no settings page is left open for a logged-out
                                    // user.
                                    AppContext.getInstance().loginOut();
                                    getActivity().finish();
                                    break;
                            }
                            dialog.dismiss();
                        })
                        .setOnCancelListener(null)
                        .show();
                break;
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitle("设置");
        setOnBackListener(null);
    }

    @Override
    public void onNext(BaseResultEntity<String> result, String method) {
        // Only the SMS-code request is sent from this screen, so only that method name is handled.
        switch (method) {
            case "getSmsCode":
                ToastUtils.showLongToast("短信已发出，请注意查收！");
                // After the code is sent, SettingDetailActivity is opened with the same phone to
                // continue the change.
                SettingDetailActivity.show(getActivity(), 9, mPhone, 1);
                break;
        }
    }

    @Override
    public void onError(ApiException e, String method) {
        switch (method) {
            case "getSmsCode":
                // Error code 0 carries a message meant for display; any other code gets a generic
                // failure text.
                if (e.getCode() == 0) {
                    ToastUtils.showLongToast(e.getMessage());
                } else {
                    ToastUtils.showLongToast("获取短信失败，请稍后再试...");
                }
                break;
        }
    }

    @Override
    public void onStart(String method) {
        switch (method) {
            case "getSmsCode":
                // Paired with hideWaitDialog in onFinish, which runs whether the request succeeded
                // or failed.
                showWaitDialogDelay();//加载效果
                break;
        }
    }

    @Override
    public void onFinish(String method) {
        super.onFinish(method);
        switch (method) {
            case "getSmsCode":
                hideWaitDialog();
                break;
        }
    }

    /**
     * 升级版本
     */
    @NeedsPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    public void upApp() {
        // Only reached once the storage permissions are granted, either directly or after the
        // request result.
        CheckUpdateManager.getInstantiate(getRxActivity()).checkUpdate(true);
    }


    @OnShowRationale({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    public void showRationaleForStorage(final PermissionRequest request) {
        BottomMenuDialogFragment.newInstantiate(getFragmentManager())
                .setMessage("开启SD卡读写权限，才可以检测新版本！")
                .setOnCancelListener("确定", -1, -1.0F, (adapter, dialog) -> {
                    // proceed() asks the system for the permissions, and the answer comes back
                    // through onRequestPermissionsResult.
                    request.proceed();
                    dialog.dismiss();
                })
                .show();
    }

    @OnPermissionDenied({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    public void showDeniedForStorage() {
        // The user refused this time; the next tap on the update row asks again.
        ToastUtils.showLongToast("您拒绝了权限的申请，将无法检查！");
    }

    /**
     * 提示开启SD卡读写权限
     */
    @OnNeverAskAgain({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    public void showNeverAskForStorage() {
        // Informs only: after never-ask-again the system shows no prompt, so nothing is requested
        // here.
        BottomMenuDialogFragment.newInstantiate(getFragmentManager())
                .setMessage("开启SD卡读写权限，才可以检测新版本！")
                .setOnCancelListener("确定", -1, -1.0F, null)
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this forwarding, upApp and the denied handlers would never run after the system
        // prompt.
        AppSettingFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

}
