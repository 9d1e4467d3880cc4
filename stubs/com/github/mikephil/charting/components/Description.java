/* Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Description, written from this app's calls. */
package com.github.mikephil.charting.components;

/** Text drawn at the bottom right of a chart (none when empty). */
public class Description {

    private String text = "";

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
