/*
 * Keeps one Context in a static field for the emoji library, preferring the application context;
 * context() returns null and resources() fails until init has run.
 */
package com.belnenia.jemoji.app;

import android.content.Context;
import android.content.res.Resources;

/**
 * 表情库的初始化，在 Application.onCreate 里调用 init。
 */
public class JEmojiApp {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context context() {
        return sContext;
    }

    public static Resources resources() {
        return sContext.getResources();
    }
}
