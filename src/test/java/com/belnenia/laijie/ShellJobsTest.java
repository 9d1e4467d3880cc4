/*
 * Robolectric tests that start the app from MainActivity and check what a user reaches from it:
 * tab behaviour, the message badge, the publish button, app updates, the download manager, the
 * in-app browser, push notices and sharing. The tests seed and read the local test server's Store
 * under the store's lock, so expected values come from the data the server actually holds. Much of
 * the state lives outside any one test: SPUtil preferences, FileDownloader records, the store, and
 * the application shadow's queues of started activities and services. Each test drains those
 * queues in the order its clicks fill them, and the download tests pass queued service intents to
 * a DownloadNoticeService instance by hand.
 */
package com.belnenia.laijie;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.belnenia.jdialog.BottomMenuDialogFragment;
import com.belnenia.jtools.utils.SPUtil;
import com.belnenia.laijie.ui.BrowserActivity;
import com.belnenia.laijie.ui.LoginActivity;
import com.belnenia.laijie.ui.LoginOtherDeviceActivity;
import com.belnenia.laijie.ui.MainActivity;
import com.belnenia.laijie.ui.SettingDetailActivity;
import com.belnenia.laijie.ui.TweetPubActivity;
import com.belnenia.laijie.ui.dialogs.MenuShareDialogFragment;
import com.belnenia.laijie.ui.download.DownloadActivity;
import com.belnenia.laijie.ui.download.DownloadNoticeService;
import com.belnenia.laijie.ui.download.adapter.DownloadAdapter;
import com.belnenia.laijie.ui.download.entity.DownInfo;
import com.belnenia.laijie.ui.fragment.MessageTabFragment;
import com.belnenia.laijie.ui.fragment.TabBrowserFragment;
import com.belnenia.laijie.ui.fragment.TweetTabFragment;
import com.belnenia.laijie.ui.service.GeTuiIntentsService;
import com.belnenia.laijie.ui.upApp.UpAppDialogFragment;
import com.belnenia.laijie.ui.upApp.UpAppLogDialogFragment;
import com.belnenia.laijie.utils.LaijieJavaScriptInter;
import com.igexin.sdk.PushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import server.Store;

