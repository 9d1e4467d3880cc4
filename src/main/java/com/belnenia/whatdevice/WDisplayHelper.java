/*
 * Decides whether the screen is tall-format by comparing its longer and shorter pixel sides, in
 * either orientation.
 */
package com.belnenia.whatdevice;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 屏幕相关
 */
public class WDisplayHelper {

    /**
     * 全面屏(18:9 及更长的屏幕)的长宽比下限
     */
    private static final float FULL_SCREEN_RATIO = 1.97f;

    /**
     * 是否全面屏：按整块屏幕(含状态栏、导航栏)的长边与短边之比判断
     */
    public static boolean isFullScreen(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return false;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // From API 17, the real metrics include the system bars. Older versions fall back to
            // the app area, which can be smaller.
            wm.getDefaultDisplay().getRealMetrics(metrics);
        } else {
            wm.getDefaultDisplay().getMetrics(metrics);
        }
        int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        // A 1080×2160 screen gives 2.0 and counts; 1080×1920 gives 1.78 and does not. A zero short
        // side returns false before any division.
        return shortSide > 0 && (float) longSide / shortSide >= FULL_SCREEN_RATIO;
    }
}
