/*
 * Draws five star outlines in a row and fills each one by the fraction of the current rating that
 * covers it. Star size and gap are scaled by screen density. setStar clamps the value and redraws.
 * onTouchEvent turns a touch position into a whole-star rating, stores it through setStar and
 * notifies the listener. onMeasure, onDraw and the touch mapping share the same step of starSize +
 * starPadding per star, so a touch maps to the star drawn under it.
 */
package com.belnenia.jtools.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 五角星评分条：{@link #setStar} 显示评分（可为小数，按比例填充）。设置了
 * {@link OnRatingChangeListener} 后可触摸评分（整星，1 到 5），每次变化都会回调。
 */
public class RatingBar extends View {

    /** 评分变化回调，ratingCount 为 1 到 5 的整星数 */
    public interface OnRatingChangeListener {
        void onRatingChange(int ratingCount);
    }

    private static final int STAR_COUNT = 5;

    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();
    private final int starSize;
    private final int starPadding;
    private float star;
    private OnRatingChangeListener onRatingChangeListener;

    public RatingBar(Context context) {
        this(context, null);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Stars are 16 dp with 4 dp gaps; at density 2 that is 32 px and 8 px, a 40 px step.
        starSize = Math.round(16 * density);
        starPadding = Math.round(4 * density);
        emptyPaint.setColor(Color.rgb(221, 221, 221));
        fillPaint.setColor(Color.rgb(255, 170, 0));
    }

    /** 显示的星数，限制在 0 到 5 */
    public void setStar(float star) {
        this.star = Math.max(0, Math.min(STAR_COUNT, star));
        invalidate();
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.onRatingChangeListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener, or while disabled, the view only displays the rating and falls back
        // to default touch handling.
        if (onRatingChangeListener == null || !isEnabled()) return super.onTouchEvent(event);
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            float x = event.getX() - getPaddingLeft();
            // Example at density 2: x = 85 gives 85 / 40 = 2.125, which truncates to 2, plus 1 = 3
            // stars. A touch in the left padding gives a small negative x that truncates to 0, and
            // the clamp keeps the result between 1 and 5.
            int count = (int) (x / (starSize + starPadding)) + 1;
            count = Math.max(1, Math.min(STAR_COUNT, count));
            // star is a float, so a fractional rating such as 3.5 never equals a touch count, and
            // the first touch always reports.
            if (count != star) {
                setStar(count);
                onRatingChangeListener.onRatingChange(count);
            }
        }
        // Consuming DOWN keeps MOVE and UP coming to this view, so dragging across the stars keeps
        // updating the rating.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At density 2 without padding, this gives 5 × 32 + 4 × 8 = 192 px wide and 32 px high.
        int w = getPaddingLeft() + getPaddingRight() + STAR_COUNT * starSize + (STAR_COUNT - 1) * starPadding;
        int h = getPaddingTop() + getPaddingBottom() + starSize;
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int top = getPaddingTop();
        for (int i = 0; i < STAR_COUNT; i++) {
            int left = getPaddingLeft() + i * (starSize + starPadding);
            buildStar(left, top);
            canvas.drawPath(starPath, emptyPaint);
            // Example: star 3.5 gives fill 1 for stars 0 to 2, 0.5 for star 3 and 0 for star 4, so
            // the fourth star is half painted.
            float fill = Math.max(0, Math.min(1, star - i));
            if (fill > 0) {
                // save and restore keep this clip from cutting the stars drawn after it.
                canvas.save();
                canvas.clipRect(left, top, left + starSize * fill, top + starSize);
                canvas.drawPath(starPath, fillPaint);
                canvas.restore();
            }
        }
    }

    private void buildStar(float left, float top) {
        float r = starSize / 2f;
        float cx = left + r, cy = top + r;
        float inner = r * 0.4f;
        starPath.reset();
        // Builds ten points 36 degrees apart, starting straight up and alternating between outer
        // radius r and inner radius 0.4 r. The shared starPath is reset and rebuilt for each star.
        for (int k = 0; k < 10; k++) {
            double angle = Math.PI / 5 * k - Math.PI / 2;
            float radius = (k % 2 == 0) ? r : inner;
            float px = cx + (float) (radius * Math.cos(angle));
            float py = cy + (float) (radius * Math.sin(angle));
            if (k == 0) starPath.moveTo(px, py);
            else starPath.lineTo(px, py);
        }
        starPath.close();
    }
}
