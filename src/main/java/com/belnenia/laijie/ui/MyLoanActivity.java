/*
 * Shows two tabs, loans used and loans browsed, with a "清空" title button that clears the visible
 * list. onSelectPosition tracks the visible page, and each fragment reports through
 * showOrHideClean whether its list has anything to clear. The button changes only for the page on
 * screen. Because fragment i is built with argument i, the same number works as both the list
 * index and the fragment's type.
 */
package com.belnenia.laijie.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.belnenia.laijie.R;
import com.belnenia.laijie.interfaces.MyLoanListener;
import com.belnenia.laijie.ui.base.BaseMagicindicatorActivity;
import com.belnenia.laijie.ui.fragment.MyLoanFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
* 我的贷款
*
*/
public class MyLoanActivity extends BaseMagicindicatorActivity implements MyLoanListener {

	private int type = 0;
	private TextView del;
	/**
	 * The index of the page on screen; it also equals the type of that page's fragment.
	 */
	private int onSelectPosition = 0;


	public static void show(Context context, int type){
		Intent intent = new Intent(context, MyLoanActivity.class);
		if(!(context instanceof Activity)){
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		intent.putExtra("type",type);
		context.startActivity(intent);
	}

	@Override
	protected boolean onBundle(Bundle bundle) {
		try {
			type = bundle.getInt("type",0);
			// Seeded here because the page listener is added after setCurrentItem(type), so it may
			// not report the starting page.
			onSelectPosition = type;
			return true;
		}catch (Exception e){
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.activity_magicindicator_viewpager;
	}

	@Override
	protected void initTab() {
		TAB_TITLE = new String[]{"我贷过的","浏览过的"};
		tab_lists = Arrays.asList(TAB_TITLE);
	}


	@Override
	protected List<Fragment> initFragments() {
		mListFragment = new ArrayList<>();
		// List index equals the type argument, which cleanData and showOrHideClean rely on.
		mListFragment.add(MyLoanFragment.instantiate(0));
		mListFragment.add(MyLoanFragment.instantiate(1));
		return mListFragment;
	}

	@Override
	protected void initView() {
		super.initView();
		// The navigation bar's right title acts as the clear button.
		del = fc(R.id.navigation_right_title);
	}

	@Override
	protected void initData(@Nullable Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		del.setText("清空");
		setTitle("我的贷款");
		initMagicIndicator(40,R.color.window_backgroundF4F5F6);
		mViewPager.setCurrentItem(type);
		// On each page change, the button shows only if that fragment reports it has content; a
		// missing fragment hides it.
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageSelected(int position) {
				onSelectPosition = position;
				if(mListFragment.get(position) != null) {
					if (((MyLoanFragment) mListFragment.get(position)).isShowOrHide()) {
						del.setVisibility(View.VISIBLE);
					} else {
						del.setVisibility(View.GONE);
					}
				} else {
					del.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()){
			case R.id.navigation_back:
				finish();
				break;
			case R.id.navigation_right_title:
				((MyLoanFragment)mListFragment.get(onSelectPosition)).cleanData(onSelectPosition);
				break;

			default:
				break;
		}
	}

	@Override
	public void showOrHideClean(boolean show, int type) {
		// Reports from a page not on screen are ignored. For example, page 1 finishing a load
		// while page 0 is shown leaves the button unchanged.
		if(type == onSelectPosition){
			if(show){
				del.setVisibility(View.VISIBLE);
			} else {
				del.setVisibility(View.GONE);
			}
		}

	}
}
