/* Stand-in for GeTui's com.igexin.sdk.GTServiceManager, written from this app's calls. */
package com.igexin.sdk;

import android.content.Context;

/** Holds the application context once the push manager has been handed one (null before). */
public class GTServiceManager {

    public static Context context;

    private GTServiceManager() {
    }
}
