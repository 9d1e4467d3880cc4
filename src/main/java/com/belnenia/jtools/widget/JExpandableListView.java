/*
 * Lets the list grow to the full height of all its groups and children, so an enclosing scroll
 * container does the scrolling.
 */
package com.belnenia.jtools.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 高度随内容展开的 ExpandableListView，可放在 ScrollView 等可滚动容器中，显示全部分组和子项。
 */
public class JExpandableListView extends ExpandableListView {

    public JExpandableListView(Context context) {
        super(context);
    }

    public JExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 keeps the size clear of the two mode bits at the top of a
        // MeasureSpec. Under AT_MOST the list measures every row to find its height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
