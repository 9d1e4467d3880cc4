/*
 * Robolectric tests for the home tab and the loan screens, each started from the screen where a
 * user would start it, against the in-process server whose store the test reads and seeds. Helpers
 * find fragments and list adapters, click rows by data position, read the intents started, and
 * pick items from popups and bottom menus. Store reads and writes are done under the store's
 * monitor, and expected counts are taken from the store rather than fixed, so the checks follow
 * the seeded data. Several tests log in first, and some clear or add rows before opening a screen
 * so their counts are exact.
 */
package com.belnenia.laijie;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import com.belnenia.laijie.ui.SearchHomeActivity;
import android.view.KeyEvent;
import com.belnenia.laijie.ui.SearchLoanActivity;
import com.belnenia.laijie.ui.SearchLoanOnTypeActivity;
import com.belnenia.laijie.ui.SearchLoanResultActivity;
import com.belnenia.laijie.ui.SearchResultMoreActivity;
import com.belnenia.laijie.ui.dialogs.DialogRemindFragment;
import com.belnenia.laijie.ui.fragment.SearchMoreDynamicFragment;
import org.robolectric.shadows.ShadowToast;
import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.webkit.WebView;
import com.belnenia.laijie.meijie.MeiJieActivity;
import com.gome.webview.custom.CustomWebView;
import org.robolectric.shadows.ShadowSystemClock;
import java.time.Duration;
import android.support.v4.view.ViewPager;
import com.belnenia.laijie.entity.resulte.CollectDynamic;
import com.belnenia.laijie.ui.MyCollectActivity;
import com.belnenia.laijie.ui.fragment.LoanCollectionFragment;
import com.belnenia.laijie.ui.fragment.MyCollectDynamicFragment;
import com.belnenia.laijie.ui.MyLoanActivity;
import com.belnenia.laijie.ui.fragment.MyLoanFragment;
import com.belnenia.laijie.entity.resulte.LoanComment;
import com.belnenia.laijie.ui.LoanCommentActivity;
import com.belnenia.laijie.ui.fragment.LoanCommentFragment;
import android.widget.ExpandableListView;
import com.belnenia.laijie.entity.resulte.Article;
import com.belnenia.laijie.ui.DetailsActivity;
import com.belnenia.laijie.ui.fragment.LoanArticleFragment;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import com.github.mikephil.charting.charts.PieChart;
import org.robolectric.shadows.ShadowDialog;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.belnenia.laijie.entity.resulte.LoanPlatform;
import com.belnenia.jdialog.BottomMenuDialogFragment;
import com.belnenia.laijie.ui.BrowserActivity;
import com.belnenia.laijie.ui.LoanProductDetailActivity;
import com.belnenia.laijie.ui.LoanProductsActivity;
import com.belnenia.laijie.ui.MainActivity;
import com.belnenia.laijie.ui.dialogs.ShareDialogFragment;
import com.belnenia.laijie.ui.fragment.HomeTabFragment;
import com.belnenia.laijie.ui.fragment.LoanProductsFragment;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import server.Store;

import static com.belnenia.laijie.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs L1-L10: the home tab and loans, each reached from where a user starts it. */
@RunWith(RobolectricTestRunner.class)
public class LoanJobsTest {
    /**
     * Phone numbers of two seeded users and the password both use to log in.
     */
    static final String GRACE = "13800000008", NETIZEN = "13700000007", PW = "abc12345";

