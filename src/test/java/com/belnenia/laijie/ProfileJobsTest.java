/*
 * Robolectric tests that drive the profile pages, the Me tab and the message tab, and check each
 * step both on screen and in the Store behind server(). The tests read and change that store
 * directly, as another user would through call(). Each test logs in with login(), builds
 * MainActivity on a tab with mainOn(), clicks views, and waits with waitFor() or settle() until
 * the app's requests have finished. Screens that are opened are checked in one of two ways:
 * started() pops the next queued Intent without building it, and next() builds the activity.
 * drain() runs before a click so that started() sees only what that click queued.
 */
package com.belnenia.laijie;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belnenia.jdialog.AdapterDialogFragment;
import com.belnenia.jdialog.BottomMenuDialogFragment;
import com.belnenia.jtools.utils.SPUtil;
import com.belnenia.laijie.entity.resulte.LoanPlatform;
import com.belnenia.laijie.entity.resulte.MessageSystem;
import com.belnenia.laijie.ui.DetailsActivity;
import com.belnenia.laijie.ui.LoginActivity;
import com.belnenia.laijie.ui.MainActivity;
import com.belnenia.laijie.ui.MyFanFollowActivity;
import com.belnenia.laijie.ui.MyTopicActivity;
import com.belnenia.laijie.ui.PersonalHomeActivity;
import com.belnenia.laijie.ui.UserHomeActivity;
import com.belnenia.laijie.ui.fragment.MeTabFragment;
import com.belnenia.laijie.ui.fragment.MessageTabFragment;
import com.belnenia.laijie.utils.JSPUtil;
import com.belnenia.laijie.utils.ormlite.DatabaseHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import server.StandInServer;
import server.Store;

