/*
 * Opens one settings screen picked by an integer type. The static show methods pack the type, a
 * phone number and a password-change mode into Intent extras, and onBundle reads them back into
 * fields. initView then maps the type to a fragment and swaps it into the container view. The
 * activity registers itself on the default EventBus in initView and unregisters in onDestroy, so
 * the two calls stay paired over its lifetime.
 */
package com.belnenia.laijie.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;

import com.belnenia.klog.KLog;
import com.belnenia.laijie.R;
import com.belnenia.laijie.ui.base.BaseActivity;
import com.belnenia.laijie.ui.base.BaseFragment;
import com.belnenia.laijie.ui.fragment.AboutUsFragment;
import com.belnenia.laijie.ui.fragment.AccountSettingFragment;
import com.belnenia.laijie.ui.fragment.AppSettingFragment;
import com.belnenia.laijie.ui.fragment.ChangePasswordFragment;
import com.belnenia.laijie.ui.fragment.FaceFragment;
import com.belnenia.laijie.ui.fragment.FeedbackFragment;
import com.belnenia.laijie.ui.fragment.ForgetPasswordFragment;
import com.belnenia.laijie.ui.fragment.NicknameFragment;
import com.belnenia.laijie.ui.fragment.SignatureFragment;
import com.belnenia.laijie.ui.fragment.UserInformationFragment;

import org.simple.eventbus.EventBus;

/**
 * @描述 >设置详情
 */

public class SettingDetailActivity extends BaseActivity {
    /**
     * Screen selector read from the "type" extra; initView maps 1 account, 2 face, 3 nickname, 4
     * signature, 6 feedback, 7 app settings, 8 about, 9 change password, 10 forgot password and 12
     * user information.
     */
    private int type = 0;
    /**
     * In initView only types 9 and 10 hand the phone to their fragment factories, and only type 9
     * also uses changePwdType.
     */
    private String telPhone;
    private int changePwdType;

    public static void show(Context context, int type) {
        // Fills the phone with "" and the mode with 0 for screens that do not read them.
        show(context, type, "", 0);
    }

    public static void show(Context context, int type, String telPhone, int changePwdType) {
        Intent intent = new Intent(context, SettingDetailActivity.class);
        // A context that is not an Activity has no task to launch into, so Android requires
        // FLAG_ACTIVITY_NEW_TASK there.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("type", type);
        intent.putExtra("telPhone", telPhone);
        intent.putExtra("changePwdType", changePwdType);
        context.startActivity(intent);
    }

    @Override
    protected boolean onBundle(Bundle bundle) {
        // Missing extras fall back to 0 or null rather than failing; only an exception while
        // reading makes this return false.
        try {
            type = bundle.getInt("type");
            changePwdType = bundle.getInt("changePwdType");
            telPhone = bundle.getString("telPhone");
        } catch (Exception e) {
            return false;
        }
        return true;
    }

   
    @Override
    protected int getLayoutResID() {
        return R.layout.activity_setting_detail;
    }

    @Override
    protected void initView() {
        EventBus.getDefault().register(this);
        BaseFragment fragment = null;
        // Logs the selected type before the switch so the chosen screen can be traced.
        KLog.w("忘记密码 type = " + type);
        switch (type) {
            case 1:
                fragment = new AccountSettingFragment();
                break;
            case 2:
                fragment = new FaceFragment();
                break;
            case 3:
                fragment = new NicknameFragment();
                break;
            case 4:
                fragment = new SignatureFragment();
                break;
            case 6:
                fragment = new FeedbackFragment();
                break;
            case 7:
                fragment = new AppSettingFragment();
                break;
            case 8:
                fragment = new AboutUsFragment();
                break;
            case 9:
                fragment = ChangePasswordFragment.instantiate(telPhone, changePwdType);
                break;
            case 10:
                fragment = ForgetPasswordFragment.instantiate(telPhone);
                break;
            case 12:
                fragment = new UserInformationFragment();
                break;
            default:
                break;
        }

        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.replace(R.id.container, fragment);
        // commitAllowingStateLoss lets the swap go through even after state was saved, at the cost
        // of the transaction not being restored in that case.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
