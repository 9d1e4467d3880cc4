/*
 * Runs a version check against the server and reacts in the UI of the activity it was created for.
 * It works as follows. checkUpdate optionally shows a waiting dialog and starts the request.
 * HttpManager then calls onNext or onError. onNext parses the JSON into CheckUpApp and shows the
 * changelog dialog when the server's version code is higher. isShowWaiting separates a manual
 * check, which gives feedback for every result, from a silent one, which only speaks when an
 * update exists. A new instance is created on every getInstantiate call, so its state lasts for
 * one check.
 */
package com.belnenia.laijie.ui.upApp;

import com.alibaba.fastjson.JSON;
import com.belnenia.jdialog.BottomMenuDialogFragment;
import com.belnenia.jdialog.WaitingDialogFragment;
import com.belnenia.jdialog.model.AlertMenu;
import com.belnenia.jtools.utils.TDevice;
import com.belnenia.jtools.utils.ToastUtils;
import com.belnenia.laijie.AppContext;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseResultEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.exception.ApiException;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.http.HttpManager;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.listener.HttpOnNextListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义检查版本更新管理类
 */
public class CheckUpdateManager implements HttpOnNextListener {

    /**
     * Set only by onNext, and stays null until a successful response has been parsed, which makes
     * haveNew report false.
     */
    private CheckUpApp mUpdate;

    private WaitingDialogFragment mWaitingDialog;
    /**
     * True for a user-started check. It decides whether "already latest" and error messages are
     * shown.
     */
    private boolean isShowWaiting;
    private RxAppCompatActivity appCompatActivity;

    /**
     * Stores the activity, whose fragment manager hosts every dialog and whose lifecycle bounds
     * the request.
     */
    public static CheckUpdateManager getInstantiate(RxAppCompatActivity appCompatActivity) {
        CheckUpdateManager cum = new CheckUpdateManager();
        cum.appCompatActivity = appCompatActivity;
        return cum;
    }

    /**
     * Pass true for a manual check to get a waiting dialog and messages for every outcome. Pass
     * false for a background check that stays silent unless a newer version exists.
     */
    public CheckUpdateManager checkUpdate(boolean isShowDialog) {
        isShowWaiting = isShowDialog;
        if (isShowDialog) {
            getWaitingDialog().show();
        }
        // The anonymous subclass ties the request to the activity, so it is unsubscribed when the
        // activity reaches DESTROY and callbacks do not touch a destroyed screen.
        HttpManager manager = new HttpManager(this) {
            @Override
            public <T> LifecycleTransformer<T> bindUntilEvent() {
                return appCompatActivity.bindUntilEvent(ActivityEvent.DESTROY);
            }
        };
        CheckUpAppApi checkUpAppApi = new CheckUpAppApi();
        // Caching is turned off so each check asks the server for current data.
        checkUpAppApi.setCache(false);
        manager.doHttpDeal(checkUpAppApi);
        return this;
    }

    @Override
    public void onCache(BaseResultEntity<String> result, String method) {

    }

    @Override
    public void onNext(BaseResultEntity<String> result, String method) {
        // The body is parsed before onFinishCheck because haveNew and showUpdateInfo both read
        // mUpdate.
        mUpdate = stringToEntity(result.getResult(), CheckUpApp.class);
        onFinishCheck();
        dismiss();
    }

    /**
     * A newer version always opens the changelog dialog. Otherwise, only a manual check shows a
     * one-item bottom menu saying the app is already up to date, whose click handler does nothing.
     */
    private void onFinishCheck() {
        if (haveNew()) {//新版本
            showUpdateInfo();
        } else if (isShowWaiting) {//手动检查时提示
            List<AlertMenu> menus = new ArrayList<>();
            menus.add(new AlertMenu("已经是新版本了"));
            BottomMenuDialogFragment.newInstantiate(appCompatActivity.getSupportFragmentManager())
                    .setOnItemClickListener(menus, (s1, position, dialog) -> {
                    })
                    .setOnCancelListener(null)
                    .show();
        }
    }

    /**
     * @return 检查更新是否有最新版本
     */
    public boolean haveNew() {
        boolean flag = false;
        if (mUpdate == null) {
            return false;
        }
        // For example, installed code 12 and server code 13 gives true. Equal codes, such as 13
        // and 13, give false.
        int curVersionCode = TDevice.getVersionCode(AppContext.getInstance().getPackageName());
        if (curVersionCode < mUpdate.getVersionCode()) {
            flag = true;
        }
        return flag;
    }

    /**
     * 显示更新信息
     */
    private void showUpdateInfo() {
        if (mUpdate != null) {
            // The APK file name comes from the server's versionName, so versionName "2.1.0" yields
            // "laijie_android_2.1.0.apk".
            UpAppLogDialogFragment.getInstantiate(appCompatActivity.getSupportFragmentManager())
                    .setMessage(mUpdate.getUpdateLog())
                    .setUrl(mUpdate.getDownloadUrl())
                    .setApkName("laijie_android_" + mUpdate.getVersionName() + ".apk")
                    .show();
        }
    }

    @Override
    public void onError(ApiException e, String method) {
        // The waiting dialog is closed on every error. The toast is only shown for a manual check.
        dismiss();
        if (isShowWaiting) {
            ToastUtils.showLongToast("请稍后再试...");
        }
    }

    @Override
    public void onStart(String method) {

    }

    @Override
    public void onFinish(String method) {

    }

    /**
     * The dialog is created lazily on first use and then reused, and its title is reset on each
     * call.
     */
    private WaitingDialogFragment getWaitingDialog() {
        if (mWaitingDialog == null) {
            mWaitingDialog = WaitingDialogFragment.getInstantiate(appCompatActivity.getSupportFragmentManager());
        }
        mWaitingDialog.setTitle("正在获取新版本信息...");
        return mWaitingDialog;
    }

    /**
     * A silent check never creates the waiting dialog, so the null check lets both callbacks call
     * this without further tests.
     */
    private void dismiss() {
        if (mWaitingDialog != null) {
            mWaitingDialog.dismiss();
        }
    }

    /**
     * fastjson maps JSON keys onto the target class's properties.
     */
    public <T> T stringToEntity(String resultJSON, Class<T> clazz) {
        return JSON.parseObject(resultJSON, clazz);
    }
}
