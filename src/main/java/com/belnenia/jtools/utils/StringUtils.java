/*
 * Static text helpers for empty checks, formatting the current time, parsing and comparing time
 * strings, relative-time labels for lists, compact counts, and reading manifest meta-data. The
 * three friendly-time methods share one path: toDate parses the input, daysBetween counts calendar
 * days up to now, and the day count picks the label.
 */
package com.belnenia.jtools.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 字符串工具：友好时间、友好数字、日期、meta-data。
 * 时间字符串均为 "yyyy-MM-dd HH:mm:ss"（可只有日期部分）。
 */
public class StringUtils {

    /**
     * toDate also uses this pattern for any input longer than ten characters.
     */
    private static final String FULL = "yyyy-MM-dd HH:mm:ss";

    // ---------- 空串 ----------

    /** null 或 "" */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /** null 变为 "" */
    public static String getNonEmptyStr(String str) {
        return str == null ? "" : str;
    }

    // ---------- 日期 ----------

    /** 按 format 格式化当前时间；format 为空时用 "yyyy-MM-dd HH:mm:ss" */
    public static String getNewTime(String format) {
        // A new formatter is built on each call, since a shared SimpleDateFormat is not
        // thread-safe.
        return new SimpleDateFormat(TextUtils.isEmpty(format) ? FULL : format, Locale.getDefault()).format(new Date());
    }

    /** 按 format 格式化当前时间 */
    public static String getDataTime(String format) {
        // Delegates to getNewTime, so an empty format here also falls back to the full pattern.
        return getNewTime(format);
    }

    /** 解析 "yyyy-MM-dd HH:mm:ss"（或 "yyyy-MM-dd"），无法解析时返回 null */
    public static Date toDate(String sdate) {
        if (TextUtils.isEmpty(sdate)) return null;
        try {
            // The pattern is chosen by length: ten characters or fewer use the date-only pattern
            // and longer input uses the full one. A value with hours and minutes but no seconds
            // therefore fails to parse and gives null.
            return new SimpleDateFormat(sdate.length() > 10 ? FULL : "yyyy-MM-dd", Locale.getDefault()).parse(sdate);
        } catch (ParseException e) {
            return null;
        }
    }

    /** endDate 比 startDate 晚的秒数；任一无法解析时为 0 */
    public static long calDateDifferent(String startDate, String endDate) {
        Date start = toDate(startDate);
        Date end = toDate(endDate);
        if (start == null || end == null) return 0;
        // Integer division truncates, so 90,500 ms gives 90. An end before the start gives a
        // negative count.
        return (end.getTime() - start.getTime()) / 1000;
    }

    // ---------- 友好时间 ----------

