/*
 * Each public level method, and json, funnels into print. print checks the global switch, turns
 * the message into text, prefixes the caller's source location from caller() and writes the result
 * through Log.println in chunks. init sets the switch and the global tag for all later calls. A
 * per-call tag overrides the global one when it is non-empty.
 */
package com.belnenia.klog;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志工具：经 android.util.Log 输出，每条前面带上调用处的 (文件:行号)#方法，
 * 便于在日志中点回源码。init(false, ...) 后不输出任何日志。
 */
public final class KLog {

    private static final int V = Log.VERBOSE;
    private static final int D = Log.DEBUG;
    private static final int I = Log.INFO;
    private static final int W = Log.WARN;
    private static final int E = Log.ERROR;
    /**
     * android.util.Log 单条大约 4k 字符，超过的分段输出
     */
    private static final int MAX_LENGTH = 3000;

    /**
     * These are plain static fields, written by init and read on each print without
     * synchronization.
     */
    private static boolean IS_SHOW_LOG = true;
    private static String mGlobalTag = "KLog";

    private KLog() {
    }

    /**
     * @param isShowLog 是否输出日志
     * @param tag       全局 TAG，空时用 "KLog"
     */
    public static void init(boolean isShowLog, String tag) {
        IS_SHOW_LOG = isShowLog;
        mGlobalTag = TextUtils.isEmpty(tag) ? "KLog" : tag;
    }

    public static void v(Object msg) {
        print(V, null, msg);
    }

    public static void v(String tag, Object msg) {
        print(V, tag, msg);
    }

    public static void d(Object msg) {
        print(D, null, msg);
    }

    public static void d(String tag, Object msg) {
        print(D, tag, msg);
    }

    public static void i(Object msg) {
        print(I, null, msg);
    }

    public static void i(String tag, Object msg) {
        print(I, tag, msg);
    }

    public static void w(Object msg) {
        print(W, null, msg);
    }

    public static void w(String tag, Object msg) {
        print(W, tag, msg);
    }

    public static void e(Object msg) {
        print(E, null, msg);
    }

    public static void e(String tag, Object msg) {
        print(E, tag, msg);
    }

    /**
     * 以缩进格式输出 json；不是合法 json 时原样输出
     */
    public static void json(String json) {
        json(null, json);
    }

    public static void json(String tag, String json) {
        if (!IS_SHOW_LOG) {
            return;
        }
        String message;
        if (TextUtils.isEmpty(json)) {
            message = "Empty/Null json content";
        } else {
            try {
                String trimmed = json.trim();
                if (trimmed.startsWith("{")) {
                    // toString(4) indents nested values by four spaces.
                    message = new JSONObject(trimmed).toString(4);
                } else if (trimmed.startsWith("[")) {
                    message = new JSONArray(trimmed).toString(4);
                } else {
                    message = json;
                }
            } catch (JSONException e) {
                // Text that starts like JSON but fails to parse is logged after the parser's error
                // message instead of being dropped.
                message = e.getMessage() + "\n" + json;
            }
        }
        // The leading newline puts the JSON on its own line after the caller prefix. json always
        // logs at DEBUG.
        print(D, tag, "\n" + message);
    }

    private static void print(int level, String tag, Object msg) {
        if (!IS_SHOW_LOG) {
            return;
        }
        String text;
        if (msg == null) {
            text = "null";
        } else if (msg instanceof Throwable) {
            // A Throwable is logged as its full stack trace rather than its toString.
            text = Log.getStackTraceString((Throwable) msg);
        } else {
            text = msg.toString();
        }
        text = caller() + text;
        String finalTag = TextUtils.isEmpty(tag) ? mGlobalTag : tag;
        int start = 0;
        // The do-while writes at least one line, even for empty text. Example: 7000 characters go
        // out as 3000, 3000 and 1000.
        do {
            Log.println(level, finalTag, text.substring(start, Math.min(text.length(), start + MAX_LENGTH)));
            start += MAX_LENGTH;
        } while (start < text.length());
    }

    /**
     * 调用 KLog 的那一帧，格式 "[ (File.java:12)#method ] "
     */
    private static String caller() {
        // The stack starts with caller() itself, then print and the public KLog method, so the
        // first frame of another class is the code that called KLog.
        StackTraceElement[] stack = new Throwable().getStackTrace();
        for (StackTraceElement element : stack) {
            if (!KLog.class.getName().equals(element.getClassName())) {
                return "[ (" + element.getFileName() + ":" + element.getLineNumber() + ")#" + element.getMethodName() + " ] ";
            }
        }
        // The result is empty when every frame belongs to KLog, and the message is then printed
        // without a prefix.
        return "";
    }
}
