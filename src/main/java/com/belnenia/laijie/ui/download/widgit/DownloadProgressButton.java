/*
 * Draws a pill-shaped download button behind the text view's own text. setState picks the look,
 * and setProgress and setMaxProgress set the fill fraction. Each change calls invalidate, so
 * onDraw repaints from the current fields. Progress is clamped only when it is drawn.
 */
package com.belnenia.laijie.ui.download.widgit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

import com.belnenia.laijie.R;

/**
 * 下载按钮：圆角描边，按进度从左填充。
 * 状态 0 普通（整块主色、白字，如“打开”），1 下载中，2 暂停 / 等待等（进度条 + 主色文字，暂停时进度色变淡）。
 */
public class DownloadProgressButton extends AppCompatTextView {
    /**
     * The state constants are private, so callers pass the raw values 0, 1 or 2 to setState; any
     * value other than 0 draws the outlined progress style.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_DOWNLOADING = 1;
    private static final int STATE_PAUSE = 2;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final int mMainColor;
    private float mProgress;
    private float mMaxProgress = 100;
    private int mState = STATE_NORMAL;

    public DownloadProgressButton(Context context) {
        this(context, null);
    }

    public DownloadProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMainColor = ContextCompat.getColor(context, R.color.main_blue);
        setGravity(Gravity.CENTER);
        // The view's own background is cleared so only the shapes drawn in onDraw show behind the
        // text.
        setBackgroundColor(Color.TRANSPARENT);
        updateTextColor();
    }

    public void setProgress(float progress) {
        mProgress = progress;
        invalidate();
    }

    public void setMaxProgress(float maxProgress) {
        mMaxProgress = maxProgress;
        invalidate();
    }

    public void setCurrentText(CharSequence text) {
        setText(text);
    }

    public void setState(int state) {
        if (mState != state) {
            mState = state;
            updateTextColor();
            invalidate();
        }
    }

    private void updateTextColor() {
        setTextColor(mState == STATE_NORMAL ? Color.WHITE : mMainColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // One density unit gives a 1dp stroke. The rect is inset by half the stroke so the line
        // stays inside the view, and a radius of half the height gives round ends.
        float stroke = getResources().getDisplayMetrics().density;
        float radius = getHeight() / 2f;
        mRect.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        if (mState == STATE_NORMAL) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mMainColor);
            canvas.drawRoundRect(mRect, radius, radius, mPaint);
        } else {
            // Example: progress 30 of max 120 gives 0.25, so the fill is clipped to the left
            // quarter of the width; a max of 0 or less, or a negative progress, draws no fill.
            float percent = mMaxProgress > 0 ? Math.max(0, Math.min(1, mProgress / mMaxProgress)) : 0;
            if (percent > 0) {
                canvas.save();
                canvas.clipRect(0, 0, getWidth() * percent, getHeight());
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(mMainColor);
                // setAlpha has to follow setColor, because setColor replaces the alpha; every
                // state except downloading uses the fainter 0x28.
                mPaint.setAlpha(mState == STATE_DOWNLOADING ? 0x50 : 0x28);
                canvas.drawRoundRect(mRect, radius, radius, mPaint);
                canvas.restore();
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(stroke);
            mPaint.setColor(mMainColor);
            canvas.drawRoundRect(mRect, radius, radius, mPaint);
        }
        // The text is drawn last so it sits over the fill and the outline.
        super.onDraw(canvas);
    }
}
