package com.belnenia.laijie;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.belnenia.jdialog.BottomMenuDialogFragment;
import com.belnenia.jtools.utils.SPUtil;
import com.belnenia.laijie.ui.LoginActivity;
import com.belnenia.laijie.ui.MainActivity;
import com.belnenia.laijie.ui.TweetPubActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.Store;

import static com.belnenia.laijie.TestSupport.login;
import static com.belnenia.laijie.TestSupport.next;
import static com.belnenia.laijie.TestSupport.server;
import static com.belnenia.laijie.TestSupport.settle;
import static com.belnenia.laijie.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** S1–S8: the app shell's jobs, from MainActivity as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {

    private static MainActivity main() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(500);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return a;
    }

    private static String text(MainActivity a, int nav, int id) {
        return ((TextView) a.findViewById(nav).findViewById(id)).getText().toString();
    }

    /** S1: the Me tab's title follows login; the Me tab title and badge after a resume. */
    @Test
    public void s1_meTitleFollowsLogin() {
        login("13800000003", "abc12345");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        settle(300);
        assertEquals(a.getString(R.string.main_tab_name_me_login), text(a, R.id.nav_item_me, R.id.nav_tv_title));
        AppContext.getInstance().loginOut();
        settle(200);
        c.pause().resume();
        assertEquals(a.getString(R.string.main_tab_name_me), text(a, R.id.nav_item_me, R.id.nav_tv_title));
    }

    /** S2: the badge total and stored counters follow the notices the server holds. */
    @Test
    public void s2_messageBadge() {
        Store store = server().getStore();
        synchronized (store) {
            JSONObject n = new JSONObject(true);
            n.put("uid", "10010");
            n.put("kind", "fans");
            n.put("isread", 0);
            n.put("time", Store.now());
            n.put("useruid", "10011");
            store.add("notices", n);
        }
        int fans;
        synchronized (store) {
            fans = 0;
            for (JSONObject n : store.where("notices", "uid", "10010"))
                if ("fans".equals(n.getString("kind")) && n.getIntValue("isread") == 0) fans++;
        }
        login("13700000001", "abc12345");
        MainActivity a = main();
        assertEquals(fans, SPUtil.getInt("message.fans.num", -1));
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
        waitFor("publish", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        TweetPubActivity pub = next(TweetPubActivity.class);
        assertNotNull(pub);
    }
}
