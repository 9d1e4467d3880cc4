/*
 * Runs the app's tweet screens end to end under Robolectric against a local server whose store the
 * tests both seed and inspect. Each test builds a real activity, switches pages of the tweet tab,
 * clicks real views, and then waits through the shared support helpers. The wait ends when either
 * the adapter data or the server's store rows show the expected change. Screens and services the
 * app starts are read from the application's started queues and built by hand, so the order of
 * clicks, waits and queue reads matters. Most store reads and writes from the test thread run
 * inside synchronized blocks on the store object.
 */
package com.belnenia.laijie;

import android.app.Activity;
import android.content.*;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belnenia.citypicker.CityPickerActivity;
import com.belnenia.citypicker.model.City;
import com.belnenia.jdialog.AdapterDialogFragment;
import com.belnenia.jdialog.BottomMenuDialogFragment;
import com.belnenia.jmedia.SelectImageActivity;
import com.belnenia.laijie.adapter.TweetAdapter;
import com.belnenia.laijie.entity.resulte.GradeDetail;
import com.belnenia.laijie.entity.resulte.Tweet;
import com.belnenia.laijie.entity.resulte.TweetComment;
import com.belnenia.laijie.ui.*;
import com.belnenia.laijie.ui.dialogs.MenuShareDialogFragment;
import com.belnenia.laijie.ui.fragment.*;
import com.belnenia.laijie.ui.service.TweetPubService;
import com.belnenia.laijie.widget.TweetPicturesPreviewer;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import server.Store;

