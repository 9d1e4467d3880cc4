/*
 * Shows the about screen with the app version, the registration agreement opened in the in-app
 * browser, buttons that copy contact details to the clipboard, and one that opens a group card
 * through a custom-scheme intent. initView points every clickable view at this fragment, and
 * onClick dispatches on the view id. A hidden tap counter on the version label copies the channel
 * id from the app metadata after repeated taps.
 */
package com.belnenia.laijie.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belnenia.jtools.utils.StringUtils;
import com.belnenia.jtools.utils.TDevice;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.R;
import com.belnenia.laijie.entity.base.BaseURL;
import com.belnenia.laijie.ui.BrowserActivity;
import com.belnenia.laijie.ui.base.BaseFragment;

public class AboutUsFragment extends BaseFragment {

    private TextView version;
    /**
     * Counts taps on the version label across onClick calls and goes back to 0 once the channel id
     * is copied.
     */
    private int clickCount = 0;

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_about_us;
    }

    @Override
    protected void initView() {
        version = findView(R.id.setting_version);
        // The version name comes from the installed package at run time, so it needs no update per
        // release.
        version.setText(String.format("当前版本：v%s", TDevice.getVersionName()));

        setOnClickById(R.id.setting_agreement);
        setOnClickById(R.id.setting_email);
        setOnClickById(R.id.setting_wx);
        setOnClickById(R.id.setting_qq);
        setOnBackListener(this);
        version.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitle("关于来借");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navigation_back:
                getActivity().finish();
                break;
            case R.id.setting_version:
                // 连续点击版本号超过 30 次后复制渠道号
                if (clickCount < 30) {
                    // Taps 1 to 30 only raise the count to 30; the 31st tap takes the else branch,
                    // copies the channel id and starts over from 0.
                    clickCount++;
                } else {
                    clickCount = 0;
                    TDevice.copyTextToBoard(StringUtils.getMetaValue(getContext(), "TD_CHANNEL_ID"));
                }
                break;
            case R.id.setting_agreement:
                BrowserActivity.show(getActivity(), BaseURL.getRegistrationAgreemen());
                break;
            case R.id.setting_email:
                TDevice.copyTextToBoard("contact@company.example");
                break;
            case R.id.setting_wx:
                TDevice.copyTextToBoard("wechat_account_01");
                break;
            case R.id.setting_qq:
                // startActivity throws when no installed app handles the custom scheme, so the
                // failure is only logged and the screen stays open.
                try {
                    final String url = "mqqapi://card/show_pslcard?src_type=internal&version=1&uin=123456789&card_type=group&source=qrcode";
                    getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    KLog.e(e.getMessage());
                }
                break;
        }
    }

}
