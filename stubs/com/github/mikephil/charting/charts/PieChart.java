/* Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.PieChart, written from this app's calls: a plain pie view. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;
import java.util.Locale;

/**
 * Keeps the PieData it is given and draws it: slices clockwise from the top (as a ring when the
 * hole is on), the center text in the hole, values on the slices (as percentages when asked),
 * the description at the bottom right and the legend (slice colors and values) right of the pie.
 * It takes no touches.
 */
public class PieChart extends View {

    private PieData data;
    private CharSequence centerText;
    private boolean drawCenterText = true;
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private float holeRadiusPercent = 50f;
    private boolean usePercentValues;
    private boolean drawEntryLabels = true;
    private int entryLabelColor = Color.WHITE;
    private boolean rotationEnabled = true;
    private boolean touchEnabled = true;
    private Description description = new Description();
    private final Legend legend = new Legend();

    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final RectF outer = new RectF();
    private final RectF inner = new RectF();
    private final Path path = new Path();

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        slicePaint.setStyle(Paint.Style.FILL);
        holePaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(dp(12));
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    /** Drops the data; the chart shows nothing until new data is set. */
    public void clear() {
        data = null;
        invalidate();
    }

    public void setCenterText(CharSequence text) {
        this.centerText = text;
        invalidate();
    }

    public CharSequence getCenterText() {
        return centerText;
    }

    public void setDrawCenterText(boolean enabled) {
        this.drawCenterText = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        this.drawHole = enabled;
    }

    public void setHoleColor(int color) {
        this.holeColor = color;
    }

    /** Hole radius in percent of the pie radius. */
    public void setHoleRadius(float percent) {
        this.holeRadiusPercent = percent;
    }

    public void setUsePercentValues(boolean enabled) {
        this.usePercentValues = enabled;
    }

    /**
     * Entry labels are never drawn here, whatever this and setEntryLabelColor are given, unlike
     * MPAndroidChart, which by default writes each entry's label on its slice.
     */
    public void setDrawEntryLabels(boolean enabled) {
        this.drawEntryLabels = enabled;
    }

    public void setEntryLabelColor(int color) {
        this.entryLabelColor = color;
    }

    /**
     * The rotation and touch flags are stored but never read, since this stub takes no touches,
     * unlike MPAndroidChart, which by default lets the user spin the pie by dragging and
     * highlights a slice on tap.
     */
    public void setRotationEnabled(boolean enabled) {
        this.rotationEnabled = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Legend getLegend() {
        return legend;
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            // With no data this stub draws nothing at all, while MPAndroidChart writes its no-data
            // message in the view instead.
            return;
        }
        PieDataSet set = data.getDataSet();
        List<PieEntry> entries = set.getEntries();
        float sum = data.getYValueSum();

        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float legendWidth = legend.isEnabled() ? Math.min(dp(90), (right - left) / 3f) : 0f;
        float pieRight = right - legendWidth;
        float radius = Math.min(pieRight - left, bottom - top) / 2f;
        if (radius <= 0 || sum <= 0) {
            return;
        }
        float cx = (left + pieRight) / 2f;
        float cy = (top + bottom) / 2f;
        float holeRadius = drawHole ? radius * holeRadiusPercent / 100f : 0f;
        outer.set(cx - radius, cy - radius, cx + radius, cy + radius);
        inner.set(cx - holeRadius, cy - holeRadius, cx + holeRadius, cy + holeRadius);

        // slices
        float gapAngle = (float) Math.toDegrees(dp(set.getSliceSpace()) / radius);
        float angle = 270f;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = entries.get(i).getValue() / sum * 360f;
            float drawn = entries.size() > 1 ? Math.max(0f, sweep - gapAngle) : sweep;
            if (drawn > 0f) {
                slicePaint.setColor(set.getColor(i));
                path.reset();
                if (drawn >= 360f) {
                    path.addOval(outer, Path.Direction.CW);
                    if (holeRadius > 0) {
                        path.addOval(inner, Path.Direction.CCW);
                    }
                } else if (holeRadius > 0) {
                    path.arcTo(outer, angle, drawn);
                    path.arcTo(inner, angle + drawn, -drawn);
                    path.close();
                } else {
                    path.moveTo(cx, cy);
                    path.arcTo(outer, angle, drawn);
                    path.close();
                }
                canvas.drawPath(path, slicePaint);
            }
            angle += sweep;
        }
        if (holeRadius > 0 && Color.alpha(holeColor) > 0) {
            holePaint.setColor(holeColor);
            canvas.drawCircle(cx, cy, holeRadius, holePaint);
        }

        // values on the slices
        if (data.isDrawValuesEnabled()) {
            textPaint.setColor(Color.WHITE);
            textPaint.setTextAlign(Paint.Align.CENTER);
            float labelRadius = (radius + holeRadius) / 2f;
            angle = 270f;
            for (PieEntry entry : entries) {
                float sweep = entry.getValue() / sum * 360f;
                double mid = Math.toRadians(angle + sweep / 2f);
                canvas.drawText(valueText(entry.getValue(), sum), cx + (float) (labelRadius * Math.cos(mid)),
                        cy + (float) (labelRadius * Math.sin(mid)) + textPaint.getTextSize() / 3f, textPaint);
                angle += sweep;
            }
        }

        // center text
        if (drawCenterText && holeRadius > 0 && !TextUtils.isEmpty(centerText)) {
            textPaint.setColor(Color.BLACK);
            textPaint.setTextAlign(Paint.Align.LEFT);
            int width = (int) (holeRadius * 2f * 0.9f);
            StaticLayout layout = new StaticLayout(centerText, textPaint, width, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
            canvas.save();
            canvas.translate(cx - width / 2f, cy - layout.getHeight() / 2f);
            layout.draw(canvas);
            canvas.restore();
        }

        // description
        if (description != null && !TextUtils.isEmpty(description.getText())) {
            textPaint.setColor(Color.BLACK);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), right, bottom - textPaint.descent(), textPaint);
        }

        // legend
        if (legend.isEnabled()) {
            textPaint.setColor(Color.BLACK);
            textPaint.setTextAlign(Paint.Align.LEFT);
            float box = textPaint.getTextSize();
            float rowHeight = box + dp(legend.getYEntrySpace());
            float x = pieRight + dp(8);
            float y = cy - rowHeight * entries.size() / 2f;
            for (int i = 0; i < entries.size(); i++) {
                slicePaint.setColor(set.getColor(i));
                canvas.drawRect(x, y, x + box, y + box, slicePaint);
                // Each legend row shows the slice's value or percentage, unlike MPAndroidChart,
                // whose pie legend shows the entry labels.
                canvas.drawText(valueText(entries.get(i).getValue(), sum), x + box + dp(4), y + box - textPaint.descent(), textPaint);
                y += rowHeight;
            }
        }
    }

    private String valueText(float value, float sum) {
        return usePercentValues
                ? String.format(Locale.getDefault(), "%.1f %%", value / sum * 100f)
                : String.format(Locale.getDefault(), "%.2f", value);
    }
}
