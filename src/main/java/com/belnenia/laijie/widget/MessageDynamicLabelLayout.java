/*
 * Builds a vertical list of comment rows, each inflated from a row layout. A row shows the avatar,
 * nickname and verification badge of the user read from AppContext, next to the comment text.
 * setData replaces every row from a list or hides the view on null, and rows are built only while
 * a user is logged in. Each row's clickable area is tagged with its list index, and onClick passes
 * that index to the OnLabClickListener. The user is read once during construction, so every row
 * shows that same user.
 */
package com.belnenia.laijie.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.belnenia.jemoji.InputHelper;
import com.belnenia.jtools.utils.ImageLoader;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.AppContext;
import com.belnenia.laijie.R;
import com.belnenia.laijie.entity.base.BaseURL;
import com.belnenia.laijie.entity.resulte.TweetComment;
import com.belnenia.laijie.entity.resulte.User;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态包括评论view
 */
public class MessageDynamicLabelLayout extends LinearLayout implements
		View.OnClickListener {

	private RequestManager manager;
	private LayoutInflater mInflater;
	private User user;
	private ArrayList<TweetComment> tweetComments;

	public MessageDynamicLabelLayout(Context context) {
		this(context, null);
	}

	public MessageDynamicLabelLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MessageDynamicLabelLayout(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// init ignores its style arguments and only sets up the inflater, the image manager and
		// the user.
		init(attrs, defStyleAttr, 0);
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public MessageDynamicLabelLayout(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(attrs, defStyleAttr, defStyleRes);
	}

	@SuppressLint("NewApi")
	private void init(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		mInflater = LayoutInflater.from(getContext());
		// Glide is bound to the application context, so image loads follow the application
		// lifecycle rather than this view's activity.
		manager = Glide.with(AppContext.context());
		// Read once here, so a change to the stored user after construction does not show in rows
		// built later.
		user = AppContext.getInstance().getUser_2();
	}

	/**
	 * On null the view is hidden but the existing rows stay attached. On a list, the old rows are
	 * removed and the list is kept so onClick can look items up by index.
	 */
	public void setData(ArrayList<TweetComment> tweetComments) {
		if (tweetComments == null) {
			setVisibility(GONE);
		} else {
			removeAllViews();
			this.tweetComments = tweetComments;
			setItemView(this.tweetComments);
		}
	}

	public MessageDynamicLabelLayout.OnLabClickListener getLabClickListener() {
		return labClickListener;
	}

	public MessageDynamicLabelLayout setLabClickListener(
			MessageDynamicLabelLayout.OnLabClickListener labClickListener) {
		this.labClickListener = labClickListener;
		return this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.labView:
			// The tag is the row index set in setItemView and indexes tweetComments; a null entry
			// is logged and the click is dropped.
			int position = (int) v.getTag();
			TweetComment comment = tweetComments.get(position);
			if (comment == null) {
				KLog.w("comment == null");
				return;
			}

			if (labClickListener != null) {
				labClickListener.onLabClick(position);
				KLog.w("position = " + position);
			} else {
				KLog.w("labClickListener == null");
			}

			break;

		default:
			break;
		}
	}

	private OnLabClickListener labClickListener;

	public interface OnLabClickListener {
		void onLabClick(int position);
	}

	/**
	 * Returns before any change when not logged in, so after setData's removeAllViews the layout
	 * is empty but keeps its previous visibility. With three comments, rows for indices 0, 1 and 2
	 * are inflated and tagged 0, 1 and 2.
	 */
	private void setItemView(List<TweetComment> tweetComments) {
		if (!AppContext.getInstance().isLogin())
			return;
		View view;
		int numbers = tweetComments.size();
		if (numbers == 0) {
			setVisibility(GONE);
		} else {
			setVisibility(VISIBLE);
		}

		int normalNumber = 0;
		int showNumbers = numbers > 0 ? numbers : 0;
		for (int i = normalNumber; i < showNumbers; i++) {
			final TweetComment tweetComment = tweetComments.get(i);

			// attachToRoot false returns the row itself, so it can be filled in before addView
			// attaches it.
			view = mInflater.inflate(R.layout.view_message_dynamic_lab, this,
					false);

			RoundedImageView user_face = (RoundedImageView) view
					.findViewById(R.id.lab_user_face);
			ImageLoader.loadImage(manager, user_face, BaseURL
					.getAbsoluteImageApiUrl(user.getHeadimg()),
					R.mipmap.default_face);
			TextView user_name = (TextView) view
					.findViewById(R.id.lab_user_name);
			user_name.setText(user.getNickname());

			ImageView user_face_v = (ImageView) view
					.findViewById(R.id.lab_user_face_v);

			// The badge is shown only when the authentication type equals 2.
			if (user.getAuthenticationtype() == 2) {
				user_face_v.setVisibility(View.VISIBLE);
			} else {
				user_face_v.setVisibility(View.GONE);
			}

			TextView message_content = (TextView) view
					.findViewById(R.id.lab_message_content);
			// Emoji rendering of the content is applied first. setComments then receives the same
			// view with the reply prefix, the replied user's name and the content after a
			// full-width colon.
			message_content.setText(InputHelper.displayEmoji(
					AppContext.resources(), tweetComment.getContent()));

			InputHelper.setComments(message_content, "回复", tweetComment.getReplyusername(), "："+tweetComment.getContent());

			LinearLayout labView = (LinearLayout) view
					.findViewById(R.id.labView);
			labView.setTag(i);
			labView.setOnClickListener(this);
			addView(view);
		}
	}

}
