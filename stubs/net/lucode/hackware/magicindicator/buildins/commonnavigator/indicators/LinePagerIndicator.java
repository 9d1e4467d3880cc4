/* Stand-in for MagicIndicator's LinePagerIndicator, written from this app's calls. */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * A (rounded) line along the bottom under the selected title, moving with the pager. Its left end
 * follows the start interpolator and its right end the end interpolator while a page scrolls.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {
    /** As wide as the title. */
    public static final int MODE_MATCH_EDGE = 0;
    /** The set line width, centred under the title. */
    public static final int MODE_EXACTLY = 2;

    private int mMode = MODE_MATCH_EDGE;
    private float mLineHeight;
    private float mLineWidth;
    private float mRoundRadius;
    private Interpolator mStartInterpolator = new LinearInterpolator();
    private Interpolator mEndInterpolator = new LinearInterpolator();
    private int[] mColors;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mLineRect = new RectF();
    private final ArgbEvaluator mArgbEvaluator = new ArgbEvaluator();
    private List<Rect> mTitleBounds = new ArrayList<>();
    private int mPosition;
    private float mPositionOffset;

    public LinePagerIndicator(Context context) {
        super(context);
        mLineHeight = UIUtil.dip2px(context, 3);
        mLineWidth = UIUtil.dip2px(context, 10);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public void setMode(int mode) {
        mMode = mode;
        invalidate();
    }

    public void setLineHeight(float lineHeight) {
        mLineHeight = lineHeight;
        invalidate();
    }

    public void setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
        invalidate();
    }

    public void setRoundRadius(float roundRadius) {
        mRoundRadius = roundRadius;
        invalidate();
    }

    public void setStartInterpolator(Interpolator startInterpolator) {
        mStartInterpolator = startInterpolator == null ? new LinearInterpolator() : startInterpolator;
    }

    public void setEndInterpolator(Interpolator endInterpolator) {
        mEndInterpolator = endInterpolator == null ? new LinearInterpolator() : endInterpolator;
    }

    /** Line colour of each page in turn (page i takes colors[i % n]), blended while scrolling. */
    public void setColors(int... colors) {
        mColors = colors;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mPosition = position;
        mPositionOffset = positionOffset;
        invalidate();
    }

    /**
     * MagicIndicator's LinePagerIndicator leaves onPageSelected empty and moves only on scroll
     * events. This stub also resets the line to rest on the selected page.
     */
    @Override
    public void onPageSelected(int position) {
        // Shown at rest on the selected page until the next scroll event moves it.
        mPosition = position;
        mPositionOffset = 0f;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPositionDataProvide(List<Rect> titleBounds) {
        mTitleBounds = titleBounds;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no colours set, this stub draws nothing. MagicIndicator's indicator still draws the
        // line, in the paint's default colour.
        if (mTitleBounds.isEmpty() || mColors == null || mColors.length == 0) return;
        int last = mTitleBounds.size() - 1;
        int current = Math.min(Math.max(mPosition, 0), last);
        int next = Math.min(current + 1, last);
        float offset = next == current ? 0f : mPositionOffset;

        float[] from = lineEnds(mTitleBounds.get(current));
        float[] to = lineEnds(mTitleBounds.get(next));
        float left = from[0] + (to[0] - from[0]) * mStartInterpolator.getInterpolation(offset);
        float right = from[1] + (to[1] - from[1]) * mEndInterpolator.getInterpolation(offset);

        int fromColor = mColors[current % mColors.length];
        int toColor = mColors[next % mColors.length];
        mPaint.setColor((Integer) mArgbEvaluator.evaluate(offset, fromColor, toColor));

        mLineRect.set(left, getHeight() - mLineHeight, right, getHeight());
        canvas.drawRoundRect(mLineRect, mRoundRadius, mRoundRadius, mPaint);
    }

    private float[] lineEnds(Rect title) {
        // Any mode other than MODE_EXACTLY is drawn as wide as the title. That includes
        // MagicIndicator's MODE_WRAP_CONTENT (1), which there spans only the title's content.
        if (mMode == MODE_EXACTLY) {
            float center = (title.left + title.right) / 2f;
            return new float[]{center - mLineWidth / 2f, center + mLineWidth / 2f};
        }
        return new float[]{title.left, title.right};
    }
}
