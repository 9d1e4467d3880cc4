/* Stand-in for TalkingData's com.tendcloud.tenddata.TCAgent, written from this app's calls: no statistics service here, every call is a no-op. */
package com.tendcloud.tenddata;

import android.content.Context;

/** Statistics agent; nothing is counted or sent. */
public final class TCAgent {

    private TCAgent() {
    }

    public static void init(Context context) {
    }

    public static void setReportUncaughtExceptions(boolean report) {
    }

    public static void onPageStart(Context context, String pageName) {
    }

    public static void onEvent(Context context, String eventId, String eventLabel) {
    }
}
