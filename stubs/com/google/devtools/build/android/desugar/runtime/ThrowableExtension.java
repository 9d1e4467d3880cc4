/* Stand-in for desugar's com.google.devtools.build.android.desugar.runtime.ThrowableExtension, written from this app's calls. */
package com.google.devtools.build.android.desugar.runtime;

/** What desugared code calls in place of Throwable's own methods. */
public final class ThrowableExtension {

    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
