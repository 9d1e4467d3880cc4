/*
 * Holds one bottom-menu entry's text and styling for AlertAdapter; the constructors fill title,
 * color and size, and setType returns this so it can be chained after construction.
 */
package com.belnenia.jdialog.model;

/**
 * 底部菜单项：标题、文字颜色、字号(sp)。颜色或字号为 -1 时使用布局里的默认值。
 * type 由调用方自定，用来区分位置会变化的菜单项。
 */
public class AlertMenu {

    private CharSequence title;
    /**
     * -1 means unset, and AlertAdapter then uses the layout default; font below follows the same
     * rule.
     */
    private int color = -1;
    private float font = -1;
    /**
     * Stays 0 until setType is called.
     */
    private int type;

    public AlertMenu(CharSequence title) {
        this.title = title;
    }

    public AlertMenu(CharSequence title, int color) {
        this.title = title;
        this.color = color;
    }

    public AlertMenu(CharSequence title, int color, float font) {
        this.title = title;
        this.color = color;
        this.font = font;
    }

    public CharSequence getTitle() {
        return title;
    }

    public int getColor() {
        return color;
    }

    public float getFont() {
        return font;
    }

    public int getType() {
        return type;
    }

    public AlertMenu setType(int type) {
        this.type = type;
        return this;
    }
}
