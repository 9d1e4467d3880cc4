/*
 * Shares a title, description and link as plain text through ACTION_SEND, aimed at one app by
 * package or, for the timeline, by an explicit activity. shareToWX and shareToQQ return small
 * wrappers around the Activity. Each send method builds the intent with buildIntent and passes it
 * to send, which checks that something can handle it, starts it and reports the outcome by toast
 * and the optional listener.
 */
package com.belnenia.whatshare;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 分享到微信、QQ：把网页(标题、描述、链接)用 ACTION_SEND 交给对应的 App，
 * 由它完成分享。没有安装该 App 时提示用户，并回调 onError。
 */
public class WhatShare {

    private static final String PACKAGE_WX = "com.tencent.mm";
    private static final String WX_TIMELINE_UI = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
    private static final String PACKAGE_QQ = "com.tencent.mobileqq";
    private static final String PACKAGE_QZONE = "com.qzone";

    /**
     * 分享结果：交给目标 App 后 onComplete；目标 App 不存在时 onError
     */
    public interface OnShareListener {
        void onComplete();

        void onError(String message);
    }

    public static WXShare shareToWX(Activity activity) {
        return new WXShare(activity);
    }

    public static QQShare shareToQQ(Activity activity) {
        return new QQShare(activity);
    }

    public static class WXShare {
        private final Activity mActivity;

        private WXShare(Activity activity) {
            mActivity = activity;
        }

        /**
         * 分享网页
         *
         * @param isTimeline  true 朋友圈，false 微信好友
         * @param thumb       缩略图；以文字交给微信时不带图(文件需要 FileProvider 才能交出)
         */
        public void sendWebPage(boolean isTimeline, String webpageUrl, String title, String description, Bitmap thumb) {
            Intent intent = buildIntent(webpageUrl, title, description);
            if (isTimeline) {
                // The timeline needs a specific activity, so a full ComponentName is set. For
                // chats only the package is fixed, and the system picks a matching activity inside
                // it.
                intent.setComponent(new ComponentName(PACKAGE_WX, WX_TIMELINE_UI));
            } else {
                intent.setPackage(PACKAGE_WX);
            }
            // No listener is passed here, so only the toast reports a missing app.
            send(mActivity, intent, "您还没有安装微信", null);
        }
    }

    public static class QQShare {
        private final Activity mActivity;

        private QQShare(Activity activity) {
            mActivity = activity;
        }

        /**
         * 图文分享给 QQ 好友。QQ 以文字接收，imageUrl 不随文字交出。
         */
        public void sendImageText(String targetUrl, String title, String summary, String imageUrl, OnShareListener listener) {
            Intent intent = buildIntent(targetUrl, title, summary);
            intent.setPackage(PACKAGE_QQ);
            send(mActivity, intent, "您还没有安装QQ", listener);
        }

        /**
         * 图文分享到 QQ 空间：有 QQ 空间 App 时交给它，否则交给 QQ
         */
        public void sendImageTextIsQzone(String targetUrl, String title, String summary, String imageUrl, OnShareListener listener) {
            Intent intent = buildIntent(targetUrl, title, summary);
            intent.setPackage(PACKAGE_QZONE);
            // If PACKAGE_QZONE has no activity for this intent, the intent is retargeted to
            // PACKAGE_QQ, and send then checks that new target again.
            if (intent.resolveActivity(mActivity.getPackageManager()) == null) {
                intent.setPackage(PACKAGE_QQ);
            }
            send(mActivity, intent, "您还没有安装QQ", listener);
        }
    }

    /**
     * 标题、描述、网页链接各占一行，空的不写
     */
    private static Intent buildIntent(String url, String title, String description) {
        // For example, title "A", an empty description and url "u" give "A\nu". A newline is added
        // only when some text already comes before the part.
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(title)) {
            text.append(title);
        }
        if (!TextUtils.isEmpty(description)) {
            text.append(text.length() > 0 ? "\n" : "").append(description);
        }
        if (!TextUtils.isEmpty(url)) {
            text.append(text.length() > 0 ? "\n" : "").append(url);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The title, which may be null, goes into both EXTRA_SUBJECT and EXTRA_TITLE alongside the
        // joined text.
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TITLE, title);
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        return intent;
    }

    private static void send(Activity activity, Intent intent, String notInstalled, OnShareListener listener) {
        // Without an activity nothing is started or toasted, and only a listener, if one was
        // given, is told.
        if (activity == null) {
            if (listener != null) {
                listener.onError("activity is null");
            }
            return;
        }
        try {
            // An intent that nothing can handle is turned into ActivityNotFoundException, so it
            // and a failure inside startActivity share the catch below.
            if (intent.resolveActivity(activity.getPackageManager()) == null) {
                throw new android.content.ActivityNotFoundException(notInstalled);
            }
            activity.startActivity(intent);
            if (listener != null) {
                // onComplete means the target app was started, not that the share finished.
                listener.onComplete();
            }
        } catch (android.content.ActivityNotFoundException e) {
            Toast.makeText(activity, notInstalled, Toast.LENGTH_SHORT).show();
            if (listener != null) {
                listener.onError(notInstalled);
            }
        }
    }
}
