/*
 * Turns bracketed emoji codes in text into drawn emoji while leaving the characters themselves
 * unchanged, so the stored text keeps the codes. displayEmoji scans with EMOJI_CODE and covers
 * each code that Emojicon knows with an EmojiSpan. input2OSC and backspace edit an EditText's
 * Editable in place, inserting a code together with its span or removing a whole code in one step.
 * setComments, setRemindContent and setHtml build styled text around displayEmoji and hand it to a
 * TextView, while EmojiSpan sizes and draws each emoji with the surrounding text's Paint.
 */
package com.belnenia.jemoji;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.ReplacementSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情的输入与显示。文字里的表情以代码保存(如 "[微笑]")，显示时代码被换成表情图案，
 * 而文字本身不变，所以 getText().toString() 拿到的仍是代码。
 */
public class InputHelper {

    /**
     * Matches '[' followed by one to six non-bracket characters and then ']'; in "a[[smile]" the
     * match starts at the second '[', because the first one is followed by '['.
     */
    private static final Pattern EMOJI_CODE = Pattern.compile("\\[[^\\[\\]]{1,6}\\]");
    /**
     * 关键字高亮色
     */
    private static final int REMIND_COLOR = 0xFF0099CC;
    /**
     * 评论里昵称的颜色
     */
    private static final int NICKNAME_COLOR = 0xFF40659A;

