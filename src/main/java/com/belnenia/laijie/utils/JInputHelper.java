/*
 * Fills a comment-row TextView from a prefix, a nickname and message content. Each variant clears
 * the view, then appends its pieces in order: prefix, nickname, then content. The first variant
 * puts prefix and nickname in one span and makes only the nickname tappable and blue, opening the
 * personal home screen for the given account. The other two show the prefix plainly and style the
 * nickname bold or colored. In every variant the content goes through InputHelper.displayEmoji and
 * is appended last.
 */
package com.belnenia.laijie.utils;

import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.belnenia.jemoji.InputHelper;
import com.belnenia.jemoji.app.JEmojiApp;
import com.belnenia.laijie.AppContext;
import com.belnenia.laijie.R;
import com.belnenia.laijie.ui.PersonalHomeActivity;

public class JInputHelper {
	/**
	 * 设置评论列表的内容
	 * @param tv_detail_comment_item
	 * @param prefix
	 * @param nickName
	 * @param content
	 * @param account
	 * @param authenticationtype
	 */
	public static void setComments(TextView tv_detail_comment_item, final String prefix,String nickName, String content, final String account, final int authenticationtype) {
		// Clearing first stops a reused view from keeping earlier text. In this variant the prefix
		// shows only when nickName is non-empty, because the prefix is part of the same span.
		tv_detail_comment_item.setText("");
		if (!TextUtils.isEmpty(nickName)){
			SpannableString spannableString = new SpannableString(prefix+nickName);
			ClickableSpan clickableSpan = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					PersonalHomeActivity.show(AppContext.context(),account,authenticationtype);
				}
				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setColor(ContextCompat.getColor(AppContext.context(),R.color.main_blue));
				}
			};
			// The span covers only the nickname. For example, prefix "Re: " (4 chars) and nickName
			// "Ann" give the range 4..7. prefix must be non-null here, or prefix.length() throws.
			spannableString.setSpan(clickableSpan,prefix.length(),(prefix+nickName).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_detail_comment_item.setText(spannableString);
			// Without a movement method the ClickableSpan never receives taps.
			tv_detail_comment_item.setMovementMethod(JLinkMovementMethod.getInstance());
		}
		if (!TextUtils.isEmpty(content)){
			// append keeps the spans already set on the view, so the clickable nickname survives.
			tv_detail_comment_item.append(InputHelper.displayEmoji(AppContext.resources(), content));
		}
	}

	public static void setComments(TextView tv_detail_comment_item, final String prefix,String nickName, String content) {
		tv_detail_comment_item.setText("");
		// Unlike the first variant, the prefix is shown even when nickName is empty.
		if (!TextUtils.isEmpty(prefix)){
			tv_detail_comment_item.setText(prefix);
		}
		if (!TextUtils.isEmpty(nickName)){
			SpannableString spannableString = new SpannableString(nickName);
			StyleSpan span = new StyleSpan(Typeface.BOLD);//粗体
			spannableString.setSpan(span,0,nickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_detail_comment_item.append(spannableString);
		}
		if (!TextUtils.isEmpty(content)){
			tv_detail_comment_item.append(InputHelper.displayEmoji(JEmojiApp.resources(), content));
		}
	}

	public static void setCommentsColor(TextView tv_detail_comment_item, final String prefix,String nickName, String content) {
		tv_detail_comment_item.setText("");
		if (!TextUtils.isEmpty(prefix)){
			tv_detail_comment_item.setText(prefix);
		}
		if (!TextUtils.isEmpty(nickName)){
			SpannableString spannableString = new SpannableString(nickName);
			ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(JEmojiApp.context(),R.color.main_blue_40659a));
			spannableString.setSpan(span,0,nickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_detail_comment_item.append(spannableString);
		}
		if (!TextUtils.isEmpty(content)){
			tv_detail_comment_item.append(InputHelper.displayEmoji(JEmojiApp.resources(), content));
		}
	}
}
