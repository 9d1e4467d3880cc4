/*
 * A vertical LinearLayout with a text view and a toggle label below it. Setting text flags a
 * relayout, and the next onMeasure measures all lines before deciding whether to cut the text to
 * six lines and show the toggle. Clicking the toggle flips the state, stores it in the optional
 * array at the given position, and changes the line limit directly.
 */
package com.belnenia.jtools.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 可展开的文本：超过 {@link #MAX_COLLAPSED_LINES} 行时先收起，下方显示"全文"，点击展开后显示"收起"。
 * 列表中可传入 SparseBooleanArray 和位置，按位置记住各行的展开状态（true 为收起）。
 * 内容 TextView 和切换按钮由本控件自己创建。
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

    public static final int MAX_COLLAPSED_LINES = 6;

    private final TextView mTv;
    private final TextView mButton;
    /**
     * true means collapsed; new text starts collapsed unless the array says otherwise.
     */
    private boolean mCollapsed = true;
    /**
     * applyText sets this and the next onMeasure clears it, so the line count is recomputed once
     * per text change rather than on every pass.
     */
    private boolean mRelayout;
    private SparseBooleanArray mCollapsedStatus;
    private int mPosition;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTv = new TextView(context);
        mTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mTv.setTextColor(Color.rgb(51, 51, 51));
        mTv.setLineSpacing(0, 1.2f);
        addView(mTv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mButton = new TextView(context);
        mButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mButton.setTextColor(Color.rgb(0, 153, 204));
        // Padding is in pixels, not dp.
        mButton.setPadding(0, 6, 0, 6);
        mButton.setText("全文");
        mButton.setVisibility(GONE);
        mButton.setOnClickListener(this);
        addView(mButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(CharSequence text) {
        // Dropping the array stops later toggles from writing into a list array left from an
        // earlier bind.
        mCollapsedStatus = null;
        mCollapsed = true;
        applyText(text);
    }

    /** 列表用：展开状态从 collapsedStatus 的 position 处读取，切换时写回 */
    public void setText(CharSequence text, SparseBooleanArray collapsedStatus, int position) {
        mCollapsedStatus = collapsedStatus;
        mPosition = position;
        // Positions that were never stored default to collapsed.
        mCollapsed = collapsedStatus.get(position, true);
        applyText(text);
    }

    private void applyText(CharSequence text) {
        mRelayout = true;
        mButton.setText(mCollapsed ? "全文" : "收起");
        mTv.setText(text);
        requestLayout();
    }

    @Override
    public void onClick(View v) {
        mCollapsed = !mCollapsed;
        mButton.setText(mCollapsed ? "全文" : "收起");
        if (mCollapsedStatus != null) mCollapsedStatus.put(mPosition, mCollapsed);
        // setMaxLines triggers its own relayout. mRelayout stays false, so onMeasure takes the
        // plain path and the toggle stays visible.
        mTv.setMaxLines(mCollapsed ? MAX_COLLAPSED_LINES : Integer.MAX_VALUE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!mRelayout || getVisibility() == GONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        mRelayout = false;
        // 先按全部行测量，得知是否超过收起行数
        mButton.setVisibility(GONE);
        mTv.setMaxLines(Integer.MAX_VALUE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With six lines or fewer, the toggle stays hidden and this measurement stands.
        if (mTv.getLineCount() <= MAX_COLLAPSED_LINES) return;
        // Expanded text keeps all its lines but still shows the 收起 toggle.
        if (mCollapsed) mTv.setMaxLines(MAX_COLLAPSED_LINES);
        mButton.setVisibility(VISIBLE);
        // Measured again because maxLines and the toggle's visibility have changed; for example, 9
        // collapsed lines are cut to 6 and 全文 is shown.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