import static com.belnenia.laijie.TestSupport.login;
import static com.belnenia.laijie.TestSupport.next;
import static com.belnenia.laijie.TestSupport.server;
import static com.belnenia.laijie.TestSupport.settle;
import static com.belnenia.laijie.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** S1–S8: the app shell's jobs, from MainActivity as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {

    /**
     * setup() runs the activity through its start-up lifecycle, and settle(500) gives start-up
     * requests and fragments time to finish. Startup launches are then cleared from the
     * started-activity queue, so a later next() or getNextStartedActivity() only sees activities
     * that the test's own clicks started.
     */
    static MainActivity main() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(500);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return a;
    }

    /**
     * The same child id, for example nav_tv_title, appears inside every nav item, so the lookup is
     * scoped to the nav item first.
     */
    private static String text(MainActivity a, int nav, int id) {
        return ((TextView) a.findViewById(nav).findViewById(id)).getText().toString();
    }

    /** S1: reselecting the tweet tab brings its list back to the top. */
    @Test
    public void s1_reselectTweetTabScrollsToTop() {
        MainActivity a = main();
        a.findViewById(R.id.nav_item_tweet).performClick();
        // A one-element array lets the lambda store the list it finds, because a lambda may only
        // capture effectively final locals.
        RecyclerView[] list = new RecyclerView[1];
        // firstShown skips the lists of hidden tab fragments. Requiring more than 8 rows makes
        // scrolling to the last row move the first visible position away from 0.
        waitFor("feed rows", () -> (list[0] = (RecyclerView) firstShown(a.findViewById(R.id.main_container), R.id.recycler_view)) != null
                && list[0].getAdapter().getItemCount() > 8);
        list[0].scrollToPosition(list[0].getAdapter().getItemCount() - 1);
        settle(200);
        LinearLayoutManager lm = (LinearLayoutManager) list[0].getLayoutManager();
        // This precondition proves the scroll really moved; without it the final assertion of 0
        // would pass even if reselecting did nothing.
        assertTrue(lm.findFirstVisibleItemPosition() > 0);
        // A second click on the tab that is already selected is the reselect under test.
        a.findViewById(R.id.nav_item_tweet).performClick();
        settle(200);
        assertEquals(0, lm.findFirstVisibleItemPosition());
    }

    /** S1: the Me tab's title follows login. */
    @Test
    public void s1_meTitleFollowsLogin() {
        login("13800000003", "abc12345");
        // The controller is kept so the test can drive a pause and resume later.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        settle(300);
        assertEquals("我的", text(a, R.id.nav_item_me, R.id.nav_tv_title));
        AppContext.getInstance().loginOut();
        settle(200);
        // The logged-out title is checked only after a pause and resume, so the test expects the
        // refresh to come from the resume cycle and not from loginOut() itself.
        c.pause().resume();
        assertEquals("未登录", text(a, R.id.nav_item_me, R.id.nav_tv_title));
    }

    /** S2: the badge total and stored counters follow the notices the server holds. */
    @Test
    public void s2_messageBadge() {
        Store store = server().getStore();
        int fans = 0;
        // Every store access in this class happens under the store's own lock.
        synchronized (store) {
            // In fastjson, the true argument makes the object keep its fields in insertion order.
            JSONObject notice = new JSONObject(true);
            notice.put("uid", "10010");
            notice.put("kind", "fans");
            notice.put("isread", 0);
            notice.put("time", Store.now());
            notice.put("useruid", "10011");
            store.add("notices", notice);
            // This counts every unread fans notice for the user, including any that were seeded
            // before. For example, two seeded notices plus the one just added give an expected
            // count of 3.
            for (JSONObject n : store.where("notices", "uid", "10010"))
                if ("fans".equals(n.getString("kind")) && n.getIntValue("isread") == 0) fans++;
        }
        // Login and main() come after the insert, so the counters the app fetches at start-up
        // already include the new notice.
        login("13700000001", "abc12345");
        MainActivity a = main();
        // The default of -1 makes a missing key fail the test instead of passing as zero.
        assertEquals(fans, SPUtil.getInt("message.fans.num", -1));
        // The five stored counters each default to 0 and are summed. For example, tweet 2 plus
        // fans 3 with the others at 0 gives 5, so the badge must read "5".
        int total = SPUtil.getInt("message.tweet.num", 0) + fans + SPUtil.getInt("message.helper.num", 0)
                + SPUtil.getInt("message.action.num", 0) + SPUtil.getInt("message.system.num", 0);
        assertEquals(String.valueOf(total), text(a, R.id.nav_item_message, R.id.nav_tv_dot));
    }

    /** S3: code 1 opens the publish screen. */
    @Test
    public void s3_publishButtonOpensPublish() {
        login("13800000003", "abc12345");
        MainActivity a = main();
        a.findViewById(R.id.match_push).performClick();
        // The wait succeeds as soon as any activity is queued; next() then takes that activity and
        // expects it to be a TweetPubActivity.
        waitFor("publish", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        TweetPubActivity pub = next(TweetPubActivity.class);
        assertNotNull(pub);
    }

    /** S3: grade 0 gets the level sheet, whose entry opens the level page; logged out opens login; frozen gets the server's message. */
    @Test
    public void s3_levelSheetAndLoggedOut() {
        // No one is logged in yet, so the first tap must lead to LoginActivity.
        MainActivity a = main();
        a.findViewById(R.id.match_push).performClick();
        next(LoginActivity.class);
        login("13800000004", "abc12345");
        a.findViewById(R.id.match_push).performClick();
        BottomMenuDialogFragment sheet = waitDialog(a, BottomMenuDialogFragment.class);
        // The sheet is identified by its level label, "LV0".
        assertTrue(TestSupport.texts(sheet.getView()).contains("LV0"));
        clickRow(sheet.getView(), 0);
        BrowserActivity b = next(BrowserActivity.class);
        // The test matches the whole extras bundle as a string, so it does not depend on which
        // extra key carries the page URL.
        assertTrue(b.getIntent().getExtras().toString().contains("page/vip"));

        // The grade-0 account is logged out before the frozen account logs in, so the third tap is
        // judged only on the frozen account.
        AppContext.getInstance().loginOut();
        login("13800000006", "abc12345"); // frozen
        a.findViewById(R.id.match_push).performClick();
        assertTrue(TestSupport.texts(waitDialog(a, BottomMenuDialogFragment.class).getView()).contains("冻结"));
    }

    /** S4: a newer version on the server shows its log, downloads the APK with progress and offers install. */
    @Test
    public void s4_updateDownloadsAndOffersInstall() {
        // Storage is granted before any activity of this test starts.
        grantStorage();
        // AppConfig's path is fixed when the class loads (in an earlier test's sandbox dirs): point
        // this test's external storage, and the FileProvider roots, at it.
        ShadowEnvironment.setExternalStorageDirectory(new File(AppConfig.DEFAULT_SAVE_FILE_PATH).getParentFile().getParentFile().toPath());
        // FileProvider caches its path roots per authority in the static sCache field. An empty
        // map forces those roots to be read again against the new storage directory.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new java.util.HashMap<>());
        Store store = server().getStore();
        JSONObject v = new JSONObject(true);
        v.put("versionCode", 3399);
        v.put("versionName", "3.3.99");
        v.put("clienttype", "1");
        v.put("updateLog", "1.新的版本日志");
        synchronized (store) {
            // The record is removed again in the finally block, so s4_manualCheckAlreadyNewest
            // does not see this newer version.
            store.add("versions", v);
        }
        try {
            MainActivity a = main();
            UpAppLogDialogFragment log = waitDialog(a, UpAppLogDialogFragment.class);
            assertTrue(TestSupport.texts(log.getView()).contains("新的版本日志"));
            // Confirming the version-log dialog is what leads to the download dialog below.
            log.getView().findViewById(R.id.dialog_confirm).performClick();
            UpAppDialogFragment down = waitDialog(a, UpAppDialogFragment.class);
            View install = down.getView().findViewById(R.id.dialog_confirm);
            // The install button becomes visible only when the download ends, so its visibility is
            // the completion signal.
            waitFor("download", () -> install.getVisibility() == View.VISIBLE);
            // The progress bar's private "progress" field is read by reflection, and 100 means the
            // bar reached its end.
            assertEquals(100, (int) ReflectionHelpers.getField(down.getView().findViewById(R.id.dialog_progress), "progress"));
            // The file name is built from the version name, and the save path is joined to it with
            // no separator, so DEFAULT_SAVE_FILE_PATH has to end with one.
            File apk = new File(AppConfig.DEFAULT_SAVE_FILE_PATH + "laijie_android_3.3.99.apk");
            // The file must be larger than 200 × 1024 = 204800 bytes, which rules out an error
            // body or a truncated file.
            assertTrue(apk.length() > 200 * 1024);
            install.performClick();
            // main() cleared the startup launches, so the next started activity is the install
            // intent that the button fires.
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", i.getType());
            // downloading again from settings, the screen is turned: the download page closes rather than stay blank
            SettingDetailActivity set = checkUpdateFromSettings();
            waitDialog(set, UpAppLogDialogFragment.class).getView().findViewById(R.id.dialog_confirm).performClick();
            View again = waitDialog(set, UpAppDialogFragment.class).getView().findViewById(R.id.dialog_confirm);
            waitFor("download", () -> again.getVisibility() == View.VISIBLE);
            // ShadowActivity keeps its ActivityController in a private "controller" field. After
            // recreate(), c.get() returns the new instance, while set still refers to the old one.
            ActivityController<?> c = (ActivityController<?>) ReflectionHelpers.getField(shadowOf(set), "controller");
            set.recreate();
            settle(300);
            // Only fragments in the recreated activity's manager are checked, and none of them may
            // be an UpAppDialogFragment.
            for (Fragment f : ((SettingDetailActivity) c.get()).getSupportFragmentManager().getFragments())
                assertFalse(f instanceof UpAppDialogFragment);
        } finally {
            synchronized (store) {
                store.table("versions").remove(v);
            }
        }
    }

    /** S4: the manual check from settings says "already newest" when the server holds no newer one. */
    @Test
    public void s4_manualCheckAlreadyNewest() {
        grantStorage();
        // This test passes only while the store holds no newer version, which is why the update
        // test removes its record when it finishes.
        SettingDetailActivity set = checkUpdateFromSettings();
        BottomMenuDialogFragment sheet = waitDialog(set, BottomMenuDialogFragment.class);
        assertTrue(TestSupport.texts(sheet.getView()).contains("已经是新版本了"));
    }

    /** Me tab, settings, "check for updates". */
    static SettingDetailActivity checkUpdateFromSettings() {
        // The settle after the tab click gives the Me page time to attach the view that contains
        // setting_set.
        MainActivity a = main();
        a.findViewById(R.id.nav_item_me).performClick();
        settle(300);
        a.findViewById(R.id.setting_set).performClick();
        SettingDetailActivity set = next(SettingDetailActivity.class);
        set.findViewById(R.id.setting_update_app).performClick();
        return set;
    }

    /**
     * Both read and write storage permissions are granted on the application shadow, so permission
     * checks in any activity pass.
     */
    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Each poll scans only the top-level fragments of the activity and accepts one whose view has
     * been created; if several match, the last match wins. The short settle afterwards lets the
     * dialog finish binding its content before the caller reads it.
     */
    static <T extends Fragment> T waitDialog(FragmentActivity a, Class<T> cls) {
        Object[] found = new Object[1];
        waitFor(cls.getSimpleName(), () -> {
            for (Fragment f : a.getSupportFragmentManager().getFragments())
                if (cls.isInstance(f) && f.getView() != null) found[0] = f;
            return found[0] != null;
        });
        settle(100);
        return cls.cast(found[0]);
    }

    static void clickRow(View root, int position) {
        clickRow(root, R.id.recycler_view, position);
    }

    static void clickRow(View root, int listId, int position) {
        RecyclerView list = (RecyclerView) root.findViewById(listId);
        // A measure spec of 0 is UNSPECIFIED with size 0. The fixed 1000×2000 layout then makes
        // the RecyclerView create its child rows. The child index matches the adapter position
        // only while the first row sits at the top.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(position).performClick();
        settle(100);
    }

    /** S5: an http VIEW intent to an .apk downloads it; pause, continue, complete, install and delete through the service. */
    @Test
    public void s5_downloadPauseContinueDelete() {
        grantStorage();
        String url = server().getBaseUrl() + "download/platform_1001.apk";
        // The service is built directly because started-service intents are only queued.
        // runDownloads passes them to this instance.
        DownloadNoticeService svc = Robolectric.buildService(DownloadNoticeService.class).create().get();
        DownloadActivity d = openDownload(url);
        // The download is left paused at this point.
        pauseWhileServerHolds(d, svc, url);
        click(row(d, url, R.id.item_download_caozuo));          // continue
        clickRow(waitDialog(d, BottomMenuDialogFragment.class).getView(), 0);  // go on off Wi-Fi
        // Continuing from the row queues a service intent, and it takes effect only once it is
        // passed to the service here.
        runDownloads(svc);
        // The wait is for status 5, the value this class treats as completed.
        waitFor("completed", () -> status(url) == 5);
        File file = new File(FileDownloader.getDownloadFile(url).getFilePath());
        assertTrue(file.length() > 200 * 1024);
        waitFor("completed row", () -> TestSupport.texts(d.findViewById(R.id.recycler_view)).contains("已完成"));
        String apkType = "application/vnd.android.package-archive";
        // getNextStartedActivity() removes the completion launch from the queue, so the next
        // assertion sees only the launch from the row's own button.
        assertEquals(apkType, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getType());  // on completion
        click(row(d, url, R.id.item_download_caozuo));          // install from the row
        assertEquals(apkType, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getType());
        click(row(d, url, R.id.item_download_delete));
        clickRow(waitDialog(d, BottomMenuDialogFragment.class).getView(), 0);  // 删除
        // Deleting also goes through a service intent, so the delete runs only after this call.
        runDownloads(svc);
        // The delete is complete once FileDownloader no longer has a record for the URL.
        waitFor("deleted", () -> FileDownloader.getDownloadFile(url) == null);
        settle(200);
        assertFalse(file.exists());
        assertFalse(TestSupport.texts(d.findViewById(R.id.recycler_view)).contains("platform_1001"));
    }

    /** S5: the home menu opens the download manager, listing the platforms the server recommends. */
    @Test
    public void s5_fromHomeMenuWithRecommendedPlatforms() {
        MainActivity a = main();
        // The menu button may appear only after the home page loads, so the test waits for it
        // before clicking.
        waitFor("home menu", () -> a.findViewById(R.id.appbarAddView).isShown());
        a.findViewById(R.id.appbarAddView).performClick();
        // The most recent popup window is the home menu, and popMyDown is its download-manager
        // entry.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popMyDown).performClick();
        DownloadActivity d = next(DownloadActivity.class);
        // Type 11 rows are the ones this class waits on as recommended platforms.
        waitFor("recommended platforms", () -> rows(d, 11) > 0);
        int recommended = 0;
        Store store = server().getStore();
        synchronized (store) {
            // getBooleanValue gives false when "recommend" is missing, so only platforms
            // explicitly marked true are counted.
            for (JSONObject p : store.table("platforms")) if (p.getBooleanValue("recommend")) recommended++;
        }
        assertEquals(recommended, rows(d, 11));
        // Exactly one type 0 row is expected while no download records exist.
        assertEquals(1, rows(d, 0));   // no downloads yet
    }

    /** S5: start all continues paused tasks, clear history deletes finished ones. */
    @Test
    public void s5_startAllClearHistoryAndPlatforms() {
        grantStorage();
        String url = server().getBaseUrl() + "download/platform_1006.apk";
        DownloadNoticeService svc = Robolectric.buildService(DownloadNoticeService.class).create().get();
        DownloadActivity d = openDownload(url);
        pauseWhileServerHolds(d, svc, url);
        // row() finds this file's row, and the group button is looked up inside that row's view.
        click(row(d, url, R.id.item_download_group_button));   // 一键下载
        clickRow(waitDialog(d, BottomMenuDialogFragment.class).getView(), 0);
        runDownloads(svc);
        waitFor("completed", () -> status(url) == 5);
        File file = new File(FileDownloader.getDownloadFile(url).getFilePath());
        // Type 10 rows are counted as the completed rows.
        waitFor("completed row", () -> rows(d, 10) == 1);
        click(row(d, url, R.id.item_download_group_button));   // 清空历史
        clickRow(waitDialog(d, BottomMenuDialogFragment.class).getView(), 0);
        runDownloads(svc);
        // Both conditions must hold together: the downloader has no records left and the list has
        // no type 10 rows.
        waitFor("cleared", () -> FileDownloader.getDownloadFiles().isEmpty() && rows(d, 10) == 0);
        assertFalse(file.exists());
    }

    private static DownloadActivity openDownload(String url) {
        // The VIEW intent carries the APK URL, so MainActivity starts the download flow at launch.
        MainActivity m = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
        settle(300);
        clickRow(waitDialog(m, BottomMenuDialogFragment.class).getView(), 0);  // go on off Wi-Fi
        DownloadActivity d = next(DownloadActivity.class);
        // The wait lets the list fill before row() searches it.
        waitFor("recommended platforms", () -> rows(d, 11) > 0);
        return d;
    }

    /** Starts the queued download while the server holds its file back, and pauses it from its row. */
    private static void pauseWhileServerHolds(DownloadActivity d, DownloadNoticeService svc, String url) {
        // Per the method's javadoc, holding the server object's monitor keeps the file back. The
        // running state and the pause both therefore happen before any file data arrives, and the
        // monitor is released only after the pause intent has been passed to the service.
        synchronized (server()) {
            runDownloads(svc);
            // the row shows it too, so its holder is bound again before the click
            waitFor("running", () -> status(url) == 2 && TestSupport.texts(d.findViewById(R.id.recycler_view)).contains("预处理"));
            click(row(d, url, R.id.item_download_caozuo));
            // This call passes the pause intent that the row click queued.
            runDownloads(svc);
        }
        // The wait is for status 6, the value this class treats as paused.
        waitFor("paused", () -> status(url) == 6);
        waitFor("paused row", () -> TestSupport.texts(d.findViewById(R.id.recycler_view)).contains("暂停"));
    }

    /**
     * The method returns -1 when the downloader holds no record for the URL.
     */
    private static int status(String url) {
        DownloadFileInfo f = FileDownloader.getDownloadFile(url);
        return f == null ? -1 : f.getStatus();
    }

    /** Hands the service intents the app sent to the download service. */
    private static void runDownloads(DownloadNoticeService svc) {
        Intent i;
        // This drains the whole started-service queue. Intents for other services are discarded
        // and not queued again; matching ones run with flags 0 and start id 1.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
            if (DownloadNoticeService.class.getName().equals(i.getComponent().getClassName()))
                svc.onStartCommand(i, 0, 1);
    }

    /**
     * The method counts every item in the adapter's data, not only the rows on screen.
     */
    private static int rows(DownloadActivity d, int type) {
        int n = 0;
        for (Object o : ((DownloadAdapter) ((RecyclerView) d.findViewById(R.id.recycler_view)).getAdapter()).getData())
            if (((DownInfo) o).getItemType() == type) n++;
        return n;
    }

    /** The child view of the download row of url. */
    private static View row(DownloadActivity d, String url, int id) {
        RecyclerView list = (RecyclerView) d.findViewById(R.id.recycler_view);
        DownloadAdapter adapter = (DownloadAdapter) list.getAdapter();
        int pos = -1;
        for (int i = 0; i < adapter.getData().size(); i++) {
            DownInfo o = (DownInfo) adapter.getData().get(i);
            // Items of type 0 and 11 are skipped before their download info is read. If several
            // rows share the URL, the last one wins.
            if (o.getItemType() != 0 && o.getItemType() != 11 && url.equals(o.getDownloadFileInfo().getUrl())) pos = i;
        }
        assertTrue("row of " + url, pos >= 0);
        // The settle gives the list time to bind a view holder for the position before it is
        // looked up.
        settle(100);
        return list.findViewHolderForAdapterPosition(pos).itemView.findViewById(id);
    }

    static void click(View v) {
        // Moving the clock ahead 2 seconds means any guard that ignores clicks arriving too close
        // together lets this click through.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        v.performClick();
        settle(100);
    }

    /** S6: an http VIEW intent opens the browser on its URL with the bridge; a page download asks for storage first. */
    @Test
    public void s6_browserFromViewIntentAndDownloadLink() {
        String page = server().getBaseUrl() + "page/help";
        // The main activity is not kept; the test only needs the BrowserActivity it launches.
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(page))).setup();
        settle(300);
        BrowserActivity b = next(BrowserActivity.class);
        ShadowWebView web = shadowOf((WebView) b.findViewById(R.id.browser_web));
        assertEquals(page, web.getLastLoadedUrl());
        // The bridge must be registered under the JavaScript name "laijie".
        assertTrue(web.getJavascriptInterface("laijie") instanceof LaijieJavaScriptInter);

        String apk = server().getBaseUrl() + "download/platform_1006.apk";
        // The download listener is called directly, with the APK URL, an empty user agent and
        // content disposition, the APK MIME type and a length of 1.
        web.getDownloadListener().onDownloadStart(apk, "", "", "application/vnd.android.package-archive", 1);
        // Storage has not been granted yet, so the browser must ask for it; the asked set has to
        // include write access.
        String[] asked = shadowOf(b).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(android.Manifest.permission.WRITE_EXTERNAL_STORAGE));
        grantStorage();
        // 0 is PackageManager.PERMISSION_GRANTED, so both requested permissions are reported as
        // granted.
        b.onRequestPermissionsResult(1, asked, new int[]{0, 0});
        clickRow(waitDialog(b, BottomMenuDialogFragment.class).getView(), 0);  // go on off Wi-Fi
        next(DownloadActivity.class);
        // The first started service must carry the APK URL in its "downloadUrl" extra.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(apk, started.getStringExtra("downloadUrl"));
    }

    /** S6: the tweet tab's credit-card page loads its URL with the bridge on its WebView. */
    @Test
    public void s6_creditCardTab() {
        MainActivity a = main();
        a.findViewById(R.id.nav_item_tweet).performClick();
        settle(500);
        clickText(a.findViewById(R.id.main_container), "信用卡");
        settle(500);
        TabBrowserFragment tab = null;
        // The tweet tab is found by its tag, its class name. The browser page is then searched
        // among that tab's child fragments.
        for (Fragment f : a.getSupportFragmentManager().findFragmentByTag(TweetTabFragment.class.getName())
                .getChildFragmentManager().getFragments())
            if (f instanceof TabBrowserFragment) tab = (TabBrowserFragment) f;
        assertNotNull(tab);
        ShadowWebView web = shadowOf((WebView) tab.getView().findViewById(R.id.browser_web));
        assertTrue(web.getLastLoadedUrl().contains("creditcard"));
        assertTrue(web.getJavascriptInterface("laijie") instanceof LaijieJavaScriptInter);
    }

    private static void clickText(View root, String text) {
        // contentEquals compares the text as a CharSequence. The method returns only from the
        // matching node and keeps walking other branches, so every matching TextView is clicked.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            root.performClick();
            return;
        }
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                clickText(((ViewGroup) root).getChildAt(i), text);
    }

    /** S7: a notice payload posts a notification whose tap opens the notices tab. */
    @Test
    public void s7_noticePushOpensNoticesTab() {
        // The controller is kept so the notification's intent can be delivered later to this
        // running activity.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        settle(300);
        push("{\"type\":\"1\",\"utitle\":\"新的通知\",\"ucontent\":\"有人评论了你\"}");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        // Exactly one notification must be posted for the payload.
        assertEquals(1, all.size());
        assertEquals("新的通知", shadowOf(all.get(0)).getContentTitle().toString());
        // getSavedIntent() gives the Intent wrapped inside the notification's PendingIntent.
        Intent tap = shadowOf(all.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // newIntent() covers the case where the app is running; the cold build below covers
        // launching with the same intent.
        c.newIntent(tap);
        settle(300);
        assertTrue(shownTab(c.get()) instanceof MessageTabFragment);
        MainActivity cold = Robolectric.buildActivity(MainActivity.class, tap).setup().get();   // app not running
        settle(300);
        assertTrue(shownTab(cold) instanceof MessageTabFragment);
    }

    /** S7: login binds the push alias, a type 2 payload with another login time opens the other-device screen and logs out, which unbinds. */
    @Test
    public void s7_aliasAndLoginOnOtherDevice() {
        main();
        login("13700000002", "abc12345");
        // Binding is complete once the "getuisetkey" flag in the user preferences becomes true.
        waitFor("alias bound", () -> SPUtil.getBoolean(SPUtil.SP_USER, "getuisetkey", false));
        String mine = AppContext.getInstance().getUser_2().getLogintime();
        // A payload that carries the device's own login time must start nothing, which the
        // assertNull checks.
        push("{\"type\":\"2\",\"logintime\":\"" + mine + "\"}");      // this device's own login: nothing
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        push("{\"type\":\"2\",\"logintime\":\"2030-01-01 08:00:00\"}");
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginOtherDeviceActivity.class.getName(), i.getComponent().getClassName());
        // The logout is checked only after this screen has been set up.
        Robolectric.buildActivity(LoginOtherDeviceActivity.class, i).setup();
        assertFalse(AppContext.getInstance().isLogin());
        waitFor("alias unbound", () -> SPUtil.getBoolean(SPUtil.SP_USER, "getuicleankey", false));
    }

    /** Hands a payload to the push stand-in and runs the push service it starts. */
    static void push(String json) {
        Context app = RuntimeEnvironment.getApplication();
        // deliverPayload must return true, or the test fails before looking for the service it
        // should queue.
        assertTrue(PushManager.getInstance().deliverPayload(app, json.getBytes(StandardCharsets.UTF_8)));
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // buildIntentService(...).create().handleIntent() runs the intent service's handling
        // synchronously on the test thread.
        Robolectric.buildIntentService(GeTuiIntentsService.class, i).create().handleIntent();
        settle(100);
    }

    static Fragment shownTab(MainActivity a) {
        // Null entries are skipped. Only the fragment in main_container that is not hidden counts
        // as the shown tab.
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f != null && f.getId() == R.id.main_container && !f.isHidden()) return f;
        return null;
    }

    /** S8: a feed row's share menu hands the page to WeChat by Intent and records the share score. */
    @Test
    public void s8_shareToWeChatRecordsScore() {
        // The activity is registered with a filter for ACTION_SEND with text/plain, so the app
        // finds this share target installed.
        installApp("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        login("13800000003", "abc12345");
        Store store = server().getStore();
        int before;
        synchronized (store) {
            // The count taken before sharing is the baseline for the wait at the end.
            before = store.count("shares", "uid", "10003");
        }
        openFeedShare(main(), 0);   // 微信
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm", sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("page/share/"));
        // The score may be recorded after the share intent is sent, so the test polls the store
        // until the count rises.
        waitFor("share score", () -> {
            synchronized (store) {
                return store.count("shares", "uid", "10003") > before;
            }
        });
    }

    /** Opens the share menu of the first row of the tweet tab and clicks share target position. */
    static void openFeedShare(MainActivity a, int position) {
        a.findViewById(R.id.nav_item_tweet).performClick();
        View more = null;
        // The loop polls up to 100 times, with settle(100) each time, for a visible tweet_other
        // view.
        for (int t = 0; t < 100 && more == null; t++) {
            settle(100);
            more = firstShown(a.findViewById(R.id.main_container), R.id.tweet_other);
        }
        assertNotNull("a feed row", more);
        click(more);
        // findFragment also searches child fragment managers, so the share dialog is found
        // wherever it is attached.
        MenuShareDialogFragment share = findFragment(a.getSupportFragmentManager(), MenuShareDialogFragment.class);
        assertNotNull(share);
        clickRow(share.getView(), R.id.share_recycler_view, position);
    }

    static void installApp(String pkg, String activity) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName cn = new ComponentName(pkg, activity);
        pm.addActivityIfNotPresent(cn);
        IntentFilter f = new IntentFilter(Intent.ACTION_SEND);
        // Implicit activity intents resolve only against filters that include CATEGORY_DEFAULT.
        f.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            f.addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // The MIME type is a fixed literal, so the checked exception is rethrown as an
            // assertion failure.
            throw new AssertionError(e);
        }
        pm.addIntentFilterForActivity(cn, f);
    }

    static View firstShown(View root, int id) {
        // The walk stops at any view that is not VISIBLE, so hidden subtrees are never searched.
        // The search is depth-first, and the first match in pre-order is returned.
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root.getId() == id && root.isShown()) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = firstShown(((ViewGroup) root).getChildAt(i), id);
                if (v != null) return v;
            }
        return null;
    }

    static <T extends Fragment> T findFragment(FragmentManager fm, Class<T> cls) {
        // A null fragment list counts as no match, and the search is depth-first through each
        // child manager.
        if (fm.getFragments() == null) return null;
        for (Fragment f : fm.getFragments()) {
            if (f == null) continue;
            if (cls.isInstance(f)) return cls.cast(f);
            T in = findFragment(f.getChildFragmentManager(), cls);
            if (in != null) return in;
        }
        return null;
    }
}
