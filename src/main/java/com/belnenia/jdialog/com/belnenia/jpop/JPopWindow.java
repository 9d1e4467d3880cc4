/*
 * Wraps a PopupWindow configured through a builder. PopupWindowBuilder sets the content view,
 * dimming and dismiss listener on a private JPopWindow, and create() builds the PopupWindow from
 * them. When dimming is on, showAsDropDown first lowers the host window's alpha. The popup's own
 * dismiss listener restores full alpha before calling the caller's listener. Dimming only applies
 * when the Context is an Activity.
 */
package com.belnenia.jdialog.com.belnenia.jpop;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 弹出窗口，由 PopupWindowBuilder 构建。可以在弹出时把所在 Activity 的背景变暗，消失时恢复。
 */
public class JPopWindow {

    private final Context mContext;
    private View mContentView;
    private PopupWindow mPopupWindow;
    private boolean mBackgroundDark;
    /**
     * Window alpha while the popup shows; the default 0.7 draws the Activity window at 70%
     * opacity.
     */
    private float mBgDarkAlpha = 0.7f;
    private PopupWindow.OnDismissListener mOnDismissListener;

    private JPopWindow(Context context) {
        this.mContext = context;
    }

    private JPopWindow build() {
        // The last argument makes the popup focusable, so it receives key events such as back.
        mPopupWindow = new PopupWindow(mContentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 有背景才能点外部和返回键关闭
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        mPopupWindow.setOutsideTouchable(true);
        // Runs on every way of closing, including outside taps and back, so alpha returns to 1.0
        // even when dissmiss() is not called.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
                if (mOnDismissListener != null) {
                    mOnDismissListener.onDismiss();
                }
            }
        });
        return this;
    }

    /**
     * 在 anchor 下方弹出，偏移 xOff/yOff 像素
     */
    public JPopWindow showAsDropDown(View anchor, int xOff, int yOff) {
        // A call while the popup is already showing is ignored, so dimming is not applied twice.
        if (mPopupWindow != null && !mPopupWindow.isShowing()) {
            if (mBackgroundDark) {
                setWindowAlpha(mBgDarkAlpha);
            }
            mPopupWindow.showAsDropDown(anchor, xOff, yOff);
        }
        return this;
    }

    public void dissmiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    private void setWindowAlpha(float alpha) {
        // Alpha is a window attribute, and only an Activity Context gives a window here; otherwise
        // the call does nothing.
        if (!(mContext instanceof Activity)) {
            return;
        }
        Window window = ((Activity) mContext).getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = alpha;
        window.setAttributes(lp);
    }

    public static class PopupWindowBuilder {

        /**
         * Setters write straight into this instance, and create() returns it, so later setter
         * calls still change dimming and the dismiss listener of the same popup.
         */
        private final JPopWindow mPopWindow;

        public PopupWindowBuilder(Context context) {
            mPopWindow = new JPopWindow(context);
        }

        public PopupWindowBuilder setView(View contentView) {
            mPopWindow.mContentView = contentView;
            return this;
        }

        /**
         * 弹出时背景是否变暗
         */
        public PopupWindowBuilder enableBackgroundDark(boolean dark) {
            mPopWindow.mBackgroundDark = dark;
            return this;
        }

        /**
         * 背景变暗时的透明度，0~1
         */
        public PopupWindowBuilder setBgDarkAlpha(float alpha) {
            mPopWindow.mBgDarkAlpha = alpha;
            return this;
        }

        public PopupWindowBuilder setOnDissmissListener(PopupWindow.OnDismissListener listener) {
            mPopWindow.mOnDismissListener = listener;
            return this;
        }

        public JPopWindow create() {
            // setView must come before create, because build passes mContentView to the
            // PopupWindow.
            return mPopWindow.build();
        }
    }
}
