/* Stand-in for RxRetrofitLibrary's CookieDbUtil, written from this app's calls. */
package com.wzgiceman.rxretrofitlibrary.retrofit_rx.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.wzgiceman.rxretrofitlibrary.retrofit_rx.RxRetrofitApp;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.http.cookie.CookieResulte;

/**
 * The answer cache: one row (url, envelope JSON, time) per request url, in its own SQLite file.
 */
public class CookieDbUtil {
    private static final String TABLE = "cookie";
    private static CookieDbUtil instance;
    private final SQLiteOpenHelper helper;

    private CookieDbUtil() {
        helper = new SQLiteOpenHelper(RxRetrofitApp.getApplication(), "rx_cookie.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (url TEXT PRIMARY KEY, resulte TEXT, time INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized CookieDbUtil getInstance() {
        if (instance == null) {
            instance = new CookieDbUtil();
        }
        return instance;
    }

    /**
     * @return the kept answer for url, or null
     */
    public CookieResulte queryCookieBy(String url) {
        Cursor c = helper.getReadableDatabase().query(TABLE, new String[]{"resulte", "time"},
                "url = ?", new String[]{url}, null, null, null);
        try {
            return c.moveToFirst() ? new CookieResulte(url, c.getString(0), c.getLong(1)) : null;
        } finally {
            c.close();
        }
    }

    /** 保存（覆盖）一条缓存 */
    public void saveCookie(CookieResulte cookie) {
        ContentValues values = new ContentValues();
        values.put("url", cookie.getUrl());
        values.put("resulte", cookie.getResulte());
        values.put("time", cookie.getTime());
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** 清空缓存 */
    public void deleteAll() {
        helper.getWritableDatabase().delete(TABLE, null, null);
    }
}
