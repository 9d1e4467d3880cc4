/*
 * Stores the application Context and its Resources in static fields as the process starts, for
 * code that has no Context of its own.
 */
package com.belnenia.laijie.base;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

/**
 * 应用基类：保存全局上下文，供 AppContext.context() / AppContext.resources() 静态取用。
 */
public class BaseApplication extends Application {

    private static Context _context;
    private static Resources _resource;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The context is set this early so context() works before onCreate runs; onCreate then
        // replaces it with getApplicationContext().
        _context = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        _context = getApplicationContext();
        _resource = _context.getResources();
    }

    /**
     * 全局上下文
     */
    public static synchronized Context context() {
        return _context;
    }

    /**
     * 全局资源
     */
    public static Resources resources() {
        // Until onCreate has cached _resource, this falls back to the stored context's Resources.
        return _resource != null ? _resource : _context.getResources();
    }
}
