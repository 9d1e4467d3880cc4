/*
 * Builds notifications with NotificationCompat and posts or cancels them through the system
 * NotificationManager, keyed by an integer id. A later notify with the same id replaces the
 * earlier notification. createDownload is the only way to get an instance, and each notify call
 * builds a fresh notification from its arguments alone.
 */
package com.belnenia.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

/**
 * 通知栏工具。createDownload 得到下载用的通知：同一个 id 再次 notify 会更新原通知。
 */
public class NotifyManager {

    private final Context mContext;
    private final NotificationManager mManager;

    private NotifyManager(Context context) {
        // The application context is kept when there is one, so a long-lived instance does not
        // hold on to an Activity.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * 下载通知
     */
    public static NotifyManager createDownload(Context context) {
        return new NotifyManager(context);
    }

    /**
     * 发出(或更新)一条通知
     *
     * @param notifyId      通知 id，相同 id 会替换
     * @param flags         追加到 Notification.flags，如 FLAG_AUTO_CANCEL、FLAG_NO_CLEAR
     * @param isRing        是否响铃震动(默认提示音、震动、灯光)
     * @param smallIcon     状态栏小图标
     * @param largeIcon     通知栏大图标
     * @param pendingIntent 点击通知时执行
     * @param ticker        状态栏滚动提示，空时用 title
     * @param title         标题
     * @param content       内容
     */
    public void notify(int notifyId, int flags, boolean isRing, int smallIcon, int largeIcon,
                       PendingIntent pendingIntent, String ticker, String title, String content) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
                .setSmallIcon(smallIcon)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), largeIcon))
                .setTicker(TextUtils.isEmpty(ticker) ? title : ticker)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis());
        if (isRing) {
            builder.setDefaults(Notification.DEFAULT_ALL);
        } else {
            // Without sound, only the first posting under this id alerts, and later updates with
            // the same id stay silent.
            builder.setOnlyAlertOnce(true);
        }
        Notification notification = builder.build();
        // OR-ing after build adds the caller's flags to those the builder already set instead of
        // replacing them. Passing 0 adds nothing.
        notification.flags |= flags;
        mManager.notify(notifyId, notification);
    }

    public void cancel(int notifyId) {
        mManager.cancel(notifyId);
    }
}
