/*
 * Robolectric tests drive the home search screen and the square search screens end to end against
 * the in-process server that TestSupport runs. Each test opens a screen, types or taps, polls with
 * waitFor until list adapters fill, then checks lists, visibilities, toasts and the server's
 * Store. Writes to the Store are made inside synchronized(store()). Rows a test adds are removed
 * in finally blocks where the test says so. Search history lives in local tables that survive
 * between tests, so the tests clear it through the screens' own menus or compare only the newest
 * entries.
 */
package com.belnenia.laijie;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belnenia.jdialog.BottomMenuDialogFragment;
import com.belnenia.laijie.entity.resulte.HotTag;
import com.belnenia.laijie.entity.resulte.SearchHistory;
import com.belnenia.laijie.entity.resulte.SearchHistoryByHome;
import com.belnenia.laijie.ui.LoginActivity;
import com.belnenia.laijie.ui.MainActivity;
import com.belnenia.laijie.ui.SearchActivity;
import com.belnenia.laijie.ui.SearchHomeActivity;
import com.belnenia.laijie.ui.SearchResultActivity;
import com.belnenia.laijie.ui.SearchResultMoreActivity;
import com.belnenia.laijie.ui.dialogs.DialogRemindFragment;
import com.belnenia.laijie.ui.fragment.SearchHomeAllFragment;
import com.belnenia.laijie.ui.fragment.SearchHomeArticleFragment;
import com.belnenia.laijie.ui.fragment.SearchHomeDynamicFragment;
import com.belnenia.laijie.ui.fragment.SearchHomeLoanFragment;
import com.belnenia.laijie.ui.fragment.SearchHomeUserFragment;
import com.belnenia.laijie.ui.fragment.SearchMoreDynamicFragment;
import com.belnenia.laijie.ui.fragment.SearchMoreTopicFragment;
import com.belnenia.laijie.ui.fragment.TweetTabFragment;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.Store;

