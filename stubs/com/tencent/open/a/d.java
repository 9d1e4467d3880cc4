/* Stand-in for a level class of the Tencent Open SDK's log (com.tencent.open.a.d), written from the calls in com/tencent/open/a/f.java. */
package com.tencent.open.a;

/** Level checks of the SDK log. */
public final class d {

    private d() {
    }

    public static final class a {
        private a() {
        }

        /** True when level is one of the bits of mask. */
        public static boolean a(int mask, int level) {
            return (mask & level) == level;
        }
    }

    public static final class b {
        private b() {
        }

        /** The outside level setting; none here. */
        public static c b() {
            return null;
        }
    }

    /** An outside level setting. */
    public static final class c {
        private final int level;

        public c(int level) {
            this.level = level;
        }

        public int c() {
            return level;
        }
    }
}
