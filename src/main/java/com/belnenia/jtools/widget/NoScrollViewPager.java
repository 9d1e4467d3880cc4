/*
 * Only the one-argument setCurrentItem is overridden. The two-argument overload and swipe gestures
 * keep ViewPager's behaviour, so setCurrentItem(item, true) still animates.
 */
package com.belnenia.jtools.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 切换页面时不做滑动动画的 ViewPager：{@link #setCurrentItem(int)} 直接跳到目标页（手势滑动照常）。
 */
public class NoScrollViewPager extends ViewPager {

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item, false);
    }
}
