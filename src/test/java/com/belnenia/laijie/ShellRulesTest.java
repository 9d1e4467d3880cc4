/*
 * Robolectric tests of the app's rules and error paths, each driving real activities against the
 * test server from TestSupport.server() and checking toasts, shared preferences, started
 * activities and started services. Helpers from ShellJobsTest and TestSupport launch screens, log
 * in, push payloads and grant permissions, while settle and waitFor let queued work run before
 * each assertion. The server's Store is shared by all tests, so every read or change of it here
 * locks on the store, and s4 puts back the table it empties in a finally block.
 */
package com.belnenia.laijie;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.belnenia.jtools.utils.SPUtil;
import com.belnenia.laijie.ui.BrowserActivity;
import com.belnenia.laijie.ui.LoginActivity;
import com.belnenia.laijie.ui.MainActivity;
import com.belnenia.laijie.entity.resulte.Tweet;
import com.belnenia.laijie.ui.TweetPubActivity;
import com.belnenia.laijie.ui.download.DownloadActivity;

import org.junit.Test;
import org.simple.eventbus.EventBus;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.Store;

import static com.belnenia.laijie.ShellJobsTest.checkUpdateFromSettings;
import static com.belnenia.laijie.ShellJobsTest.grantStorage;
import static com.belnenia.laijie.ShellJobsTest.installApp;
import static com.belnenia.laijie.ShellJobsTest.main;
import static com.belnenia.laijie.ShellJobsTest.openFeedShare;
import static com.belnenia.laijie.ShellJobsTest.push;
import static com.belnenia.laijie.TestSupport.login;
import static com.belnenia.laijie.TestSupport.next;
import static com.belnenia.laijie.TestSupport.server;
import static com.belnenia.laijie.TestSupport.settle;
import static com.belnenia.laijie.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules and error paths under the shell's jobs S2–S8. */
@RunWith(RobolectricTestRunner.class)
public class ShellRulesTest {

    /**
     * Holds the store's lock, the same one the tests take when they change the store, while it
     * counts the rows of the messages table whose kind column equals the given kind.
     */
    private static int count(String kind) {
        Store store = server().getStore();
        synchronized (store) {
            return store.count("messages", "kind", kind);
        }
    }

    /** S2: only messages newer than the refresh dates count; logged out, no personal notices. */
    @Test
    public void s2_refreshDatesAndLoggedOut() {
        MainActivity a = main();
        // main() has already run MainActivity's message refresh, so the stored counts must match
        // the messages of each kind in the store; the default of -1 makes a missing key fail
        // instead of passing as zero.
        assertEquals(count("recommend"), SPUtil.getInt("message.system.num", -1));
        assertEquals(count("activity"), SPUtil.getInt("message.action.num", -1));
        // No login has happened in this test, so the personal counts must be zero.
        assertEquals(0, SPUtil.getInt("message.fans.num", -1));
        assertEquals(0, SPUtil.getInt("message.tweet.num", -1));
        // Setting both refresh times to now leaves no message newer than them, so the second
        // launch must store zero counts and hide the message tab's dot.
        String now = String.valueOf(System.currentTimeMillis());
        SPUtil.putString(MainActivity.SP_MSG_LOAN_ACTION, "message.system.time", now);
        SPUtil.putString(MainActivity.SP_MSG_LOAN_ACTION, "message.action.time", now);
        a = main();
        assertEquals(0, SPUtil.getInt("message.system.num", -1));
        assertEquals(0, SPUtil.getInt("message.action.num", -1));
        assertEquals(View.GONE, a.findViewById(R.id.nav_item_message).findViewById(R.id.nav_tv_dot).getVisibility());
    }

