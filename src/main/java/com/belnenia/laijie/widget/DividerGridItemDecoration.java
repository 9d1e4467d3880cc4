/*
 * Draws grid dividers from the theme's listDivider. getItemOffsets reserves space to the right of
 * and below each item, and onDraw paints the divider into that space. Both use the adapter
 * position, the span count and the rounded-up row count to decide whether an item ends its row or
 * sits in the last row, so both apply the same rule about which sides get a divider.
 */
package com.belnenia.laijie.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * 网格分割线：每个格子右边和下边画主题的 listDivider，最后一列不画右边、最后一行不画下边。
 * 用于线性列表时按单列处理。
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable mDivider;

    public DividerGridItemDecoration(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        // If the theme has no listDivider this is null, and both callbacks then return at once,
        // with no gap and no line.
        mDivider = a.getDrawable(0);
        a.recycle();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) return;
        int size = dividerSize();
        int childCount = parent.getChildCount();
        int itemCount = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        int spanCount = spanCount(parent);
        // Rows round up: 10 items in 3 columns give (10+2)/3 = 4 rows, and only position 9 is in
        // the last row, so it alone gets no bottom line.
        int rows = (itemCount + spanCount - 1) / spanCount;
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // 下边
            int left = child.getLeft() - params.leftMargin;
            // The bottom line runs one divider width past the right edge, so it also fills the
            // corner where it meets the right line.
            int right = child.getRight() + params.rightMargin + size;
            int top = child.getBottom() + params.bottomMargin;
            if (position / spanCount != rows - 1) {
                mDivider.setBounds(left, top, right, top + size);
                mDivider.draw(c);
            }
            // 右边
            int vLeft = child.getRight() + params.rightMargin;
            // Example with 3 columns: positions 2, 5 and 8 end their rows and get no right line.
            if ((position + 1) % spanCount != 0) {
                mDivider.setBounds(vLeft, child.getTop() - params.topMargin, vLeft + size, child.getBottom() + params.bottomMargin);
                mDivider.draw(c);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) return;
        int size = dividerSize();
        int position = parent.getChildAdapterPosition(view);
        int itemCount = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        int spanCount = spanCount(parent);
        boolean lastColumn = (position + 1) % spanCount == 0;
        int rows = (itemCount + spanCount - 1) / spanCount;
        boolean lastRow = position / spanCount == rows - 1;
        outRect.set(0, 0, lastColumn ? 0 : size, lastRow ? 0 : size);
    }

    private int dividerSize() {
        int h = mDivider.getIntrinsicHeight();
        // A drawable without an intrinsic height, such as a plain colour, reports -1, so the
        // divider falls back to 1 px.
        return h > 0 ? h : 1;
    }

    private int spanCount(RecyclerView parent) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm instanceof GridLayoutManager) return ((GridLayoutManager) lm).getSpanCount();
        if (lm instanceof StaggeredGridLayoutManager) return ((StaggeredGridLayoutManager) lm).getSpanCount();
        return 1;
    }
}
