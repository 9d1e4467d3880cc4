/*
 * Binds loan rows as a timeline: platform logo and name, a year header, a date or time column, and
 * either record actions or a note. Each row compares its recordtime with the previous item's to
 * decide whether to show the year header and the day divider, so grouping works only for adjacent
 * items. recordtime is cut by position: the first 4 characters give the year, the first 10 the
 * day, and index 11 up to the last 3 characters the clock time. The type given at construction
 * selects borrowing-record mode (0) or repayment mode (any other value). The mode changes both the
 * time display and the bottom area.
 */
package com.belnenia.laijie.adapter;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belnenia.jtools.utils.ImageLoader;
import com.belnenia.jtools.utils.StringUtils;
import com.belnenia.laijie.AppContext;
import com.belnenia.laijie.R;
import com.belnenia.laijie.entity.base.BaseURL;
import com.belnenia.laijie.entity.resulte.MyLoan;
import com.belnenia.laijie.utils.JStringUtils;

public class MyLoanAdapter extends BaseQuickAdapter<MyLoan, BaseViewHolder> {

    /**
     * 0 means borrowing records and other values mean repayment records. The value stays fixed for
     * the adapter's lifetime.
     */
    private int type = 0;
    private RequestManager reqManager;

    public MyLoanAdapter(RequestManager requestManager, int type) {
        super(R.layout.adapter_my_loan, null);
        this.type = type;
        reqManager = requestManager;
    }

    @Override
    protected void convert(BaseViewHolder helper, MyLoan item) {

        ImageLoader.loadImage(reqManager, (ImageView) helper.getView(R.id.my_loan_logo),
                BaseURL.getAbsoluteImageApiUrl(item.getPlatformlogo()),
                R.mipmap.src_none);

        // Current-year rows never show the year header. Rows from other years show it only on the
        // first row of that year, found by comparing with the previous item's year. Position 0
        // always counts as a first row.
        boolean isThisYear = item.getRecordtime().substring(0, 4).equals(StringUtils.getNewTime("yyyy"));
        if (isThisYear) {
            helper.setVisible(R.id.my_loan_year, false);
        } else {

            if (helper.getLayoutPosition() > 0 && item.getRecordtime().substring(0, 4).equals(getItem(helper.getLayoutPosition() - 1).getRecordtime().substring(0, 4))) {
                helper.setVisible(R.id.my_loan_year, false);
            } else {
                helper.setVisible(R.id.my_loan_year, true);
            }
        }

        // The year text is set on every row even when the header is hidden, so it is correct
        // whenever the header becomes visible.
        helper.setText(R.id.my_loan_title, item.getPlatformname()).setText(R.id.my_loan_year, item.getRecordtime().substring(0, 4) + "年");


        TextView time = helper.getView(R.id.my_loan_time);

        // The first row, and any row starting a new day, shows the time and the day divider.
        if (helper.getLayoutPosition() == 0) {  //第一条
            time.setVisibility(View.VISIBLE);
            helper.setVisible(R.id.my_loan_view, true);
            if (type == 0) {
                StringUtils.friendlyTimeToDay(item.getRecordtime(), time);
            } else {
                JStringUtils.friendly_time3(item.getRecordtime(), time);
            }
        } else {
            String formatTime2 = getItem(helper.getLayoutPosition() - 1).getRecordtime().substring(0, 10);
            String formatTime1 = item.getRecordtime().substring(0, 10);

            // When the day matches the previous row, the divider is hidden. In mode 0 the time
            // view is INVISIBLE rather than GONE, so the column keeps its width. In other modes it
            // shows only the clock time: a 19-character recordtime gives substring(11, 16),
            // characters 11 to 15, under a blank first line enlarged 1.6 times.
            if (formatTime1.equals(formatTime2)) {
                helper.setVisible(R.id.my_loan_view, false);
                if (type == 0) {
                    time.setVisibility(View.INVISIBLE);
                    StringUtils.friendlyTimeToDay(item.getRecordtime(), time);
                }
                else{
                    time.setText("");
                    SpannableString ss1 = new SpannableString(" \n");
                    // Only the leading space is enlarged. It pushes the clock time down to line up
                    // with rows that show a full date.
                    ss1.setSpan(new RelativeSizeSpan(1.6f), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE); //0、1指第一个字符
                    time.setText(ss1);
                    String string = item.getRecordtime().substring(11, item.getRecordtime().length() - 3);
                    SpannableString ss2 = new SpannableString(string);
                    ss2.setSpan(new ForegroundColorSpan(AppContext.resources().getColor(R.color.text_content_gray)), 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    time.append(ss2);
                }
            } else {
                time.setVisibility(View.VISIBLE);
                helper.setVisible(R.id.my_loan_view, true);
                if (type == 0) {
                    StringUtils.friendlyTimeToDay(item.getRecordtime(), time);
                } else {
                    JStringUtils.friendly_time3(item.getRecordtime(), time);
                }
            }
        }

        // Borrowing mode shows the view and delete actions, plus an icon chosen by loanresult: "1"
        // gives the link icon and anything else the app icon. Repayment mode hides those actions
        // and shows the platform note instead.
        if (type == 0) {  //借款记录
            helper.setVisible(R.id.my_loaned_view, true)
                    .setVisible(R.id.my_loan_content, false)
                    .addOnClickListener(R.id.my_loan_look)
                    .addOnClickListener(R.id.my_loan_del);

            if (item.getLoanresult().equals("1")) {  //直链申请
                helper.setImageResource(R.id.my_loan_link, R.mipmap.src_loan_link);
            } else {
                helper.setImageResource(R.id.my_loan_link, R.mipmap.src_loan_app);
            }
        } else {  //还款记录
            helper.setVisible(R.id.my_loaned_view, false)
                    .setVisible(R.id.my_loan_content, true)
                    .setText(R.id.my_loan_content, item.getPlatformnote());
        }
    }
}