import static com.belnenia.laijie.TestSupport.login;
import static com.belnenia.laijie.TestSupport.next;
import static com.belnenia.laijie.TestSupport.server;
import static com.belnenia.laijie.TestSupport.settle;
import static com.belnenia.laijie.TestSupport.texts;
import static com.belnenia.laijie.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** U1–U9: profiles, the Me tab, the message tab and its notice and assistant lists. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    /**
     * Phone numbers and the password used both for login() in the app and for call(), which finds
     * the user by phone in the store.
     */
    private static final String ALICE = "13800000001", NETIZEN = "13700000010", PW = "abc12345";
    /**
     * Compared with the "from", "to" and "uid" fields of store rows. They must match the uids the
     * store holds for those phones, or follows(), count() and the store counts below find no rows.
     */
    private static final String ALICE_UID = "10001", NETIZEN_UID = "10019", BOB_UID = "10002";

    // ---- helpers

    private static Store store() {
        // The returned object is also the lock for the synchronized blocks in this class, so it
        // has to be the same instance on every call.
        return server().getStore();
    }

    /** A request to the stand-in server as the user with the phone, as another phone would send it. */
    private static JSONObject call(String phone, String path, String... kv) {
        // Sends a form POST to server().getBaseUrl() + path as the user with that phone and
        // returns the parsed JSON reply. A new session token is made for every call, so the
        // request does not use the session the app logged in with.
        try {
            String token;
            String uid;
            // The uid lookup and the session creation run under the store lock, as the other store
            // reads and writes in this class do.
            synchronized (store()) {
                uid = store().userByPhone(phone).getString("uid");
                token = store().newSession(uid);
            }
            StringBuilder body = new StringBuilder("uid=" + uid + "&token=" + token);
            // kv holds key/value pairs in turn. For example, ("dynamicid","30007","content","x")
            // adds "&dynamicid=30007&content=x" after "uid=…&token=…". Only the values are
            // URL-encoded. An odd count throws at kv[i + 1], and the catch below wraps it.
            for (int i = 0; i < kv.length; i += 2)
                body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
            // path may carry its own query string, such as "?method=…", because it is appended to
            // the base URL as it stands.
            HttpURLConnection c = (HttpURLConnection) new URL(server().getBaseUrl() + path).openConnection();
            // setDoOutput with a request body makes HttpURLConnection send a POST.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // The "\\A" delimiter makes the whole response one token, so s.next() returns the full
            // body. An empty body throws NoSuchElementException.
            try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
                return JSON.parseObject(s.next());
            }
        } catch (Exception e) {
            // Every failure ends here as an unchecked exception, so callers need no throws clause.
            // That includes an HTTP error status, since getInputStream throws IOException for it.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Counts the rows of table where k1 equals v1 and the string in k2 equals v2. A row without k2
     * is not counted, because v2.equals(null) is false.
     */
    private static int count(String table, String k1, String v1, String k2, String v2) {
        synchronized (store()) {
            int n = 0;
            for (JSONObject o : store().where(table, k1, v1)) if (v2.equals(o.getString(k2))) n++;
            return n;
        }
    }

    /**
     * True when at least one "follows" row goes from the uid from to the uid to.
     */
    private static boolean follows(String from, String to) {
        return count("follows", "from", from, "to", to) > 0;
    }

    private static void drain() {
        // Throws away every Intent queued so far, so the next started() or next() reads only what
        // later clicks start.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** The class the app started next (the intent is consumed, the screen not built). */
    private static String started() {
        // Pops one queued Intent. The regex keeps only the text after the last dot, so
        // ".ui.LoginActivity" becomes "LoginActivity". "none" means nothing was started.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return i == null ? "none" : i.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    /**
     * Builds and sets up a fresh MainActivity, then clicks the tab with the given id. It drains
     * after the click, so Intents started during startup do not reach the checks in the test.
     */
    private static MainActivity mainOn(int tab) {
        MainActivity a = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(300);
        a.findViewById(tab).performClick();
        settle(300);
        drain();
        return a;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(FragmentManager fm, Class<T> cls) {
        // The support manager's getFragments() can be null, hence the check. The first fragment of
        // the class is returned, and null if there is none.
        if (fm.getFragments() != null)
            for (Fragment f : fm.getFragments()) if (cls.isInstance(f)) return (T) f;
        return null;
    }

    private static <T extends Fragment> T fragment(FragmentActivity a, Class<T> cls) {
        return fragment(a.getSupportFragmentManager(), cls);
    }

    /** The row view at an adapter position, after letting the list lay out. */
    private static View row(RecyclerView rv, int pos) {
        // Measures and lays out the list at a fixed 480×4000 so that the RecyclerView binds view
        // holders. A position with no bound holder fails the assertion. Positions are adapter
        // positions, so they include a header row where the adapter has one.
        settle(100);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(pos);
        assertNotNull("row " + pos, h);
        return h.itemView;
    }

    /** Picks entry i of the bottom menu (or list dialog) that is open on the manager. */
    private static void pickMenu(FragmentManager fm, int i) {
        settle(200);
        // The bottom menu is looked for first. If it is not open, the radio list dialog is used,
        // and its onItemClick takes one more argument.
        Fragment f = fm.findFragmentByTag("BottomMenuDialogFragment");
        if (f instanceof BottomMenuDialogFragment) {
            ((BottomMenuDialogFragment) f).onItemClick(null, null, i);
        } else {
            ((AdapterDialogFragment) fm.findFragmentByTag("RadioAdapterDialogFragment")).onItemClick(null, null, i, 0);
        }
        // The wait after the pick lets the request started by that menu entry reach the server.
        settle(300);
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void pause() {
        // Waits longer than settle() usually does. The tests use it between two actions on the
        // same screen, such as two clicks on the follow button.
        settle(1100);
    }

    // ---- U4 Me tab

    @Test
    public void meTabShowsCountsOpensEntriesAndSwitchesToLanOnRestart() throws Exception {
        // This first part runs logged out.
        MainActivity out = mainOn(R.id.nav_item_me);
        View v = fragment(out, MeTabFragment.class).getView();
        assertEquals("立即登录", text(v, R.id.setting_account));
        v.findViewById(R.id.setting_account).performClick();
        // While logged out, both the account row and the collections entry start LoginActivity
        // instead of their own screens.
        assertEquals("LoginActivity", started());
        v.findViewById(R.id.setting_collections).performClick();
        assertEquals("logged out, an entry asks for login", "LoginActivity", started());

        login(ALICE, PW);
        MainActivity a = mainOn(R.id.nav_item_me);
        View me = fragment(a, MeTabFragment.class).getView();
        // The server's own figures for ALICE give the expected counts. The code pairs dynamicnum
        // with the tweet count, loannum with the fans count and browsenum with the follow count.
        JSONObject info = call(ALICE, "socialService?method=getUserInformation").getJSONObject("result");
        waitFor("counts", () -> text(me, R.id.setting_tweet_count).equals(info.getString("dynamicnum")));
        assertEquals(info.getString("loannum"), text(me, R.id.setting_fans_count));
        assertEquals(info.getString("browsenum"), text(me, R.id.setting_follow_count));
        assertEquals("小白借钱", text(me, R.id.setting_account));
        // ids and screens are paired by index. Each click must queue exactly the screen at the
        // same index, because started() pops one Intent per check.
        int[] ids = {R.id.setting_loaned, R.id.setting_looked, R.id.setting_tweet, R.id.setting_collections,
                R.id.setting_my_topic, R.id.setting_feedback, R.id.setting_set, R.id.setting_us};
        String[] screens = {"MyLoanActivity", "MyLoanActivity", "PersonalHomeActivity", "MyCollectActivity",
                "MyTopicActivity", "SettingDetailActivity", "SettingDetailActivity", "SettingDetailActivity"};
        for (int i = 0; i < ids.length; i++) {
            me.findViewById(ids[i]).performClick();
            assertEquals(screens[i], started());
        }

        // The switch stores isLAN=true and opens a menu. Picking its first entry below restarts
        // the app.
        me.findViewById(R.id.switchBtn).performClick();
        settle(200);
        assertTrue(JSPUtil.getBoolean("isLAN", false));
        // 重启: the new process reads the switch, and the app's requests go to the LAN server
        StandInServer lan = new StandInServer().start(0);
        try {
            lan.getStore().where("platforms", "recommend", true).get(0).put("platformname", "内网平台");
            // The property is set before the restart, so the rebuilt app sends its requests to the
            // second server's URL.
            System.setProperty("laijie.api.lan.url", lan.getBaseUrl());
            // The first menu entry kills the process and queues a launch Intent. The next line
            // takes that Intent so the activity can be rebuilt from it.
            pickMenu(a.getSupportFragmentManager(), 0);
            Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
            // Calling onCreate again on the application plays the part of the new process before
            // MainActivity is rebuilt from the launch Intent.
            RuntimeEnvironment.getApplication().onCreate();
            View home = org.robolectric.Robolectric.buildActivity(MainActivity.class, launch).setup().get().findViewById(R.id.main_container);
            waitFor("home from the LAN server", () -> LoanJobsTest.adapter(home).getData().stream()
                    .anyMatch(p -> "内网平台".equals(((LoanPlatform) p).getPlatformname())));
        } finally {
            // Runs even when a wait fails, so later tests do not inherit the property or a running
            // second server.
            System.clearProperty("laijie.api.lan.url");
            lan.stop();
        }
    }

    // ---- U1 personal home

    /** netizen10: Me tab, own page, follows tab, alice's row: her personal page. */
    private static void aliceAsNetizen() {
        // netizen10 is made to follow alice on the server first, so her row is in the follows tab.
        // When this returns, her PersonalHomeActivity is queued and the caller takes it with
        // next().
        login(NETIZEN, PW);
        call(NETIZEN, "socialOperationService?method=attentionSave", "laijienum", "laijie_alice", "isfollow", "1");
        MainActivity a = mainOn(R.id.nav_item_me);
        fragment(a, MeTabFragment.class).getView().findViewById(R.id.setting_tweet).performClick();
        PersonalHomeActivity own = next(PersonalHomeActivity.class);
        // On one's own page the follow button reads "编辑资料" and starts SettingDetailActivity
        // instead of changing a follow.
        waitFor("own header", () -> text(own, R.id.uis_follow).equals("编辑资料"));
        own.findViewById(R.id.uis_follow).performClick();
        assertEquals("own page edits the profile", "SettingDetailActivity", started());
        openRow(own, "小白借钱");
    }

    /** Opens the follows tab of a personal page and taps the row of the nickname. */
    private static void openRow(PersonalHomeActivity p, String nickname) {
        // Waits for the first tab's list and pauses before switching tabs. The same adapter then
        // shows the follows, and the row with the nickname is tapped.
        RecyclerView list = (RecyclerView) p.findViewById(R.id.recycler_view);
        waitFor("first list", () -> ((BaseQuickAdapter) list.getAdapter()).getData().size() > 0);
        pause();
        p.findViewById(R.id.ufollow_num).performClick();
        BaseQuickAdapter ad = (BaseQuickAdapter) list.getAdapter();
        waitFor("follows tab", () -> indexOf(ad, nickname) >= 0);
        drain();
        // indexOf gives the data index. The +1 skips the header row, so data index 2 is adapter
        // position 3.
        row(list, indexOf(ad, nickname) + 1).performClick();
    }

    /**
     * Looks at the nickname of each data item as a Tweet. It returns -1 if no item has the
     * nickname.
     */
    private static int indexOf(BaseQuickAdapter ad, String nickname) {
        for (int i = 0; i < ad.getData().size(); i++)
            if (nickname.equals(((com.belnenia.laijie.entity.resulte.Tweet) ad.getData().get(i)).getNickname())) return i;
        return -1;
    }

    @Test
    public void personalHomeShowsHeaderTabsAndFollowsOwner() {
        aliceAsNetizen();
        PersonalHomeActivity p = next(PersonalHomeActivity.class);
        // The fan count is read from the store. The header shows it followed by a newline, e.g.
        // "12\n…".
        int fans = store().count("follows", "to", ALICE_UID);
        waitFor("alice header", () -> text(p, R.id.ufan_num).startsWith(fans + "\n"));
        assertEquals("√ 已关注", text(p, R.id.uis_follow));
        RecyclerView tweets = (RecyclerView) p.findViewById(R.id.recycler_view);
        BaseQuickAdapter ad = (BaseQuickAdapter) tweets.getAdapter();
        waitFor("alice dynamics", () -> ad.getData().size() > 0);
        com.belnenia.laijie.entity.resulte.Tweet t = (com.belnenia.laijie.entity.resulte.Tweet) ad.getItem(0);
        // The like count and like flag are taken before the click. If liked was 1 and likes was 5,
        // the store must then hold 4; if liked was 0, it must hold 6.
        int likes = store().count("likes", "dynamicid", t.getDynamicid()), liked = t.getIslike();
        // Position 1 is the first tweet, since position 0 is the header.
        row(tweets, 1).findViewById(R.id.tweet_thumbup_view).performClick();
        waitFor("like toggled", () -> t.getIslike() != liked);
        assertEquals(likes + (liked == 1 ? -1 : 1), store().count("likes", "dynamicid", t.getDynamicid()));

        // Unfollow, wait, then follow again. Each step is checked both on the button and in the
        // "follows" rows.
        p.findViewById(R.id.uis_follow).performClick();
        waitFor("unfollowed", () -> text(p, R.id.uis_follow).equals("+ 关注"));
        assertFalse(follows(NETIZEN_UID, ALICE_UID));
        pause();
        p.findViewById(R.id.uis_follow).performClick();
        waitFor("followed", () -> text(p, R.id.uis_follow).equals("√ 已关注"));
        assertTrue(follows(NETIZEN_UID, ALICE_UID));

        // fans tab pages: alice has more fans than one page
        pause();
        p.findViewById(R.id.ufan_num).performClick();
        // The first page holds 10 fans. One load-more request must bring the list to exactly fans,
        // so this holds only while alice has 11 to 20 fans.
        waitFor("fans page 1", () -> ad.getData().size() == 10);
        ((BaseQuickAdapter.RequestLoadMoreListener) p).onLoadMoreRequested();
        waitFor("fans page 2", () -> ad.getData().size() == fans);
    }

    // ---- U2 / U3 certified home and its fans and follows

    @Test
    public void certifiedHomeShowsProfileTabsFollowAndFanLists() {
        aliceAsNetizen();
        PersonalHomeActivity alice = next(PersonalHomeActivity.class);
        // netizen10 first unfollows bob, so the button shows "+ 关注" and following adds exactly one
        // row.
        call(NETIZEN, "socialOperationService?method=attentionSave", "laijienum", "laijie_bob", "isfollow", "0");
        openRow(alice, "理财达人");
        UserHomeActivity h = next(UserHomeActivity.class);
        int fans = store().count("follows", "to", BOB_UID);
        waitFor("bob's profile", () -> text(h, R.id.user_name).equals("理财达人"));
        // Bob's fan count in the header must equal the number of "follows" rows pointing to
        // BOB_UID.
        assertEquals(String.valueOf(fans), text(h, R.id.tv_fans));
        assertEquals("理财专家", text(h, R.id.user_auth));
        assertEquals("+ 关注", text(h, R.id.button_follow));
        RecyclerView tw = (RecyclerView) h.findViewById(R.id.tweet_recycler_view);
        waitFor("tweets tab", () -> ((BaseQuickAdapter) tw.getAdapter()).getData().size() > 0);
        ((android.support.v4.view.ViewPager) h.findViewById(R.id.view_pager)).setCurrentItem(1);
        // The articles tab shows at most one page of 10. With 14 articles by bob, the wait expects
        // 10; with 3, it expects 3.
        int articles = store().count("information", "uid", BOB_UID);
        waitFor("articles tab", () -> h.findViewById(R.id.article_recycler_view) != null
                && ((BaseQuickAdapter) ((RecyclerView) h.findViewById(R.id.article_recycler_view)).getAdapter()).getData().size() == Math.min(10, articles));

        h.findViewById(R.id.button_follow).performClick();
        waitFor("followed", () -> text(h, R.id.button_follow).equals("√ 已关注"));
        // Following from the header adds exactly one row, so the count moves from fans to fans +
        // 1.
        assertEquals(fans + 1, store().count("follows", "to", BOB_UID));

        // U3: bob's follows list (alice) offers a follow once netizen10 has left her
        call(NETIZEN, "socialOperationService?method=attentionSave", "laijienum", "laijie_alice", "isfollow", "0");
        // Drained so that next() below gets the activity opened by tv_follow_users.
        drain();
        h.findViewById(R.id.tv_follow_users).performClick();
        MyFanFollowActivity f = next(MyFanFollowActivity.class);
        settle(500);
        // The fan/follow activity holds pager pages, so the list is taken from the page on screen.
        RecyclerView rv = firstList(f);
        waitFor("bob's follows", () -> texts(rv).contains("小白借钱"));
        // Position 0 is tapped directly because this list has no header offset. The follow must
        // appear in the store afterwards.
        row(rv, 0).findViewById(R.id.follow_button).performClick();
        waitFor("follow from list", () -> follows(NETIZEN_UID, ALICE_UID));
    }

    /** The pager page on screen. */
    private static Fragment shown(FragmentActivity a) {
        // getFragments() can hold null entries. The visible page is the first one with its
        // user-visible hint set and a view.
        for (Fragment fr : a.getSupportFragmentManager().getFragments()) {
            if (fr != null && fr.getUserVisibleHint() && fr.getView() != null) return fr;
        }
        // Throwing here makes the test fail at once, instead of failing later on a null view.
        throw new AssertionError("no page shown");
    }

    private static RecyclerView firstList(FragmentActivity a) {
        return (RecyclerView) shown(a).getView().findViewById(R.id.recycler_view);
    }

    // ---- U5 my topics

    @Test
    public void myTopicsListDeleteUnfollowAndReview() {
        login(ALICE, PW);
        String id;
        synchronized (store()) {
            // nextId picks a topicid for a new topic that alice owns. Adding a "topicfollows" row
            // for topic 20004 gives the followed-topics tab a row to unfollow.
            id = store().nextId("topics", "topicid", 20001);
            JSONObject t = new JSONObject(true);
            t.put("topicid", id);
            t.put("topictitle", "要删除的话题要删除的话题");
            t.put("uid", ALICE_UID);
            t.put("content", "x");
            t.put("topicimgurl", "");
            t.put("topicstate", "1");
            t.put("releasetime", Store.now());
            store().add("topics", t);
            JSONObject f = new JSONObject(true);
            f.put("uid", ALICE_UID);
            f.put("topicid", "20004");
            f.put("time", Store.now());
            store().add("topicfollows", f);
        }
        MainActivity a = mainOn(R.id.nav_item_me);
        fragment(a, MeTabFragment.class).getView().findViewById(R.id.setting_my_topic).performClick();
        MyTopicActivity m = next(MyTopicActivity.class);
        Fragment pub = shown(m);
        RecyclerView rv = pub.getView().findViewById(R.id.recycler_view);
        // Waits until the list holds both the new topic and the row with "这个话题还在审核中请稍候".
        waitFor("started topics", () -> texts(rv).contains("要删除的话题要删除的话题") && texts(rv).contains("这个话题还在审核中请稍候"));
        BaseQuickAdapter ad = (BaseQuickAdapter) rv.getAdapter();
        // These stay -1 if the topic is missing, and row() then fails its assertion.
        int review = -1, mine = -1;
        for (int i = 0; i < ad.getData().size(); i++) {
            String tid = ((com.belnenia.laijie.entity.resulte.MyTopic) ad.getData().get(i)).getTopicid();
            if (tid.equals("20005")) review = i;
            if (tid.equals(id)) mine = i;
        }
        drain();
        // A tap on the row of topic 20005 starts TweetTopicCheckActivity.
        row(rv, review).performClick();
        assertEquals("TweetTopicCheckActivity", started());
        row(rv, mine).performLongClick();
        // The long-click menu lives in the page fragment's child manager, not the activity's.
        pickMenu(pub.getChildFragmentManager(), 0);
        // Deleting keeps the topic row on the server but sets topicstate to "3". The list row
        // disappears.
        waitFor("deleted", () -> "3".equals(store().find("topics", "topicid", id).getString("topicstate")));
        waitFor("row gone", () -> !texts(rv).contains("要删除的话题要删除的话题"));

        ((android.support.v4.view.ViewPager) m.findViewById(R.id.view_pager)).setCurrentItem(1);
        settle(500);
        RecyclerView jrv = firstList(m);
        // The expected size of the joined tab is counted from alice's dynamics with dynamictypes 2
        // and deletetype 0. The tab shows at most 10 of them.
        int joined = 0;
        synchronized (store()) {
            for (JSONObject x : store().where("dynamics", "uid", ALICE_UID))
                if (x.getIntValue("dynamictypes") == 2 && x.getIntValue("deletetype") == 0) joined++;
        }
        // Copied into an effectively final variable so the lambda can use it.
        int j = joined;
        waitFor("joined topics", () -> ((BaseQuickAdapter) jrv.getAdapter()).getData().size() == Math.min(10, j));
        ((android.support.v4.view.ViewPager) m.findViewById(R.id.view_pager)).setCurrentItem(2);
        settle(500);
        Fragment fol = shown(m);
        RecyclerView frv = fol.getView().findViewById(R.id.recycler_view);
        waitFor("followed topics", () -> texts(frv).contains("晒晒你最近一次的下款截图吧"));
        BaseQuickAdapter fad = (BaseQuickAdapter) frv.getAdapter();
        // Stays 0 if topic 20004 is not found, and row 0 is then used.
        int pos = 0;
        for (int i = 0; i < fad.getData().size(); i++)
            if (((com.belnenia.laijie.entity.resulte.MyTopic) fad.getData().get(i)).getTopicid().equals("20004")) pos = i;
        row(frv, pos).performLongClick();
        pickMenu(fol.getChildFragmentManager(), 0);
        waitFor("unfollowed", () -> count("topicfollows", "uid", ALICE_UID, "topicid", "20004") == 0);
    }

    // ---- U6 / U7 message tab, dynamic and fan notices

    @Test
    public void messageTabBadgesOpenUnreadDynamicNoticesThenShieldDeleteAndClear() {
        login(ALICE, PW);
        // netizen10 comments on dynamic 30007. The checks below expect this to add an unread
        // "dynamic" notice for alice.
        call(NETIZEN, "socialOperationService?method=commentSave", "dynamicid", "30007", "content", "网友10来评论", "code", "1");
        // Counted before the tab opens, because the badge shows this number and opening the list
        // marks the notices as read.
        int expected = unread("dynamic");
        MainActivity a = mainOn(R.id.nav_item_message);
        MessageTabFragment tab = fragment(a, MessageTabFragment.class);
        TextView badge = tab.getView().findViewById(R.id.msg_dynamic_count);
        waitFor("badge", () -> badge.getVisibility() == View.VISIBLE && badge.getText().toString().equals(String.valueOf(expected)));
        RecyclerView menu = tab.getView().findViewById(R.id.recycler_view);
        waitFor("menu rows", () -> ((BaseQuickAdapter) menu.getAdapter()).getData().size() == 3);

        tab.getView().findViewById(R.id.msg_dynamic_item).performClick();
        DetailsActivity d = next(DetailsActivity.class);
        // Opening the list resets the stored count to 0. The default -1 tells a missing key apart
        // from 0.
        assertEquals(0, SPUtil.getInt("message.tweet.num", -1));
        RecyclerView unreadList = (RecyclerView) d.findViewById(R.id.message_recycler_view);
        waitFor("unread notice", () -> texts(unreadList).contains("网友10来评论"));
        waitFor("read on the server", () -> unread("dynamic") == 0);

        // a live dynamic's notice offers a reply
        View first = row(unreadList, 0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.message_callback).getVisibility());
        drain();
        first.findViewById(R.id.message_callback).performClick();
        com.belnenia.laijie.ui.TweetCommentSendActivity send = next(com.belnenia.laijie.ui.TweetCommentSendActivity.class);
        // A baseline count, so the check needs exactly one new matching comment even if earlier
        // runs left some.
        int replies = count("comments", "uid", ALICE_UID, "content", "谢谢网友10");
        ((android.widget.EditText) send.findViewById(R.id.et_comment)).setText("谢谢网友10");
        send.findViewById(R.id.btn_comment_send).performClick();
        waitFor("reply stored", () -> count("comments", "uid", ALICE_UID, "content", "谢谢网友10") == replies + 1);
        // The notice item is updated in place. The reply must be the last of its comments.
        com.belnenia.laijie.entity.resulte.MessageDynamic md = (com.belnenia.laijie.entity.resulte.MessageDynamic) ((BaseQuickAdapter) unreadList.getAdapter()).getItem(0);
        waitFor("reply shown under the notice", () -> md.getComments().size() > 0
                && "谢谢网友10".equals(md.getComments().get(md.getComments().size() - 1).getContent()));

        // shield the dynamic of the first unread row
        first.performLongClick();
        FragmentManager fm = d.getSupportFragmentManager();
        // Two picks in a row: the first opens a second menu, and its first entry shields the
        // dynamic.
        pickMenu(fm, 0);
        pickMenu(fm, 0);
        waitFor("shielded", () -> count("shields", "uid", ALICE_UID, "dynamicid", "30007") == 1);
        // The notice count is read before netizen10 comments again. It must not change while 30007
        // is shielded.
        int notices = store().count("notices", "uid", ALICE_UID);
        call(NETIZEN, "socialOperationService?method=commentSave", "dynamicid", "30007", "content", "屏蔽后的评论", "code", "1");
        assertEquals("a shielded dynamic sends no notice", notices, store().count("notices", "uid", ALICE_UID));
        // shieldtype 0 lifts the shield, so the steps below see 30007 as not shielded.
        call(ALICE, "messageService?method=setMessageShield", "dynamicid", "30007", "shieldtype", "0");

        // open the full list, delete one, then clear all
        row(unreadList, unreadList.getAdapter().getItemCount() - 1).findViewById(R.id.tv_normal_refresh_footer_status).performClick();
        // The footer tap opens the full list. The deletion and clearing below run against this
        // list.
        RecyclerView all = (RecyclerView) d.findViewById(R.id.recycler_view);
        waitFor("all notices", () -> ((BaseQuickAdapter) all.getAdapter()).getData().size() > 0);
        int before = store().count("notices", "uid", ALICE_UID);
        row(all, 0).performLongClick();
        FragmentManager ffm = d.getSupportFragmentManager();
        // Index 2 relies on three entries. In the gone-dynamic test below, the menu has two
        // entries and delete is at index 1.
        pickMenu(ffm, 2); // 屏蔽, 举报, 删除: a comment on a live dynamic
        waitFor("one deleted", () -> store().count("notices", "uid", ALICE_UID) == before - 1);
        d.findViewById(R.id.navigation_right_title).performClick();
        pickMenu(ffm, 0);
        // Clearing removes all of alice's notices of kind "dynamic", not only the ones on screen.
        waitFor("cleared", () -> count("notices", "uid", ALICE_UID, "kind", "dynamic") == 0);
    }

    /**
     * Counts alice's notices of the given kind that have isread 0. It always uses ALICE_UID.
     */
    private static int unread(String kind) {
        synchronized (store()) {
            int n = 0;
            for (JSONObject o : store().where("notices", "uid", ALICE_UID))
                if (kind.equals(o.getString("kind")) && o.getIntValue("isread") == 0) n++;
            return n;
        }
    }

    @Test
    public void fanNoticeListsNewFollowerAndFollowsBack() {
        login(ALICE, PW);
        // alice unfollows netizen10 so that following back makes a change. netizen10 unfollows and
        // then follows alice again, so a new fan notice exists.
        call(ALICE, "socialOperationService?method=attentionSave", "laijienum", "netizen10", "isfollow", "0");
        call(NETIZEN, "socialOperationService?method=attentionSave", "laijienum", "laijie_alice", "isfollow", "0");
        call(NETIZEN, "socialOperationService?method=attentionSave", "laijienum", "laijie_alice", "isfollow", "1");
        MainActivity a = mainOn(R.id.nav_item_message);
        MessageTabFragment tab = fragment(a, MessageTabFragment.class);
        TextView badge = tab.getView().findViewById(R.id.msg_fans_count);
        waitFor("fans badge", () -> badge.getVisibility() == View.VISIBLE);
        tab.getView().findViewById(R.id.msg_fans_item).performClick();
        DetailsActivity d = next(DetailsActivity.class);
        assertEquals(0, SPUtil.getInt("message.fans.num", -1));
        RecyclerView unread = (RecyclerView) d.findViewById(R.id.message_recycler_view);
        waitFor("new fan", () -> texts(unread).contains("网友10"));
        // The follow button on the first fan row must add a follow from alice to netizen10.
        row(unread, 0).findViewById(R.id.message_fans_follow).performClick();
        waitFor("followed back", () -> follows(ALICE_UID, NETIZEN_UID));
    }

    // ---- U8 assistant, recommendations and activities

    @Test
    public void recommendationsAreKeptLocallyMarkedReadAndDeleted() throws Exception {
        login(ALICE, PW);
        MainActivity a = mainOn(R.id.nav_item_message);
        MessageTabFragment tab = fragment(a, MessageTabFragment.class);
        RecyclerView menu = tab.getView().findViewById(R.id.recycler_view);
        waitFor("menu rows", () -> ((BaseQuickAdapter) menu.getAdapter()).getData().size() == 3);
        // The menu list has a header, so positions 1 to 3 are its three rows. Position 3 opens the
        // recommendations.
        waitFor("recommendation badge", () -> row(menu, 3).findViewById(R.id.msg_red_dot).getVisibility() == View.VISIBLE);
        assertTrue(SPUtil.getInt("message.system.num", 0) > 0);
        row(menu, 3).performClick();
        // Opening the list resets the stored system count to 0.
        assertEquals(0, SPUtil.getInt("message.system.num", -1));
        DetailsActivity d = next(DetailsActivity.class);
        RecyclerView rv = (RecyclerView) d.findViewById(R.id.recycler_view);
        int recs = store().count("messages", "kind", "recommend");
        waitFor("recommendations", () -> ((BaseQuickAdapter) rv.getAdapter()).getData().size() == recs);
        // The messages are also kept in the local ORMLite table. messagetype "1" holds as many
        // rows as the store has recommendations, and "2" as many as it has activities.
        com.j256.ormlite.dao.Dao<MessageSystem, String> dao = DatabaseHelper.getHelper(d).getDao(MessageSystem.class);
        assertEquals(recs, dao.queryForEq("messagetype", "1").size());

        MessageSystem first = (MessageSystem) ((BaseQuickAdapter) rv.getAdapter()).getItem(0);
        drain();
        row(rv, 0).performClick();
        assertEquals("BrowserActivity", started());
        // A tap opens BrowserActivity and marks the local row with isReader "1".
        assertEquals("1", dao.queryForId(first.getGetuiid()).getIsReader());

        row(rv, 0).performLongClick();
        pickMenu(d.getSupportFragmentManager(), 0);
        // Deleting removes the local row, so queryForId returns null and the list shrinks by one.
        assertEquals(null, dao.queryForId(first.getGetuiid()));
        assertEquals(recs - 1, ((BaseQuickAdapter) rv.getAdapter()).getData().size());
        assertFalse(SPUtil.getString("sp_msg_loan_action", "message.system.time", "").isEmpty());

        row(menu, 2).performClick();
        DetailsActivity act = next(DetailsActivity.class);
        RecyclerView arv = (RecyclerView) act.findViewById(R.id.recycler_view);
        int acts = store().count("messages", "kind", "activity");
        waitFor("activities", () -> ((BaseQuickAdapter) arv.getAdapter()).getData().size() == acts);
        assertEquals(acts, dao.queryForEq("messagetype", "2").size());
    }

    @Test
    public void assistantListPagesFromServerAndDeletes() {
        login(ALICE, PW);
        MainActivity a = mainOn(R.id.nav_item_message);
        MessageTabFragment tab = fragment(a, MessageTabFragment.class);
        RecyclerView menu = tab.getView().findViewById(R.id.recycler_view);
        waitFor("menu rows", () -> ((BaseQuickAdapter) menu.getAdapter()).getData().size() == 3);
        row(menu, 1).performClick();
        DetailsActivity d = next(DetailsActivity.class);
        RecyclerView rv = (RecyclerView) d.findViewById(R.id.recycler_view);
        BaseQuickAdapter ad = (BaseQuickAdapter) rv.getAdapter();
        // The first page from the server holds 10 rows. The load-more request through the fragment
        // must add more.
        waitFor("assistant page 1", () -> ad.getData().size() == 10);
        ((BaseQuickAdapter.RequestLoadMoreListener) fragment(d, com.belnenia.laijie.ui.fragment.MessageSystemFragment.class)).onLoadMoreRequested();
        waitFor("assistant page 2", () -> ad.getData().size() > 10);
        String id = ((MessageSystem) ad.getItem(0)).getMessageid();
        row(rv, 0).performLongClick();
        pickMenu(d.getSupportFragmentManager(), 0);
        // Deleting keeps the message on the server but adds alice's uid to its "deletedby" array.
        waitFor("deleted on the server", () -> store().find("messages", "messageid", id).getJSONArray("deletedby").contains(ALICE_UID));
    }

    // ---- U9 topic comment notices

    @Test
    public void topicNoticeOpensTheViewpointsOfTheTopic() {
        login(ALICE, PW);
        // netizen10 posts a viewpoint on topic 20002. The checks below expect a notice about it
        // for alice.
        call(NETIZEN, "imgBatchService?method=releaseDynamic", "topicid", "20002", "content", "网友10的观点");
        MainActivity a = mainOn(R.id.nav_item_message);
        MessageTabFragment tab = fragment(a, MessageTabFragment.class);
        tab.getView().findViewById(R.id.msg_dynamic_item).performClick();
        DetailsActivity d = next(DetailsActivity.class);
        settle(800);
        // Uses the unread list if it is visible, and the full list otherwise.
        RecyclerView list = d.findViewById(R.id.message_recycler_view).getVisibility() == View.VISIBLE
                ? (RecyclerView) d.findViewById(R.id.message_recycler_view) : (RecyclerView) d.findViewById(R.id.recycler_view);
        waitFor("topic notice", () -> texts(list).contains("网友10的观点"));
        drain();
        row(list, 0).performClick();
        DetailsActivity t = next(DetailsActivity.class);
        RecyclerView vps = (RecyclerView) t.findViewById(R.id.recycler_view);
        BaseQuickAdapter ad = (BaseQuickAdapter) vps.getAdapter();
        // One fewer than the store's dynamics for topic 20002: 6 there means the list expects 5.
        // The first page caps it at 10.
        int n = server().getStore().count("dynamics", "topicid", "20002") - 1;
        waitFor("viewpoints", () -> ad.getData().size() == Math.min(10, n));
        assertTrue(texts(vps).contains("网友10的观点"));
    }

    // ---- rules and error paths

    @Test
    public void noticeOfAGoneDynamicOffersNoReplyAndA513LogsTheMeTabOut() {
        login(ALICE, PW);
        synchronized (store()) {
            JSONObject n = new JSONObject(true);
            // A notice on dynamic 30127 is added by hand. The checks below expect it to show no
            // reply button and a menu without a report entry.
            n.put("getuiid", store().nextId("notices", "getuiid", 70001));
            n.put("uid", ALICE_UID);
            n.put("kind", "dynamic");
            n.put("commenttype", 0);
            n.put("fromuid", NETIZEN_UID);
            n.put("dynamicid", "30127");
            n.put("content", "已删动态的评论");
            n.put("replycontent", "");
            n.put("time", Store.now());
            n.put("isread", 0);
            store().add("notices", n);
        }
        MainActivity a = mainOn(R.id.nav_item_message);
        MessageTabFragment tab = fragment(a, MessageTabFragment.class);
        TextView badge = (TextView) tab.getView().findViewById(R.id.msg_dynamic_count);
        waitFor("badge", () -> badge.getVisibility() == View.VISIBLE);
        tab.getView().findViewById(R.id.msg_dynamic_item).performClick();
        DetailsActivity d = next(DetailsActivity.class);
        RecyclerView unreadList = (RecyclerView) d.findViewById(R.id.message_recycler_view);
        BaseQuickAdapter ad = (BaseQuickAdapter) unreadList.getAdapter();
        waitFor("unread notices", () -> texts(unreadList).contains("已删动态的评论"));
        int pos = 0;
        for (int i = 0; i < ad.getData().size(); i++)
            if ("已删动态的评论".equals(((com.belnenia.laijie.entity.resulte.MessageDynamic) ad.getData().get(i)).getContent())) pos = i;
        View r = row(unreadList, pos);
        // The reply button must not be visible for this notice.
        assertTrue(r.findViewById(R.id.message_callback).getVisibility() != View.VISIBLE);
        int before = store().count("notices", "uid", ALICE_UID);
        r.performLongClick();
        // With two entries, index 1 is delete. The store must then hold one notice fewer.
        pickMenu(d.getSupportFragmentManager(), 1); // 屏蔽, 删除: no report for a gone dynamic
        waitFor("deleted", () -> store().count("notices", "uid", ALICE_UID) == before - 1);

        synchronized (store()) {
            // Dropping alice's sessions makes the next request fail. After the Me tab is opened,
            // the app must be logged out and show the logged-out state.
            store().dropSessions(ALICE_UID);
        }
        a.findViewById(R.id.nav_item_me).performClick();
        waitFor("logged out on 513", () -> !AppContext.getInstance().isLogin());
        View me = fragment(a, MeTabFragment.class).getView();
        assertEquals("立即登录", text(me, R.id.setting_account));
        assertEquals("0", text(me, R.id.setting_tweet_count));
        settle(200);
        // After the logout, a bottom menu dialog must be open on the activity's manager.
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("BottomMenuDialogFragment"));
    }
}