import static com.belnenia.laijie.TestSupport.next;
import static com.belnenia.laijie.TestSupport.settle;
import static com.belnenia.laijie.TestSupport.texts;
import static com.belnenia.laijie.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Q1 home search (SearchHomeActivity) and Q2 square search (SearchActivity and its result pages). */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
    /**
     * Password passed to TestSupport.login together with the account phone in the tests that need
     * a logged-in user.
     */
    private static final String PWD = "abc12345";

    /**
     * The Store behind the running server; every write here locks on this same object so it does
     * not interleave with other users of it.
     */
    private static Store store() {
        return TestSupport.server().getStore();
    }

    private static RecyclerView list(View root, int id) {
        return (RecyclerView) root.findViewById(id);
    }

    /**
     * Looks up R.id.recycler_view under the fragment's root, so it may only be called once the
     * fragment's view exists; before that getView() gives nothing to search.
     */
    private static RecyclerView list(Fragment f) {
        return list(f.getView(), R.id.recycler_view);
    }

    /**
     * Every list here is assumed to use a BaseQuickAdapter; another adapter type fails this cast
     * with ClassCastException.
     */
    private static BaseQuickAdapter<?, ?> adapter(RecyclerView rv) {
        return (BaseQuickAdapter<?, ?>) rv.getAdapter();
    }

    private static int size(RecyclerView rv) {
        // Counts data items only, without headers or the load-more footer, so the page sizes
        // compared against it (10, 20, 12) are item counts.
        return adapter(rv).getData().size();
    }

    /** The row of data item i (after the headers), scrolled into view. */
    private static View row(RecyclerView rv, int i) {
        // Adapter positions include header views, so the header count is added: with one header,
        // data item 4 sits at position 5.
        int pos = adapter(rv).getHeaderLayoutCount() + i;
        rv.scrollToPosition(pos);
        // Lets layout bind the holder; without the pause findViewHolderForAdapterPosition can
        // return null and the next call throws.
        settle(150);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Scrolls to the end, as a user does, until the next page has been added. */
    private static int loadMore(RecyclerView rv) {
        // Remembers the size before scrolling so the wait can tell when a page has been appended.
        int before = size(rv);
        // The last adapter position is the footer when one exists, and reaching it is what makes
        // the adapter ask for the next page; the new total is returned, e.g. 10 becomes 20.
        rv.scrollToPosition(adapter(rv).getItemCount() - 1);
        waitFor("next page", () -> size(rv) > before);
        return size(rv);
    }

    private static <F extends Fragment> F fragment(FragmentActivity a, Class<F> cls) {
        // Searches only the activity's top-level support fragments, returning the first instance
        // of the class; a fragment that is not attached there fails with AssertionError.
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (cls.isInstance(f)) return cls.cast(f);
        throw new AssertionError(cls.getSimpleName() + " not shown");
    }

    /** The shown views with this id under root, in screen order (list headers share ids). */
    private static List<View> shown(View root, int id) {
        // Depth-first, parent before children, so the result keeps child order; a plain
        // findViewById would return the first match even when it is hidden.
        List<View> out = new ArrayList<>();
        if (root.getId() == id && root.isShown()) out.add(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                out.addAll(shown(((ViewGroup) root).getChildAt(i), id));
        return out;
    }

    /** A pause past the 1 s double-click guards (screen clock) and the 1 s history stamps (wall clock). */
    private static void gap() {
        // Without this pause a second tap within a second is dropped by the guard, and two
        // searches could get the same history stamp.
        settle(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Pops every queued started-activity intent, so a later next(...) is not matched by a start
     * from an earlier step.
     */
    private static void drainStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
    }

    // ------------------------------------------------------------------ Q1

    private static SearchHomeActivity openHomeSearch() {
        // setup() takes MainActivity through create, start and resume; the 500 ms pause lets its
        // first requests finish before the search bar is tapped.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(500);
        main.findViewById(R.id.loan_search_view).performClick();
        return next(SearchHomeActivity.class);
    }

    private static SearchHomeActivity openHomeSearchFromTweets() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tweet tab must be shown and its fragment attached (hence the pauses) before
        // fragment() can find TweetTabFragment.
        settle(500);
        main.findViewById(R.id.nav_item_tweet).performClick();
        settle(300);
        fragment(main, TweetTabFragment.class).getView().findViewById(R.id.search_key).performClick();
        return next(SearchHomeActivity.class);
    }

    /**
     * Does not wait for results; callers poll with waitFor.
     */
    private static void search(SearchHomeActivity s, String key) {
        ((EditText) s.findViewById(R.id.search_key)).setText(key);
        s.findViewById(R.id.search_go).performClick();
    }

    /**
     * Keeps the adapter's order, which the tests expect newest first.
     */
    private static List<String> homeHistory(SearchHomeActivity s) {
        List<String> out = new ArrayList<>();
        for (Object h : adapter(list(s.getWindow().getDecorView(), R.id.search_history)).getData())
            out.add(((SearchHistoryByHome) h).getKeyWord());
        return out;
    }

    /** Clears the home history through its "清空" menu (the ORMLite table outlives a test). */
    private static void clearHomeHistory(SearchHomeActivity s) {
        // del_history opens a bottom menu whose first row is the clear-all item.
        s.findViewById(R.id.del_history).performClick();
        settle(200);
        BottomMenuDialogFragment menu = fragment(s, BottomMenuDialogFragment.class);
        row(list(menu.getView(), R.id.recycler_view), 0).performClick();
        settle(200);
    }

    /**
     * Hot labels of the given kind in Store order, the order the screen is expected to show.
     */
    private static List<String> storeTags(String kind) {
        List<String> out = new ArrayList<>();
        synchronized (store()) {
            for (JSONObject t : store().where("hottags", "kind", kind)) out.add(t.getString("hotlable"));
        }
        return out;
    }

    @Test
    public void homeSearchHistoryTabsAndMore() {
        SearchHomeActivity s = openHomeSearch();
        View root = s.getWindow().getDecorView();
        List<String> hot = new ArrayList<>();
        for (Object t : adapter(list(root, R.id.search_hot)).getData())
            hot.add(((HotTag) t).getHotlable());
        // The hot list must equal the Store's loan tags, same order.
        assertEquals(storeTags("loan"), hot);
        // Cleared first because entries from earlier tests remain in the history table.
        clearHomeHistory(s);
        assertEquals(View.GONE, s.findViewById(R.id.search_history_view).getVisibility());

        // an empty box searches the hint the home tab gave
        String hint = ((EditText) s.findViewById(R.id.search_key)).getHint().toString();
        assertTrue(hot.contains(hint));
        s.findViewById(R.id.search_go).performClick();
        assertEquals(hint, text(root, R.id.search_key));
        // Spaces this search from the previous one so both are recorded with distinct stamps.
        gap();
        search(s, "借");
        SearchHomeAllFragment all = fragment(s, SearchHomeAllFragment.class);
        RecyclerView rv = list(all);
        // Waits for a known platform name and a non-empty list, since the parts of the result page
        // arrive separately.
        waitFor("results", () -> texts(all.getView()).contains("小白借钱") && size(rv) > 0);
        String screen = texts(all.getView());
        assertTrue(screen.contains("闪电借款") && screen.contains("借贷观察员"));
        assertEquals(View.GONE, s.findViewById(R.id.search_view).getVisibility());
        List<String> h = homeHistory(s);
        // Newest first: the typed word, then the hint searched earlier.
        assertEquals("借", h.get(0));
        assertEquals(hint, h.get(1));

        // "more" under the platforms switches to the Loans tab, which searches the same word
        shown(all.getView(), R.id.search_home_all_head_more_view).get(0).performClick();
        settle(300);
        // Index 1 of the pager is the Loans tab.
        assertEquals(1, ((ViewPager) s.findViewById(R.id.view_pager)).getCurrentItem());
        RecyclerView loans = list(fragment(s, SearchHomeLoanFragment.class));
        // The first page holds 10 platforms; more must arrive on scroll.
        waitFor("platforms", () -> size(loans) == 10);
        assertTrue(loadMore(loans) > 10);
        // articles and dynamics tabs, each paged
        ((ViewPager) s.findViewById(R.id.view_pager)).setCurrentItem(3);
        RecyclerView articles = list(fragment(s, SearchHomeArticleFragment.class));
        waitFor("articles", () -> size(articles) == 10);
        assertEquals(20, loadMore(articles));
        ((ViewPager) s.findViewById(R.id.view_pager)).setCurrentItem(4);
        RecyclerView dyn = list(fragment(s, SearchHomeDynamicFragment.class));
        waitFor("dynamics", () -> size(dyn) == 10);
        assertTrue(loadMore(dyn) > 10);
        assertTrue(text(row(dyn, 0), R.id.search_dynamic_content).contains("借"));

        // a history row searches again and moves to the top; clear all empties the table
        gap();
        // Empties the box before tapping a history row, with pauses around it for the double-click
        // guard.
        s.findViewById(R.id.search_clean).performClick();
        gap();
        // History is [word, hint] here, so row 1 is the hint; tapping it searches again and moves
        // it to the top.
        row(list(root, R.id.search_history), 1).performClick();
        settle(300);
        assertEquals(hint, homeHistory(s).get(0));
        gap();
        search(s, "借");
        gap();
        ((EditText) s.findViewById(R.id.search_key)).setText("");      // emptied by hand, not by the clean button
        s.findViewById(R.id.search_go).performClick();
        assertEquals(hint, text(root, R.id.search_key));
        clearHomeHistory(s);
        assertEquals(View.GONE, s.findViewById(R.id.search_history_view).getVisibility());
    }

    @Test
    public void homeSearchUsersFollowAndUnfollow() {
        // Following needs a logged-in user.
        TestSupport.login("13700000011", PWD);
        JSONObject me, official, n05;
        synchronized (store()) {
            me = store().userByPhone("13700000011");
            official = store().userByAccount("xinyongka_official");
            n05 = store().userByAccount("netizen05");
            // Makes sure this user follows the platform account so the later unfollow has a row to
            // delete; inserting only when missing avoids a duplicate row.
            if (store().find2("follows", "from", me.getString("uid"), "to", official.getString("uid")) == null) {
                // fastjson's JSONObject(true) keeps keys in insertion order.
                JSONObject f = new JSONObject(true);
                f.put("from", me.getString("uid"));
                f.put("to", official.getString("uid"));
                f.put("time", Store.now());
                store().add("follows", f);
            }
        }
        try {
            SearchHomeActivity s = openHomeSearchFromTweets();
            search(s, "netizen");
            View all = fragment(s, SearchHomeAllFragment.class).getView();
            // The users header appears only after the search returns; exactly one shown users
            // header is expected.
            waitFor("user header", () -> shown(all, R.id.search_home_all_head_recycler).size() == 1);
            // The "all" tab previews three users.
            assertEquals(3, size((RecyclerView) shown(all, R.id.search_home_all_head_recycler).get(0)));
            // "more" under the users switches to the Users tab: 12 netizens over two pages
            shown(all, R.id.search_home_all_head_more_view).get(0).performClick();
            settle(300);
            RecyclerView users = list(fragment(s, SearchHomeUserFragment.class));
            waitFor("users", () -> size(users) == 10);
            // Twelve matches: a first page of 10 plus 2.
            assertEquals(12, loadMore(users));
            // Follower count before the tap, so the check below is relative to whatever earlier
            // tests left.
            int fans = store().count("follows", "to", n05.getString("uid"));
            View r = row(users, 4);
            assertEquals("网友05", text(r, R.id.user_name));
            r.findViewById(R.id.user_follow).performClick();
            // The row is fetched again on each poll because rebinding may replace the view that
            // was tapped.
            waitFor("followed", () -> text(row(users, 4), R.id.user_follow).equals("已关注"));
            assertEquals(fans + 1, store().count("follows", "to", n05.getString("uid")));

            // the platform account's row offers only unfollowing
            gap();
            s.findViewById(R.id.search_clean).performClick();
            gap();
            search(s, "信用卡官方");
            // The users tab searches the new word too and narrows to the single platform account.
            waitFor("official", () -> size(users) == 1);
            assertEquals("取消关注", text(row(users, 0), R.id.user_follow));
            row(users, 0).findViewById(R.id.user_follow).performClick();
            waitFor("unfollowed", () -> "取消关注成功".equals(toast()));
            assertNull(store().find2("follows", "from", me.getString("uid"), "to", official.getString("uid")));
            // After unfollowing, the button is hidden rather than switched back to a follow
            // option.
            assertEquals(View.INVISIBLE, row(users, 0).findViewById(R.id.user_follow).getVisibility());
        } finally {
            synchronized (store()) {
                // Removes only the follow this test created; the one to the platform account was
                // deleted by the unfollow step when the test got that far.
                JSONObject f = store().find2("follows", "from", me.getString("uid"), "to", n05.getString("uid"));
                if (f != null) store().table("follows").remove(f);
            }
        }
    }

    /**
     * Taps the remind entry and returns the help dialog it opens; the pause lets the dialog
     * fragment attach.
     */
    private static DialogRemindFragment helpDialog(FragmentActivity a, View remindRight) {
        remindRight.performClick();
        settle(300);
        return fragment(a, DialogRemindFragment.class);
    }

    /**
     * Does not wait for a server reply; validation toasts can be checked right after, sends are
     * awaited by the caller.
     */
    private static void fillHelp(DialogRemindFragment d, String name, String tel) {
        d.getLoanEdit().setText(name);
        d.getTelEdit().setText(tel);
        d.getDialog().findViewById(R.id.dialog_ok).performClick();
        settle(300);
    }

    @Test
    public void homeSearchHelpRequestWhenNothingMatches() {
        // Logged in, because a logged-out user is sent to log in instead (see homeSearchRules).
        TestSupport.login("13700000011", PWD);
        SearchHomeActivity s = openHomeSearch();
        // A word that matches nothing makes the all tab show its guide view.
        search(s, "无此平台zq");
        SearchHomeAllFragment all = fragment(s, SearchHomeAllFragment.class);
        View guide = all.getView().findViewById(R.id.guide_view);
        waitFor("guide", () -> guide.getVisibility() == View.VISIBLE);
        assertTrue(texts(guide).contains("暂无相关结果"));
        // Counted before sending so the check works whatever earlier runs stored.
        int helps = store().count("helps", "telephone", "13700000011");
        fillHelp(helpDialog(s, guide.findViewById(R.id.remind_right)), "某某贷", "13700000011");
        waitFor("help sent", () -> "您已反馈成功".equals(toast()));
        assertEquals(helps + 1, store().count("helps", "telephone", "13700000011"));
        // Reads the row at index helps, the first one after those counted before the send.
        assertEquals("某某贷", store().where("helps", "telephone", "13700000011").get(helps).getString("platformname"));
        // the Loans tab has its own help entry
        ((ViewPager) s.findViewById(R.id.view_pager)).setCurrentItem(1);
        SearchHomeLoanFragment loans = fragment(s, SearchHomeLoanFragment.class);
        View right = loans.getView().findViewById(R.id.remind_right);
        waitFor("loan remind", () -> right.isShown());
        fillHelp(helpDialog(s, right), "另一贷", "13700000011");
        waitFor("second help", () -> store().count("helps", "telephone", "13700000011") == helps + 2);
    }

    @Test
    public void homeSearchRules() {
        // hot tags come from the server once, then from the cache: a tag added later is not shown
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(500);
        main.findViewById(R.id.loan_search_view).performClick();
        SearchHomeActivity s = next(SearchHomeActivity.class);
        // A new loan tag added to the Store after the first screen loaded its tags.
        JSONObject tag = new JSONObject(true);
        tag.put("hotid", "199");
        tag.put("hotlable", "新标签zq");
        tag.put("kind", "loan");
        synchronized (store()) {
            store().add("hottags", tag);
        }
        try {
            // Finishing and pausing lets the search bar open a fresh SearchHomeActivity.
            s.finish();
            gap();
            main.findViewById(R.id.loan_search_view).performClick();
            s = next(SearchHomeActivity.class);
            // One fewer than the Store holds, because the cached list lacks the tag just added.
            assertEquals(storeTags("loan").size() - 1, size(list(s.getWindow().getDecorView(), R.id.search_hot)));
        } finally {
            synchronized (store()) {
                // Removed at once so storeTags below and other tests see the original tags again.
                store().table("hottags").remove(tag);
            }
        }
        // a hot tag searches at once and goes to the top of the history
        String first = storeTags("loan").get(0);
        // Tapping a hot tag puts it in the box, searches it and records it as the newest history
        // entry.
        row(list(s.getWindow().getDecorView(), R.id.search_hot), 0).performClick();
        assertEquals(first, text(s.getWindow().getDecorView(), R.id.search_key));
        assertEquals(first, homeHistory(s).get(0));
        gap();

        // help dialog checks, then the logged-out user is sent to log in and nothing is sent
        search(s, "无此平台zq");
        View guide = fragment(s, SearchHomeAllFragment.class).getView().findViewById(R.id.guide_view);
        waitFor("guide", () -> guide.getVisibility() == View.VISIBLE);
        // Total helps across all phones, to show below that nothing is stored.
        int helps = store().table("helps").size();
        DialogRemindFragment d = helpDialog(s, guide.findViewById(R.id.remind_right));
        // Checks run in order: product name, then empty phone, then phone format; each shows its
        // own toast and sends nothing.
        fillHelp(d, "", "13700000011");
        assertEquals("请填写产品名称", toast());
        fillHelp(d, "某某贷", "");
        assertEquals("请填写联系电话", toast());
        fillHelp(d, "某某贷", "23700000011");
        assertEquals("手机号码不正确", toast());
        // Clears earlier starts so the next(...) below can only match the start caused by this
        // send.
        drainStarted();
        fillHelp(d, "某某贷", "13700000011");
        next(LoginActivity.class);
        // The dialog stays open while the login screen is started, and no help row is added.
        assertTrue(d.getDialog().isShowing());
        assertEquals(helps, store().table("helps").size());
    }

    // ------------------------------------------------------------------ Q2

    /** No screen of the first commit opens SearchActivity; it takes no extras, so it is started directly. */
    private static SearchActivity openSquareSearch() {
        // SearchActivity is built directly; it is ready once its hot topics list has items.
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        waitFor("hot topics", () -> size(list(a.getWindow().getDecorView(), R.id.search_hot_topic)) > 0);
        return a;
    }

    /**
     * onEditorAction with IME_ACTION_SEND runs the box's editor action listener as the keyboard's
     * send key would.
     */
    static void send(android.app.Activity a, String key) {
        EditText box = (EditText) a.findViewById(R.id.search_key);
        box.setText(key);
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

    private static List<String> squareHistory(SearchActivity a) {
        List<String> out = new ArrayList<>();
        for (Object h : adapter(list(a.getWindow().getDecorView(), R.id.search_history)).getData())
            out.add(((SearchHistory) h).getKeyWord());
        return out;
    }

    @Test
    public void squareSearchToResultsAndMoreDynamics() {
        SearchActivity a = openSquareSearch();
        View root = a.getWindow().getDecorView();
        // Waits until every square label in the Store appears somewhere in the screen text.
        waitFor("hot labels", () -> storeTags("square").stream().allMatch(texts(root)::contains));  // a request of their own
        // This topic text must not appear among the hot topics.
        assertFalse(texts(root).contains("这个话题还在审核中请稍候"));
        send(a, "款");
        // Sending a word finishes the search screen and starts the result screen.
        assertTrue(a.isFinishing());
        SearchResultActivity r = next(SearchResultActivity.class);
        RecyclerView topics = list(r.getWindow().getDecorView(), R.id.search_topic);
        RecyclerView dyn = list(r.getWindow().getDecorView(), R.id.search_dynamic);
        // The result page previews at most three dynamics and one to three topics.
        waitFor("results", () -> size(dyn) == 3);
        assertTrue(size(topics) > 0 && size(topics) <= 3);
        // Both footers share an id: index 0 belongs to topics, index 1 to dynamics.
        List<View> foots = shown(r.getWindow().getDecorView(), R.id.search_more);
        assertEquals(View.VISIBLE, foots.get(1).findViewById(R.id.more_look).getVisibility());
        assertTrue(text(row(dyn, 0), R.id.search_dynamic_content).contains("款"));
        foots.get(1).performClick();
        SearchResultMoreActivity m = next(SearchResultMoreActivity.class);
        RecyclerView more = list(fragment(m, SearchMoreDynamicFragment.class));
        waitFor("dynamics", () -> size(more) == 10);
        // Two pages of 10.
        assertEquals(20, loadMore(more));
        // a new word typed on the more page searches again
        send(m, "无此动态zq");
        // Searching from the more page replaces its list; no match leaves it empty with a notice.
        waitFor("no dynamics", () -> size(more) == 0);
        assertTrue(texts(m.getWindow().getDecorView()).contains("暂无相关结果，不过您可以发起此动态"));
    }

    @Test
    public void squareSearchHistoryDeleteOneAndClearAll() {
        // Each word is sent from a fresh screen, with a pause so each gets its own stamp.
        for (String k : new String[]{"征信", "下款", "提额", "攻略"}) {
            send(openSquareSearch(), k);
            gap();
        }
        drainStarted();
        SearchActivity a = openSquareSearch();
        View root = a.getWindow().getDecorView();
        RecyclerView rv = list(root, R.id.search_history);
        // Collapsed, the history shows only the two newest entries.
        assertEquals(Arrays.asList("攻略", "提额"), squareHistory(a));
        TextView foot = (TextView) root.findViewById(R.id.search_history_text);
        assertEquals("查看全部历史记录", foot.getText().toString());
        foot.performClick();
        // Expanded, the four newest come first; older entries from earlier tests may follow.
        assertEquals(Arrays.asList("攻略", "提额", "下款", "征信"), squareHistory(a).subList(0, 4));
        // Once expanded, the same footer becomes the clear-all action.
        assertEquals("清空全部历史记录", foot.getText().toString());
        int n = squareHistory(a).size();
        // Row 2 is the third-newest word; its delete icon removes only that entry.
        row(rv, 2).findViewById(R.id.search_history_del).performClick();
        assertEquals(n - 1, squareHistory(a).size());
        assertFalse(squareHistory(a).contains("下款"));
        gap();
        // A history row opens the results for its word.
        row(rv, 0).performClick();
        assertEquals("攻略", next(SearchResultActivity.class).getIntent().getStringExtra("keyWord"));

        a = openSquareSearch();
        root = a.getWindow().getDecorView();
        foot = (TextView) root.findViewById(R.id.search_history_text);
        // The first click expands, the second clears all and hides the list; reopening shows it
        // stays hidden.
        foot.performClick();
        foot.performClick();
        assertEquals(View.GONE, root.findViewById(R.id.search_history).getVisibility());
        a = openSquareSearch();
        assertEquals(View.GONE, a.findViewById(R.id.search_history).getVisibility());
    }

    /** Adds n open topics whose titles hold the word; returns their ids (removed by the caller). */
    private static List<JSONObject> addTopics(String word, int n) {
        // store().add returns the stored row; those rows are kept so the caller's finally can
        // remove the same objects.
        List<JSONObject> rows = new ArrayList<>();
        synchronized (store()) {
            for (int i = 0; i < n; i++) {
                JSONObject t = new JSONObject(true);
                t.put("topicid", store().nextId("topics", "topicid", 29000));
                t.put("topictitle", word + i);
                t.put("topictype", "0");
                t.put("uid", "10002");
                t.put("content", word);
                t.put("topicimgurl", "");
                t.put("topicstate", "1");
                t.put("hot", "0");
                t.put("releasetime", Store.now());
                rows.add(store().add("topics", t));
            }
        }
        return rows;
    }

    @Test
    public void squareTopicsMoreAndJoinedHeader() {
        TestSupport.login("13700000012", PWD);
        List<JSONObject> added = addTopics("搜测话题", 12);
        // Declared before try so finally can remove it even if the test fails part way.
        JSONObject joined = new JSONObject(true);
        try {
            synchronized (store()) {
                // A dynamic by this user on an existing topic, so the user's joined-topics header
                // has an entry.
                joined.put("dynamicid", store().nextId("dynamics", "dynamicid", 39000));
                joined.put("imgurllist", new JSONArray());
                joined.put("deletetype", 0);
                joined.put("state", "1");
                joined.put("dynamictypes", 2);
                joined.put("uid", store().userByPhone("13700000012").getString("uid"));
                joined.put("content", "我的观点");
                joined.put("topicid", "20002");
                joined.put("releasetime", Store.now());
                joined.put("citycode", "");
                joined.put("city", "");
                store().add("dynamics", joined);
            }
            SearchActivity a = openSquareSearch();
            // This "more" opens the topic list with no search word.
            a.findViewById(R.id.search_more).performClick();
            SearchResultMoreActivity m = next(SearchResultMoreActivity.class);
            SearchMoreTopicFragment f = fragment(m, SearchMoreTopicFragment.class);
            RecyclerView rv = list(f);
            RecyclerView head = list(f.getView(), R.id.search_more_topic);
            // Both the paged topic list and the joined header must fill before checks.
            waitFor("topics", () -> size(rv) == 10 && size(head) > 0);
            assertEquals("信用卡逾期了应该怎么处理？", text(row(head, 0), R.id.topic_title));
            // The count of open topics, including the 12 added, is what the list must reach.
            int open;
            synchronized (store()) {
                open = store().where("topics", "topicstate", "1").size();
            }
            loadMore(rv);
            // One page may not be enough: with 25 open topics, 10 becomes 20 after the first load
            // and 25 after the second.
            assertEquals(open, size(rv) < open ? loadMore(rv) : size(rv));

            // a word with more than three topics: three on the results page, all on the more page
            drainStarted();
            a = openSquareSearch();
            send(a, "搜测话题");
            SearchResultActivity r = next(SearchResultActivity.class);
            RecyclerView topics = list(r.getWindow().getDecorView(), R.id.search_topic);
            // Twelve topics match, but the results page shows only three.
            waitFor("topics", () -> size(topics) == 3);
            // Index 0 of the shared footer id is the topics footer.
            View foot = shown(r.getWindow().getDecorView(), R.id.search_more).get(0);
            assertEquals(View.VISIBLE, foot.findViewById(R.id.more_look).getVisibility());
            foot.performClick();
            m = next(SearchResultMoreActivity.class);
            RecyclerView all = list(fragment(m, SearchMoreTopicFragment.class));
            waitFor("topics", () -> size(all) == 10);
            // The more page shows all twelve: 10 plus 2.
            assertEquals(12, loadMore(all));
        } finally {
            synchronized (store()) {
                // Removes the added topics and the joined dynamic so later tests see the original
                // data.
                store().table("topics").removeAll(added);
                store().table("dynamics").remove(joined);
            }
        }
    }

    @Test
    public void squareSearchRules() {
        SearchActivity a = openSquareSearch();
        // Blank text counts as empty: a toast is shown and the screen stays open.
        send(a, "   ");
        assertEquals("请输入搜索内容", toast());
        assertFalse(a.isFinishing());
        // a hot label opens its results at once
        View root = a.getWindow().getDecorView();
        waitFor("hot labels", () -> !shown(root, R.id.lab_name).isEmpty());  // a request of their own
        // The first shown hot label is taken, since labels share one id.
        TextView label = (TextView) shown(root, R.id.lab_name).get(0);
        label.performClick();
        assertEquals(label.getText().toString(), next(SearchResultActivity.class).getIntent().getStringExtra("keyWord"));
        a = openSquareSearch();
        send(a, "无此内容zq");
        SearchResultActivity r = next(SearchResultActivity.class);
        // With no match the notice is shown and both the topic and dynamic sections are hidden.
        waitFor("no results", () -> r.findViewById(R.id.remind_top_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, r.findViewById(R.id.search_topic_view).getVisibility());
        assertEquals(View.GONE, r.findViewById(R.id.search_dynamic_view).getVisibility());
        // searching again from the results page replaces the lists and hides the notice
        send(r, "征信");
        waitFor("results", () -> r.findViewById(R.id.search_dynamic_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, r.findViewById(R.id.remind_top_view).getVisibility());
        // A matching word again fills the three-item dynamics preview.
        assertEquals(3, size(list(r.getWindow().getDecorView(), R.id.search_dynamic)));
    }
}
