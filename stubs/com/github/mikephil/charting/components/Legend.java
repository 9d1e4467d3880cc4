/* Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Legend, written from this app's calls. */
package com.github.mikephil.charting.components;

/** Legend settings of a chart: where it goes, spacing, and whether it is shown. */
public class Legend {

    public enum LegendPosition {
        RIGHT_OF_CHART_CENTER
    }

    private LegendPosition position = LegendPosition.RIGHT_OF_CHART_CENTER;
    private float yEntrySpace;
    private boolean enabled = true;

    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    public LegendPosition getPosition() {
        return position;
    }

    /** Vertical space between legend rows, in dp. */
    public void setYEntrySpace(float yEntrySpace) {
        this.yEntrySpace = yEntrySpace;
    }

    public float getYEntrySpace() {
        return yEntrySpace;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
