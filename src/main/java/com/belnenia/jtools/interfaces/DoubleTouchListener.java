/*
 * Turns each ACTION_UP into a single or double click by comparing event times against the previous
 * single click.
 */
package com.belnenia.jtools.interfaces;

import android.view.MotionEvent;
import android.view.View;

/**
 * 区分单击和双击的触摸监听：抬起时，与上一次单击间隔在 {@link #DOUBLE_TIME} 毫秒内为双击
 * （调用 {@link #doubleClick}），否则为单击（调用 {@link #onClick}）。
 */
public abstract class DoubleTouchListener implements View.OnTouchListener {

    public static final long DOUBLE_TIME = 300;

    /**
     * -1 means no first click is waiting; it is reset after a double click, so a third quick tap
     * starts a new pair.
     */
    private long lastClickTime = -1;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            long time = event.getEventTime();
            // A gap of 300 ms or less counts as a double click: ups at 1000 and 1250 give
            // doubleClick, while 1000 and 1400 give two onClick calls.
            if (lastClickTime >= 0 && time - lastClickTime <= DOUBLE_TIME) {
                lastClickTime = -1;
                doubleClick(v);
            } else {
                lastClickTime = time;
                onClick(v);
            }
        }
        // Every event is consumed, so the view's own touch and click handling never runs.
        return true;
    }

    public abstract void doubleClick(View v);

    public abstract void onClick(View v);
}