    /**
     * Returns the first fragment of the activity that is an instance of c, or null if none is
     * attached yet.
     */
    static <T extends Fragment> T frag(FragmentActivity a, Class<T> c) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (c.isInstance(f)) return c.cast(f);
        return null;
    }

    /**
     * Casts the list under root to a BaseQuickAdapter; a ClassCastException follows if the view
     * with that id is not a RecyclerView or its adapter is of another type.
     */
    static BaseQuickAdapter adapter(View root, int id) {
        return (BaseQuickAdapter) ((RecyclerView) root.findViewById(id)).getAdapter();
    }

    static BaseQuickAdapter adapter(View root) {
        return adapter(root, R.id.recycler_view);
    }

    /** Clicks the row at data position p of the list with the given id under root. */
    static void clickRow(View root, int id, int p) {
        // The view holder only exists once the row is laid out, so the list is scrolled to it and
        // settled before the click.
        RecyclerView rv = (RecyclerView) root.findViewById(id);
        // Header views sit before the data in the adapter, so with one header data position 1 is
        // adapter position 2.
        int ap = p + ((BaseQuickAdapter) rv.getAdapter()).getHeaderLayoutCount();
        rv.scrollToPosition(ap);
        settle(100);
        rv.findViewHolderForAdapterPosition(ap).itemView.performClick();
    }

    /** Drops the intents started so far (e.g. permission requests). */
    static void drain() {
        while (started() != null) ;
    }

    /**
     * Each call removes and returns the next intent the application started, or null once none is
     * left, so the intents are read in the order the clicks made them.
     */
    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Lists the platform id of every row; the adapter's data must be LoanPlatform items.
     */
    static List<String> ids(BaseQuickAdapter a) {
        List<String> out = new ArrayList<>();
        for (Object o : a.getData()) out.add(((LoanPlatform) o).getPlatformid());
        return out;
    }

    static Store store() {
        return server().getStore();
    }

    static JSONObject platform(String id) {
        // Every store access in this test holds the store's monitor, so a row is never read while
        // another access holds it.
        synchronized (store()) {
            return store().find("platforms", "platformid", id);
        }
    }

    static String uid(String phone) {
        synchronized (store()) {
            return store().userByPhone(phone).getString("uid");
        }
    }

    static MainActivity main() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(300);
        return a;
    }

    @Test
    public void l1HomeTabShowsServerDataAndOpensEachEntry() {
        MainActivity a = main();
        View home = frag(a, HomeTabFragment.class).getView();
        // Both the list and the search hint load from the server, so the wait covers both before
        // anything is compared.
        waitFor("recommended platforms and hint", () -> adapter(home).getData().size() > 0 && isHotTag(home));
        int recommended;
        synchronized (store()) {
            recommended = store().where("platforms", "recommend", true).size();
        }
        // The home list must show exactly the platforms the store marks as recommended.
        assertEquals(recommended, adapter(home).getData().size());
        // The hint is read now so the search click below can be checked against it.
        String hint = ((TextView) home.findViewById(R.id.search_key)).getHint().toString();
        assertEquals("上班族", ((TextView) home.findViewById(R.id.eight_name_job)).getText().toString());

        home.findViewById(R.id.eight_job_view).performClick();
        // Each click's intent is read right after it, because started() returns intents in order.
        Intent i = started();
        assertEquals(LoanProductsActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(2, i.getIntExtra("group", -1));
        home.findViewById(R.id.home_news_right_top).performClick();
        assertTrue(started().getStringExtra("url").endsWith("page/news/2"));
        home.findViewById(R.id.loan_search_view).performClick();
        i = started();
        assertEquals(SearchHomeActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(hint, i.getStringExtra("hintWords"));
        home.findViewById(R.id.home_more_loan).performClick();
        // The "more loans" entry opens the product list with group 0, while the job entry above
        // passes group 2.
        assertEquals(0, next(LoanProductsActivity.class).group);
        clickRow(home, R.id.recycler_view, 1);
        // Row 1 must open the detail of the same platform id the list shows at that position.
        assertEquals(ids(adapter(home)).get(1), next(LoanProductDetailActivity.class).getIntent().getStringExtra("id"));
    }

    static boolean isHotTag(View home) {
        CharSequence hint = ((TextView) home.findViewById(R.id.search_key)).getHint();
        synchronized (store()) {
            // The hint counts only if the store has a hot tag with that text; a null hint fails
            // the check.
            return hint != null && store().find("hottags", "hotlable", hint.toString()) != null;
        }
    }

    static void pick(LoanProductsActivity a, int labelId, String value) {
        a.findViewById(labelId).performClick();
        // The label click opens a popup whose grid holds the choices; the grid is taken from the
        // latest popup window the application shows.
        GridView grid = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pw_menu);
        for (int p = 0; p < grid.getAdapter().getCount(); p++)
            if (value.equals(grid.getAdapter().getItem(p))) grid.performItemClick(null, p, p);
        settle(600);
    }

    @Test
    public void l2ProductFiltersNarrowTheListAndPage() {
        View home = frag(main(), HomeTabFragment.class).getView();
        home.findViewById(R.id.home_more_loan).performClick();
        LoanProductsActivity a = next(LoanProductsActivity.class);
        View list = frag(a, LoanProductsFragment.class).getView();
        // The first page holds 10 rows; scrolling to the last row loads the next page, 10 to 20
        // and then the last 4 to 24.
        waitFor("first page", () -> adapter(list).getData().size() == 10);
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.recycler_view);
        for (int size : new int[]{20, 24}) {
            rv.scrollToPosition(adapter(list).getItemCount() - 1);
            waitFor("page to " + size, () -> adapter(list).getData().size() == size);
        }
        // Another scroll past the last row must not load more; the count stays 24.
        rv.scrollToPosition(adapter(list).getItemCount() - 1);
        settle(500);
        assertEquals(24, adapter(list).getData().size());       // 1025 is removed

        pick(a, R.id.loanlist_money, "100000");
        // A filter must shrink the list, and every row left must meet it: a credit ceiling of at
        // least 100000 here.
        waitFor("money filter", () -> adapter(list).getData().size() < 24);
        for (String id : ids(adapter(list)))
            assertTrue(id, platform(id).getJSONObject("loanCalculator").getIntValue("greditup") >= 100000);
        int byMoney = adapter(list).getData().size();
        // The installment filter is added on top of the money one, so the list must shrink below
        // its size after the money filter.
        pick(a, R.id.loanlist_installments, "24");
        waitFor("installments filter", () -> adapter(list).getData().size() < byMoney);
        for (String id : ids(adapter(list)))
            assertTrue(id, platform(id).getJSONObject("loanCalculator").getIntValue("timeup") >= 24);

        pick(a, R.id.loanlist_group, "2");
        assertEquals(a.getString(R.string.home_eight_job), ((TextView) a.findViewById(R.id.loanlist_group)).getText().toString());
        // Picking a group resets the money filter to 0 on the activity.
        assertEquals(0, a.money);
        // The wait needs a non-empty list of which every row belongs to group 2, so an empty list
        // does not pass.
        waitFor("group filter", () -> !ids(adapter(list)).isEmpty() && ids(adapter(list)).stream().allMatch(id -> platform(id).getIntValue("group") == 2));
    }

    /** Clicks item i of the bottom menu the screen shows. */
    static void menu(android.support.v4.app.FragmentManager fm, int i) {
        // The settle gives the menu time to show before the fragment manager is searched.
        settle(200);
        BottomMenuDialogFragment d = null;
        // The loop keeps the last bottom menu found, and the assertion fails if none is attached.
        for (Fragment f : fm.getFragments()) if (f instanceof BottomMenuDialogFragment) d = (BottomMenuDialogFragment) f;
        assertNotNull("bottom menu", d);
        clickRow(d.getView(), R.id.recycler_view, i);
        settle(500);
    }

    /** The detail's "all reviews" foot opens the review list; returns its screen once the list is filled. */
    static LoanCommentActivity allReviews(LoanProductDetailActivity d) {
        // Earlier intents are dropped so the next one pending is the one this click starts.
        drain();
        d.findViewById(R.id.loan_comment_foot_hot).performClick();
        LoanCommentActivity c = next(LoanCommentActivity.class);
        waitFor("reviews", () -> adapter(frag(c, LoanCommentFragment.class).getView()).getData().size() > 0);
        return c;
    }

    static LoanProductDetailActivity detailFromHome(String id) {
        View home = frag(main(), HomeTabFragment.class).getView();
        // The detail is reached by clicking the platform's row on the home list, so id must be
        // among the recommended platforms.
        waitFor("recommended platforms", () -> adapter(home).getData().size() > 0);
        drain();
        clickRow(home, R.id.recycler_view, ids(adapter(home)).indexOf(id));
        LoanProductDetailActivity d = next(LoanProductDetailActivity.class);
        // The detail counts as loaded once the platform name is shown; the extra settle lets the
        // rest of the screen fill.
        waitFor("detail", () -> ((TextView) d.findViewById(R.id.loandetails_name)).getText().length() > 0);
        settle(500);
        return d;
    }

    static int count(String table, String key, Object value) {
        synchronized (store()) {
            return store().where(table, key, value).size();
        }
    }

    @Test
    public void l3DetailCollectApplyHotlineShareRelatedAndOwnReview() {
        login(GRACE, PW);
        String uid = uid(GRACE);
        LoanProductDetailActivity d = detailFromHome("1004");
        // The user's own review of 1004 is shown with its score before the actions are tried.
        waitFor("own review's score", () -> texts(d.findViewById(R.id.loandetail_no_money)).contains("分，"));

        CheckBox collect = (CheckBox) d.findViewById(R.id.loandetails_collection);
        // The box may start checked or not, so the check is that both the stored collection and
        // the label flipped from their start.
        boolean was = collect.isChecked();
        collect.performClick();
        waitFor("collect", () -> "1004".equals(collectedBy(uid)) != was && collect.getText().toString().equals(was ? "收藏" : "已收藏"));

        // The apply count and the user's record count are taken before the click, so the wait can
        // look for one more apply and at least one more record.
        int applies = platform("1004").getIntValue("applynum"), browsed = count("records", "uid", uid);
        d.findViewById(R.id.loandetails_apply_immediately).performClick();
        Intent browser = started();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        waitFor("apply recorded", () -> platform("1004").getIntValue("applynum") == applies + 1 && count("records", "uid", uid) > browsed);

        d.findViewById(R.id.loandetails_phone).performClick();
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent must carry the platform's telephone from the store as a tel: URI.
        assertEquals("tel:" + platform("1004").getString("telephone"), dial.getDataString());

        d.findViewById(R.id.navigation_share).performClick();
        settle(200);
        assertNotNull(frag(d, ShareDialogFragment.class));

        // Row 0 of the related list must open a platform of the same group as 1004.
        clickRow(d.getWindow().getDecorView(), R.id.loandetails_other, 0);
        String related = next(LoanProductDetailActivity.class).getIntent().getStringExtra("id");
        assertEquals(platform("1004").getIntValue("group"), platform(related).getIntValue("group"));

        // The own-review entry opens a bottom menu whose first item deletes the review.
        d.findViewById(R.id.loandetail_get_money).performClick();
        menu(d.getSupportFragmentManager(), 0);
        waitFor("review deleted", () -> "未下款".equals(texts(d.findViewById(R.id.loandetail_no_money)).trim()));
        synchronized (store()) {
            // The deletion is stored as deletetype 1 on the review's dynamic row rather than by
            // removing the row.
            assertEquals(1, store().find("dynamics", "dynamicid", "30100").getIntValue("deletetype"));
        }
    }

    /**
     * Returns "1004" while the user holds a platform collection of 1004 and null otherwise; the
     * uid argument chooses whose collections are read.
     */
    static String collectedBy(String uid) {
        synchronized (store()) {
            for (JSONObject c : store().where("collections", "uid", uid))
                if ("platform".equals(c.getString("kind")) && "1004".equals(c.getString("id"))) return "1004";
        }
        return null;
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void l4CalculatorClampsTypedInputAndPicksInstallments() {
        // 1003: 10000-500000 at 0.05%/day for 7-30 typed days, fee 1%, charges taken up front
        LoanProductDetailActivity d = detailFromHome("1003");
        EditText money = (EditText) d.findViewById(R.id.piechart_money);
        // Traced with 1003's terms: 20000 × 0.05% × 7 days = 70 taken up front, the 1% fee is 200,
        // so 20000 − 70 − 200 = 19730 arrives.
        money.setText("20000");
        assertEquals("实际到账金额:19730.0元", text(d, R.id.piechart_lab1));
        assertEquals("先扣费用:70.0元(0.05%/日)", text(d, R.id.piechart_lab2));
        money.setText("600000");                                        // above the range: 500000 is used
        // Out-of-range input turns the amount red while the results use the clamped value: 500000
        // × 1% = 5000 fee.
        assertEquals(Color.RED, money.getCurrentTextColor());
        assertEquals("一次性服务费:5000.0元(1%)", text(d, R.id.piechart_lab3));
        ((EditText) d.findViewById(R.id.piechart_installments_et)).setText("40");   // 30 days
        // 500000 × 0.05% × 30 days = 7500 up front.
        assertEquals("先扣费用:7500.0元(0.05%/日)", text(d, R.id.piechart_lab2));
        money.setText("60000000000");                                   // past an int: clamped the same way
        ((EditText) d.findViewById(R.id.piechart_installments_et)).setText("4000000000");
        // Values too large for an int must give the same result as the range's top, with no
        // overflow error.
        assertEquals("先扣费用:7500.0元(0.05%/日)", text(d, R.id.piechart_lab2));

        // 1002: 1000-50000 at 1.5%/month, installments picked from 3/6/12/24/36
        d = detailFromHome("1002");
        // 1002 starts on its first choice of 3 months.
        assertEquals("3个月", text(d, R.id.piechart_installments));
        d.findViewById(R.id.piechart_installments).performClick();
        settle(200);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 2 of the 3/6/12/24/36 list is 12 months.
        picker.getListView().performItemClick(null, 2, 2);
        assertEquals("12个月", text(d, R.id.piechart_installments));
        // 1000 × 1.5% × 12 months = 180 in fees, and the pie chart centre shows 1000 + 180 = 1180
        // to repay.
        assertEquals("费用:180.0元(1.5%/月)", text(d, R.id.piechart_lab2));
        assertEquals("还款总金:\n1180.0元", ((PieChart) d.findViewById(R.id.piechart_piechart)).getCenterText().toString());
        d.findViewById(R.id.piechart_installments).performClick();     // open, then the screen is turned
        settle(200);
        d.recreate();
        settle(300);
        // After recreate the old reference is stale; the new activity instance is taken from the
        // shadow's controller field.
        d = (LoanProductDetailActivity) ((org.robolectric.android.controller.ActivityController<?>) org.robolectric.util.ReflectionHelpers.getField(shadowOf(d), "controller")).get();
        // The installment picker opened before the recreate must not come back with the new
        // instance.
        assertNull(d.getSupportFragmentManager().findFragmentByTag("selectinstallment"));
    }

    @Test
    public void l5PlatformActivitiesNewestAndAllArticles() {
        LoanProductDetailActivity d = detailFromHome("1001");
        ExpandableListView acts = (ExpandableListView) d.findViewById(R.id.loan_expandable_list_view);
        int activities = count("activities", "platformid", "1001");
        // The activity list must be visible with one group per activity row the store holds for
        // 1001.
        waitFor("activities", () -> acts.getVisibility() == View.VISIBLE && acts.getExpandableListAdapter().getGroupCount() == activities);

        int articles = count("information", "platformid", "1001");
        View newest = d.getSupportFragmentManager().findFragmentById(R.id.loan_detail_article).getView();
        // The detail's article section shows only the newest 3, while the full list opened from
        // its footer shows all of the platform's articles.
        waitFor("newest articles", () -> adapter(newest).getData().size() == 3);
        newest.findViewById(R.id.footer_view).performClick();
        DetailsActivity all = next(DetailsActivity.class);
        View list = frag(all, LoanArticleFragment.class).getView();
        waitFor("all articles", () -> adapter(list).getData().size() == articles);
        // Every article in the full list belongs to 1001.
        for (Object o : adapter(list).getData()) assertEquals("1001", ((Article) o).getPlatformid());
    }

    /** The first visible TextView under root whose text starts with prefix. */
    static TextView find(View root, String prefix) {
        // The search is depth-first in child order; the visibility check applies only to the
        // TextView itself, so children of a hidden group are still searched.
        if (root.getVisibility() == View.VISIBLE && root instanceof TextView && ((TextView) root).getText().toString().startsWith(prefix))
            return (TextView) root;
        if (root instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                TextView t = find(((android.view.ViewGroup) root).getChildAt(i), prefix);
                if (t != null) return t;
            }
        return null;
    }

    static void clickChild(View root, int p, int childId) {
        clickChild(root, R.id.recycler_view, p, childId);
    }

    static void clickChild(View root, int listId, int p, int childId) {
        RecyclerView rv = (RecyclerView) root.findViewById(listId);
        int ap = p + ((BaseQuickAdapter) rv.getAdapter()).getHeaderLayoutCount();
        rv.scrollToPosition(ap);
        // This click waits longer after scrolling than clickRow and settles again after the click.
        settle(1100);
        rv.findViewHolderForAdapterPosition(ap).itemView.findViewById(childId).performClick();
        settle(500);
    }

    /**
     * Returns the index of the first review whose own-review flag equals mine, or -1 if none
     * matches.
     */
    static int rowOf(BaseQuickAdapter a, boolean mine) {
        for (int i = 0; i < a.getData().size(); i++)
            if (((LoanComment) a.getData().get(i)).isMyLoanComment() == mine) return i;
        return -1;
    }

    static int likes(String dynamicid) {
        return count("likes", "dynamicid", dynamicid);
    }

    @Test
    public void l6ReviewsByLabelLikeDeleteAndReport() {
        login(GRACE, PW);
        LoanProductDetailActivity d = detailFromHome("1002");
        // The detail shows 3 hot reviews before the full list is opened.
        assertEquals(3, adapter(d.getWindow().getDecorView(), R.id.loan_detail_hot_comment).getData().size());   // hot reviews
        LoanCommentActivity c = allReviews(d);
        View list = frag(c, LoanCommentFragment.class).getView();
        BaseQuickAdapter a = adapter(list);
        assertNotNull(find(list, "差评("));

        // The like, report and delete steps need another user's review and one of the user's own
        // in the list.
        int other = rowOf(a, false);
        String id = ((LoanComment) a.getData().get(other)).getDynamicid();
        boolean liked = ((LoanComment) a.getData().get(other)).isLike();
        int before = likes(id);
        clickChild(list, other, R.id.comment_thumbup_view);
        // Whether the first click adds or removes a like depends on the review's state at the
        // start, so the expected count moves by +1 or −1; the second click must restore it.
        waitFor("like", () -> likes(id) == before + (liked ? -1 : 1));
        clickChild(list, other, R.id.comment_thumbup_view);
        waitFor("unlike", () -> likes(id) == before);

        clickChild(list, other, R.id.comment_more);
        // On another user's review the first menu item opens a page whose URL contains the
        // review's id.
        menu(c.getSupportFragmentManager(), 0);
        assertTrue(started().getStringExtra("url").contains(id));

        int mine = rowOf(a, true);
        String own = ((LoanComment) a.getData().get(mine)).getDynamicid();
        int rows = a.getData().size();
        clickChild(list, mine, R.id.comment_more);
        // On the user's own review the first menu item deletes it; the row must leave the list and
        // the store marks it deletetype 1.
        menu(c.getSupportFragmentManager(), 0);
        waitFor("own review deleted", () -> {
            for (Object o : a.getData()) if (own.equals(((LoanComment) o).getDynamicid())) return false;
            return true;
        });
        synchronized (store()) {
            assertEquals(1, store().find("dynamics", "dynamicid", own).getIntValue("deletetype"));
        }

        find(list, "差评(").performClick();
        // After the deletion the full list has rows − 1 entries, so the bad-review label must show
        // fewer rows than that, but at least one.
        waitFor("bad reviews", () -> a.getData().size() > 0 && a.getData().size() < rows - 1);
        synchronized (store()) {
            for (Object o : a.getData())
                assertEquals("3", store().find("dynamics", "dynamicid", ((LoanComment) o).getDynamicid()).getString("evaluate"));
        }
    }

    static void addRecord(String uid, String kind, String platformid, long ago) {
        // The ordered JSONObject keeps the fields in the order they are put.
        JSONObject rec = new JSONObject(true);
        synchronized (store()) {
            rec.put("recordid", store().nextId("records", "recordid", 80001));
            rec.put("uid", uid);
            rec.put("kind", kind);
            rec.put("platformid", platformid);
            // The time is written as local date and time, ago milliseconds before now.
            rec.put("recordtime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(System.currentTimeMillis() - ago)));
            store().add("records", rec);
        }
    }

    static int records(String uid, String kind) {
        synchronized (store()) {
            int n = 0;
            // Counts the user's records of one kind, so loan and browse records are counted apart.
            for (JSONObject r : store().where("records", "uid", uid)) if (kind.equals(r.getString("kind"))) n++;
            return n;
        }
    }

    @Test
    public void l7MyLoansGroupedByDayDeleteOneAndClearAll() {
        String uid = uid(NETIZEN);
        synchronized (store()) {
            // The user's old records are removed so the list and counts below hold only the four
            // rows added here.
            store().table("records").removeIf(r -> uid.equals(r.getString("uid")));
        }
        addRecord(uid, "loan", "1006", 1_000);
        addRecord(uid, "loan", "1008", 2_000);
        // Two loans a second apart and one three days older, plus a browse record that the loan
        // list must not show.
        addRecord(uid, "loan", "1010", 3 * 86_400_000L);
        addRecord(uid, "browse", "1012", 60_000);
        login(NETIZEN, PW);
        MainActivity main = main();
        main.findViewById(R.id.appbarAddView).performClick();
        // My loans is opened from the popup that the app bar's add button shows.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popMyBill).performClick();
        MyLoanActivity a = next(MyLoanActivity.class);
        MyLoanFragment loans = frag(a, MyLoanFragment.class);
        waitFor("loan records", () -> adapter(loans.getView()).getData().size() == 3);
        RecyclerView rv = (RecyclerView) loans.getView().findViewById(R.id.recycler_view);
        settle(200);
        int[] shown = new int[3];
        for (int i = 0; i < 3; i++)
            shown[i] = rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.my_loan_time).getVisibility();
        // Rows 0 and 1 share a day, so only the first of them shows its date label; row 2 is on
        // another day and shows its own.
        assertArrayEquals(new int[]{View.VISIBLE, View.INVISIBLE, View.VISIBLE}, shown);   // one day label per day

        // Deleting row 1 removes one loan record from both the store and the list.
        clickChild(loans.getView(), 1, R.id.my_loan_del);
        menu(a.getSupportFragmentManager(), 0);
        waitFor("record deleted", () -> records(uid, "loan") == 2 && adapter(loans.getView()).getData().size() == 2);

        a.findViewById(R.id.navigation_right_title).performClick();
        // The right title button clears all loans, and the browse record must be left in place.
        menu(a.getSupportFragmentManager(), 0);
        waitFor("cleared", () -> records(uid, "loan") == 0 && adapter(loans.getView()).getData().isEmpty());
        assertEquals(1, records(uid, "browse"));
    }

    static void collect(String uid, String kind, String id) {
        JSONObject c = new JSONObject(true);
        c.put("uid", uid);
        c.put("kind", kind);
        c.put("id", id);
        // Each call adds a row even if the same collection exists already.
        c.put("time", Store.now());
        synchronized (store()) {
            store().add("collections", c);
        }
    }

    static boolean collected(String uid, String kind, String id) {
        synchronized (store()) {
            for (JSONObject c : store().where("collections", "uid", uid))
                if (kind.equals(c.getString("kind")) && id.equals(c.getString("id"))) return true;
        }
        return false;
    }

    /** Long-presses row p of the list under root and picks "取消收藏". */
    static void uncollect(FragmentActivity a, View root, int p) {
        RecyclerView rv = (RecyclerView) root.findViewById(R.id.recycler_view);
        int ap = p + ((BaseQuickAdapter) rv.getAdapter()).getHeaderLayoutCount();
        rv.scrollToPosition(ap);
        settle(100);
        // The long press opens the menu, and menu item 0 is the uncollect action.
        rv.findViewHolderForAdapterPosition(ap).itemView.performLongClick();
        menu(a.getSupportFragmentManager(), 0);
    }

    @Test
    public void l8CollectionsListAndUncollectEachKind() {
        String uid = uid(NETIZEN);
        // One collection of each kind, each shown on its own page of the pager: platforms,
        // dynamics and information.
        collect(uid, "platform", "1007");
        collect(uid, "dynamic", "30010");
        collect(uid, "information", "4003");
        login(NETIZEN, PW);
        MainActivity main = main();
        main.findViewById(R.id.nav_item_me).performClick();
        settle(300);
        drain();
        // Collections are opened from the me tab, so that tab is shown first.
        main.findViewById(R.id.setting_collections).performClick();
        MyCollectActivity a = next(MyCollectActivity.class);
        ViewPager pager = (ViewPager) a.findViewById(R.id.view_pager);

        View platforms = frag(a, LoanCollectionFragment.class).getView();
        waitFor("platforms", () -> ids(adapter(platforms)).contains("1007"));
        uncollect(a, platforms, ids(adapter(platforms)).indexOf("1007"));
        waitFor("platform uncollected", () -> !collected(uid, "platform", "1007") && !ids(adapter(platforms)).contains("1007"));

        pager.setCurrentItem(1);
        View dynamics = frag(a, MyCollectDynamicFragment.class).getView();
        waitFor("dynamics", () -> adapter(dynamics).getData().size() == 1);
        assertEquals("30010", ((CollectDynamic) adapter(dynamics).getItem(0)).getDynamicid());
        uncollect(a, dynamics, 0);
        waitFor("dynamic uncollected", () -> !collected(uid, "dynamic", "30010") && adapter(dynamics).getData().isEmpty());

        pager.setCurrentItem(2);
        // The third page is given time to attach its fragment before it is looked up.
        settle(300);
        View articles = frag(a, LoanArticleFragment.class).getView();
        waitFor("articles", () -> adapter(articles).getData().size() == 1);
        uncollect(a, articles, 0);
        waitFor("article uncollected", () -> !collected(uid, "information", "4003") && adapter(articles).getData().isEmpty());
    }

    /** Calls a bridge handler the way the page does and returns the script the answer ran. */
    static String bridge(WebView web, String name) throws Exception {
        // The page's bridge object is found by its JavaScript name and its callHandler method is
        // called by reflection, as the page would call it.
        Object js = shadowOf(web).getJavascriptInterface("WebViewBridge");
        java.lang.reflect.Method call = js.getClass().getMethod("callHandler", String.class, String.class, String.class);
        call.setAccessible(true);
        call.invoke(js, name, "", "cb_" + name);
        settle(300);
        String last = shadowOf(web).getLastEvaluatedJavascript();
        // Returns the last evaluated script only if it names this call's callback, cb_ plus the
        // handler name; otherwise null.
        return last != null && last.contains("cb_" + name) ? last : null;
    }

    @Test
    public void l9PartnerPageBridgeAndLoanRecordOnLeaving() throws Exception {
        String uid = uid(NETIZEN);
        login(NETIZEN, PW);
        LoanProductDetailActivity d = detailFromHome("1005");       // a partner platform: no apply link
        drain();
        d.findViewById(R.id.loandetails_apply_immediately).performClick();
        MeiJieActivity m = next(MeiJieActivity.class);
        WebView web = ((CustomWebView) m.findViewById(R.id.web)).getWebView();

        // The token handed to the page must contain the logged-in user's uid.
        assertTrue(bridge(web, "getToken").contains(uid));
        // Location, camera and storage permissions are granted before the handlers that need them
        // are called.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        bridge(web, "gome_getgps");
        waitFor("location answer", () -> shadowOf(web).getLastEvaluatedJavascript().contains("cb_gome_getgps"));
        bridge(web, "gome_getphoto");
        // The photo handler starts the camera for a result; a 4x4 bitmap is returned as the "data"
        // extra, and the page's callback must then be run.
        Intent camera = shadowOf(m).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(m).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        settle(300);
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("cb_gome_getphoto"));

        int loans = records(uid, "loan");
        m.onBackPressed();                                           // 1005 asks for no stay: recorded at once
        // Leaving the page adds one loan record for the user, and the activity finishes.
        waitFor("loan recorded", () -> records(uid, "loan") == loans + 1);
        assertTrue(m.isFinishing());
    }

    static void enter(EditText box, String text) {
        box.setText(text);
        // Enter is sent as a key down and a key up, after the text is set.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        settle(200);
    }

    @Test
    public void l10LoanSearchHotTagsResultsMoreAndHelpRequest() {
        login(GRACE, PW);
        // The screen is built directly, as the existing comment notes, and the intents of its
        // setup are drained.
        SearchLoanActivity search = Robolectric.buildActivity(SearchLoanActivity.class).setup().get();   // no screen opens it
        drain();
        search.findViewById(R.id.search_loan).performClick();
        SearchLoanOnTypeActivity tags = next(SearchLoanOnTypeActivity.class);
        // The hot tag area must hold 6 tags once loaded from the server.
        waitFor("hot tags", () -> ((android.view.ViewGroup) tags.findViewById(R.id.search_hot_tag)).getChildCount() == 6);
        find(tags.findViewById(R.id.search_hot_tag), "拍拍贷").performClick();
        SearchResultMoreActivity more = next(SearchResultMoreActivity.class);
        assertEquals("拍拍贷", text(more, R.id.search_key));
        assertNotNull(frag(more, SearchMoreDynamicFragment.class));
        // A query sent from the tag screen opens the more-results screen with that key, while one
        // sent from the search screen opens the result screen.
        SearchJobsTest.send(tags, "学生");                           // the keyboard's send action
        assertEquals("学生", text(next(SearchResultMoreActivity.class), R.id.search_key));
        SearchJobsTest.send(search, "贷");
        next(SearchLoanResultActivity.class);

        enter((EditText) search.findViewById(R.id.search_key), "贷");
        SearchLoanResultActivity result = next(SearchLoanResultActivity.class);
        View list = result.findViewById(R.id.search_hot_topic);
        // Three platforms match; each must have the query in its name, feature or description, and
        // the failure message shows name and description.
        waitFor("platforms found", () -> adapter(list, R.id.search_hot_topic).getData().size() == 3);
        for (Object o : adapter(list, R.id.search_hot_topic).getData())
            assertTrue(((LoanPlatform) o).getPlatformname() + ((LoanPlatform) o).getDescription(), (((LoanPlatform) o).getPlatformname() + ((LoanPlatform) o).getFeature() + ((LoanPlatform) o).getDescription()).contains("贷"));
        ((RecyclerView) list).scrollToPosition(3);
        settle(200);
        assertEquals(View.VISIBLE, result.findViewById(R.id.more_look).getVisibility());
        drain();
        result.findViewById(R.id.search_more).performClick();
        // The more button opens more results with type 1.
        assertEquals(1, next(SearchResultMoreActivity.class).getIntent().getIntExtra("type", -1));

        enter((EditText) result.findViewById(R.id.search_key), "没有这个平台");
        // A query with no result shows the reminder bar, whose left button opens the help request
        // dialog.
        waitFor("no result", () -> result.findViewById(R.id.remind_bottom_view).getVisibility() == View.VISIBLE);
        result.findViewById(R.id.remind_left).performClick();
        settle(200);
        android.app.Dialog dialog = ((DialogRemindFragment) result.getSupportFragmentManager().findFragmentByTag("remind")).getDialog();
        EditText name = (EditText) dialog.findViewById(R.id.dialog_loan_name), tel = (EditText) dialog.findViewById(R.id.dialog_loan_tel);
        View ok = dialog.findViewById(R.id.dialog_ok);
        // Submitting with no name shows the missing-name toast, and a 10-digit number starting
        // with 2 shows the wrong-number toast; only then is a valid number entered.
        ok.performClick();
        assertEquals("请填写产品名称", ShadowToast.getTextOfLatestToast());
        name.setText("好借钱");
        tel.setText("2380000000");
        ok.performClick();
        assertEquals("手机号码不正确", ShadowToast.getTextOfLatestToast());
        int helps = count("helps", "platformname", "好借钱");
        tel.setText("13912345678");
        ok.performClick();
        // A valid request adds one help row with that platform name and shows the success toast.
        waitFor("help request", () -> count("helps", "platformname", "好借钱") == helps + 1
                && "您已反馈成功".equals(ShadowToast.getTextOfLatestToast()));
        // Searching the earlier query again brings back its three platforms.
        SearchJobsTest.send(result, "贷");
        waitFor("found again", () -> adapter(list, R.id.search_hot_topic).getData().size() == 3);
    }
}
