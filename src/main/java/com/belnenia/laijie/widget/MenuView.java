/*
 * An overlay of action buttons (follow, cancel follow, collect, cancel collect, delete, share,
 * report, loan info) that starts hidden. A tap on the frame outside any button that handles the
 * click hides it again. Each action has a setter that sets the button's visibility and, when
 * making it visible, attaches the listener stored by setOnMenuClickListener; that listener must be
 * set before the setters run to be attached. The follow pair and the collect pair are exclusive,
 * so showing one hides its partner. Each setter returns the TextView for further changes.
 */
package com.belnenia.laijie.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.belnenia.laijie.R;

/**
 * 动态菜单
 *
 */
public class MenuView extends FrameLayout {

	private LayoutInflater mInflater;
	private RequestManager mImageLoader;

	public MenuView(@NonNull Context context) {
		super(context);
		init(context);
	}

	public MenuView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * The frame's own click listener sets the view to GONE, so any tap that no child button
	 * consumes closes the menu.
	 */
	private void init(Context context) {
		mImageLoader = Glide.with(context);
		mInflater = LayoutInflater.from(context);
		mInflater.inflate(R.layout.view_menu_dot, this, true);
		setVisibility(GONE);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MenuView.this.setVisibility(GONE);

			}
		});
	}

	/**
	 * The cancel-follow button is always hidden first, so passing GONE leaves neither button
	 * showing. The listener is attached only when the button is made VISIBLE and one has been
	 * stored; otherwise the button keeps any listener it had before.
	 */
	public TextView setFollow(int followVisibility) {
		findView(R.id.action_cancel_follow).setVisibility(GONE);
		TextView txtFollow = findView(R.id.action_follow);
		txtFollow.setVisibility(followVisibility);
		if (followVisibility == VISIBLE && mmOnClickListener != null) {
			txtFollow.setOnClickListener(mmOnClickListener);
		}
		return txtFollow;
	}

	public TextView setCancelFollow(int cancelFollowVisibility) {
		findView(R.id.action_follow).setVisibility(GONE);
		TextView txtCancelFollow = findView(R.id.action_cancel_follow);
		txtCancelFollow.setVisibility(cancelFollowVisibility);
		if (cancelFollowVisibility == VISIBLE && mmOnClickListener != null) {
			txtCancelFollow.setOnClickListener(mmOnClickListener);
		}
		return txtCancelFollow;
	}

	/**
	 * Unlike the paired setters, this one touches only its own button; share, report and loan info
	 * behave the same way.
	 */
	public TextView setDelete(int deleteVisibility) {
		TextView txtDelete = findView(R.id.action_delete_tweet);
		txtDelete.setVisibility(deleteVisibility);
		if (deleteVisibility == VISIBLE && mmOnClickListener != null) {
			txtDelete.setOnClickListener(mmOnClickListener);
		}
		return txtDelete;
	}

	/**
	 * Works like setFollow for the collect pair: cancel-collect is hidden before collect's
	 * visibility is applied.
	 */
	public TextView setCollect(int collectVisibility) {
		findView(R.id.action_cancel_collect).setVisibility(GONE);
		TextView txtCollect = findView(R.id.action_collect_tweet);
		txtCollect.setVisibility(collectVisibility);
		if (collectVisibility == VISIBLE && mmOnClickListener != null) {
			txtCollect.setOnClickListener(mmOnClickListener);
		}
		return txtCollect;
	}

	public TextView setCancelCollect(int cancelCollectVisibility) {
		findView(R.id.action_collect_tweet).setVisibility(GONE);
		TextView txtCancelCollect = findView(R.id.action_cancel_collect);
		txtCancelCollect.setVisibility(cancelCollectVisibility);
		if (cancelCollectVisibility == VISIBLE && mmOnClickListener != null) {
			txtCancelCollect.setOnClickListener(mmOnClickListener);
		}
		return txtCancelCollect;
	}

	public TextView setShare(int shareVisibility) {
		TextView txtShare = findView(R.id.action_share_tweet);
		txtShare.setVisibility(shareVisibility);
		if (shareVisibility == VISIBLE && mmOnClickListener != null) {
			txtShare.setOnClickListener(mmOnClickListener);
		}
		return txtShare;
	}

	public TextView setReport(int reportVisibility) {
		TextView txtReport = findView(R.id.action_report);
		txtReport.setVisibility(reportVisibility);
		if (reportVisibility == VISIBLE && mmOnClickListener != null) {
			txtReport.setOnClickListener(mmOnClickListener);
		}
		return txtReport;
	}

	public TextView setLoanAbout(int loanVisibility) {
		TextView txtLoanAbout = findView(R.id.action_loan_about);
		txtLoanAbout.setVisibility(loanVisibility);
		if (loanVisibility == VISIBLE && mmOnClickListener != null) {
			txtLoanAbout.setOnClickListener(mmOnClickListener);
		}
		return txtLoanAbout;
	}
	
	/**
	 * Shared by every action button and read when a setter runs, not at click time. Replacing it
	 * affects only buttons made visible afterwards.
	 */
	private OnClickListener mmOnClickListener;
	public void setOnMenuClickListener(@Nullable OnClickListener onClickListener) {
		this.mmOnClickListener = onClickListener;
	}

	/**
	 * The cast is unchecked; a wrong target type fails with ClassCastException where the caller
	 * assigns the result.
	 */
	protected <T extends View> T findView(int viewId) {
		return (T) findViewById(viewId);
	}

}
