package com.belnenia.laijie;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.belnenia.laijie.ui.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import server.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** One stand-in server per test sandbox, and the loop that lets IO threads and the main looper run. */
public final class TestSupport {
    private static StandInServer server;

    private TestSupport() {
    }

    public static synchronized StandInServer server() {
        if (server == null) {
            try {
                server = new StandInServer().start(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("laijie.api.url", server.getBaseUrl());
        }
        return server;
    }

    /** Idles the main looper (and its clock) until cond holds; fails after 15 s. */
    public static void waitFor(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        while (true) {
            main.idleFor(java.time.Duration.ofMillis(50));
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            nap();
        }
    }

    /** Lets the IO threads run for a moment of real time. */
    private static void nap() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lets what is still on its way (answers, images) arrive while this app is up: Robolectric's next
     * set-up runs the main looper before the next app exists, where a late answer would fail.
     */
    static void quiesce() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 5000;
        long quiet = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            main.idleFor(java.time.Duration.ofMillis(50));
            if (!server().isIdle()) quiet = System.currentTimeMillis();
            else if (System.currentTimeMillis() - quiet >= 300) return;
            nap();
        }
    }

    /** Lets running requests finish for a while: millis of real time and of the main looper's clock. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        long clockEnd = SystemClock.uptimeMillis() + millis;
        waitFor("settle", () -> System.currentTimeMillis() >= end && SystemClock.uptimeMillis() >= clockEnd);
    }

    /** Builds and shows the activity that the app itself started last, from the intent it sent. */
    public static <T extends Activity> T next(Class<T> cls) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !cls.getName().equals(intent.getComponent().getClassName()))
            fail("expected " + cls.getSimpleName() + " to start, got " + intent);
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle(300);
        return activity;
    }

    /** Logs in through the login screen's password page, as a user does; returns the closed screen. */
    public static LoginActivity login(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new android.content.Intent().putExtra("requestCode", 0)).setup().get();
        settle(200);
        ((EditText) login.findViewById(R.id.login_with_password_account)).setText(phone);
        ((EditText) login.findViewById(R.id.login_with_password_password)).setText(password);
        ((CheckBox) login.findViewById(R.id.user_agreement)).setChecked(true);
        login.findViewById(R.id.login_with_pwd).performClick();
        // the screen closes once the user's uid and token are kept, which the requests after it carry
        waitFor("login of " + phone, () -> AppContext.getInstance().isLogin() && login.isFinishing());
        return login;
    }

    /** All texts shown under view, depth first, one per line. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            sb.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), sb);
    }
}
