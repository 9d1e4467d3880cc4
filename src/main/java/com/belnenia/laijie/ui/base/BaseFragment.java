/*
 * Base fragment mirroring the activity base: onCreateView builds the layout once into a
 * ViewHolder, calls initView, then either calls initData at once or hands off to lazyLoad. Later
 * onCreateView calls return the same view after detaching it from its old parent. Lazy loading is
 * driven by three flags: setUserVisibleHint sets isVisible, onCreateView sets isInitView, and
 * lazyLoad runs initData only while both are true and isFirstLoad still is, then clears
 * isFirstLoad. The waiting dialog, Glide loader, click binding and login check work as in the
 * activity base, on the fragment's manager and host activity.
 */
package com.belnenia.laijie.ui.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.belnenia.jdialog.WaitingDialogFragment;
import com.belnenia.jdialog.base.DialogControl;
import com.belnenia.jdialog.base.JDialogInterface;
import com.belnenia.jtools.interfaces.NoDoubleClickListener;
import com.belnenia.jtools.utils.ViewHolder;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.AppContext;
import com.belnenia.laijie.R;
import com.belnenia.laijie.ui.LoginActivity;
import com.trello.rxlifecycle.components.support.RxFragment;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends RxFragment implements DialogControl, ViewHolder.Callback, View.OnClickListener {

    /**
     * Set only through onAttachToContext; the cast there means a host that is not an Activity
     * throws.
     */
    protected Activity mActivity;
    protected ViewHolder mHolder;
    protected LayoutInflater mInflater;
    protected RequestManager mImageLoader;
    protected WaitingDialogFragment _waitDialog;

    /**
     * Tracks the last visibility hint; isInitView becomes true only on the lazy path in
     * onCreateView, and isFirstLoad turns false after the one lazy initData call.
     */
    protected boolean isVisible = false;//是否用户可见
    protected boolean isInitView = false;//是否初始化界面
    protected boolean isFirstLoad = true;//是否是第一次加载

    @TargetApi(android.os.Build.VERSION_CODES.M)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // On API M and later the Context overload sets mActivity, so this overload does it only on
        // older releases.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M)
            onAttachToContext(activity);
    }

    protected void onAttachToContext(Context context) {
        // The cast fails with ClassCastException for any non-Activity context.
        mActivity = (Activity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 用于判断是否可见
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            isVisible = true;
            // The hint can arrive before onCreateView; isInitView is then still false and this
            // call does nothing, leaving the load to onCreateView. A null state bundle is passed
            // since none is available here.
            lazyLoad(null);
        } else {
            isVisible = false;
        }
    }

    /**
     * 是否延迟加载数据(默认否)
     */
    protected boolean isLazyLoan(){
        // Subclasses return true to hold initData back until the fragment has both built its view
        // and been made visible.
        return false;
    }
    /**
     * 延迟加载
     */
    protected void lazyLoad(@Nullable Bundle savedInstanceState){
        // Example: a true hint arrives first (isVisible true, isInitView false), so nothing runs;
        // onCreateView then sets isInitView and calls again, all three flags are true, initData
        // runs, and isFirstLoad goes false so later hints skip it.
        if (isVisible && isInitView && isFirstLoad){
            initData(savedInstanceState);
            isFirstLoad=false;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The holder survives onDestroyView, so a fragment whose view is recreated gets the same
        // view back without initView or initData running again.
        if (mHolder == null || mHolder.getConvertView() == null) {
            mInflater = inflater;
            mHolder = new ViewHolder(this, container, getLayoutResID(), 0);
            initView();
            // Non-lazy fragments load immediately; isInitView stays false for them, so
            // setUserVisibleHint never triggers a second initData.
            if(isLazyLoan()){
                isInitView=true;
                lazyLoad(savedInstanceState);
            }else {
                initData(savedInstanceState);
            }
        } else {
            // A view still attached to its old parent cannot be added to a new one, so it is
            // removed first.
            ViewGroup parent = (ViewGroup) mHolder.getConvertView().getParent();
            if (parent != null) {
                parent.removeView(mHolder.getConvertView());
            }
        }

        return mHolder.getConvertView();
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

    /**
     * 获取视图
     */
    @Nullable
    @Override
    public View getView() {
        // Overrides the framework getter to return the holder's view, which throws before
        // onCreateView has built mHolder.
        return mHolder.getConvertView();
    }


    /**
     * 查找View
     */
    protected <T extends View> T findView(int viewId) {
        View view = mHolder.getView(viewId);
        return (T) view;
    }

    /**
     * 绑定View事件监听({@link View.OnClickListener})
     */
    protected <E extends View> void setOnClickByView(E v) {
        // Unlike the activity version, a null view is logged instead of throwing.
        if (v != null)
            v.setOnClickListener(new NoDoubleClickListener(this));
        else
            KLog.e("view==null");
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

    protected abstract void initData(@Nullable Bundle savedInstanceState);

    protected abstract void initView();

    @LayoutRes
    protected abstract int getLayoutResID();

    /**
     * 添加返回监听 并添加返回（按钮）
     */
    protected void setOnBackListener(View.OnClickListener onBackListener) {
        // The back button is made visible either way; a null listener falls back to finishing the
        // host activity.
        mHolder.setVisibility(R.id.navigation_back);
        if (onBackListener != null)
            mHolder.setOnClick(R.id.navigation_back, new NoDoubleClickListener(onBackListener));
        else
            mHolder.setOnClick(R.id.navigation_back, new NoDoubleClickListener(v -> getActivity().finish()));
    }

    public void setTitle(int titleId) {
        setTitle(getText(titleId));
    }

    public void setTitle(CharSequence title) {
        mHolder.setText(R.id.navigation_title, title);
    }

    public void setRightTitle(CharSequence title) {
        mHolder.setText(R.id.navigation_right_title, title);
        fc(R.id.navigation_right_title).setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The wait dialog is hidden when the view is destroyed, while mHolder is kept for reuse by
        // the next onCreateView.
        hideWaitDialog();
    }

    @Override
    public void onDestroy() {
        mImageLoader = null;
        super.onDestroy();
    }

    @Override
    public void hideWaitDialog() {
        if (_waitDialog != null) {
            _waitDialog.dismiss();
            _waitDialog = null;
        }
    }

    @Override
    public WaitingDialogFragment showWaitDialog() {
        return showWaitDialogDelay("", 0);
    }


    @Override
    public WaitingDialogFragment showWaitDialogDelay() {
        // Routes through showWaitDialogDelay(int) but ends the same as the activity version: empty
        // title, shown immediately.
        return showWaitDialogDelay(0);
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

        if (_waitDialog == null) {
            // Uses the fragment manager this fragment belongs to, not its child manager.
            _waitDialog = WaitingDialogFragment.getInstantiate(getFragmentManager());
            _waitDialog.setCancelabled(true);
            _waitDialog.setOnDismissListener(new JDialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(String tag) {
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
        // Returns the login state either way; the login screen is opened, with a warning logged
        // first, only when needLogin is set and the user is signed out.
        boolean isLogin = AppContext.getInstance().isLogin();
        if (needLogin && !isLogin){
            KLog.w("LoginActivity.show(getActivity(), tag);");
            LoginActivity.show(getActivity(), tag);
        }
        return isLogin;
    }
}
