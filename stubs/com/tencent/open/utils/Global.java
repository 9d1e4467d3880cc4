/* Stand-in for the Tencent Open SDK's com.tencent.open.utils.Global, written from the calls in com/tencent/open/a/f.java. */
package com.tencent.open.utils;

import android.content.Context;

import java.io.File;

/** The running application's package name and files folder (empty / null before it exists). */
public final class Global {

    private Global() {
    }

    private static Context context() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return (Context) app;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    public static String getPackageName() {
        Context context = context();
        return context == null ? "" : context.getPackageName();
    }

    public static File getFilesDir() {
        Context context = context();
        return context == null ? null : context.getFilesDir();
    }
}
