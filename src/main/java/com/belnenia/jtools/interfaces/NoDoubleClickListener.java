/*
 * Drops any click that comes less than doubleTime milliseconds after the last accepted click, and
 * shows the optional message as a toast instead. Accepted clicks record their time and are passed
 * to the wrapped listener when one was given.
 */
package com.belnenia.jtools.interfaces;

import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import com.belnenia.jtools.utils.ToastUtils;

/**
 * 防重复点击：距上一次有效点击不足 doubleTime 毫秒（默认 1000）的点击被忽略，设置了提示语时
 * 显示该提示。有效点击交给构造时传入的监听；子类也可直接覆写 {@link #onClick}。
 */
public class NoDoubleClickListener implements View.OnClickListener {

    private View.OnClickListener mListener;
    private long doubleTime = 1000;
    private String msg;
    /**
     * -1 marks that no click has been accepted yet, so the first click always passes.
     */
    private long lastClickTime = -1;

    public NoDoubleClickListener() {
    }

    public NoDoubleClickListener(View.OnClickListener listener) {
        mListener = listener;
    }

    /** 点击过快时的提示语 */
    public NoDoubleClickListener setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    /** 两次有效点击的最小间隔（毫秒） */
    public NoDoubleClickListener setDoubleTime(long doubleTime) {
        this.doubleTime = doubleTime;
        return this;
    }

    @Override
    public void onClick(View v) {
        // uptimeMillis is monotonic, so changing the wall clock cannot shorten or stretch the
        // interval.
        long now = SystemClock.uptimeMillis();
        if (lastClickTime >= 0 && now - lastClickTime < doubleTime) {
            if (!TextUtils.isEmpty(msg)) ToastUtils.showShortToast(msg);
            return;
        }
        // Only accepted clicks move the reference time. With 1000 ms, taps at 0, 600 and 1100
        // accept the first and the third.
        lastClickTime = now;
        if (mListener != null) mListener.onClick(v);
    }
}
