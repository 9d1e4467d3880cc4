/*
 * Scales ViewPager pages by their offset from the current page: pages more than one page away stay
 * at MIN_SCALE, and closer ones grow linearly to full size.
 */
package com.belnenia.laijie.widget.card;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 卡片 ViewPager 切换效果：当前卡片原大，两侧卡片缩小到 MIN_SCALE，滑动时按位置渐变。
 */
public class ScaleInTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;

    @Override
    public void transformPage(View page, float position) {
        int width = page.getWidth();
        int height = page.getHeight();
        page.setPivotY(height / 2f);
        if (position < -1 || position > 1) {
            page.setScaleX(MIN_SCALE);
            page.setScaleY(MIN_SCALE);
            page.setPivotX(position < -1 ? width : 0);
        } else {
            // position: -1 左侧，0 当前，1 右侧
            float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
            page.setScaleX(scale);
            page.setScaleY(scale);
            // The pivot sits on the edge facing the current page: position -1 gives width, 0 gives
            // width/2 and 1 gives 0, while position 0.5 scales the page to 0.925.
            page.setPivotX(width * (0.5f - 0.5f * position));
        }
    }
}
