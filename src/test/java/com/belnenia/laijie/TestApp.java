package com.belnenia.laijie;

import org.robolectric.shadows.ShadowEnvironment;
import org.simple.eventbus.EventBus;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

/**
 * The app under test: starts the stand-in server and points BaseURL at it, then runs all of
 * AppContext's own start-up. Each test is a new process for the app, so the screens of earlier
 * tests no longer listen on the event bus. External storage stays one directory, as on a device,
 * so the download path that AppConfig keeps and the FileProvider's root agree in every test.
 */
public class TestApp extends AppContext {
    private static Path storage;

    @Override
    public void onCreate() {
        TestSupport.server();
        try {
            if (storage == null) storage = Files.createTempDirectory("laijie-storage");
            ShadowEnvironment.setExternalStorageDirectory(storage);
            Field subscribers = EventBus.class.getDeclaredField("mSubscribers");
            subscribers.setAccessible(true);
            ((Map<?, ?>) subscribers.get(EventBus.getDefault())).clear();
        } catch (ReflectiveOperationException | IOException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        TestSupport.quiesce();
        super.onTerminate();
    }
}
