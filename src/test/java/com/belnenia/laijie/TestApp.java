package com.belnenia.laijie;

import org.simple.eventbus.EventBus;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The app under test: starts the stand-in server and points BaseURL at it, then runs all of
 * AppContext's own start-up. Each test is a new process for the app, so the screens of earlier
 * tests no longer listen on the event bus.
 */
public class TestApp extends AppContext {
    @Override
    public void onCreate() {
        TestSupport.server();
        try {
            Field subscribers = EventBus.class.getDeclaredField("mSubscribers");
            subscribers.setAccessible(true);
            ((Map<?, ?>) subscribers.get(EventBus.getDefault())).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
