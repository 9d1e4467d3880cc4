/*
 * Animates two white waves by redrawing itself. Each onDraw draws the faint back wave and then the
 * opaque front wave, half a period apart. It then reports the front wave's height at the centre,
 * advances the phase and schedules the next frame.
 */
package com.belnenia.laijie.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 动态水波：两道不同相位的正弦波从左向右流动，波面以下填充白色。
 * 每一帧把中间位置的波面高度（距底部的像素）告诉 {@link OnWaveAnimationListener}。
 */
public class DynamicWave extends View {
    // 每帧相位前进量
    private static final float SPEED = 0.06f;

    private final Paint mBackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFrontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private float mPhase;
    private float mAmplitude;
    private OnWaveAnimationListener mListener;

    public DynamicWave(Context context) {
        this(context, null);
    }

    public DynamicWave(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBackPaint.setColor(Color.argb(90, 255, 255, 255));
        mFrontPaint.setColor(Color.WHITE);
        mAmplitude = 6 * getResources().getDisplayMetrics().density;
    }

    public void setOnWaveAnimationListener(OnWaveAnimationListener listener) {
        this.mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // Before layout the size is 0; returning here also skips scheduling the next frame, so the
        // animation starts only when the view is drawn again.
        if (w == 0 || h == 0) return;
        float base = h / 2f;
        drawWave(canvas, w, h, base, mPhase + (float) Math.PI, mBackPaint);
        drawWave(canvas, w, h, base, mPhase, mFrontPaint);
        if (mListener != null) {
            // At the centre, x = w/2, the sine argument is π + phase, so the reported height is
            // base minus amplitude times sin(phase).
            mListener.onWaveAnimation(waveHeight(w / 2f, w, base, mPhase));
        }
        mPhase += SPEED;
        if (mPhase > 2 * Math.PI) mPhase -= 2 * Math.PI;
        postInvalidateOnAnimation();
    }

    private void drawWave(Canvas canvas, int w, int h, float base, float phase, Paint paint) {
        mPath.reset();
        mPath.moveTo(0, h);
        // Points every 4 px keep the path short; the extra point at w reaches the right edge when
        // w is not a multiple of 4.
        for (int x = 0; x <= w; x += 4) {
            // Heights are measured from the bottom, so the y coordinate is h minus the height. The
            // path starts and ends at the bottom corners, so the fill covers everything under the
            // wave.
            mPath.lineTo(x, h - waveHeight(x, w, base, phase));
        }
        mPath.lineTo(w, h - waveHeight(w, w, base, phase));
        mPath.lineTo(w, h);
        mPath.close();
        canvas.drawPath(mPath, paint);
    }

    /**
     * x 处波面距底部的高度
     */
    private float waveHeight(float x, int w, float base, float phase) {
        // One full sine period spans the width; example: w = 400, x = 100 and phase 0 give base
        // plus the full amplitude.
        return base + mAmplitude * (float) Math.sin(2 * Math.PI * x / w + phase);
    }

    public interface OnWaveAnimationListener {
        /**
         * @param y 中间位置波面距底部的高度（px）
         */
        void onWaveAnimation(float y);
    }
}
