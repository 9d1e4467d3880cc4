/*
 * Changes an Activity's status bar through window flags and the decor view. translucent lets
 * content draw under the bar, background paints the bar with a color or a drawable, and the two
 * mode methods pick dark or light icons. A drawable is shown by a tagged View at the top of the
 * decor view, which later background calls reuse or remove. Each method checks the SDK level first
 * and does nothing on older versions.
 */
package com.belnenia.whatdevice;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 状态栏工具：沉浸式、状态栏背景、状态栏字体图标颜色。
 * Android 4.4 起有沉浸式，6.0 起才能切换字体图标的深浅。
 */
public class WDStatusBarHelper {

    /**
     * Tag used to find the overlay view again, so repeated calls update one view instead of adding
     * more.
     */
    private static final String TAG_STATUS_BAR_VIEW = "wd_status_bar_view";

    /**
     * 沉浸式：状态栏透明，内容布局延伸到状态栏下面
     */
    public static void translucent(Activity activity) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The translucent flag is cleared so the system draws the bar background itself, here
            // transparent. The layout flags keep content extending under the bar.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 状态栏背景：resId 可以是颜色或图片(如渐变色)。内容布局在状态栏之下。
     */
    public static void background(Activity activity, int resId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        ViewGroup decorView = (ViewGroup) window.getDecorView();
        View barView = decorView.findViewWithTag(TAG_STATUS_BAR_VIEW);
        // Color resources go straight to the window. Anything else, such as a drawable, goes to
        // the overlay. Switching back to a color removes an overlay left from an earlier call.
        if ("color".equals(activity.getResources().getResourceTypeName(resId))) {
            window.setStatusBarColor(ContextCompat.getColor(activity, resId));
            if (barView != null) {
                decorView.removeView(barView);
            }
            return;
        }
        // 图片背景系统画不了：状态栏透明，在它下面放一个同高的 View 显示图片
        window.setStatusBarColor(Color.TRANSPARENT);
        if (barView == null) {
            barView = new View(activity);
            barView.setTag(TAG_STATUS_BAR_VIEW);
            // The overlay is as tall as the status bar and pinned to the top of the decor view. If
            // the height lookup returns 0, the overlay has no height and shows nothing.
            decorView.addView(barView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    getStatusBarHeight(activity), Gravity.TOP));
        }
        barView.setBackgroundResource(resId);
    }

    /**
     * 亮色模式：状态栏黑色字体图标(6.0 起)
     *
     * @return 是否设置成功
     */
    public static boolean setStatusBarLightMode(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        return true;
    }

    /**
     * 暗色模式：状态栏白色字体图标(6.0 起)
     *
     * @return 是否设置成功
     */
    public static boolean setStatusBarDarkMode(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        View decorView = activity.getWindow().getDecorView();
        // Clearing only the light-status-bar bit keeps every other system UI flag that is already
        // set.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        return true;
    }

    private static int getStatusBarHeight(Activity activity) {
        // Looks up the platform's status_bar_height dimension by name. If it is not found, the
        // identifier is 0 and the height returned is 0.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
