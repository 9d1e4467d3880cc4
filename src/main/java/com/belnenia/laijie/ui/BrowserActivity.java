/*
 * The static show() overloads normalize url prefixes and pack every argument into intent extras.
 * onBundle reads them back with defaults, initView configures the WebView, and initData loads the
 * url unless it has a non-web scheme. Links that are not http(s) are handed to the system. On
 * back, page history is walked first; once it is exhausted, setLoanRecord measures the time since
 * onBundle and may ask the user or post the loan id before finishing.
 */
package com.belnenia.laijie.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.belnenia.jdialog.BottomMenuDialogFragment;
import com.belnenia.jdialog.model.AlertMenu;
import com.belnenia.jtools.utils.ToastUtils;
import com.belnenia.laijie.AppContext;
import com.belnenia.laijie.R;
import com.belnenia.laijie.entity.base.BaseURL;
import com.belnenia.laijie.meijie.MeiJieActivity;
import com.belnenia.laijie.ui.base.BaseRxActivity;
import com.belnenia.laijie.ui.dialogs.ShareDialogFragment;
import com.belnenia.laijie.ui.download.DownloadActivity;
import com.belnenia.laijie.utils.LaijieJavaScriptInter;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * 内置浏览器。
 * <p>
 * 贷款平台入口会带上停留时长区间（秒）和平台 id：退出时 timeStart <= 停留 < timeEnd 询问是否已申请，
 * 停留 >= timeEnd 直接发送 "0X1008"（MainActivity 记录借款）。带分享地址、标题、描述时显示分享按钮，
 * 标题同时作为页面标题。
 * 地址前缀："laijie:" 去掉前缀后打开；"laijief:" 后为网址时同样打开，为平台 id 时进入合作方页面
 * （MeiJieActivity）。
 */
@RuntimePermissions
public class BrowserActivity extends BaseRxActivity {

    private static final String PREFIX_LAIJIE = "laijie:";
    private static final String PREFIX_LAIJIE_F = "laijief:";

    private WebView mWebView;
    private ProgressBar mProgressBar;

    private String mUrl;
    /**
     * All extras are kept as strings. timeStart and timeEnd are seconds, and they are parsed with
     * Long.valueOf only when leaving the page.
     */
    private String timeStart, timeEnd, loanId, from, shareUrl, shareTitle, shareDescription;
    // 打开时间，用于计算停留时长
    private long openTime = 0;

    /**
     * Plain page entry. Because timing and loan fields are empty, setLoanRecord simply finishes;
     * from is "0".
     */
    public static void show(Context context, String url) {
        show(context, url, "", "", "", "0", "", "", "");
    }

    /**
     * Loan entry without share data. The share button stays hidden because all three share strings
     * are empty.
     */
    public static void show(Context context, String url, String timeStart, String timeEnd, String loanId, String from) {
        show(context, url, timeStart, timeEnd, loanId, from, "", "", "");
    }

    /**
     * Loan entry with share data. from is fixed to "0" for this entry.
     */
    public static void show(Context context, String url, String timeStart, String timeEnd, String loanId,
                            String shareUrl, String shareTitle, String shareDescription) {
        show(context, url, timeStart, timeEnd, loanId, "0", shareUrl, shareTitle, shareDescription);
    }

    private static void show(Context context, String url, String timeStart, String timeEnd, String loanId, String from,
                             String shareUrl, String shareTitle, String shareDescription) {
        // A null url becomes empty, so the startsWith checks below cannot throw.
        if (url == null) url = "";
        if (url.startsWith(PREFIX_LAIJIE_F)) {
            url = url.substring(PREFIX_LAIJIE_F.length());
            // After the prefix is stripped, anything that is not http(s) is treated as a platform
            // id. For example, "laijief:123" with an empty loanId opens MeiJieActivity with "123",
            // but a non-empty loanId takes precedence.
            if (!isWebUrl(url)) {
                MeiJieActivity.show(context, timeStart, timeEnd, TextUtils.isEmpty(loanId) ? url : loanId,
                        from, shareUrl, shareTitle, shareDescription);
                return;
            }
        } else if (url.startsWith(PREFIX_LAIJIE)) {
            url = url.substring(PREFIX_LAIJIE.length());
        }
        Intent intent = new Intent(context, BrowserActivity.class);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // startActivity throws.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("url", url);
        intent.putExtra("timeStart", timeStart);
        intent.putExtra("timeEnd", timeEnd);
        intent.putExtra("loanId", loanId);
        intent.putExtra("from", from);
        intent.putExtra("shareUrl", shareUrl);
        intent.putExtra("shareTitle", shareTitle);
        intent.putExtra("shareDescription", shareDescription);
        context.startActivity(intent);
    }

    /**
     * Only these two schemes count as web. Every other scheme, such as tel:, is routed through
     * openOutside.
     */
    private static boolean isWebUrl(String url) {
        return url.startsWith("http://") || url.startsWith("https://");
    }

