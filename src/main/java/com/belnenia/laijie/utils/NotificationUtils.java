/*
 * Builds and posts a system notification with the app's icons, color, sound and vibration. Tapping
 * it fires the given PendingIntent, and notificationId decides which notification it replaces.
 */
package com.belnenia.laijie.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.NotificationCompat;

import com.belnenia.klog.KLog;
import com.belnenia.laijie.AppContext;
import com.belnenia.laijie.R;

public class NotificationUtils {

	public static void createNotification(Context activity, String title, String content, PendingIntent netIntent, int notificationId) {
		// The large-icon bitmap is decoded again on every call.
		Bitmap smallbitmap = BitmapFactory.decodeResource(AppContext.resources(),
				R.mipmap.ic_launcher_notice);
		// The cast is needed because setVisibility returns the base builder type.
		NotificationCompat.Builder builder = (NotificationCompat.Builder) new NotificationCompat.Builder(activity).setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
				.setContentTitle(title)
				.setContentText(content)
				.setAutoCancel(true)
				.setColor(ContextCompat.getColor(AppContext.context(), R.color.main_blue))
				.setSmallIcon(R.mipmap.icon_notice)
				.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE).setLargeIcon(smallbitmap)
				.setContentIntent(netIntent);
		NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = builder.build();
		// Plain assignment replaces every flag the builder set, leaving only FLAG_AUTO_CANCEL.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// Posting with an id already shown replaces that notification.
		notificationManager.notify(notificationId, notification);
		KLog.w("你创建了一个通知2");
	}
}