    /** S3: while a post is sending the button only says so; the end of the post brings it back. */
    @Test
    public void s3_buttonWhileSending() {
        login("13800000003", "abc12345");
        MainActivity a = main();
        // A Tweet on the default bus puts the screen in the sending state, so the click must only
        // show a toast and start no activity.
        EventBus.getDefault().post(new Tweet());
        a.findViewById(R.id.match_push).performClick();
        settle(300);
        assertEquals("发送中...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // This is the two-argument post, an event with a tag; the success toast shows it ended the
        // sending state, so the next click opens the publish screen.
        EventBus.getDefault().post("1012", "1022");
        settle(100);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.match_push).performClick();
        // peekNextStartedActivity leaves the intent in the queue, so next() can still take it and
        // check its class.
        waitFor("publish screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        next(TweetPubActivity.class);
    }

    /** S4: the manual check tells the user to retry when the server holds no version (1028). */
    @Test
    public void s4_noVersionOnServer() {
        grantStorage();
        Store store = server().getStore();
        List<JSONObject> versions;
        synchronized (store) {
            // The copy is taken under the lock before the table is cleared, because it is the only
            // record the finally block can restore from.
            versions = new ArrayList<>(store.table("versions"));
            store.table("versions").clear();
        }
        try {
            checkUpdateFromSettings();
            // waitFor polls until the latest toast is the retry text, since the check answers
            // asynchronously.
            waitFor("retry toast", () -> "请稍后再试...".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restoring in finally keeps the versions for later tests even when the wait fails.
            synchronized (store) {
                store.table("versions").addAll(versions);
            }
        }
    }

    /** S5: no network, no download; on Wi-Fi the download starts without the mobile-data sheet. */
    @Test
    public void s5_networkRules() {
        grantStorage();
        String url = server().getBaseUrl() + "download/rules.apk";
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection, so the view intent for the apk URL must toast
        // and start nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup();
        settle(300);
        assertTrue(ShadowToast.showedToast("请检查网络"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // A connected Wi-Fi network lets the same intent start the download service with the URL
        // in its downloadUrl extra, and DownloadActivity must be the next started activity.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup();
        settle(300);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(url, service.getStringExtra("downloadUrl"));
        next(DownloadActivity.class);
    }

    /** S6: a page download refused the storage permission starts nothing. */
    @Test
    public void s6_downloadWithoutStorage() {
        String page = server().getBaseUrl() + "page/help";
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(page))).setup();
        settle(300);
        BrowserActivity b = next(BrowserActivity.class);
        // The web view's download listener is called directly, as if the page had started a
        // download of the apk.
        shadowOf((WebView) b.findViewById(R.id.browser_web)).getDownloadListener()
                .onDownloadStart(server().getBaseUrl() + "download/x.apk", "", "", "", 1);
        String[] asked = shadowOf(b).getLastRequestedPermission().requestedPermissions;
        // Both results are -1, PackageManager.PERMISSION_DENIED, for the permissions the activity
        // asked for.
        b.onRequestPermissionsResult(1, asked, new int[]{-1, -1});
        settle(200);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("SD卡读写权限"));
        Intent i;
        // Drains every started activity, failing if any of them targets DownloadActivity.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
            assertFalse(i.getComponent() != null && DownloadActivity.class.getName().equals(i.getComponent().getClassName()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    /** S7: a payload that is not a notice, or a type 2 while logged out, posts and opens nothing. */
    @Test
    public void s7_otherPayloads() {
        main();
        // One payload is not JSON; the other is a type 2 notice while nobody is logged in; neither
        // may post a notification or open a screen.
        push("not json");
        push("{\"type\":\"2\",\"logintime\":\"2030-01-01 08:00:00\"}");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** S8: no QQ app, no share; Qzone falls back to QQ; an expired session asks for login again. */
    @Test
    public void s8_qqAndExpiredSession() {
        login("13700000002", "abc12345");
        MainActivity a = main();
        // Share target 2 with its app not installed must toast and start nothing.
        openFeedShare(a, 2);   // QQ, not installed
        assertEquals("您还没有安装QQ", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Once the share app's package is installed, dropping the server sessions stored under
        // 10011 makes the next request from this login fail.
        installApp("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
        Store store = server().getStore();
        synchronized (store) {
            store.dropSessions("10011");
        }
        openFeedShare(a, 3);   // QQ zone: no Qzone app, so QQ
        // Share target 3 falls back to the same installed app; the expired session must log the
        // user out and ask for login again.
        waitFor("logged out", () -> !AppContext.getInstance().isLogin());
        assertTrue(ShadowToast.showedToast("请重新登录!"));
        // Started activities are collected in start order: the first must be LoginActivity and the
        // last an intent for the installed share app's package.
        List<Intent> started = new ArrayList<>();
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) started.add(i);
        assertEquals("com.tencent.mobileqq", started.get(started.size() - 1).getPackage());
        assertEquals(LoginActivity.class.getName(), started.get(0).getComponent().getClassName());
    }
}