    @Override
    protected boolean onBundle(Bundle bundle) {
        if (bundle == null) return false;
        // The stay starts when the extras are read, before the page loads, so loading time counts
        // toward the stay.
        openTime = System.currentTimeMillis();
        mUrl = bundle.getString("url", "");
        timeStart = bundle.getString("timeStart", "");
        timeEnd = bundle.getString("timeEnd", "");
        loanId = bundle.getString("loanId", "");
        // from defaults to "0", which matches what the show() overloads pass.
        from = bundle.getString("from", "0");
        shareUrl = bundle.getString("shareUrl", "");
        shareTitle = bundle.getString("shareTitle", "");
        shareDescription = bundle.getString("shareDescription", "");
        return true;
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_browser;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void initView() {
        this.<ImageView>findView(R.id.navigation_back).setImageResource(R.mipmap.navigation_back_nomal);
        setOnBackListener(v -> onBackPressed());
        // The title comes from shareTitle. If that is empty, onReceivedTitle later replaces it
        // with the page's own title.
        setTitle(shareTitle);
        // The share button appears only when all three share strings are non-empty. Its click is
        // handled in onClick.
        if (!TextUtils.isEmpty(shareUrl) && !TextUtils.isEmpty(shareTitle) && !TextUtils.isEmpty(shareDescription)) {
            setRightTitle("分享");
        }
        mProgressBar = findView(R.id.browser_progress);
        mWebView = findView(R.id.browser_web);

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A wide viewport combined with overview mode fits wide pages to the screen width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Page scripts reach LaijieJavaScriptInter as the global object named laijie.
        mWebView.addJavascriptInterface(new LaijieJavaScriptInter(this), "laijie");

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from also loading a link that was sent to the
                // system. Web links return false and load in place.
                return openOutside(url);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                // The bar hides at 100 and becomes visible again on the next progress value below
                // 100.
                mProgressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // 入口给了标题时保留入口标题
                if (TextUtils.isEmpty(shareTitle)) setTitle(title);
            }
        });
        // Downloads go through the generated permission dispatcher, which calls downloadFile once
        // storage permissions are granted.
        mWebView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) ->
                BrowserActivityPermissionsDispatcher.downloadFileWithPermissionCheck(BrowserActivity.this, url));
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        // The first url is treated like a clicked link: a non-web scheme opens outside and the
        // WebView stays blank. An empty url is still passed to loadUrl.
        if (!openOutside(mUrl)) {
            mWebView.loadUrl(mUrl);
        }
    }

    /**
     * 非 http(s) 地址（应用跳转、电话等）交给系统打开
     *
     * @return 已交给系统处理
     */
    private boolean openOutside(String url) {
        // Empty or http(s) urls return false, so the caller loads them itself.
        if (TextUtils.isEmpty(url) || isWebUrl(url)) return false;
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // true is returned even when no app can open the link, so the WebView never tries to
            // load it.
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The share dialog gets type "4" and the share url converted by BaseURL.getTweetShareUrl.
        if (v.getId() == R.id.navigation_right_title) {
            ShareDialogFragment.newInstantiate(getSupportFragmentManager())
                    .setShareContent("4", BaseURL.getTweetShareUrl(shareUrl), shareTitle, shareDescription)
                    .show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through page history first, so setLoanRecord and finish run only once the
        // WebView cannot go back any further.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            setLoanRecord();
        }
    }

    /**
     * 按停留时长（秒）处理借款记录，规则同 MeiJieActivity
     */
    private void setLoanRecord() {
        // Any missing timing or loan value, or a logged-out user, skips the record and simply
        // closes. Past this check, timeStart and timeEnd must be decimal digits, because
        // Long.valueOf throws on anything else.
        if (TextUtils.isEmpty(timeStart) || TextUtils.isEmpty(timeEnd) || TextUtils.isEmpty(loanId)
                || !AppContext.getInstance().isLogin()) {
            finish();
            return;
        }
        // Worked example with timeStart "10" and timeEnd "60": a 5 s stay just finishes, a 30 s
        // stay shows the question, and a 90 s stay posts loanId under tag "0X1008" and then
        // finishes.
        long stay = System.currentTimeMillis() - openTime;
        if (stay >= Long.valueOf(timeStart) * 1000 && stay < Long.valueOf(timeEnd) * 1000) {
            List<AlertMenu> menus = new ArrayList<>();
            menus.add(new AlertMenu("已申请"));
            menus.add(new AlertMenu("未申请"));
            BottomMenuDialogFragment.newInstantiate(getSupportFragmentManager())
                    .setMessage("是否已申请贷款？")
                    .setOnItemClickListener(menus, (data, position, dialog) -> {
                        // Only the first item, "已申请", posts the loan id. Either choice dismisses
                        // the dialog and closes the page.
                        if (position == 0) EventBus.getDefault().post(loanId, "0X1008");
                        dialog.dismiss();
                        finish();
                    })
                    .setOnCancelListener(null)
                    .show();
        } else {
            if (stay >= Long.valueOf(timeEnd) * 1000) EventBus.getDefault().post(loanId, "0X1008");
            finish();
        }
    }

    @NeedsPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    void downloadFile(String downloadUrl) {
        // This runs only after the dispatcher has confirmed both storage permissions. It hands the
        // url to DownloadActivity.
        DownloadActivity.downloadOpenActivity(this, downloadUrl);
    }

    @OnShowRationale({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    void showRationaleForStorage(PermissionRequest request) {
        // Rationale dialog whose single confirm button resumes the pending permission request
        // through proceed().
        BottomMenuDialogFragment.newInstantiate(getSupportFragmentManager())
                .setMessage("下载文件需要SD卡读写权限，请允许！")
                .setOnCancelListener("确定", -1, -1.0F, (text, dialog) -> {
                    request.proceed();
                    dialog.dismiss();
                })
                .show();
    }

    @OnPermissionDenied({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    void showDeniedForStorage() {
        // Shown when the user refuses storage permission this time; nothing is downloaded.
        ToastUtils.showShortToast("没有SD卡读写权限，无法下载");
    }

    @OnNeverAskAgain({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    void showNeverAskForStorage() {
        // Shown when the system will no longer prompt; the permission can then only be enabled
        // from settings.
        ToastUtils.showShortToast("请在设置中开启SD卡读写权限");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to the generated dispatcher, which then calls downloadFile or one of
        // the denied or never-ask handlers.
        BrowserActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onDestroy() {
        // The WebView is detached from its parent before destroy, and the field is cleared so that
        // later null checks skip it.
        if (mWebView != null) {
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }
}
