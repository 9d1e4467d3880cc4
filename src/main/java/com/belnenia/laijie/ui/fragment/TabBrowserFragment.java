/*
 * Hosts a WebView as a tab page. initView reads the title and sets up the WebView, and initData
 * loads the url from the arguments bundle, which must come from newInstance. Downloads started by
 * the page pass through the generated permissions dispatcher before they reach the download
 * screen. onDestroy releases the WebView.
 */
package com.belnenia.laijie.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belnenia.jdialog.BottomMenuDialogFragment;
import com.belnenia.jtools.utils.ToastUtils;
import com.belnenia.laijie.R;
import com.belnenia.laijie.ui.base.BaseFragment;
import com.belnenia.laijie.ui.download.DownloadActivity;
import com.belnenia.laijie.utils.LaijieJavaScriptInter;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * 作为 tab 页的浏览器（如动态页的“信用卡”）。页面内的链接留在本页打开，下载交给下载管理。
 */
@RuntimePermissions
public class TabBrowserFragment extends BaseFragment {

    private WebView mWebView;
    private ProgressBar mProgressBar;

    /**
     * @param url   页面地址
     * @param title 标题，为空时不显示标题栏
     */
    public static TabBrowserFragment newInstance(String url, String title) {
        TabBrowserFragment fragment = new TabBrowserFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_tab_browser;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void initView() {
        String title = getArguments().getString("title");
        TextView titleView = findView(R.id.browser_title);
        // A null or empty title leaves the title view's visibility as the layout sets it.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
        mProgressBar = findView(R.id.browser_progress);
        mWebView = findView(R.id.browser_web);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Page scripts reach the LaijieJavaScriptInter object under the global name laijie.
        mWebView.addJavascriptInterface(new LaijieJavaScriptInter(getActivity()), "laijie");
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                // The bar hides once loading reaches 100 and shows again when a new load reports
                // less.
                mProgressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });
        // The download never starts here directly: the dispatcher checks the storage permissions
        // and calls downloadFile only once they are granted, otherwise the rationale, denied or
        // never-ask handler below.
        mWebView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) ->
                TabBrowserFragmentPermissionsDispatcher.downloadFileWithPermissionCheck(TabBrowserFragment.this, url));
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        mWebView.loadUrl(getArguments().getString("url", ""));
    }

    @NeedsPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    void downloadFile(String downloadUrl) {
        // The cast requires the hosting activity to be an AppCompatActivity.
        DownloadActivity.downloadOpenActivity((AppCompatActivity) getActivity(), downloadUrl);
    }

    @OnShowRationale({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    void showRationaleForStorage(PermissionRequest request) {
        BottomMenuDialogFragment.newInstantiate(getFragmentManager())
                .setMessage("下载文件需要SD卡读写权限，请允许！")
                .setOnCancelListener("确定", -1, -1.0F, (text, dialog) -> {
                    request.proceed();
                    dialog.dismiss();
                })
                .show();
    }

    @OnPermissionDenied({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    void showDeniedForStorage() {
        ToastUtils.showShortToast("没有SD卡读写权限，无法下载");
    }

    @OnNeverAskAgain({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    void showNeverAskForStorage() {
        ToastUtils.showShortToast("请在设置中开启SD卡读写权限");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets the dispatcher run downloadFile or the denied or never-ask
        // handler; without it, a granted request would start nothing.
        TabBrowserFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }
}
