/*
 * Shows short or long toasts from text or from string resources, using the application context.
 * Every overload goes through show, which displays the toast directly on the main thread and
 * otherwise posts it there.
 */
package com.belnenia.jtools.utils;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.widget.Toast;

import com.belnenia.jtools.JToolsApp;

/**
 * Toast 提示。可在任意线程调用，显示总在主线程进行。
 */
public class ToastUtils {

    /**
     * One Handler bound to the main looper, shared by all calls.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void showShortToast(CharSequence msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showShortToast(@StringRes int resId) {
        show(JToolsApp.context().getText(resId), Toast.LENGTH_SHORT);
    }

    public static void showLongToast(CharSequence msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    public static void showLongToast(@StringRes int resId) {
        show(JToolsApp.context().getText(resId), Toast.LENGTH_LONG);
    }

    private static void show(final CharSequence msg, final int duration) {
        // Comparing loopers tells whether the caller runs on the main thread. A background thread
        // without a looper also takes the post path.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(JToolsApp.context(), msg, duration).show();
        } else {
            // The post runs later, so the toast appears after the calling code has continued.
            MAIN.post(() -> Toast.makeText(JToolsApp.context(), msg, duration).show());
        }
    }
}
