/*
 * Turns a "yyyy-MM-dd HH:mm:ss" timestamp into a two-line label in a TextView. The first line is
 * enlarged and reads today, yesterday, N days ago, or a day-and-month; the second line is the gray
 * HH:mm. The method also returns that HH:mm string. It also gives a random index helper.
 */
package com.belnenia.laijie.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.widget.TextView;

import com.belnenia.jtools.utils.StringUtils;
import com.belnenia.laijie.AppContext;
import com.belnenia.laijie.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

@SuppressWarnings("unused")
public class JStringUtils extends StringUtils {
    public static String friendly_time3(String sdate, TextView refreshTime) {
        String time = "";
        // Empty input returns "" and leaves the TextView untouched; its text is not cleared.
        if(TextUtils.isEmpty(sdate)){
            return time;
        }
        refreshTime.setText("");
        Date duration = new Date();
        try {
            // If parsing fails, duration keeps the current time set just above.
            duration = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(sdate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date now = new Date();
        SimpleDateFormat dateformat3= new SimpleDateFormat("yyyy");
        String nowYear = dateformat3.format(now);
        // Seconds since the epoch, so it can be compared with now2.
        long lTime = duration.getTime() / 1000;
        long now2 = 0;
        try {
            // Builds today's midnight in seconds from the first 11 characters of getNewTime(null)
            // plus " 00:00:00". Parsing succeeds only if those characters are "yyyy-MM-dd ".
            now2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(StringUtils.getNewTime(null).substring(0,11)+" 00:00:00").getTime() / 1000;
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        // 距今天零点的秒数
        long time1 = now2 - lTime;
        // Characters 8–9 of sdate, the two-digit day of month.
        String str = sdate.substring(8,10);

        // Today is detected by comparing date strings, not with time1.
        if(sdate.substring(0,10).equals(StringUtils.getNewTime("yyyy-MM-dd"))){
            String timeStr = "今天"+"\n";
            SpannableString builder = new SpannableString(timeStr);
            // Range 0..2 enlarges both characters of the word 1.6 times, leaving the newline at
            // normal size.
            builder.setSpan(new RelativeSizeSpan(1.6f), 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            refreshTime.append(builder);
            // Dropping the last 3 characters removes ":ss", so "HH:mm:ss" becomes "HH:mm". sdate
            // must be at least 19 characters long.
            String timeStr2 = sdate.substring(11,sdate.length()-3);
            SpannableString builder2 = new SpannableString(timeStr2);
            builder2.setSpan(new ForegroundColorSpan(AppContext.resources().getColor(R.color.text_content_gray)), 0,timeStr2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            refreshTime.append(builder2);
        }else if(time1<=24*60*60){
            String timeStr = "昨天"+"\n";
            SpannableString builder = new SpannableString(timeStr);
            builder.setSpan(new RelativeSizeSpan(1.6f), 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            refreshTime.append(builder);
            String timeStr2 = sdate.substring(11,sdate.length()-3);
            SpannableString builder2 = new SpannableString(timeStr2);
            builder2.setSpan(new ForegroundColorSpan(AppContext.resources().getColor(R.color.text_content_gray)), 0, timeStr2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            refreshTime.append(builder2);
        }else if(time1>24*60*60&&time1<=24*60*60*8){
            // Calendar days before today, rounding partial days up. For example, 100000 seconds
            // gives 2. Within this branch day ranges from 2 to 8.
            long day = (time1+24*60*60-1)/(24*60*60);
            String timeStr = day+"天前"+"\n";
            SpannableString builder = new SpannableString(timeStr);
            // Only the first character is enlarged. Here day is a single digit from 2 to 8, so
            // that is the whole number.
            builder.setSpan(new RelativeSizeSpan(1.6f), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            refreshTime.append(builder);
            String timeStr2 = sdate.substring(11,sdate.length()-3);
            SpannableString builder2 = new SpannableString(timeStr2);
            builder2.setSpan(new ForegroundColorSpan(AppContext.resources().getColor(R.color.text_content_gray)), 0, timeStr2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            refreshTime.append(builder2);
        }else{
            // Characters 5–6 of sdate, the two-digit month.
            String dateStr = sdate.substring(5, 7);

            if(dateStr.startsWith("0")){
                // A leading zero is dropped from the month. Day "15" and month "03" give "153月",
                // and the range 0..2 enlarges only the day "15".
                dateStr = str+dateStr.substring(1)+"月"+"\n";
                SpannableString builder = new SpannableString(dateStr);
                builder.setSpan(new RelativeSizeSpan(1.6f), 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                refreshTime.append(builder);
                String timeStr2 = sdate.substring(11,sdate.length()-3);
                SpannableString builder2 = new SpannableString(timeStr2);
                builder2.setSpan(new ForegroundColorSpan(AppContext.resources().getColor(R.color.text_content_gray)), 0, timeStr2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                refreshTime.append(builder2);
            }else{
                dateStr = str+dateStr+"月"+"\n";
                SpannableString builder = new SpannableString(dateStr);
                builder.setSpan(new RelativeSizeSpan(1.6f), 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                refreshTime.append(builder);
                String timeStr2 = sdate.substring(11,sdate.length()-3);
                SpannableString builder2 = new SpannableString(timeStr2);
                builder2.setSpan(new ForegroundColorSpan(AppContext.resources().getColor(R.color.text_content_gray)), 0, timeStr2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                refreshTime.append(builder2);
            }
        }
        // The returned HH:mm is the same substring shown on the label's second line.
        return sdate.substring(11,sdate.length()-3);
    }

    /**
     * 返回 0（含）到 number（不含）之间的随机数
     * @param number
     * @return
     */
    public static int getRandom(int number){
        // nextInt throws IllegalArgumentException when number is zero or negative. A fresh Random
        // is created on each call.
        Random rand = new Random();
        int index = rand.nextInt(number);
        return index;
    }
}