    /**
     * 列表中的时间：1 分钟内"刚刚"，1 小时内"N分钟前"，今天"N小时前"，昨天"昨天 HH:mm"，
     * 今年"MM-dd HH:mm"，更早"yyyy-MM-dd"。空串返回 ""，无法解析时原样返回。
     */
    public static String friendly_time3(String sdate) {
        if (TextUtils.isEmpty(sdate)) return "";
        Date time = toDate(sdate);
        if (time == null) return sdate;
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(time);
        // diff is negative for times later than now. Such a time on the same day falls below one
        // minute and reads 刚刚.
        long diff = now.getTimeInMillis() - time.getTime();
        // This counts calendar days, not 24-hour spans, so 23:50 of the day before reads 昨天 23:50
        // even when it was only ten minutes ago.
        int days = daysBetween(then, now);
        if (days == 0) {
            if (diff < 60 * 1000L) return "刚刚";
            // Minutes and hours are truncated: 59.9 minutes gives 59分钟前, and 125 minutes gives
            // 2小时前.
            if (diff < 60 * 60 * 1000L) return diff / (60 * 1000L) + "分钟前";
            return diff / (60 * 60 * 1000L) + "小时前";
        }
        if (days == 1) return "昨天 " + format(time, "HH:mm");
        // Reached both for times more than one day back and for any future day, which makes days
        // negative.
        if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)) return format(time, "MM-dd HH:mm");
        return format(time, "yyyy-MM-dd");
    }

    /**
     * 消息列表的日期：今天"HH:mm"，昨天"昨天"，今年"MM月dd日"，更早"yyyy年MM月dd日"。
     * 空串返回 ""，无法解析时原样返回。
     */
    public static String friendlyTimeMonthDay(String sdate) {
        if (TextUtils.isEmpty(sdate)) return "";
        Date time = toDate(sdate);
        if (time == null) return sdate;
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(time);
        int days = daysBetween(then, now);
        if (days == 0) return format(time, "HH:mm");
        if (days == 1) return "昨天";
        if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)) return format(time, "MM月dd日");
        return format(time, "yyyy年MM月dd日");
    }

    /**
     * 按天分组的日期标签，写入 textView：今天、昨天、N天前（一周内），更早为两位的日加"M月"，
     * 如 3 月 5 日为 "053月"；开头的数字或文字放大 1.6 倍。sdate 须以 "yyyy-MM-dd" 开头。
     */
    public static void friendlyTimeToDay(String sdate, TextView textView) {
        if (TextUtils.isEmpty(sdate)) return;
        Date time = toDate(sdate);
        if (time == null) {
            textView.setText(sdate);
            return;
        }
        Calendar then = Calendar.getInstance();
        then.setTime(time);
        // A future day gives a negative count and falls through to the date branch.
        int days = daysBetween(then, Calendar.getInstance());
        String label;
        int bigEnd;
        if (days == 0) {
            label = "今天";
            bigEnd = 2;
        } else if (days == 1) {
            label = "昨天";
            bigEnd = 2;
        } else if (days > 1 && days <= 7) {
            label = days + "天前";
            // Only the digits are enlarged: for 7 the span covers one character, and 天前 keeps the
            // normal size.
            bigEnd = String.valueOf(days).length();
        } else {
            String day = sdate.substring(8, 10);
            // The month is not zero-padded, so the label is three or four characters long and the
            // span covers just the two day digits.
            label = day + (then.get(Calendar.MONTH) + 1) + "月";
            bigEnd = 2;
        }
        SpannableString ss = new SpannableString(label);
        // INCLUSIVE_EXCLUSIVE makes text inserted at the start of the span take the larger size
        // too.
        ss.setSpan(new RelativeSizeSpan(1.6f), 0, bigEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(ss);
    }

    private static int daysBetween(Calendar from, Calendar to) {
        // Works on clones, so zeroing the time fields leaves the caller's calendars unchanged.
        Calendar a = (Calendar) from.clone();
        Calendar b = (Calendar) to.clone();
        for (Calendar c : new Calendar[]{a, b}) {
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
        }
        // Rounding absorbs days of 23 or 25 hours at daylight-saving changes: 23 hours over 24 is
        // 0.96, which rounds to 1.
        return (int) Math.round((b.getTimeInMillis() - a.getTimeInMillis()) / (24d * 60 * 60 * 1000));
    }

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    // ---------- 友好数字 ----------

    /** 一万以下原样，一万起为"N.N万"（去掉末尾的 .0），如 12345 为 "1.2万"，50000 为 "5万" */
    public static String friendly_number(int number) {
        if (number < 10000) return String.valueOf(number);
        // 12345 gives 12 thousands and so 1.2万. 99999 gives 99 and so 9.9万; it never rounds up to
        // 10万.
        long tenth = number / 1000L; // 以千为单位，保留一位小数（舍去）
        return (tenth % 10 == 0 ? String.valueOf(tenth / 10) : (tenth / 10) + "." + (tenth % 10)) + "万";
    }

    /** 同 {@link #friendly_number(int)} */
    public static String friendlyNumber(int number) {
        return friendly_number(number);
    }

    /** 角标数字：超过 99 为 "99+" */
    public static String friendlyNumber99(int number) {
        // Zero and negative numbers are returned as plain digits.
        return number > 99 ? "99+" : String.valueOf(number);
    }

    // ---------- meta-data ----------

    /** AndroidManifest 中 application 的 meta-data 值；没有时返回 null */
    public static String getMetaValue(Context context, String metaKey) {
        if (context == null || metaKey == null) return null;
        try {
            // GET_META_DATA is needed; without it metaData is left null.
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData == null) return null;
            Object value = ai.metaData.get(metaKey);
            // String.valueOf turns non-string values into text, so an integer 5 comes back as "5".
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
