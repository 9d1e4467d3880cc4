/*
 * Animates a view's background from one color to another and returns the running animator.
 */
package com.belnenia.whatdevice.utils;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * View 工具
 */
public class QMUIViewHelper {

    /**
     * 背景色从 startColor 渐变到 endColor，用来闪一下提示某一行(如定位到的评论)。
     *
     * @param duration 毫秒
     */
    public static ValueAnimator playViewBackgroundAnimation(final View view, int startColor, int endColor, long duration) {
        // ArgbEvaluator blends each channel separately. Blending the packed ints directly would
        // pass through unrelated colors.
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setBackgroundColor((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
        // The animator is returned already started, so the caller can cancel it or add listeners.
        return animator;
    }
}
