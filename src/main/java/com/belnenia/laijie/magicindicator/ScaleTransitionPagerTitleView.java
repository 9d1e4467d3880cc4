/*
 * Pager indicator title that blends text colour and scale while the pager scrolls. onEnter and
 * onLeave interpolate by the scroll percent, and onSelected and onDeselected snap to the end
 * sizes.
 */
package com.belnenia.laijie.magicindicator;

import android.animation.ArgbEvaluator;
import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * 切换时带缩放和颜色渐变的标题：选中项原大、选中色，其余缩小到 mMinScale、普通色。
 */
public class ScaleTransitionPagerTitleView extends SimplePagerTitleView {
    private static final ArgbEvaluator EVALUATOR = new ArgbEvaluator();
    /**
     * Smallest scale. For example, a title halfway through entering (percent 0.5) is drawn at 0.85
     * + 0.15 × 0.5 = 0.925.
     */
    private float mMinScale = 0.85f;

    public ScaleTransitionPagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        super.onSelected(index, totalCount);
        setScale(1.0f);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        super.onDeselected(index, totalCount);
        setScale(mMinScale);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        setTextColor((Integer) EVALUATOR.evaluate(enterPercent, mNormalColor, mSelectedColor));
        setScale(mMinScale + (1.0f - mMinScale) * enterPercent);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        setTextColor((Integer) EVALUATOR.evaluate(leavePercent, mSelectedColor, mNormalColor));
        // This mirrors onEnter: a leavePercent of 0 keeps full size, and a leavePercent of 1 ends
        // at mMinScale.
        setScale(1.0f + (mMinScale - 1.0f) * leavePercent);
    }

    private void setScale(float scale) {
        // Both axes are scaled by the same factor, so the text keeps its proportions.
        setScaleX(scale);
        setScaleY(scale);
    }
}
