/*
 * Robolectric test that starts the main screen and checks the tab host. After setup the home
 * fragment is the one shown in the main container, and clicking each bottom navigation item in
 * turn shows its tab fragment. The me item carries the logged-out label, and of two back presses
 * only the second kills the process.
 */
package com.belnenia.laijie;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.belnenia.laijie.ui.MainActivity;
import com.belnenia.laijie.ui.fragment.HomeTabFragment;
import com.belnenia.laijie.ui.fragment.MeTabFragment;
import com.belnenia.laijie.ui.fragment.MessageTabFragment;
import com.belnenia.laijie.ui.fragment.TweetTabFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static com.belnenia.laijie.TestSupport.settle;
import static com.belnenia.laijie.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** S1: the app starts on the home tab, switches its four tabs and exits on a double back. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Returns the first non-null fragment that sits in the main container and is not hidden, or
     * null if there is none; the tab assertions compare this fragment's class.
     */
    private static Fragment shown(MainActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f != null && f.getId() == R.id.main_container && !f.isHidden()) return f;
        return null;
    }

    @Test
    public void startsOnHomeAndSwitchesTabs() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(500);
        assertTrue(shown(a) instanceof HomeTabFragment);
        // ids and tabs are parallel arrays: clicking ids[i] must show an instance of tabs[i].
        // Ending on home leaves the screen as it started, before the label and back-press checks.
        int[] ids = {R.id.nav_item_tweet, R.id.nav_item_message, R.id.nav_item_me, R.id.nav_item_home};
        Class<?>[] tabs = {TweetTabFragment.class, MessageTabFragment.class, MeTabFragment.class, HomeTabFragment.class};
        for (int i = 0; i < ids.length; i++) {
            a.findViewById(ids[i]).performClick();
            settle(200);
            // The class's simple name is the failure message, so a failed step names the tab that
            // did not appear.
            assertTrue(tabs[i].getSimpleName(), tabs[i].isInstance(shown(a)));
        }
        // The title is looked up inside the me item, so the text checked is that item's own title
        // and not the first nav_tv_title in the layout.
        TextView meTitle = (TextView) a.findViewById(R.id.nav_item_me).findViewById(R.id.nav_tv_title);
        assertEquals("未登录", meTitle.getText().toString());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(5)); // a phone has been up for longer than 3 s
        // The first back press must leave the process alive; the second, with no clock advance in
        // between, must kill it.
        a.onBackPressed();
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        a.onBackPressed();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
