package com.belnenia.laijie;

/**
 * The app under test: starts the stand-in server and points BaseURL at it, then runs all of
 * AppContext's own start-up.
 */
public class TestApp extends AppContext {
    @Override
    public void onCreate() {
        TestSupport.server();
        super.onCreate();
    }
}