    /**
     * 把文字中的表情代码显示为表情；null 得到空文字
     *
     * @param res 资源(表情按文字的字号绘制)
     */
    public static Spannable displayEmoji(Resources res, CharSequence s) {
        // Copying into a SpannableString keeps spans already on s, such as links from setHtml, and
        // lets new spans be added without touching the caller's text.
        SpannableString spannable = new SpannableString(s == null ? "" : s);
        Matcher matcher = EMOJI_CODE.matcher(spannable);
        while (matcher.find()) {
            // Codes that the pattern matches but Emojicon does not know stay as plain text.
            Emojicon emojicon = Emojicon.fromName(matcher.group());
            if (emojicon != null) {
                // EXCLUSIVE_EXCLUSIVE keeps text typed right before or after the code from joining
                // the emoji span.
                spannable.setSpan(new EmojiSpan(emojicon.getValue()), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    /**
     * 在输入框的光标处(有选中时替换选中的文字)输入表情代码，并显示为表情
     */
    public static void input2OSC(EditText editText, Emojicon emojicon) {
        if (editText == null || emojicon == null) {
            return;
        }
        Editable editable = editText.getText();
        // Selection indices are -1 when there is no cursor, and start can exceed end for a
        // backward selection, so both are ordered and clamped to 0; with no cursor the code goes
        // in at the start.
        int start = Math.max(0, Math.min(editText.getSelectionStart(), editText.getSelectionEnd()));
        int end = Math.max(0, Math.max(editText.getSelectionStart(), editText.getSelectionEnd()));
        String code = emojicon.getName();
        // replace removes the selected range and inserts the code in one step, so selecting "abc"
        // leaves only the code.
        editable.replace(start, end, code);
        editable.setSpan(new EmojiSpan(emojicon.getValue()), start, start + code.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Puts the cursor right after the emoji, kept within the text length.
        editText.setSelection(Math.min(start + code.length(), editable.length()));
    }

    /**
     * 退格：有选中时删除选中的文字；光标前是表情时整个表情一起删除；否则删除一个字符
     */
    public static void backspace(EditText editText) {
        if (editText == null) {
            return;
        }
        Editable editable = editText.getText();
        int start = Math.min(editText.getSelectionStart(), editText.getSelectionEnd());
        int end = Math.max(editText.getSelectionStart(), editText.getSelectionEnd());
        // A negative selection means no cursor, which is treated as a cursor at the end of the
        // text.
        if (start < 0) {
            start = end = editable.length();
        }
        if (start != end) {
            editable.delete(start, end);
            return;
        }
        // A cursor at position 0 has nothing before it to delete.
        if (end == 0) {
            return;
        }
        int deleteFrom = end - 1;
        // Only a span that ends exactly at the cursor moves deleteFrom back to its start; for
        // "hi[smile]" with the cursor at 9, the range 2..9 is deleted.
        EmojiSpan[] spans = editable.getSpans(end - 1, end, EmojiSpan.class);
        for (EmojiSpan span : spans) {
            if (editable.getSpanEnd(span) == end) {
                deleteFrom = editable.getSpanStart(span);
            }
        }
        if (deleteFrom == end - 1) {
            // 不带表情图案的代码(如手工输入的)也整体删除
            Matcher matcher = EMOJI_CODE.matcher(editable.subSequence(0, end));
            // Scans the text up to the cursor, and a known code whose match ends exactly at the
            // cursor sets deleteFrom to its start.
            while (matcher.find()) {
                if (matcher.end() == end && Emojicon.fromName(matcher.group()) != null) {
                    deleteFrom = matcher.start();
                }
            }
        }
        // If only one char is still marked for deletion, a surrogate pair before the cursor is
        // removed as two chars so that half a code point is not left behind.
        if (deleteFrom == end - 1 && end >= 2 && Character.isSurrogatePair(editable.charAt(end - 2), editable.charAt(end - 1))) {
            deleteFrom = end - 2;
        }
        editable.delete(deleteFrom, end);
    }

    /**
     * 评论：前缀 + 加粗着色的昵称 + 带表情的内容。三者为空时各自不显示。
     */
    public static void setComments(TextView textView, String prefix, String nickName, String content) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(prefix)) {
            builder.append(prefix);
        }
        if (!TextUtils.isEmpty(nickName)) {
            // The nickname's span range is taken from the builder length before and after
            // appending it.
            int start = builder.length();
            builder.append(nickName);
            builder.setSpan(new ForegroundColorSpan(NICKNAME_COLOR), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new StyleSpan(Typeface.BOLD), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (!TextUtils.isEmpty(content)) {
            // The content's emoji spans are carried over when it is appended to the builder.
            builder.append(displayEmoji(textView.getResources(), content));
        }
        textView.setText(builder);
    }

    /**
     * 带表情显示 content，并高亮其中每一处关键字(不区分大小写)
     */
    public static void setRemindContent(TextView textView, String keyWord, String content) {
        // A null content yields empty text here, and the highlight step below is skipped.
        Spannable spannable = displayEmoji(textView.getResources(), content);
        if (!TextUtils.isEmpty(keyWord) && !TextUtils.isEmpty(content)) {
            // Matching runs on lowercased copies, but the spans are placed on the original text at
            // the same indexes.
            String text = content.toLowerCase(Locale.getDefault());
            String key = keyWord.toLowerCase(Locale.getDefault());
            // Shared indexes only hold if lowercasing kept both lengths; if the default locale
            // changes any length, no highlighting is done.
            if (text.length() == content.length() && key.length() == keyWord.length()) {
                int index = text.indexOf(key);
                while (index >= 0) {
                    spannable.setSpan(new ForegroundColorSpan(REMIND_COLOR), index, index + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Searching resumes after the previous match, so matches never overlap: the
                    // key "aa" in "aaaa" highlights 0..2 and 2..4.
                    index = text.indexOf(key, index + key.length());
                }
            }
        }
        textView.setText(spannable);
    }

    /**
     * 显示 html 文字(含表情代码)；带链接时链接可以点击
     */
    @SuppressWarnings("deprecation")
    public static void setHtml(TextView textView, String html) {
        Spanned spanned;
        // A null html shows empty text.
        if (html == null) {
            spanned = new SpannableString("");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            spanned = Html.fromHtml(html);
        }
        // Emoji are resolved after HTML parsing, so codes are matched in the decoded text and the
        // link spans are kept.
        Spannable spannable = displayEmoji(textView.getResources(), spanned);
        textView.setText(spannable);
        // The link movement method is set only when the text holds a URLSpan.
        if (spannable.getSpans(0, spannable.length(), URLSpan.class).length > 0) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * 用 Unicode 表情代替它覆盖的表情代码来绘制，大小随文字字号
     */
    static class EmojiSpan extends ReplacementSpan {
        /**
         * The Unicode text drawn in place of the code, from Emojicon.getValue().
         */
        private final String emoji;

        EmojiSpan(String emoji) {
            this.emoji = emoji;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            // fm is non-null when the layout asks for line metrics; copying the paint's metrics
            // keeps the line height the same as plain text.
            if (fm != null) {
                Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
                fm.ascent = pfm.ascent;
                fm.descent = pfm.descent;
                fm.top = pfm.top;
                fm.bottom = pfm.bottom;
                fm.leading = pfm.leading;
            }
            // Reports the emoji's width, so the whole code takes up only the space of the drawn
            // emoji.
            return Math.round(paint.measureText(emoji));
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            // Drawn on the baseline y with the text's own paint, so size and color follow the
            // surrounding text.
            canvas.drawText(emoji, x, y, paint);
        }
    }
}
