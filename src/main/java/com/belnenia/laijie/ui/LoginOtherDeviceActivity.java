/*
 * Shows the notice that this account was signed in on another device. Opening the screen signs
 * this device out if it is still signed in. Both buttons close it, and the login button first
 * opens the login screen. Callers start it through show, which works from any Context.
 */
package com.belnenia.laijie.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.belnenia.laijie.AppContext;
import com.belnenia.laijie.R;

/**
 * 帐号在其他设备上登录（推送 type 2）：本机退出登录，提示用户，可重新登录。
 */
public class LoginOtherDeviceActivity extends AppCompatActivity implements View.OnClickListener {

    public static void show(Context context) {
        Intent intent = new Intent(context, LoginOtherDeviceActivity.class);
        // Android requires the new-task flag when an activity is started from a context that is
        // not an Activity, such as a service or receiver.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_other_device);
        setFinishOnTouchOutside(false);
        if (AppContext.getInstance().isLogin()) {
            AppContext.getInstance().loginOut();
        }
        findViewById(R.id.other_device_cancel).setOnClickListener(this);
        findViewById(R.id.other_device_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.other_device_login) {
            LoginActivity.show(this);
        }
        finish();
    }
}
