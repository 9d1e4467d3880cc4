/*
 * Handles touches on span text. A down or up over a ClickableSpan is consumed, and only the up
 * runs the link. Any other touch clears the selection and is left unconsumed. getInstance lazily
 * creates the one shared instance and returns it.
 */
package com.belnenia.laijie.utils;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 只响应 ClickableSpan 的点击：点到链接时执行链接，点在其他文字上不处理（也不留下选中高亮）。
 */
public class JLinkMovementMethod extends LinkMovementMethod {

    private static JLinkMovementMethod sInstance;

    public static JLinkMovementMethod getInstance() {
        if (sInstance == null)
            sInstance = new JLinkMovementMethod();
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            // Touch coordinates are moved into the layout's space by removing the padding and
            // adding the scroll offset.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
            // 点在行尾之后的空白处不算点到链接
            if (links.length != 0 && x <= layout.getLineRight(line)) {
                if (action == MotionEvent.ACTION_UP) {
                    links[0].onClick(widget);
                }
                // The down is consumed as well, but only the up runs the link, so a press on its
                // own does nothing.
                return true;
            }
            Selection.removeSelection(buffer);
        }
        return false;
    }
}
