/*
 * Single screen that hosts one fragment chosen by an int type passed in the launch Intent. The
 * static show methods fill the extras, onBundle reads the type plus the extras only that type
 * uses, and initView maps the type to a fragment and puts it into R.id.container.
 */
package com.belnenia.laijie.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;

import com.belnenia.laijie.R;
import com.belnenia.laijie.ui.base.BaseActivity;
import com.belnenia.laijie.ui.base.BaseFragment;
import com.belnenia.laijie.ui.fragment.LoanArticleFragment;
import com.belnenia.laijie.ui.fragment.MessageDynamicFragment;
import com.belnenia.laijie.ui.fragment.MessageFansFragment;
import com.belnenia.laijie.ui.fragment.MessageSystemFragment;
import com.belnenia.laijie.ui.fragment.MessageTopicFragment;

/**
 * 详情页面
 */

public class DetailsActivity extends BaseActivity {
	/**
	 * Types 3, 4 and 5 are passed on unchanged to MessageSystemFragment.instantiate, so their
	 * values are shared with that fragment.
	 */
	public static final int MESSAGE_DYNAMIC =1;
	public static final int MESSAGE_FANS =2;
	public static final int MESSAGE_TYPE_LOAN =3;
	public static final int MESSAGE_TYPE_NEWS =4;
	public static final int MESSAGE_TYPE_LAIJIE =5;
	public static final int MESSAGE_TYPE_TOPIC =6;
	public static final int LOAN_ARTICLE =7;
	private int mType;
	private String topicId;
	private String getuiId;
	private String lpId;

	/**
	 * Passes only the type; use showMessageTopic or showLoanArticle for types that need extra ids.
	 */
	public static void show(Context context, int type) {
		Intent intent = new Intent(context, DetailsActivity.class);
		// Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		intent.putExtra("type", type);
		context.startActivity(intent);
	}

	public static void showMessageTopic(Context context, int type,String topicId,String getuiId) {
		Intent intent = new Intent(context, DetailsActivity.class);
		if (!(context instanceof Activity)) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		intent.putExtra("type", type);
		intent.putExtra("topicId", topicId);
		intent.putExtra("getuiId", getuiId);
		context.startActivity(intent);
	}
	public static void showLoanArticle(Context context, int type,String id) {
		Intent intent = new Intent(context, DetailsActivity.class);
		if (!(context instanceof Activity)) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		intent.putExtra("type", type);
		intent.putExtra("lpId", id);
		context.startActivity(intent);
	}

	@Override
	protected boolean onBundle(Bundle bundle) {
		try {
			mType = bundle.getInt("type");
			// topicId and getuiId are read only for the topic type and lpId only for LOAN_ARTICLE;
			// for other types they stay null.
			if(mType==MESSAGE_TYPE_TOPIC){
				topicId = bundle.getString("topicId");
				getuiId = bundle.getString("getuiId");
			}else if(mType==LOAN_ARTICLE){
				// Defaults to an empty string when the extra is absent; e.g. showLoanArticle(ctx,
				// 7, "42") gives lpId "42" and then LoanArticleFragment.instantiate("42", 1).
				lpId = bundle.getString("lpId","");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A failed read returns false before the parent's onBundle runs.
			return false;
		}
		return super.onBundle(bundle);
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.activity_details;
	}

	@Override
	protected void initView() {
		BaseFragment baseFragment = null;
		switch (mType){
			case MESSAGE_DYNAMIC:
				baseFragment = new MessageDynamicFragment();
				break;
			case MESSAGE_FANS:
				baseFragment = new MessageFansFragment();
				break;
			case MESSAGE_TYPE_LOAN:
				baseFragment = MessageSystemFragment.instantiate(MESSAGE_TYPE_LOAN);
				break;
			case MESSAGE_TYPE_NEWS:
				baseFragment = MessageSystemFragment.instantiate(MESSAGE_TYPE_NEWS);
				break;
			case MESSAGE_TYPE_LAIJIE:
				baseFragment = MessageSystemFragment.instantiate(MESSAGE_TYPE_LAIJIE);
				break;
			case MESSAGE_TYPE_TOPIC:
				baseFragment = MessageTopicFragment.instantiate(topicId,getuiId);
				break;
			case LOAN_ARTICLE:
				baseFragment = LoanArticleFragment.instantiate(lpId,1);
				break;
		}
		FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
		fm.replace(R.id.container, baseFragment);
		// Allowing state loss lets the commit go through even if state has already been saved,
		// instead of throwing.
		fm.commitAllowingStateLoss();
	}

	@Override
	protected void initData(@Nullable Bundle savedInstanceState) {

	}

	@Override
	public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
		// 不调用父类实现，避免 "Can not perform this action after onSaveInstanceState"
	}
}
