/*
 * Login screen with two ViewPager pages: password login at index 0 and code login at index 1,
 * opening on the code page. Every launch through show first logs the current user out via
 * AppContext. The LoginListener callbacks drive the flow. onStartResult shows a wait dialog, and
 * onNextResult parses the user, stores it, posts it over EventBus together with the requestCode
 * and closes the screen. onErrorResult shows a toast or an appeal menu. Back clicks go to the page
 * fragment held in callBackListener, which decides whether the screen may close.
 */
package com.belnenia.laijie.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.belnenia.jdialog.BottomMenuDialogFragment;
import com.belnenia.jdialog.model.AlertMenu;
import com.belnenia.jdialog.utils.DialogHelper;
import com.belnenia.jtools.interfaces.FragmentCallBackListener;
import com.belnenia.jtools.utils.TDevice;
import com.belnenia.jtools.utils.ToastUtils;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.AppContext;
import com.belnenia.laijie.R;
import com.belnenia.laijie.entity.base.BaseURL;
import com.belnenia.laijie.entity.resulte.User;
import com.belnenia.laijie.interfaces.LoginListener;
import com.belnenia.laijie.rxbus.BusEntity;
import com.belnenia.laijie.ui.base.BaseRxActivity;
import com.belnenia.laijie.ui.fragment.LoginWithCodeFragment;
import com.belnenia.laijie.ui.fragment.LoginWithPasswordFragment;
import com.belnenia.whatdevice.WDStatusBarHelper;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.exception.ApiException;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 登录注册
 */
public class LoginActivity extends BaseRxActivity implements LoginListener {
    /**
     * Back-click target; seeded with the code page in initData and reassigned each time the
     * adapter's getItem creates a page.
     */
    private FragmentCallBackListener callBackListener;
    protected ViewPager mViewPager;
    protected LinearLayout indicatorView;
    protected List<Fragment> mListFragment;
    protected FragmentPagerAdapter mAdapter;
    /**
     * Caller-supplied code echoed back in the BusEntity posted on successful login; 0 when show is
     * called without one.
     */
    private int requestCode = 0;

    @Override
    protected void onStatusBar() {
        WDStatusBarHelper.translucent(this);
        WDStatusBarHelper.setStatusBarLightMode(this);
    }

    public static void show(Context context) {
        show(context, 0);
    }

    public static void show(Context context, int requestCode) {
        // Clears the current login before the screen opens, so even a plain show call starts from
        // a logged-out state.
        AppContext.getInstance().loginOut();
        Intent intent = new Intent(context, LoginActivity.class);
        //因为如果不加Flags，就是standard，会使用Context所属的Task，可能是Activity所属的task，
        // 这样startActivity的时候可能会失败.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("requestCode", requestCode);
        context.startActivity(intent);
    }

    @Override
    protected boolean onBundle(Bundle bundle) {
        try {
            // A missing extra gives 0; on exception the message is logged and false is returned to
            // the base class.
            requestCode = bundle.getInt("requestCode", 0);
            return true;
        } catch (Exception e) {
            KLog.e(e.getMessage());
        }
        return false;
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        // Paired with unregister in onDestroy; while registered, changePwdCallBack receives
        // CHANGE_PWD_SUCCESS posts.
        EventBus.getDefault().register(this);
        mViewPager = findView(R.id.view_pager);
        indicatorView = findView(R.id.indicator_view);
        // Registers this activity as the back listener, so back clicks reach onClick below.
        setOnBackListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Lets the window draw its own status bar background, drops the translucent flag and requests
     * dark status bar icons through SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.
     */
    private void setStatusBarDarkModeForMIUI() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * Reads a vendor extra flag from MiuiWindowManager$LayoutParams and finds the window's
     * setExtraFlags method by reflection. Passing the flag as both value and mask sets it when
     * darkmode is true and clears it otherwise. On windows without these members, the exception is
     * only printed.
     */
    public void setStatusBarDarkMode(boolean darkmode, Activity activity) {
        Class<? extends Window> clazz = activity.getWindow().getClass();
        try {
            int darkModeFlag = 0;
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            extraFlagField.invoke(activity.getWindow(), darkmode ? darkModeFlag : 0, darkModeFlag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        // The order of the pages fixes their indices, and both setCurrentItem(1) and goRegist rely
        // on it: 0 is password login and 1 is code login.
        mListFragment = new ArrayList<>();
        mListFragment.add(LoginWithPasswordFragment.instantiate(this));
        mListFragment.add(LoginWithCodeFragment.instantiate(this));
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                callBackListener = (FragmentCallBackListener) mListFragment.get(position);
                return mListFragment.get(position);
            }

            @Override
            public int getCount() {
                return mListFragment.size();
            }
        };
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(1);
        // Seeds the back-click target with the code-login page that is shown first.
        callBackListener = (FragmentCallBackListener) mListFragment.get(1);
    }

    public void goRegist(int index) {
        // Switches pages by index: 0 for password login, 1 for code login.
        mViewPager.setCurrentItem(index);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The base class handles the click first. Then the page's callBack result decides whether
        // the screen closes: true finishes the activity.
        if (callBackListener.callBack())
            finish();
    }

    @Override
    public void onStartResult(String method) {
        // The wait dialog appears only when the device reports internet access.
        if (TDevice.hasInternet())
            showWaitDialog();

    }

    @Override
    public void onNextResult(String result, String method) {
        User user = stringToEntity(result, User.class);
        // The follow-up runs only when setUser invokes its callback. Tag "1005" carries the
        // account string, and tag "1003" carries a BusEntity holding the requestCode and the user,
        // so the caller can match its own request.
        AppContext.getInstance().setUser(user, () -> {
            AppContext.getInstance().getOrSetUserTelPhone(user.getPhone());
            EventBus.getDefault().post(user.getAccount(), "1005");
            EventBus.getDefault().post(new BusEntity(requestCode, user), "1003");
            hideWaitDialog();
            finish();
        });
    }

    @Override
    public void onErrorResult(ApiException e, String phone) {
        // Code 0 gets a toast. Code 2 gets a bottom menu whose single item opens the appeal page
        // in BrowserActivity. Other codes show nothing, but the wait dialog is hidden in every
        // case.
        if (e.getCode() == 0) {
            ToastUtils.showShortToast(e.getMessage());
        } else if (e.getCode() == 2) {
            List<AlertMenu> menus = new ArrayList<>();
            menus.add(new AlertMenu("我要申诉", ContextCompat.getColor(this, R.color.main_blue)));
            BottomMenuDialogFragment.newInstantiate(getSupportFragmentManager())
                    .setMessage(DialogHelper.stringToSpanned(e.getMessage()))
                    .setOnItemClickListener(menus, (s, i, dialog) -> {
                        switch (i) {
                            case 0:
                                BrowserActivity.show(this, BaseURL.getAppealUrl());
                                break;
                            default:
                                break;
                        }
                        dialog.dismiss();
                    })
                    .setOnCancelListener(null)
                    .show();
        }
        hideWaitDialog();
    }

    @Override
    public void onFinishResult(String method) {
        // Only getSmsCode hides the dialog here; other methods leave it to onNextResult or
        // onErrorResult.
        if (method.equals("getSmsCode")) {
            hideWaitDialog();
        }
    }

    @Subscriber(tag = "CHANGE_PWD_SUCCESS")
    public void changePwdCallBack(int code) {
        getActivity().finish();
    }
}
