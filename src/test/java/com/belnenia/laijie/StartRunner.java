package com.belnenia.laijie;

import com.belnenia.laijie.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start runner (README): starts the stand-in server, launches MainActivity as a phone would and
 * prints what the screen shows, once for each of the four tabs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class StartRunner {
    @Test
    public void start() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle(3000);
        int[] tabs = {R.id.nav_item_home, R.id.nav_item_tweet, R.id.nav_item_message, R.id.nav_item_me};
        for (int id : tabs) {
            a.findViewById(id).performClick();
            TestSupport.settle(2000);
            System.out.println("=== " + TestSupport.texts(a.findViewById(id)).trim() + " ===");
            System.out.println(TestSupport.texts(a.findViewById(R.id.main_container)));
        }
    }
}
