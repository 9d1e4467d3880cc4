package com.belnenia.laijie;

import com.belnenia.laijie.entity.base.BaseURL;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.simple.eventbus.EventBus;

import rx.android.plugins.RxAndroidPlugins;
import rx.android.plugins.RxAndroidSchedulersHook;
import rx.functions.Action0;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

/**
 * The app under test: starts the stand-in server and points BaseURL at it, then runs all of
 * AppContext's own start-up. Each start is a new process for the app: BaseURL's addresses are read
 * again (Robolectric instruments that class for it), and the screens of earlier tests no longer
 * listen on the event bus. External storage stays one directory, as on a device,
 * so the download path that AppConfig keeps and the FileProvider's root agree in every test.
 * Between two tests no app is up, and Robolectric's set-up then runs the main looper: work that Rx
 * hands to the main thread there (a late answer or timer of the ended test) is dropped, as it
 * would be with the ended process.
 */
public class TestApp extends AppContext {
    private static Path storage;
    private static volatile TestApp running;

    static {
        RxAndroidPlugins.getInstance().registerSchedulersHook(new RxAndroidSchedulersHook() {
            @Override
            public Action0 onSchedule(Action0 action) {
                TestApp app = running;
                return () -> {
                    if (app != null && app == running) action.call();
                };
            }
        });
    }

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
        running = this;
        ReflectionHelpers.callStaticMethod(BaseURL.class, "__staticInitializer__");
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        TestSupport.quiesce();
        running = null;
        super.onTerminate();
    }
}
