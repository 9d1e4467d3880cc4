/*
 * Base activity that fixes the order in which a screen is built. It registers with AppManager,
 * runs onBeforeView and onStatusBar, and lets onBundle accept or reject the intent extras; only on
 * acceptance does it inflate getLayoutResID into a ViewHolder, set it as content, then call
 * initView and initData. The ViewHolder then serves all view lookups, title setters and click
 * binding, with click listeners wrapped in NoDoubleClickListener. One waiting dialog instance is
 * shared by the show and hide methods, and the Glide RequestManager is created on first use.
 */
package com.belnenia.laijie.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.belnenia.jdialog.WaitingDialogFragment;
import com.belnenia.jdialog.base.DialogControl;
import com.belnenia.jdialog.base.JDialogInterface;
import com.belnenia.jtools.interfaces.NoDoubleClickListener;
import com.belnenia.jtools.utils.AppManager;
import com.belnenia.jtools.utils.ViewHolder;
import com.belnenia.laijie.AppContext;
import com.belnenia.laijie.R;
import com.belnenia.laijie.ui.LoginActivity;
import com.belnenia.whatdevice.WDStatusBarHelper;
import com.belnenia.whatdevice.WDisplayHelper;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

/**
 * Activity基类
 */
public abstract class BaseActivity extends RxAppCompatActivity implements DialogControl, ViewHolder.Callback, View.OnClickListener {
    /**
     * Built only when onBundle accepts the extras, so every helper that touches it throws if
     * called after a rejected launch.
     */
    protected ViewHolder mHolder;
    protected LayoutInflater mInflater;
    protected RequestManager mImageLoader;
    /**
     * The single waiting dialog: null until first shown and again after hideWaitDialog, so the
     * next show call builds a new one.
     */
    protected WaitingDialogFragment _waitDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed again in onDestroy.
        AppManager.getInstance().addActivity(this);
        onBeforeView();
        // Runs before the extras are checked and before setContentView, so overrides must not
        // touch views.
        onStatusBar();
        // getExtras can be null, so onBundle overrides have to handle a null bundle; returning
        // false finishes the activity without calling initView or initData.
        if (onBundle(getIntent().getExtras())) {
            mInflater = LayoutInflater.from(this);
            mHolder = new ViewHolder(this, null, getLayoutResID(), 0);
            setContentView(mHolder.getConvertView());
            // initView runs before initData so data code can use the view fields it assigns.
            initView();
            initData(savedInstanceState);
        } else
            finish();
    }

    /**
     * A subclass override replaces this whole default, as the topic detail screen does with its
     * own background drawable.
     */
    protected void onStatusBar() {
        //仅在非全面屏才执行设置
        if (!WDisplayHelper.isFullScreen(this)) {
            WDStatusBarHelper.translucent(this);
            WDStatusBarHelper.setStatusBarDarkMode(this);
        }
    }


    /**
     * 控件加载前执行
     */
    protected void onBeforeView() {

    }

    /**
     * Default accepts every launch; it is also called again from onNewIntent, where its return
     * value is ignored.
     */
    protected boolean onBundle(Bundle bundle) {
        return true;
    }

    @Override
    public synchronized RequestManager getImageLoader() {
        if (mImageLoader == null)
            mImageLoader = Glide.with(this);
        return mImageLoader;
    }

    @Override
    public LayoutInflater getInflate() {
        return mInflater;
    }

    protected Activity getActivity() {
        return this;
    }

    /**
     * 添加返回监听 并添加返回（按钮）
     */
    protected void setOnBackListener(View.OnClickListener onBackListener) {
        // The back button is made visible whether or not a listener is given; a null listener
        // falls back to finish.
        mHolder.setVisibility(R.id.navigation_back);
        if (onBackListener != null)
            mHolder.setOnClick(R.id.navigation_back, new NoDoubleClickListener(onBackListener));
        else
            mHolder.setOnClick(R.id.navigation_back, new NoDoubleClickListener(v -> finish()));
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getText(titleId));
    }

    @Override
    public void setTitle(CharSequence title) {
        mHolder.setText(R.id.navigation_title, title);
    }

    protected void setRightTitle(CharSequence title) {
        mHolder.setText(R.id.navigation_right_title, title);
        // Going through fc also binds the right title to this activity's onClick.
        fc(R.id.navigation_right_title).setVisibility(View.VISIBLE);
    }

    /**
     * 获取视图
     */
    protected View getView() {
        return mHolder.getConvertView();
    }

    /**
     * 查找View
     */
    protected <T extends View> T findView(int viewId) {
        // Unchecked cast: asking for the wrong view type fails with ClassCastException at the
        // caller's assignment.
        View view = mHolder.getView(viewId);
        return (T) view;
    }

    /**
     * 绑定View事件监听({@link View.OnClickListener})
     */
    protected <E extends View> void setOnClickByView(E v) {
        v.setOnClickListener(new NoDoubleClickListener(this));
    }

    /**
     * 绑定View事件监听({@link View.OnClickListener})
     */
    protected void setOnClickById(@IdRes int viewId) {
        mHolder.getView(viewId).setOnClickListener(new NoDoubleClickListener(this));
    }

    /**
     * 查找View并绑定点击事件
     */
    protected <T extends View> T fc(@IdRes int viewId) {
        View view = mHolder.getView(viewId);
        view.setOnClickListener(new NoDoubleClickListener(this));
        return (T) view;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent; initView and initData are
        // not run again, so only state set by onBundle follows the new extras.
        setIntent(intent);
        onBundle(intent.getExtras());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The wait dialog is hidden whenever the activity stops.
        hideWaitDialog();
    }

    @Override
    protected void onDestroy() {
        AppManager.getInstance().finishActivity(this);
        mImageLoader = null;
        super.onDestroy();
    }

    @Override
    public void hideWaitDialog() {
        if (_waitDialog != null) {
            _waitDialog.dismiss();
            // Clearing the field makes the next show call build a fresh dialog instead of reusing
            // a dismissed one.
            _waitDialog = null;
        }
    }

    @Override
    public WaitingDialogFragment showWaitDialog() {
        // Same as showWaitDialogDelay(): both show at once with an empty title.
        return showWaitDialogDelay("", 0);
    }

    @Override
    public WaitingDialogFragment showWaitDialogDelay() {
        return showWaitDialogDelay("", 0);
    }

    @Override
    public WaitingDialogFragment showWaitDialogDelay(int time) {
        return showWaitDialogDelay("", time);
    }

    @Override
    public WaitingDialogFragment showWaitDialog(int resid) {
        return showWaitDialogDelay(resid, 0);
    }

    @Override
    public WaitingDialogFragment showWaitDialog(String text) {
        return showWaitDialogDelay(text, 0);
    }

    @Override
    public WaitingDialogFragment showWaitDialogDelay(int resId, int time) {
        return showWaitDialogDelay(getString(resId), time);
    }

    @Override
    public WaitingDialogFragment showWaitDialogDelay(String text, int time) {

        // An existing dialog is reused, only getting its title updated and being shown again.
        if (_waitDialog == null) {
            _waitDialog = WaitingDialogFragment.getInstantiate(getSupportFragmentManager());
            _waitDialog.setCancelabled(true);
            _waitDialog.setOnDismissListener(new JDialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(String tag) {
                    // Reads the field when the callback fires, not the instance the listener was
                    // registered on.
                    onLoadingDismissListener(_waitDialog);
                }
            });
        }
        if (_waitDialog != null) {
            _waitDialog.setTitle(text);
            // A time of zero or less shows immediately; a positive time goes to the dialog's
            // delayed show.
            if (time <= 0)
                _waitDialog.show();
            else
                _waitDialog.show(time);
        }
        return _waitDialog;
    }

    protected void onLoadingDismissListener(WaitingDialogFragment _waitDialog) {
    }

    protected boolean isLogin() {
        return isLogin(true, 0);
    }

    protected boolean isLogin(int tag) {
        return isLogin(true, tag);
    }

    protected boolean isLogin(boolean needLogin) {
        return isLogin(needLogin, 0);
    }

    protected boolean isLogin(boolean needLogin, int tag) {
        // Returns the login state either way; when needLogin is set and the user is signed out it
        // also opens LoginActivity, passing tag through.
        boolean isLogin = AppContext.getInstance().isLogin();
        if (needLogin && !isLogin)
            LoginActivity.show(this, tag);
        return isLogin;
    }

    /**
     * 获取布局文件ID
     */
    @LayoutRes
    protected abstract int getLayoutResID();

    /**
     * 初始化控件
     */
    protected abstract void initView();

    /**
     * 初始化控件数据
     */
    protected abstract void initData(@Nullable Bundle savedInstanceState);
}
