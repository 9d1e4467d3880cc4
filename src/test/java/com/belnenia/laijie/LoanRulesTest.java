package com.belnenia.laijie;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.belnenia.laijie.entity.resulte.LoanCalculator;
import com.belnenia.laijie.entity.resulte.LoanComment;
import com.belnenia.laijie.ui.LoanProductDetailActivity;
import com.belnenia.laijie.ui.LoginActivity;
import com.belnenia.laijie.ui.fragment.HomeTabFragment;
import com.belnenia.laijie.ui.fragment.LoanCommentFragment;
import com.belnenia.laijie.ui.fragment.PieChartFragment;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.github.mikephil.charting.charts.PieChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.belnenia.laijie.LoanJobsTest.*;
import static com.belnenia.laijie.TestSupport.*;
import static org.junit.Assert.*;

/** Rules under the loan jobs: the calculator's sums per interest type, and the error paths. */
@RunWith(RobolectricTestRunner.class)
public class LoanRulesTest {

    /** Draws the calculator of the given platform and returns received / charges / fee / total / installments. */
    static String calc(LoanProductDetailActivity d, String platformid) {
        PieChartFragment pie = frag(d, PieChartFragment.class);
        pie.setData(JSON.parseObject(platform(platformid).getString("loanCalculator"), LoanCalculator.class));
        View installments = d.findViewById(d.findViewById(R.id.piechart_installments).getVisibility() == View.VISIBLE
                ? R.id.piechart_installments : R.id.piechart_installments_et);
        return text(d, R.id.piechart_lab1) + " | " + text(d, R.id.piechart_lab2) + " | " + text(d, R.id.piechart_lab3)
                + " | " + ((PieChart) d.findViewById(R.id.piechart_piechart)).getCenterText() + " | " + ((TextView) installments).getText();
    }

    @Test
    public void calculatorSumsForEachInterestType() {
        LoanProductDetailActivity d = detailFromHome("1001");
        // daily rate, weeks picked (1 week = 7 days), fee taken from the amount
        assertEquals("实际到账金额:495.0元 | 费用:1.05元(0.03%/日) | 一次性服务费:5.0元(1%) | 还款总金:\n501.05元 | 1周", calc(d, "1001"));
        // monthly rate, months picked, fee not taken from the amount
        assertEquals("实际到账金额:1000.0元 | 费用:45.0元(1.5%/月) | 一次性服务费:20.0元(2%) | 还款总金:\n1045.0元 | 3个月", calc(d, "1002"));
        // daily rate, days typed, fee and charges taken up front: only the amount is repaid
        assertEquals("实际到账金额:9865.0元 | 先扣费用:35.0元(0.05%/日) | 一次性服务费:100.0元(1%) | 还款总金:\n10000.0元 | 7", calc(d, "1003"));
        // weekly rate, weeks picked, charges taken up front
        assertEquals("实际到账金额:497.5元 | 先扣费用:2.5元(0.5%/周) | 一次性服务费:2.5元(0.5%) | 还款总金:\n500.0元 | 1周", calc(d, "1004"));
        assertEquals("费率:0.5-0.8%/周", text(d, R.id.piechart_interest_rate));
    }

    @Test
    public void removedPlatformAndExpiredSession() {
        View home = frag(main(), HomeTabFragment.class).getView();
        drain();
        LoanProductDetailActivity.show(home.getContext(), "1025");          // removed: 1028
        LoanProductDetailActivity gone = next(LoanProductDetailActivity.class);
        waitFor("removed notice", () -> "该平台已下架".equals(text(gone, R.id.navigation_title)));

        login(NETIZEN, PW);
        String uid = uid(NETIZEN);
        LoanProductDetailActivity d = detailFromHome("1006");
        synchronized (store()) {
            store().dropSessions(uid);                                     // the server forgets the login: 513
        }
        CheckBox collect = (CheckBox) d.findViewById(R.id.loandetails_collection);
        boolean was = collect.isChecked();
        drain();
        collect.performClick();
        waitFor("rolled back", () -> collect.isChecked() == was);
        assertEquals(was ? "已收藏" : "收藏", collect.getText().toString());
        boolean toLogin = false;
        for (android.content.Intent i = started(); i != null; i = started())
            toLogin |= i.getComponent() != null && LoginActivity.class.getName().equals(i.getComponent().getClassName());
        assertTrue("login screen opened", toLogin);
    }

    /** Likes row p of the list, while its review is deleted on the server (1028): the like state and count go back. */
    static void likeDeletedReview(View root, int listId, BaseQuickAdapter a, int p) {
        LoanComment lc = (LoanComment) a.getData().get(p);
        String islike = lc.getIslike(), likenum = lc.getLikenum();
        synchronized (store()) {
            store().find("dynamics", "dynamicid", lc.getDynamicid()).put("deletetype", 1);
        }
        try {
            clickChild(root, listId, p, R.id.comment_thumbup_view);
            settle(500);
            assertEquals(islike, lc.getIslike());
            assertEquals(likenum, lc.getLikenum());
        } finally {
            synchronized (store()) {
                store().find("dynamics", "dynamicid", lc.getDynamicid()).put("deletetype", 0);
            }
        }
    }

    @Test
    public void failedLikeIsRolledBack() {
        login(GRACE, PW);
        LoanProductDetailActivity d = detailFromHome("1001");
        View root = d.getWindow().getDecorView();
        likeDeletedReview(root, R.id.loan_detail_hot_comment, adapter(root, R.id.loan_detail_hot_comment), 0);   // hot reviews
        View list = frag(allReviews(d), LoanCommentFragment.class).getView();
        BaseQuickAdapter a = adapter(list);
        likeDeletedReview(list, R.id.recycler_view, a, rowOf(a, false));                                    // all reviews
    }
}
