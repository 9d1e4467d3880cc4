package com.belnenia.laijie;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.belnenia.laijie.ui.MainActivity;
import com.belnenia.laijie.ui.SearchHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.belnenia.laijie.TestSupport.next;
import static com.belnenia.laijie.TestSupport.settle;
import static com.belnenia.laijie.TestSupport.texts;
import static com.belnenia.laijie.TestSupport.waitFor;

/** Q1 home search and Q2 square search. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    @Test
    public void homeSearch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(500);
        main.findViewById(R.id.loan_search_view).performClick();
        SearchHomeActivity s = next(SearchHomeActivity.class);
        settle(500);
        System.out.println("SCREEN1\n" + texts(s.getWindow().getDecorView()));
        ((EditText) s.findViewById(R.id.search_key)).setText("借");
        s.findViewById(R.id.search_go).performClick();
        settle(1500);
        System.out.println("SCREEN2\n" + texts(s.getWindow().getDecorView()));
    }
}
