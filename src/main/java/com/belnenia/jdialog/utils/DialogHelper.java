/*
 * Small helpers for dialog text: turning text that may contain HTML into Spanned, and copying a
 * String array into an editable list.
 */
package com.belnenia.jdialog.utils;

import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DialogHelper {

    /**
     * 把含 html 标签的文字转成 Spanned；已带样式的文字原样返回，null 返回空文字。
     */
    @SuppressWarnings("deprecation")
    public static Spanned stringToSpanned(CharSequence text) {
        if (text == null) {
            return new SpannableString("");
        }
        if (text instanceof Spanned) {
            return (Spanned) text;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24 the flag form is used; FROM_HTML_MODE_LEGACY keeps the older behaviour,
            // so "<b>OK</b>" becomes a bold "OK" on all versions.
            return Html.fromHtml(text.toString(), Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(text.toString());
    }

    /**
     * 数组转列表，null 得到空列表。
     */
    public static List<String> toArrayList(String[] datas) {
        // Wrapping Arrays.asList in a new ArrayList gives a resizable list, where asList alone is
        // fixed-size.
        return datas == null ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(datas));
    }
}
