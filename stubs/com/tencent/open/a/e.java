/* Stand-in for the logcat tracer of the Tencent Open SDK's log (com.tencent.open.a.e), written from the calls in com/tencent/open/a/f.java. */
package com.tencent.open.a;

import android.util.Log;

/** Writes SDK log lines to logcat. */
public final class e {

    public static final e a = new e();

    private e() {
    }

    public void b(int level, Thread thread, long time, String tag, String msg, Throwable tr) {
        int priority;
        switch (level) {
            case 1:
                priority = Log.VERBOSE;
                break;
            case 2:
                priority = Log.DEBUG;
                break;
            case 4:
                priority = Log.INFO;
                break;
            case 8:
                priority = Log.WARN;
                break;
            case 16:
                priority = Log.ERROR;
                break;
            default:
                priority = Log.ASSERT;
                break;
        }
        Log.println(priority, tag, tr == null ? msg : msg + '\n' + Log.getStackTraceString(tr));
    }
}
