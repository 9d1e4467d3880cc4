/*
 * The expanded flag starts false to match the two-line limit set in the constructor. Each click
 * flips the flag and resets maxLines to match.
 */
package com.belnenia.jtools.widget;

import android.content.Context;
import android.widget.TextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

/**
 * 收起时最多显示 {@link #MAX_LINES_ON_SHRINK} 行（末尾省略号），点击在展开和收起间切换。
 */
public class ReadMoreTextView extends TextView implements View.OnClickListener {

    public static final int MAX_LINES_ON_SHRINK = 2;

    private boolean expanded;

    public ReadMoreTextView(Context context) {
        this(context, null);
    }

    public ReadMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxLines(MAX_LINES_ON_SHRINK);
        setEllipsize(TextUtils.TruncateAt.END);
        // A click listener set later by a caller replaces this one and removes the toggle.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        expanded = !expanded;
        // Integer.MAX_VALUE lifts the line limit, so the text is no longer cut and the end
        // ellipsis does not show.
        setMaxLines(expanded ? Integer.MAX_VALUE : MAX_LINES_ON_SHRINK);
    }
}
