package com.belnenia.laijie;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belnenia.laijie.ui.MainActivity;
import com.belnenia.laijie.ui.LoanProductsActivity;
import com.belnenia.laijie.ui.LoanProductDetailActivity;
import com.belnenia.laijie.ui.fragment.HomeTabFragment;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.belnenia.laijie.TestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class LoanJobsTest {

    static <T extends Fragment> T frag(android.support.v4.app.FragmentActivity a, Class<T> c) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (c.isInstance(f)) return c.cast(f);
        return null;
    }

    static BaseQuickAdapter adapter(View root) {
        return (BaseQuickAdapter) ((RecyclerView) root.findViewById(R.id.recycler_view)).getAdapter();
    }

    /** Clicks the row of data position p of the list under root. */
    static void clickRow(View root, int p) {
        RecyclerView rv = (RecyclerView) root.findViewById(R.id.recycler_view);
        int ap = p + ((BaseQuickAdapter) rv.getAdapter()).getHeaderLayoutCount();
        rv.scrollToPosition(ap);
        settle(100);
        rv.findViewHolderForAdapterPosition(ap).itemView.performClick();
    }

    @Test
    public void explore() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeTabFragment home = frag(a, HomeTabFragment.class);
        waitFor("recommended", () -> adapter(home.getView()).getData().size() > 0);
        System.out.println("HINT " + ((TextView) home.getView().findViewById(R.id.search_key)).getHint());
        System.out.println(texts(home.getView()));
        clickRow(home.getView(), 0);
        LoanProductDetailActivity d = next(LoanProductDetailActivity.class);
        settle(1000);
        System.out.println("DETAIL\n" + texts(d.getWindow().getDecorView()));
    }
}