import static com.belnenia.laijie.TestSupport.login;
import static com.belnenia.laijie.TestSupport.next;
import static com.belnenia.laijie.TestSupport.settle;
import static com.belnenia.laijie.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** T1–T9: the tweet feeds, row actions, details and publishing, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class TweetJobsTest {
    /**
     * The password used for most logins below.
     */
    private static final String PW = "abc12345";

    // ---- helpers

    /** The screen the app opens once an answer arrives. */
    static <T extends Activity> T nextAfterAnswer(Class<T> cls) {
        // Peeks at the started-activity queue without consuming it, so next() can still pop and
        // check the same intent. The wait is there because the app starts these screens only after
        // a server answer arrives.
        waitFor(cls.getSimpleName(), () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return next(cls);
    }

    /** Location is allowed, as on a phone where the user once agreed (AMap still never answers). */
    @Before
    public void allowLocation() {
        // Grants the permissions on the shadow application before every test, so the app's runtime
        // checks for location, storage and camera pass without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
    }

    /**
     * TestSupport.server() starts the one server on first use and sets the API URL property, so
     * any store access through here also makes sure that setup has happened.
     */
    static Store store() {
        return TestSupport.server().getStore();
    }

    /** Starts the app and opens the tweets tab. */
    static TweetTabFragment tweetTab() {
        // Builds MainActivity through its whole setup lifecycle, then taps the tweet navigation
        // item; the tab fragment is only among the activity's fragments once that click has been
        // processed.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(300);
        a.findViewById(R.id.nav_item_tweet).performClick();
        settle(300);
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof TweetTabFragment) return (TweetTabFragment) f;
        throw new AssertionError("no tweet tab");
    }

    /**
     * Sets the pager to index and returns the child fragment whose "index" argument equals it.
     * Fragments without that argument default to -1 and never match. The tests use 0 for follow, 1
     * for newest, 2 for hot, 3 for city and 4 for articles. The unchecked cast means a wrong
     * expected type fails only where the result is assigned.
     */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T page(TweetTabFragment tab, int index) {
        ((ViewPager) tab.getView().findViewById(R.id.view_pager)).setCurrentItem(index);
        settle(300);
        for (Fragment f : tab.getChildFragmentManager().getFragments())
            if (f != null && f.getArguments() != null && f.getArguments().getInt("index", -1) == index) return (T) f;
        throw new AssertionError("no page " + index);
    }

    /**
     * Every list page and detail fragment used here keeps its list under this one id.
     */
    static RecyclerView rv(Fragment f) {
        return (RecyclerView) f.getView().findViewById(R.id.recycler_view);
    }

    /**
     * The cast holds only for the feed pages; the detail fragments are read through quick().
     */
    static TweetAdapter adapter(Fragment f) {
        return (TweetAdapter) rv(f).getAdapter();
    }

    /**
     * Returns the adapter's own data list, not a copy made here, so reads after later actions can
     * see rows added or removed since the call.
     */
    static List<Tweet> loaded(Fragment f, int atLeast) {
        waitFor("rows", () -> adapter(f).getData().size() >= atLeast);
        return adapter(f).getData();
    }

    /** The row view of the data item, scrolled into sight. */
    static View row(Fragment f, Tweet t) {
        // A tweet missing from the data gives index -1, which itemRow turns into the position just
        // above the first data row.
        return itemRow(f, adapter(f).getData().indexOf(t));
    }

    /**
     * Skips rows of other item types, such as top or topic entries. It returns null when the
     * account has no normal row, and callers then dereference that null.
     */
    static Tweet first(List<Tweet> rows, String laijienum) {
        for (Tweet t : rows)
            if (laijienum.equals(t.getLaijienum()) && t.getItemType() == Tweet.NORMAL) return t;
        return null;
    }

    /** Clicks the clickable view holding the text (a list row, menu entry or button). */
    static void clickText(View root, String text) {
        // Matches the whole text exactly and takes the first hit in depth-first child order.
        View v = find(root, text);
        assertNotNull("no view with text " + text, v);
        // Climbs to the nearest clickable ancestor but stops at a direct child of a list. For
        // example, a label inside a non-clickable ListView row stops at the row, because the row's
        // parent is the AdapterView.
        while (!v.isClickable() && !(v.getParent() instanceof RecyclerView) && !(v.getParent() instanceof AdapterView))
            v = (View) v.getParent();
        // ListView rows report taps through the list's item listener, not their own click, so the
        // row's position and id are looked up and passed to performItemClick.
        if (v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int pos = list.getPositionForView(v);
            list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
        } else {
            v.performClick();
        }
        // Gives the click's handlers and any request they start time to run before the caller
        // checks results.
        settle(300);
    }

    static View find(View v, String text) {
        // Compares the exact string of the text, so a view whose text merely contains it does not
        // match.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = find(((ViewGroup) v).getChildAt(i), text);
                if (r != null) return r;
            }
        return null;
    }

    /**
     * Returns the first fragment of the class in the given manager. Dialogs opened by a list
     * fragment are looked up in its child manager, and those opened by a detail screen in the
     * activity's manager.
     */
    static <T extends DialogFragment> T dialog(FragmentManager fm, Class<T> cls) {
        for (Fragment f : fm.getFragments()) if (cls.isInstance(f)) return cls.cast(f);
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** A store row made for the test from key/value pairs. */
    static JSONObject put(String table, Object... kv) {
        // Keys and values alternate, as in put("t", "a", 1, "b", 2). An odd count throws
        // ArrayIndexOutOfBoundsException, and a non-string key throws ClassCastException. The
        // ordered fastjson object keeps keys in the given order, and callers read generated ids
        // from the object that add returns.
        synchronized (store()) {
            JSONObject o = new JSONObject(true);
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
            return store().add(table, o);
        }
    }

    /**
     * Store.nextId picks the id for the key, given a starting value; the callers pass one start
     * per table.
     */
    static String nextId(String table, String key, long start) {
        synchronized (store()) {
            return store().nextId(table, key, start);
        }
    }

    /** A dynamic of the user made for the test, newest in the square (a second after any other). */
    static String addDynamic(String account, String content) {
        // Takes the later of now and one second after every stored release time. For example, if
        // the newest stored release is 3000 ms after now, the new one gets now plus 4000 ms. The
        // format below drops milliseconds, so a full second is the smallest step that still sorts
        // later once formatted.
        long t = System.currentTimeMillis();
        synchronized (store()) {
            for (JSONObject d : store().table("dynamics")) t = Math.max(t, Store.millis(d.getString("releasetime")) + 1000);
        }
        // Returns only the new id; the row's type, state and delete fields are set so that it
        // appears as an ordinary live dynamic in the feeds.
        return put("dynamics", "dynamicid", nextId("dynamics", "dynamicid", 30001), "uid", uid(account), "content", content,
                "imgurllist", new JSONArray(), "releasetime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(t),
                "deletetype", 0, "state", "1", "dynamictypes", 0).getString("dynamicid");
    }

    /**
     * Each comment's content is text plus its index: text "c" with n of 2 gives "c0" and "c1".
     * That is why the clipboard check below tests only a prefix.
     */
    static void addComments(String dynamicid, String account, String text, int n) {
        for (int i = 0; i < n; i++)
            put("comments", "replyid", nextId("comments", "replyid", 50001), "dynamicid", dynamicid, "uid", uid(account),
                    "content", text + i, "replytime", Store.now());
    }

    /**
     * Filters by k1 through the store, then compares k2 as strings on both sides, so a passed int
     * 1 matches a stored 1 or "1".
     */
    static int count(String table, String k1, Object v1, String k2, Object v2) {
        synchronized (store()) {
            int n = 0;
            for (JSONObject o : store().where(table, k1, v1)) if (String.valueOf(v2).equals(o.getString(k2))) n++;
            return n;
        }
    }

    /**
     * Looks the account up in the store on every call rather than caching, so it reflects the
     * store at the time of the call.
     */
    static String uid(String account) {
        synchronized (store()) {
            return store().userByAccount(account).getString("uid");
        }
    }

    /**
     * The topic test later waits on fields of a row it fetched before the change, so it relies on
     * this returning the store's own object.
     */
    static JSONObject row(String table, String key, Object value) {
        synchronized (store()) {
            return store().find(table, key, value);
        }
    }

    /** The screen the app opened last, with its fragment of the class. */
    static <T extends Fragment> T detail(Class<T> cls) {
        // Pops the next started activity, fails unless it is TweetDetailsActivity, and then finds
        // the hosted fragment of the requested class.
        TweetDetailsActivity d = next(TweetDetailsActivity.class);
        for (Fragment f : d.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return cls.cast(f);
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /**
     * Typed loosely because the detail lists hold comments rather than tweets.
     */
    static BaseQuickAdapter<?, ?> quick(Fragment f) {
        return (BaseQuickAdapter<?, ?>) rv(f).getAdapter();
    }

    /**
     * The adapter position is the data index plus the header count; with one header, data index 1
     * is position 2. Scrolling there first makes the list bind a holder, because
     * findViewHolderForAdapterPosition finds only laid-out rows.
     */
    static View itemRow(Fragment f, int dataIndex) {
        int pos = dataIndex + quick(f).getHeaderLayoutCount();
        rv(f).scrollToPosition(pos);
        settle(100);
        return rv(f).findViewHolderForAdapterPosition(pos).itemView;
    }

    /**
     * Scrolling to the last adapter item is what asks for the next page. The wait uses equality,
     * so loading more rows than expected also times out.
     */
    static void loadMore(Fragment f, int expected) {
        rv(f).scrollToPosition(quick(f).getItemCount() - 1);
        waitFor("page 2", () -> quick(f).getData().size() == expected);
    }

    /** A live topic of the user (its own dynamic on top of the square) with n viewpoints by others. */
    static String[] addTopic(String account, String title, int viewpoints) {
        // The topic's own dynamic is added first, so it is the newest in the square, and the topic
        // row points back at it.
        String dyn = addDynamic(account, "话题内容：" + title);
        String id = put("topics", "topicid", nextId("topics", "topicid", 20001), "topictitle", title, "uid", uid(account),
                "content", "话题内容：" + title, "topicstate", "1", "releasetime", Store.now(), "dynamicid", dyn, "topicimgurl", store().baseUrl + "img/t.png").getString("topicid");
        synchronized (store()) {
            // Marks that dynamic as a topic entry and links it to the new topic id under the store
            // lock, so the feed shows it as the topic's row.
            row("dynamics", "dynamicid", dyn).fluentPut("dynamictypes", 1).put("topicid", id);
        }
        // Viewpoints get a fixed early release time and type 2, so they never outrank the topic's
        // dynamic, which openTopic expects at index 0 of the newest feed.
        for (int i = 0; i < viewpoints; i++)
            put("dynamics", "dynamicid", nextId("dynamics", "dynamicid", 30001), "uid", uid("laijie_carol"), "content", "观点" + i,
                    "imgurllist", new JSONArray(), "releasetime", "2020-01-01 00:00:00", "deletetype", 0, "state", "1",
                    "dynamictypes", 2, "topicid", id);
        // The pair is the topic id first and its dynamic id second; callers index it that way.
        return new String[]{id, dyn};
    }

    /** Opens the topic from its row on top of the newest feed. */
    static TweetTopicDetailsFragment openTopic(String dyn) {
        TweetFragment latest = page(tweetTab(), 1);
        // Twelve rows are the first page plus the two top tweets, and the topic's dynamic must be
        // the newest of them.
        Tweet t = loaded(latest, 12).get(0);
        assertEquals(dyn, t.getDynamicid());
        // Tapping the topic area of the row, not the row itself, is what opens the topic detail.
        row(latest, t).findViewById(R.id.tweet_topic_view).performClick();
        return detail(TweetTopicDetailsFragment.class);
    }

    // ---- T1 feeds

    @Test
    public void latestFeedPlacesTopTweetsPagesAndRefreshes() {
        TweetFragment latest = page(tweetTab(), 1);
        loaded(latest, 10);
        settle(500);
        if (adapter(latest).getData().size() < 12) { // the top tweets answered after the page: a refresh places them
            // Waits past the same five seconds as the second refresh below before pulling, so the
            // pull asks the server again.
            settle(5200);
            ((BGARefreshLayout) latest.getView().findViewById(R.id.refresh_layout)).beginRefreshing();
        }
        // Twelve is the first page of ten plus the two top tweets; page two later brings the total
        // to 22.
        List<Tweet> rows = loaded(latest, 12);
        assertEquals(12, rows.size());
        // the two top tweets go to index 2, the second one above the first
        assertEquals("1", rows.get(2).getIstop());
        assertEquals("1", rows.get(3).getIstop());
        // Release times compare as strings, which works because the fixed-width format sorts the
        // same way as time.
        assertTrue(rows.get(2).getReleasetime().compareTo(rows.get(3).getReleasetime()) < 0);
        // Ordinary rows above the top tweets stay newest first.
        assertTrue(rows.get(0).getReleasetime().compareTo(rows.get(1).getReleasetime()) >= 0);

        // Scrolling to the last item asks for page two, and 412 checks that no tweet repeats
        // across the pages.
        rv(latest).scrollToPosition(adapter(latest).getItemCount() - 1);
        waitFor("page 2", () -> adapter(latest).getData().size() == 22);
        assertEquals("each tweet once", 22, adapter(latest).getData().stream().map(Tweet::getDynamicid).distinct().count());
        String added = addDynamic("laijie_bob", "刷新后出现的动态");
        settle(5200); // a refresh within 5 s shows the kept answer
        // Pulling from the top replaces the data with a fresh first page, so the size returns to
        // 12 with the newly added dynamic at index 0.
        rv(latest).scrollToPosition(0); // pulled down at the top, so the refreshed page does not load page 2 at once
        settle(100);
        ((BGARefreshLayout) latest.getView().findViewById(R.id.refresh_layout)).beginRefreshing();
        waitFor("refresh", () -> adapter(latest).getData().size() == 12 && added.equals(adapter(latest).getData().get(0).getDynamicid()));
        // a row that showed a headline badge, bound again to a genre 4 tweet, keeps none of it
        com.chad.library.adapter.base.BaseViewHolder h = (com.chad.library.adapter.base.BaseViewHolder) rv(latest).findViewHolderForAdapterPosition(0);
        // Binding the same holder twice, first with genre "1" and then with "4", checks that the
        // second bind clears the image set by the first.
        adapter(latest).getData().get(0).setDynamicgenre("1");
        adapter(latest).onBindViewHolder(h, 0);
        assertNotNull(((android.widget.ImageView) h.getView(R.id.tweet_img)).getDrawable());
        adapter(latest).getData().get(0).setDynamicgenre("4");
        adapter(latest).onBindViewHolder(h, 0);
        assertNull(((android.widget.ImageView) h.getView(R.id.tweet_img)).getDrawable());
    }

    @Test
    public void followFeedNeedsLoginAndShowsFollowedUsersOnly() {
        // This account's follow feed, as the assertion below expects, holds only one followed
        // account's rows.
        login("13700000009", PW);
        TweetFragment follow = page(tweetTab(), 0);
        List<Tweet> rows = loaded(follow, 10);
        for (Tweet t : rows) assertEquals("laijie_alice", t.getLaijienum());
    }

    @Test
    public void hotFeedOrdersByLikesWithinTheHourFilter() {
        TweetTabFragment tab = tweetTab();
        TweetFragment hot = page(tab, 2);
        List<Tweet> rows = loaded(hot, 10);
        // Like counts must not increase down the list; equal neighbours pass.
        for (int i = 1; i < rows.size(); i++) assertTrue(rows.get(i - 1).getLikenum() >= rows.get(i).getLikenum());
        settle(800);
        hot.getView().findViewById(R.id.rfg_time_1h).performClick();
        // The cutoff is now minus 3,600,000 ms minus 60,000 ms, or 61 minutes back, so rows
        // released just inside the hour are not lost to clock drift.
        long since = System.currentTimeMillis() - 3600000L - 60000L;
        // The condition holds only once the list is non-empty and no row is older than the cutoff,
        // so an empty answer keeps waiting.
        waitFor("1h feed", () -> {
            for (Tweet t : adapter(hot).getData()) if (Store.millis(t.getReleasetime()) < since) return false;
            return !adapter(hot).getData().isEmpty();
        });

        TweetFragment articles = page(tab, 4);
        // The articles page holds only article-type items.
        for (Tweet t : loaded(articles, 10)) assertEquals(Tweet.ARTICLE, t.getItemType());
    }

    // ---- T2 city

    @Test
    public void cityPickerChangesTheCityFeed() {
        TweetTabFragment tab = tweetTab();
        TweetCityFragment city = page(tab, 3);
        Activity main = city.getActivity();
        // The city page stays empty until a city is picked, since no location answer comes.
        assertTrue(adapter(city).getData().isEmpty());
        city.getView().findViewById(R.id.locBtn).performClick();
        pickCity(main, "上海市");
        // The picker's name and the tweets' city value differ in form, as the two strings here
        // show.
        for (Tweet t : loaded(city, 10)) assertEquals("上海", t.getCity());

        settle(800);
        city.getView().findViewById(R.id.locView).performClick();
        pickCity(main, "深圳市");
        // Waits for the first row to change city, because the old rows stay in the list until the
        // new answer replaces them.
        waitFor("shenzhen", () -> !adapter(city).getData().isEmpty() && "深圳".equals(adapter(city).getData().get(0).getCity()));
        for (Tweet t : adapter(city).getData()) assertEquals("深圳", t.getCity());
        // The header text of the list must also name the new city.
        assertTrue(TestSupport.texts(rv(city)).contains("当前城市深圳"));
    }

    /**
     * Takes the result request the main activity sent, runs the picker on that intent, and taps
     * the list entry whose City name matches. If nothing matches, the picker never finishes and
     * the finishing check fails. The picker's result is then handed back to the main activity, as
     * the system would do.
     */
    static void pickCity(Activity main, String name) {
        Intent req = shadowOf(main).getNextStartedActivityForResult().intent;
        CityPickerActivity picker = Robolectric.buildActivity(CityPickerActivity.class, req).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.citypicker_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof City && name.equals(((City) item).getName())) {
                // Passing a null view works because only the position reaches the picker's item
                // listener.
                list.performItemClick(null, i, i);
                break;
            }
        }
        assertTrue(picker.isFinishing());
        shadowOf(main).receiveResult(req, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        settle(300);
    }

    // ---- T3 row actions

    /** Opens the row's share menu and picks the entry. */
    static void menu(Fragment f, Tweet t, int label) {
        // Lets more than a second of real and looper time pass before opening the menu, as before
        // the other repeated taps in these tests.
        settle(1100);
        row(f, t).findViewById(R.id.tweet_other).performClick();
        settle(300);
        // The menu dialog lives in the feed fragment's child manager, and its entry is found by
        // the resolved string of the label.
        clickText(dialog(f.getChildFragmentManager(), MenuShareDialogFragment.class).getView(), f.getString(label));
    }

    @Test
    public void rowActionsLikeFollowCollectReportCommentMenuAndDelete() {
        login("13700000008", PW);
        String me = uid("netizen08"), bobUid = uid("laijie_bob");
        String mine = addDynamic("netizen08", "我自己的动态，稍后删除");
        addComments(mine, "netizen08", "我的评论", 2);
        TweetTabFragment tab = tweetTab();
        TweetFragment latest = page(tab, 1);
        List<Tweet> rows = loaded(latest, 12);
        Tweet bob = first(rows, "laijie_bob");
        String id = bob.getDynamicid();
        int likes = bob.getLikenum();

        // A tap likes the tweet and a second tap undoes it; the row's count and the store's likes
        // rows must agree each time.
        row(latest, bob).findViewById(R.id.tweet_thumbup_view).performClick();
        waitFor("like", () -> bob.getLikenum() == likes + 1 && count("likes", "uid", me, "dynamicid", id) == 1);
        settle(1100);
        row(latest, bob).findViewById(R.id.tweet_thumbup_view).performClick();
        waitFor("unlike", () -> bob.getLikenum() == likes && count("likes", "uid", me, "dynamicid", id) == 0);

        // The follow entry shows its not-followed label now; after following, the same entry
        // carries the followed label used at 527.
        menu(latest, bob, R.string.menu_share_follow_no);
        waitFor("follow", () -> count("follows", "from", me, "to", bobUid) == 1 && bob.getIsfollow() == 1);
        TweetFragment follow = page(tab, 0);
        // The follow feed picks up the newly followed account without a manual refresh.
        waitFor("follow feed", () -> first(adapter(follow).getData(), "laijie_bob") != null);
        // Switching back to the newest page; the returned fragment is the same one already held in
        // latest.
        page(tab, 1);
        menu(latest, bob, R.string.menu_share_collection_no);
        waitFor("collect", () -> count("collections", "uid", me, "id", id) == 1 && bob.getIscollect() == 1);
        menu(latest, bob, R.string.menu_share_follow_yes);
        waitFor("unfollow", () -> count("follows", "from", me, "to", bobUid) == 0);
        menu(latest, bob, R.string.menu_share_report);
        // Report opens a browser screen whose intent URI carries the tweet id.
        Intent report = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), report.getComponent().getClassName());
        assertTrue(report.toUri(0).contains(id));

        // The test's own dynamic is newest, so it is the first row.
        Tweet own = adapter(latest).getData().get(0);
        assertEquals(mine, own.getDynamicid());
        row(latest, own).findViewById(R.id.comment_content).performClick();
        settle(300);
        clickText(dialog(latest.getChildFragmentManager(), BottomMenuDialogFragment.class).getView(), "复制");
        ClipboardManager clip = (ClipboardManager) latest.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the first shown comment on the clipboard; addComments gave it the suffix 0, so
        // only the prefix is checked.
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().startsWith("我的评论"));
        // The id is read before deleting, since the comment leaves the row's list afterwards.
        String firstComment = own.getComments().get(0).getReplyid();
        row(latest, own).findViewById(R.id.comment_content).performClick();
        settle(300);
        clickText(dialog(latest.getChildFragmentManager(), BottomMenuDialogFragment.class).getView(), "删除");
        // The store marks the comment deleted instead of dropping it, and the row keeps one of its
        // two comments.
        waitFor("comment deleted", () -> count("comments", "replyid", firstComment, "deleted", 1) == 1 && own.getComments().size() == 1);
        assertEquals(1, own.getCommentnum());

        // Deleting the dynamic removes the row and sets deletetype to 1 in the store.
        menu(latest, own, R.string.menu_share_delete);
        waitFor("deleted", () -> !adapter(latest).getData().contains(own));
        assertEquals(1, row("dynamics", "dynamicid", mine).getIntValue("deletetype"));
    }

    // ---- T4 quick comment with draft

    @Test
    public void quickCommentKeepsDraftAndShowsInRow() {
        login("13700000008", PW);
        String id = addDynamic("laijie_bob", "等你来评论");
        TweetFragment latest = page(tweetTab(), 1);
        Tweet t = loaded(latest, 12).get(0);
        assertEquals(id, t.getDynamicid());

        row(latest, t).findViewById(R.id.tweet_comment_view).performClick();
        // Consumes the started intent by hand, keeping the controller so the screen can be driven
        // through its later lifecycle.
        ActivityController<TweetCommentSendActivity> first = Robolectric.buildActivity(TweetCommentSendActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        ((EditText) first.get().findViewById(R.id.et_comment)).setText("先存个草稿");
        // Tapping the view with id view closes the screen without sending.
        first.get().findViewById(R.id.view).performClick();
        assertTrue(first.get().isFinishing());
        // Runs the remaining lifecycle so the closing callbacks finish before the screen opens
        // again.
        first.pause().stop().destroy();
        settle(1100);

        row(latest, t).findViewById(R.id.tweet_comment_view).performClick();
        TweetCommentSendActivity send = next(TweetCommentSendActivity.class);
        EditText say = (EditText) send.findViewById(R.id.et_comment);
        // The typed text comes back in the reopened screen.
        assertEquals("先存个草稿", say.getText().toString());
        // Text of only spaces is refused with a toast and is not sent.
        say.setText("   ");
        send.findViewById(R.id.btn_comment_send).performClick();
        assertEquals("请输入文字", ShadowToast.getTextOfLatestToast());
        settle(1100);
        // The two spaces inside the text come back as one, both in the row and in the stored
        // comment.
        say.setText("草稿改好了  发出去");
        send.findViewById(R.id.btn_comment_send).performClick();
        waitFor("comment row", () -> t.getCommentnum() == 1);
        assertTrue(TestSupport.texts(row(latest, t)).contains("草稿改好了 发出去"));
        synchronized (store()) {
            assertEquals("草稿改好了 发出去", store().where("comments", "dynamicid", id).get(0).getString("content"));
        }
    }

    // ---- T5 dynamic detail

    @Test
    public void dynamicDetailPagesCommentsRepliesAndDeletesOwnComment() {
        login("13700000008", PW);
        String id = addDynamic("xinyongka_official", "带图的详情");
        synchronized (store()) {
            // Two picture URLs are added to the stored dynamic, so the detail shows two picture
            // children.
            row("dynamics", "dynamicid", id).getJSONArray("imgurllist").fluentAdd(store().baseUrl + "img/t1.png").add(store().baseUrl + "img/t2.png");
        }
        addComments(id, "laijie_bob", "测试评论", 12);
        TweetFragment latest = page(tweetTab(), 1);
        Tweet t = loaded(latest, 12).get(0);
        row(latest, t).performClick();
        TweetDynamicDetailsFragment det = detail(TweetDynamicDetailsFragment.class);
        waitFor("comments", () -> quick(det).getData().size() >= 10);
        String head = TestSupport.texts(rv(det));
        // Twelve comments were seeded, and the header shows that total even though the first page
        // holds fewer.
        assertTrue(head, head.contains("带图的详情") && head.contains("全部12条评论"));
        assertEquals(2, ((ViewGroup) det.getView().findViewById(R.id.tweet_detail_picture)).getChildCount());
        // The next started activity is read right after the tap to check which screen the author's
        // face opens.
        det.getView().findViewById(R.id.tweet_face).performClick(); // certified author: the user home
        assertEquals(UserHomeActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // Page two brings the list to all twelve comments.
        loadMore(det, 12);

        det.getView().findViewById(R.id.tv_comment).performClick();
        ((EditText) det.getView().findViewById(R.id.et_comment)).setText("详情里的评论");
        det.getView().findViewById(R.id.btn_comment_send).performClick();
        waitFor("comment", () -> count("comments", "dynamicid", id, "content", "详情里的评论") == 1);
        // A newly sent comment appears at index 0, so it sits above the seeded ones.
        waitFor("row", () -> "详情里的评论".equals(((TweetComment) quick(det).getData().get(0)).getContent()));
        rv(det).scrollToPosition(0);
        settle(100);
        // The header is only checked after scrolling back, since it must be bound to appear in the
        // collected texts.
        assertTrue(TestSupport.texts(rv(det)).contains("全部13条评论"));

        settle(1100);
        // With the new comment at 0, index 1 is the first seeded comment by another account;
        // tapping its row opens a reply to it.
        TweetComment bobs = (TweetComment) quick(det).getData().get(1);
        itemRow(det, 1).performClick();
        ((EditText) det.getView().findViewById(R.id.et_comment)).setText("回复鲍勃");
        det.getView().findViewById(R.id.btn_comment_send).performClick();
        // The reply is stored with parentid set to that comment's id.
        waitFor("reply", () -> count("comments", "parentid", bobs.getReplyid(), "content", "回复鲍勃") == 1);

        settle(1100);
        TweetComment mine = (TweetComment) quick(det).getData().get(0);
        itemRow(det, 0).performClick();
        settle(300);
        // This detail's dialog is in the activity's manager, unlike the feed's, which is in the
        // list fragment's child manager.
        clickText(dialog(det.getFragmentManager(), BottomMenuDialogFragment.class).getView(), "删除");
        waitFor("deleted", () -> count("comments", "replyid", mine.getReplyid(), "deleted", 1) == 1);
        waitFor("row gone", () -> !quick(det).getData().contains(mine));
    }

    @Test
    public void dynamicDetailShowsReviewFailedAndDeletedStates() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(300);
        // Each dynamic id is paired with the status text its detail screen must show.
        String[][] cases = {{"30125", "点评正在审核中"}, {"30126", "动态审核失败"}, {"30127", "该动态已被删除"}};
        for (String[] c : cases) {
            TweetDetailsActivity.showDynamicDetails(a, c[0]);
            TweetDynamicDetailsFragment det = detail(TweetDynamicDetailsFragment.class);
            waitFor(c[1], () -> TestSupport.texts(det.getActivity().getWindow().getDecorView()).contains(c[1]));
        }

        // After login, the author of the pending dynamic can still comment on it, and that comment
        // is the only one in the list.
        TestSupport.login("13800000001", "abc12345");                 // the pending dynamic's author comments on it
        TweetDetailsActivity.showDynamicDetails(a, "30125");
        TweetDynamicDetailsFragment det = detail(TweetDynamicDetailsFragment.class);
        waitFor("pending", () -> TestSupport.texts(det.getActivity().getWindow().getDecorView()).contains("点评正在审核中"));
        det.getView().findViewById(R.id.tv_comment).performClick();
        ((EditText) det.getView().findViewById(R.id.et_comment)).setText("审核中的评论");
        det.getView().findViewById(R.id.btn_comment_send).performClick();
        waitFor("comment shown", () -> quick(det).getData().size() == 1);
        assertEquals(1, count("comments", "dynamicid", "30125", "content", "审核中的评论"));
    }

    // ---- T6 who liked

    @Test
    public void likeUsersPageAndOpenProfile() {
        String id = addDynamic("laijie_bob", "很多人赞");
        // Twelve likes come from uids 10010 to 10021, enough for a second page of likers.
        for (int i = 1; i <= 12; i++) put("likes", "uid", String.valueOf(10009 + i), "dynamicid", id, "time", Store.now());
        TweetFragment latest = page(tweetTab(), 1);
        Tweet t = loaded(latest, 12).get(0);
        row(latest, t).performClick();
        TweetDynamicDetailsFragment det = detail(TweetDynamicDetailsFragment.class);
        waitFor("detail", () -> TestSupport.texts(rv(det)).contains("很多人赞"));
        det.getView().findViewById(R.id.tweet_thumbsup).performClick();
        ListTweetLikeUsersActivity likes = next(ListTweetLikeUsersActivity.class);
        RecyclerView list = (RecyclerView) likes.findViewById(R.id.recycler_view);
        BaseQuickAdapter<?, ?> ad = (BaseQuickAdapter<?, ?>) list.getAdapter();
        waitFor("likers", () -> ad.getData().size() >= 10);
        list.scrollToPosition(ad.getItemCount() - 1);
        // Page two brings the likers list to all twelve.
        waitFor("likers page 2", () -> ad.getData().size() == 12);
        list.scrollToPosition(0);
        settle(100);
        // The first liker's row opens the personal home screen.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PersonalHomeActivity.class.getName(), profile.getComponent().getClassName());
    }

    // ---- T8 article detail

    @Test
    public void articleDetailCountsViewsLikesCollectsFollowsAndComments() {
        login("13700000008", PW);
        String me = uid("netizen08");
        TweetFragment articles = page(tweetTab(), 4);
        Tweet first = loaded(articles, 10).get(0);
        String infoId = first.getInformation().getInformationid();
        int seen = row("information", "informationid", infoId).getIntValue("seenum");
        row(articles, first).performClick();
        TweetArticleDetailsFragment art = detail(TweetArticleDetailsFragment.class);
        // Opening the article raises its view count in the store by exactly one.
        waitFor("view counted", () -> row("information", "informationid", infoId).getIntValue("seenum") == seen + 1);
        int comments = articleComments(infoId);
        assertTrue(comments > 10);
        waitFor("comments", () -> quick(art).getData().size() >= 10);
        // Expects the second page to stop at 20 rows: 15 comments give 15, and 25 give 20.
        loadMore(art, Math.min(20, comments));
        rv(art).scrollToPosition(0);
        settle(100);

        View v = art.getView();
        v.findViewById(R.id.tweet_thumbs_view).performClick();
        waitFor("like", () -> count("infolikes", "uid", me, "informationid", infoId) == 1);
        v.findViewById(R.id.ib_collect).performClick();
        waitFor("collect", () -> count("collections", "uid", me, "id", infoId) == 1);
        String author = first.getLaijienum();
        // Follow state is read first, because the button toggles it: a followed author becomes
        // unfollowed, and the reverse.
        boolean followed = count("follows", "from", me, "to", uid(author)) == 1;
        v.findViewById(R.id.article_follow).performClick();
        waitFor("follow", () -> count("follows", "from", me, "to", uid(author)) == (followed ? 0 : 1));

        v.findViewById(R.id.tv_comment).performClick();
        waitFor("input", () -> v.findViewById(R.id.comment_view).getVisibility() == View.VISIBLE);
        ((EditText) v.findViewById(R.id.et_comment)).setText("文章写得好");
        v.findViewById(R.id.btn_comment_send).performClick();
        // The article comment goes out through the publishing service, which must be run before it
        // reaches the store.
        runService();
        waitFor("comment saved", () -> articleComments(infoId) == comments + 1);
        // The header count must grow by one once the new comment is saved.
        waitFor("comment shown", () -> TestSupport.texts(rv(art)).contains("全部" + (comments + 1) + "条评论"));
    }

    /**
     * Article comments are stored as dynamics of type 5 linked by informationid; deleted ones are
     * not counted.
     */
    static int articleComments(String infoId) {
        synchronized (store()) {
            int n = 0;
            for (JSONObject d : store().where("dynamics", "informationid", infoId))
                if (d.getIntValue("dynamictypes") == 5 && d.getIntValue("deletetype") == 0) n++;
            return n;
        }
    }

    /** Runs the service the app started last (Robolectric starts none by itself). */
    static void runService() {
        // Creates the service and delivers the found intent with flags 0 and start id 1.
        Robolectric.buildService(TweetPubService.class, pubIntent()).create().startCommand(0, 1);
        settle(300);
    }

    /**
     * Pops started services until one is TweetPubService, dropping any others on the way; running
     * out first fails the assertion.
     */
    static Intent pubIntent() {
        Intent i;
        do {
            i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertNotNull("no service started", i);
        } while (!TweetPubService.class.getName().equals(i.getComponent().getClassName()));
        return i;
    }

    // ---- T7 topic detail

    @Test
    public void topicDetailFollowLikeJoinAndDeleteViewpoint() throws Exception {
        login("13700000009", PW);
        String me = uid("netizen09");
        String[] topic = addTopic("laijie_bob", "大家都用哪个平台借钱的", 12);
        TweetTopicDetailsFragment det = openTopic(topic[1]);
        waitFor("viewpoints", () -> quick(det).getData().size() >= 10);
        assertTrue(TestSupport.texts(rv(det)).contains("大家都用哪个平台借钱的"));
        loadMore(det, 12);
        rv(det).scrollToPosition(0);
        settle(100);
        det.getView().findViewById(R.id.navigation_right_icon).performClick();
        // Another user's topic offers follow and share; texts() puts one line per shown text.
        assertEquals("关注\n分享\n", TestSupport.texts(det.getView().findViewById(R.id.tweet_details_more_view)));
        // A second tap closes the menu again before the buttons below are used.
        det.getView().findViewById(R.id.navigation_right_icon).performClick();

        det.getView().findViewById(R.id.tweet_follow).performClick();
        waitFor("follow topic", () -> count("topicfollows", "uid", me, "topicid", topic[0]) == 1);

        TweetComment vp = (TweetComment) quick(det).getData().get(0);
        // The like button inside the first viewpoint row is tapped, and both the store and the
        // row's like flag must change.
        itemRow(det, 0).findViewById(R.id.tweet_thumbup_view).performClick();
        waitFor("like viewpoint", () -> count("likes", "uid", me, "dynamicid", vp.getDynamicid()) == 1 && vp.getIslike() == 1);

        settle(1100);
        det.getView().findViewById(R.id.tweet_pub_view).performClick();
        TweetPubActivity pub = nextAfterAnswer(TweetPubActivity.class);
        ((EditText) pub.findViewById(R.id.talking_say)).setText("我的观点：先看利率");
        pickImages(pub, 4);
        pub.findViewById(R.id.navigation_right_title).performClick();
        // The new viewpoint shows at index 0 before the service has run, with three picture
        // children in the row, although four pictures were picked.
        assertEquals("我的观点：先看利率", ((TweetComment) quick(det).getData().get(0)).getContent());
        assertEquals(3, ((ViewGroup) itemRow(det, 0).findViewById(R.id.tweet_picture)).getChildCount());
        runService();
        waitFor("joined", () -> row("dynamics", "content", "我的观点：先看利率") != null);
        JSONObject joined = row("dynamics", "content", "我的观点：先看利率");
        assertEquals(topic[0], joined.getString("topicid"));
        assertEquals(me, joined.getString("uid"));
        // All four pictures are uploaded and saved with the viewpoint.
        assertEquals(4, joined.getJSONArray("imgurllist").size());
        TweetComment mine = (TweetComment) quick(det).getData().get(0);
        // The row shown before saving later takes the stored dynamic's id.
        waitFor("row gets id", () -> joined.getString("dynamicid").equals(mine.getDynamicid()));

        settle(1100);
        // A long press, not a tap, opens the viewpoint's menu here, in an AdapterDialogFragment.
        itemRow(det, 0).performLongClick();
        settle(300);
        clickText(dialog(det.getFragmentManager(), AdapterDialogFragment.class).getView(), "删除");
        waitFor("viewpoint deleted", () -> joined.getIntValue("deletetype") == 1);
        assertFalse(quick(det).getData().contains(mine));
    }

    @Test
    public void ownTopicIsDeletedFromItsMenu() {
        login("13700000009", PW);
        String[] topic = addTopic("netizen09", "我自己发起的话题要删除", 0);
        TweetTopicDetailsFragment det = openTopic(topic[1]);
        waitFor("detail", () -> TestSupport.texts(rv(det)).contains("我自己发起的话题要删除"));
        det.getView().findViewById(R.id.navigation_right_icon).performClick();
        // The user's own topic offers share and delete instead of follow.
        assertEquals("分享\n删除\n", TestSupport.texts(det.getView().findViewById(R.id.tweet_details_more_view)));
        det.getView().findViewById(R.id.action_delete_tweet).performClick();
        waitFor("topic deleted", () -> "3".equals(row("topics", "topicid", topic[0]).getString("topicstate")));
        // Deleting the topic closes its detail screen.
        assertTrue(det.getActivity().isFinishing());
    }

    // ---- T9 publishing

    /** Small real pictures in the cache dir, handed back by the picker as the gallery would. */
    static void pickImages(TweetPubActivity pub, int n) throws Exception {
        // Opens the image picker from the publish screen and pops it as the next started activity.
        pub.findViewById(R.id.tweet_pub_select_picture).performClick();
        SelectImageActivity picker = next(SelectImageActivity.class);
        Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        ClipData clip = null;
        for (int i = 0; i < n; i++) {
            File f = new File(pub.getCacheDir(), "pick" + i + ".jpg");
            Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            // Each file gets a fill differing by i, so every picked picture has its own content.
            bmp.eraseColor(0xff336699 + i);
            try (FileOutputStream out = new FileOutputStream(f)) {
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            ClipData.Item item = new ClipData.Item(Uri.fromFile(f));
            // The first picture creates the ClipData and the later ones are added to it, so the
            // result carries all n URIs.
            if (clip == null) clip = new ClipData("images", new String[]{"image/jpeg"}, item);
            else clip.addItem(item);
        }
        Intent data = new Intent();
        data.setClipData(clip);
        // The result goes to the picker's pending request, as the gallery's answer would.
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, data);
        settle(300);
    }

    @Test
    public void publishDynamicWithPicturesFromThePushButton() throws Exception {
        login("13700000009", PW);
        TweetTabFragment tab = tweetTab();
        TweetFragment latest = page(tab, 1);
        loaded(latest, 12);
        // Publishing starts from the main screen's push button, which opens the publish screen
        // only after a server answer.
        tab.getActivity().findViewById(R.id.match_push).performClick();
        TweetPubActivity pub = nextAfterAnswer(TweetPubActivity.class);
        pickImages(pub, 2);
        assertEquals(2, ((TweetPicturesPreviewer) pub.findViewById(R.id.talking_pictures)).getPaths().length);
        ((EditText) pub.findViewById(R.id.talking_say)).setText("带两张图的新动态");
        pub.findViewById(R.id.navigation_right_title).performClick();
        assertTrue(pub.isFinishing());
        Tweet pending = adapter(latest).getData().get(0);
        // Until the service saves it, the new dynamic shows at the top with id -1.
        assertEquals("-1", pending.getDynamicid());
        TweetPubActivity.show(tab.getActivity(), "1009", "", "other");   // a topic, sent while the pictures are packed
        TweetPubActivity topic = next(TweetPubActivity.class);
        ((EditText) topic.findViewById(R.id.talking_topic)).setText("图片压缩时发起的话题");
        ((EditText) topic.findViewById(R.id.talking_say)).setText("第二个发布");
        topic.findViewById(R.id.navigation_right_title).performClick();
        // Both queued publish intents are delivered in order to one service instance, with start
        // ids 1 and 2.
        Robolectric.buildService(TweetPubService.class, pubIntent()).create().startCommand(0, 1).withIntent(pubIntent()).startCommand(0, 2);
        waitFor("topic", () -> row("topics", "topictitle", "图片压缩时发起的话题") != null);
        waitFor("published", () -> row("dynamics", "content", "带两张图的新动态") != null);
        JSONObject d = row("dynamics", "content", "带两张图的新动态");
        assertEquals(uid("netizen09"), d.getString("uid"));
        assertEquals(2, d.getJSONArray("imgurllist").size());
        // Once saved, the pending row takes the stored dynamic's id.
        waitFor("row gets id", () -> d.getString("dynamicid").equals(pending.getDynamicid()));
    }

    @Test
    public void publishDraftIsSavedAndRestored() {
        login("13700000009", PW);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(300);
        TweetPubActivity.show(a, "1009", "", "other");
        TweetPubActivity pub = next(TweetPubActivity.class);
        ((EditText) pub.findViewById(R.id.talking_topic)).setText("草稿里的话题标题");
        ((EditText) pub.findViewById(R.id.talking_say)).setText("草稿里的话题内容");
        // Leaving with unsaved text opens a bottom sheet rather than closing at once.
        pub.onBackPressed();
        settle(300);
        clickText(dialog(pub.getSupportFragmentManager(), BottomMenuDialogFragment.class).getView(), "保存草稿");
        assertTrue(pub.isFinishing());
        // Opening the same kind of publish screen again restores both fields from the saved draft.
        TweetPubActivity.show(a, "1009", "", "other");
        pub = next(TweetPubActivity.class);
        assertEquals("草稿里的话题标题", ((EditText) pub.findViewById(R.id.talking_topic)).getText().toString());
        assertEquals("草稿里的话题内容", ((EditText) pub.findViewById(R.id.talking_say)).getText().toString());
    }

    @Test
    public void publishTopicThenCheckScreen() {
        login("13700000009", PW);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(300);
        TweetPubActivity.show(a, "1009", "", "other");
        TweetPubActivity pub = next(TweetPubActivity.class);
        ((EditText) pub.findViewById(R.id.talking_topic)).setText("太短的标题");
        ((EditText) pub.findViewById(R.id.talking_say)).setText("话题的详细内容");
        pub.findViewById(R.id.navigation_right_title).performClick();
        // A title that is too short is refused with a toast, and the screen stays open for the
        // longer title below.
        assertEquals("标题内容过短", ShadowToast.getTextOfLatestToast());
        settle(1100);
        ((EditText) pub.findViewById(R.id.talking_topic)).setText("这个话题的标题够八个字");
        pub.findViewById(R.id.navigation_right_title).performClick();
        runService();
        waitFor("topic", () -> row("topics", "topictitle", "这个话题的标题够八个字") != null);
        assertEquals(uid("netizen09"), row("topics", "topictitle", "这个话题的标题够八个字").getString("uid"));
        // The check screen opens only after the server answers the topic publish.
        TweetTopicCheckActivity check = nextAfterAnswer(TweetTopicCheckActivity.class);
        assertTrue(TestSupport.texts(check.getWindow().getDecorView()).contains("话题发布成功"));
    }

    @Test
    public void publishLoanReviewThenSuccessScreen() {
        login("13700000009", PW);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(300);
        TweetPubActivity.show(a, new GradeDetail("1005", "2"));
        TweetPubActivity pub = next(TweetPubActivity.class);
        ((EditText) pub.findViewById(R.id.talking_say)).setText("这个平台放款很快");
        pub.findViewById(R.id.rl_no_grade).performClick();
        // An up event on the rating bar at x 1000 and y 5; the stored score asserted below is
        // "10".
        pub.findViewById(R.id.ratingbar).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1000, 5, 0));
        pub.findViewById(R.id.navigation_right_title).performClick();
        runService();
        waitFor("review", () -> row("dynamics", "content", "这个平台放款很快") != null);
        JSONObject d = row("dynamics", "content", "这个平台放款很快");
        assertEquals("1005", d.getString("platformid"));
        // The rating ends up as score "10" in the store, and the earlier tap on rl_no_grade leads
        // to an evaluate of "1".
        assertEquals("10", d.getString("score"));
        assertEquals("1", d.getString("evaluate"));
        nextAfterAnswer(TweetGradeSuccessActivity.class);
    }

    // ---- rules and error paths

    @Test
    public void publishingIsRefusedBelowGradeOneAndWithoutText() {
        login("13800000004", PW);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(300);
        a.findViewById(R.id.match_push).performClick();
        // For an account below grade one, the push button shows a level sheet instead of the
        // publish screen.
        waitFor("level sheet", () -> hasDialog(a.getSupportFragmentManager(), BottomMenuDialogFragment.class));
        View sheet = dialog(a.getSupportFragmentManager(), BottomMenuDialogFragment.class).getView();
        assertTrue(TestSupport.texts(sheet).contains("LV0"));
        // The level-rules entry of the sheet opens a browser screen.
        clickText(sheet, "等级制度");
        assertEquals(BrowserActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        TweetPubActivity.show(a, "1008", "", "");
        TweetPubActivity pub = next(TweetPubActivity.class);
        ((EditText) pub.findViewById(R.id.talking_say)).setText("  ");
        pub.findViewById(R.id.navigation_right_title).performClick();
        assertEquals("文字内容不能为空", ShadowToast.getTextOfLatestToast());
        // Text of only spaces is refused before any publishing service is started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    /**
     * Unlike dialog(), this returns false instead of throwing, so it can be polled inside waitFor.
     */
    static boolean hasDialog(FragmentManager fm, Class<?> cls) {
        for (Fragment f : fm.getFragments()) if (cls.isInstance(f)) return true;
        return false;
    }

    @Test
    public void loggedOutFollowFeedAndExpiredSessionAskForLogin() {
        TweetFragment follow = page(tweetTab(), 0);
        View toLogin = follow.getView().findViewById(R.id.tweet_to_login);
        // When logged out, the follow page shows a login prompt and loads no rows.
        assertEquals(View.VISIBLE, toLogin.getVisibility());
        assertTrue(adapter(follow).getData().isEmpty());
        toLogin.performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        login("13700000008", PW);
        String id = addDynamic("laijie_bob", "登录失效时评论");
        TweetFragment latest = page(tweetTab(), 1);
        Tweet t = loaded(latest, 12).get(0);
        row(latest, t).findViewById(R.id.tweet_comment_view).performClick();
        TweetCommentSendActivity send = next(TweetCommentSendActivity.class);
        synchronized (store()) {
            // Dropping the user's sessions in the store while the comment screen is open makes the
            // next send fail on the server side.
            store().dropSessions(uid("netizen08"));
        }
        ((EditText) send.findViewById(R.id.et_comment)).setText("发不出去");
        send.findViewById(R.id.btn_comment_send).performClick();
        waitFor("513", () -> "登录失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // The failed send stores nothing, and the app opens the login screen.
        assertEquals(0, count("comments", "dynamicid", id, "content", "发不出去"));
    }

    @Test
    public void removedTopicShowsNotFound() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(300);
        // A topic id absent from the store makes the detail screen show a not-found text.
        TweetDetailsActivity.showTopicDetails(a, "29999");
        TweetTopicDetailsFragment det = detail(TweetTopicDetailsFragment.class);
        waitFor("1028", () -> TestSupport.texts(det.getActivity().getWindow().getDecorView()).contains("NotFoundError"));
    }
}
