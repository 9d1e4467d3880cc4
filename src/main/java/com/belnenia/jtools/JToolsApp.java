/*
 * Keeps the application Context, or the given one when it has none, for static access; context()
 * returns null until init runs.
 */
package com.belnenia.jtools;

import android.content.Context;

/**
 * 工具库初始化：保存应用上下文，供 ToastUtils、SPUtil、TDevice 等使用。
 */
public class JToolsApp {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context context() {
        return sContext;
    }
}
