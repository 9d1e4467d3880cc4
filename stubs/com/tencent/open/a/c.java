/* Stand-in for a settings class of the Tencent Open SDK's log (com.tencent.open.a.c), written from the calls in com/tencent/open/a/f.java. */
package com.tencent.open.a;

/** Settings of the SDK log that f reads. */
public final class c {

    /** Levels written to the log file (f's levels are bits: 1, 2, 4, 8, 16, 32): all but 1. */
    public static final int b = 62;
    /** Header line written at the top of a new log file. */
    public static final String c = "openSDK_LOG";
    /** Name of the log file. */
    public static final String d = "openSDK_LOG.log";
    /** Suffix of the previous log file kept after the file reaches its size limit. */
    public static final String e = ".bak";
    /** d.c level at or below which the log stays in the app's files folder. */
    public static final int f = 0;
    /** Buffer size (chars). */
    public static final int g = 8 * 1024;
    /** Buffered chars that force a write. */
    public static final int h = 4 * 1024;
    /** Longest time (ms) a line stays buffered. */
    public static final long i = 10 * 1000L;
    /** Size limit of the log file (bytes). */
    public static final int m = 1024 * 1024;
    /** How long (ms) the previous log file is kept. */
    public static final long n = 7L * 24 * 60 * 60 * 1000;

    private c() {
    }
}
