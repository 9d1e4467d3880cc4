/*
 * Wraps Glide requests for an ImageView, with or without placeholder images. The caller supplies
 * the RequestManager, which ties each load to that caller's lifecycle.
 */
package com.belnenia.jtools.utils;

import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;

/**
 * 用 Glide 加载网络或本地图片。
 */
public class ImageLoader {

    public static void loadImage(RequestManager loader, ImageView view, String path) {
        // dontAnimate turns off the transition, so the image appears without a fade.
        loader.load(path).dontAnimate().into(view);
    }

    /** placeholder 在加载中、加载失败和地址为空时都显示 */
    public static void loadImage(RequestManager loader, ImageView view, String path, @DrawableRes int placeholder) {
        loadImage(loader, view, path, placeholder, placeholder);
    }

    /** placeholder 在加载中显示，error 在加载失败和地址为空时显示 */
    public static void loadImage(RequestManager loader, ImageView view, String path, @DrawableRes int placeholder, @DrawableRes int error) {
        // error covers a failed load and fallback covers a null path, so both cases show the same
        // image.
        loader.load(path).placeholder(placeholder).error(error).fallback(error).dontAnimate().into(view);
    }
}
