/*
 * Shows three topic tabs: topics started, joined and followed. The first and third pages share one
 * fragment class, told apart by arguments 0 and 1; the middle page uses its own class. Unlike the
 * other tab screens, it reads no Intent extras and always opens on the first tab.
 */
package com.belnenia.laijie.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.belnenia.laijie.R;
import com.belnenia.laijie.ui.base.BaseMagicindicatorActivity;
import com.belnenia.laijie.ui.fragment.MyTopicJoinFragment;
import com.belnenia.laijie.ui.fragment.MyTopicPubFollowFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
* 我的话题
*
*/
public class MyTopicActivity extends BaseMagicindicatorActivity {


	public static void show(Context context){
		Intent intent = new Intent(context, MyTopicActivity.class);
		if(!(context instanceof Activity)){
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}


	@Override
	protected int getLayoutResID() {
		return R.layout.activity_magicindicator_viewpager;
	}

	@Override
	protected void initData(@Nullable Bundle savedInstanceState) {
		super.initData(savedInstanceState);

		setTitle("我的话题");
		// Uses the base class's indicator setup with 15 as its argument.
		initMagicIndicator(15);
		// Always opens on the started-topics tab, because show() passes no starting index.
		mViewPager.setCurrentItem(0);
	}

	@Override
	protected void initTab() {
		// Title order must match the page order built in initFragments.
		TAB_TITLE = new String[]{"我发起的","我参与的","我关注的"};
		tab_lists = Arrays.asList(TAB_TITLE);
	}


	@Override
	protected List<Fragment> initFragments() {
		mListFragment = new ArrayList<>();
		// Argument 0 selects started topics; the third page reuses this class with argument 1 for
		// followed topics.
		mListFragment.add(MyTopicPubFollowFragment.instantiate(0));
		mListFragment.add(new MyTopicJoinFragment());
		mListFragment.add(MyTopicPubFollowFragment.instantiate(1));
		return mListFragment;
	}

}
