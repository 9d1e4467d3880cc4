/* Stand-in for RxRetrofitLibrary's RxRetrofitApp, written from this app's calls. */
package com.wzgiceman.rxretrofitlibrary.retrofit_rx;

import android.app.Application;

/**
 * Holds the application and the base URL every request of the library is sent to.
 */
public class RxRetrofitApp {
    private static Application application;
    private static String baseUrl;

    public static void init(Application app, String url) {
        application = app;
        baseUrl = url;
    }

    public static Application getApplication() {
        return application;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }
}
