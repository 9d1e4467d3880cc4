/*
 * Holds an app name and icon in final fields set by the constructor; neither is checked, so either
 * may be null.
 */
package com.belnenia.jtools;

import android.graphics.drawable.Drawable;

/**
 * 从安装包文件读出的应用名称和图标。
 */
public class ApkInfo {

    private final String name;
    private final Drawable icon;

    public ApkInfo(String name, Drawable icon) {
        this.name = name;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }
}
