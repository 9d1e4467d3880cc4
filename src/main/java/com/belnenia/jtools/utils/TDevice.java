/*
 * Static device helpers for version codes and names, connectivity state, dp and px conversion, the
 * soft keyboard, the clipboard, reading APK archives, and starting install, launch or market
 * screens. Some helpers use JToolsApp's context, and others use the context or view passed in. The
 * three that start activities add FLAG_ACTIVITY_NEW_TASK so their context need not be an Activity.
 */
package com.belnenia.jtools.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.belnenia.jtools.ApkInfo;
import com.belnenia.jtools.JToolsApp;

import java.io.File;

/**
 * 设备相关：版本、网络、尺寸换算、软键盘、剪贴板、安装包。
 */
public class TDevice {

    // ---------- 版本 ----------

    /** 本应用的 versionCode */
    public static int getVersionCode() {
        // Looks up this app's own package through the overload, which maps a missing package to
        // -1.
        return getVersionCode(JToolsApp.context().getPackageName());
    }

    /** 指定包名的 versionCode，未安装时为 -1 */
    public static int getVersionCode(String packageName) {
        try {
            // NameNotFoundException is the only failure handled here, and it maps to -1.
            return JToolsApp.context().getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /** 本应用的 versionName */
    public static String getVersionName() {
        return getVersionName(JToolsApp.context());
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns "" rather than null when the package cannot be found.
            return "";
        }
    }

    // ---------- 网络 ----------

    /** 是否有可用的网络连接 */
    public static boolean hasInternet() {
        // getActiveNetworkInfo returns null when there is no active network, and that counts as no
        // connection.
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    /** 当前连接是否为 WiFi */
    public static boolean isWifiOpen() {
        NetworkInfo info = activeNetwork();
        // Only TYPE_WIFI counts; a connected mobile or other network type gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) JToolsApp.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    // ---------- 尺寸 ----------

    public static float dp2px(float dp) {
        // Multiplies by the display density: 10 dp at density 2.0 gives 20.0 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                JToolsApp.context().getResources().getDisplayMetrics());
    }

    public static int px2dp(float px) {
        // Divides by the density and rounds by adding 0.5 before truncating: 45 px at 2.0 is 22.5,
        // which gives 23.
        return (int) (px / JToolsApp.context().getResources().getDisplayMetrics().density + 0.5f);
    }

    /** 状态栏高度（px） */
    public static int getStatusBarHeight(Context context) {
        // Reads the platform dimension by name; an id of 0 means it is not defined, and then 0 is
        // returned.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    // ---------- 软键盘 ----------

    public static void showSoftKeyboard(View view) {
        if (view == null) return;
        // showSoftInput acts on a view that has focus, so focus is requested first.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftKeyboard(View view) {
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the view's window token, so any view in the same window can close the keyboard.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** 关闭输入框的软键盘 */
    public static void closeKeyboard(View view) {
        hideSoftKeyboard(view);
    }

    // ---------- 剪贴板 ----------

    public static void copyTextToBoard(String text) {
        ClipboardManager cm = (ClipboardManager) JToolsApp.context().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is null, so the clip holds only the text.
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    // ---------- 应用 / 安装包 ----------

    /** 读取安装包的名称和图标；不是有效的安装包时返回 null */
    public static ApkInfo getApkInfo(Context context, String apkPath) {
        // A null path, a missing file or a directory returns null before the PackageManager is
        // asked.
        if (apkPath == null || !new File(apkPath).isFile()) return null;
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
        if (info == null || info.applicationInfo == null) return null;
        ApplicationInfo appInfo = info.applicationInfo;
        // Archive info carries no source paths. Setting them to the file lets getApplicationLabel
        // and getApplicationIcon load resources from it.
        appInfo.sourceDir = apkPath;
        appInfo.publicSourceDir = apkPath;
        CharSequence label = pm.getApplicationLabel(appInfo);
        return new ApkInfo(label == null ? null : label.toString(), pm.getApplicationIcon(appInfo));
    }

    /**
     * 安装 apk。Android 7.0 起通过 FileProvider（authority 为 {@code authority + ".fileprovider"}）
     * 交给安装器。
     */
    public static void installAPK(Context context, File apkFile, String authority) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24, file URIs passed to other apps are rejected, so a content URI from
            // FileProvider is used. A provider with this authority must be declared in the
            // manifest.
            uri = FileProvider.getUriForFile(context, authority + ".fileprovider", apkFile);
            // Lets the installer read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Needed when context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** 已安装则打开该应用并返回 true，未安装返回 false */
    public static boolean hashInstallAndOpenAPK(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // The intent is null both when the package is missing and when it has no launchable
        // activity, so false does not only mean not installed.
        if (intent == null) return false;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    /** 在应用市场打开本应用的详情页 */
    public static void openAppInMarket(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Checking for a handler first avoids ActivityNotFoundException when no app handles market
        // links.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            ToastUtils.showShortToast("未找到应用市场");
        }
    }
}
