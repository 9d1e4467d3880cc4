package com.belnenia.laijie;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.belnenia.laijie.entity.resulte.Tweet;
import com.belnenia.laijie.ui.MainActivity;
import com.belnenia.laijie.ui.fragment.TweetFragment;
import com.belnenia.laijie.ui.fragment.TweetTabFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.belnenia.laijie.TestSupport.settle;
import static com.belnenia.laijie.TestSupport.waitFor;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class TweetJobsTest {

    static TweetTabFragment tweetTab(MainActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof TweetTabFragment) return (TweetTabFragment) f;
        return null;
    }

    static <T extends Fragment> T page(TweetTabFragment tab, int index) {
        ViewPager vp = (ViewPager) tab.getView().findViewById(R.id.view_pager);
        vp.setCurrentItem(index);
        settle(300);
        for (Fragment f : tab.getChildFragmentManager().getFragments())
            if (f != null && f.getArguments() != null && f.getArguments().getInt("index", -1) == index) return (T) f;
        return null;
    }

    @Test
    public void explore() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(500);
        a.findViewById(R.id.nav_item_tweet).performClick();
        settle(1500);
        TweetTabFragment tab = tweetTab(a);
        TweetFragment latest = page(tab, 1);
        RecyclerView rv = (RecyclerView) latest.getView().findViewById(R.id.recycler_view);
        settle(1500);
        System.out.println("ROWS " + rv.getAdapter().getItemCount());
        System.out.println(TestSupport.texts(rv));
    }
}
