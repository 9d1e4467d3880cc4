/*
 * Wraps a Luban builder in chained calls that each forward to it and return this. Each get makes a
 * new wrapper, so settings from one chain don't carry into the next. asObservable ends the chain,
 * so the other calls have to come before it.
 */
package com.belnenia.laijie.utils;

import android.content.Context;

import java.io.File;

import rx.Observable;
import top.zibin.luban.Luban;

/**
 * 图片压缩（Luban）：get(context).load(file).setFilename(name).putGear(gear).asObservable()
 */
public class JLuban {
    private final Luban mLuban;

    private JLuban(Context context) {
        mLuban = Luban.get(context);
    }

    public static JLuban get(Context context) {
        return new JLuban(context);
    }

    public JLuban load(File file) {
        mLuban.load(file);
        return this;
    }

    /**
     * 压缩后的文件名
     */
    public JLuban setFilename(String filename) {
        mLuban.setFilename(filename);
        return this;
    }

    /**
     * 压缩档位，3 为 Luban.THIRD_GEAR
     */
    public JLuban putGear(int gear) {
        mLuban.putGear(gear);
        return this;
    }

    /**
     * 订阅时压缩，发出压缩后的文件
     */
    public Observable<File> asObservable() {
        return mLuban.asObservable();
    }
}
