/*
 * Static get and put helpers over SharedPreferences. Overloads without a name use the default
 * preferences file of the application context, and overloads with a name use that private file.
 * Every call looks up its preferences object again, and every write goes through apply.
 */
package com.belnenia.jtools.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belnenia.jtools.JToolsApp;

/**
 * SharedPreferences 读写。不带文件名的方法使用应用的默认文件，带文件名的方法使用该命名文件
 * （如 {@link #SP_USER} 用户信息、{@link #SP_DRAFT} 草稿）。
 */
public class SPUtil {

    /** 用户信息文件 */
    public static final String SP_USER = "sp_user";
    /** 草稿文件 */
    public static final String SP_DRAFT = "sp_draft";

    private static SharedPreferences sp() {
        // This is the same file PreferenceManager uses for default settings, so keys here share
        // that space.
        return PreferenceManager.getDefaultSharedPreferences(JToolsApp.context());
    }

    private static SharedPreferences sp(String name) {
        // MODE_PRIVATE keeps the file to this app; a new name creates a new file on the first
        // write.
        return JToolsApp.context().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    // ---------- 默认文件 ----------

    public static void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a following get
        // already sees the value.
        sp().edit().putString(key, value).apply();
    }

    /** 没有该值时返回 null */
    public static String getString(String key) {
        return sp().getString(key, null);
    }

    public static String getString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public static void putInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        // Reading a key that was stored with another type throws ClassCastException rather than
        // returning defValue.
        return sp().getInt(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    /** 清空默认文件 */
    public static void clear() {
        // Removes every key of the default file, including keys that other code keeps there.
        sp().edit().clear().apply();
    }

    // ---------- 命名文件 ----------

    public static void putString(String name, String key, String value) {
        sp(name).edit().putString(key, value).apply();
    }

    public static String getString(String name, String key, String defValue) {
        return sp(name).getString(key, defValue);
    }

    public static void putInt(String name, String key, int value) {
        sp(name).edit().putInt(key, value).apply();
    }

    public static int getInt(String name, String key, int defValue) {
        return sp(name).getInt(key, defValue);
    }

    public static void putBoolean(String name, String key, boolean value) {
        sp(name).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String name, String key, boolean defValue) {
        return sp(name).getBoolean(key, defValue);
    }

    /** 清空命名文件 */
    public static void clear(String name) {
        // Only the named file is emptied; the default file is left untouched.
        sp(name).edit().clear().apply();
    }
}
