/*
 * Serializable holder of one image path or URL; create sets it and getPath returns it.
 */
package com.belnenia.jmedia.bean;

import java.io.Serializable;

/**
 * 一张图片：网络地址或本地路径
 */
public class Image implements Serializable {

    private String path;

    public static Image create(String path) {
        Image image = new Image();
        image.path = path;
        return image;
    }

    public String getPath() {
        return path;
    }
}
