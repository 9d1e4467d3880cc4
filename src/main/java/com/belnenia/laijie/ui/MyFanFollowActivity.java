/*
 * Shows two tabs, accounts one user follows and that user's fans. show() puts the starting tab
 * index and the user's account into the Intent, and onBundle reads them back into fields. initTab
 * then picks the titles by comparing that account with the logged-in user. initFragments builds
 * pages in the same index order as the titles. initData wires the title strip to the ViewPager and
 * opens the page named by type, so the tab titles, the fragment list and the type value all share
 * indices 0 and 1.
 */
package com.belnenia.laijie.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;

import com.belnenia.laijie.AppContext;
import com.belnenia.laijie.R;
import com.belnenia.laijie.magicindicator.ScaleTransitionPagerTitleView;
import com.belnenia.laijie.ui.base.BaseMagicindicatorActivity;
import com.belnenia.laijie.ui.fragment.MyFanFollowFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView;

/**
* 我的粉丝 我的关注
*
*/
public class MyFanFollowActivity extends BaseMagicindicatorActivity {

	private int type = 0;
	private String userAccount = "";

	/**
	 * type is later used as the starting page index, so 0 opens the follow tab and 1 the fan tab.
	 * Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that is
	 * not an Activity.
	 */
	public static void show(Context context, int type, String userAccount) {
		Intent intent = new Intent(context, MyFanFollowActivity.class);
		if (!(context instanceof Activity)) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		intent.putExtra("type", type);
		intent.putExtra("userAccount", userAccount);
		context.startActivity(intent);

	}

	@Override
	protected boolean onBundle(Bundle bundle) {
		try {
			type = bundle.getInt("type", 0);
			userAccount = bundle.getString("userAccount");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.activity_fan_follow;
	}

	@Override
	protected void initTab() {
		// Index 0 is always the follow title and index 1 the fan title. This must match the
		// fragment order in initFragments and the type passed to show().
		TAB_TITLE = isMyself() ? new String[]{"我的关注","我的粉丝"} : new String[]{"TA的关注","TA的粉丝"};
		tab_lists = Arrays.asList(TAB_TITLE);
	}


	/**
	 * 是否是当前登录用户本人
	 */
	private boolean isMyself() {
		// With no logged-in user the comparison is skipped and the other-user titles are used.
		if (isLogin(false)) {
			return userAccount.equals(AppContext.getInstance().getUser_2().getAccount());
		}
		return false;
	}

	@Override
	protected List<Fragment> initFragments() {
		mListFragment = new ArrayList<>();
		// Page 0 (follows) gets argument 1 and page 1 (fans) gets argument 0. Swapping these lines
		// would put each list under the wrong title.
		mListFragment.add(MyFanFollowFragment.instantiate(1,userAccount));
		mListFragment.add(MyFanFollowFragment.instantiate(0,userAccount));
		return mListFragment;
	}

	@Override
	protected void initView() {
		super.initView();
	}

	@Override
	protected void initData(@Nullable Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		// Asks for a 40 dp gap between tab titles; see the padding branch in initMagicIndicator.
		initMagicIndicator(40);
		// Done after the indicator is bound, so the title strip also shows the starting tab.
		mViewPager.setCurrentItem(type);
	}

	@Override
	protected void initMagicIndicator(final int padding) {
		MagicIndicator magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
		CommonNavigator commonNavigator = new CommonNavigator(this);
		commonNavigator.setAdapter(new CommonNavigatorAdapter() {
			@Override
			public int getCount() {
				// The tab count comes from tab_lists, so initTab must already have filled it.
				return tab_lists.size();
			}

			@Override
			public IPagerTitleView getTitleView(Context context, final int index) {
				// Each title is a scaling text view wrapped in a badge container; the badge
				// wrapper is what the navigator receives.
				BadgePagerTitleView badgePagerTitleView = new BadgePagerTitleView(context);
				SimplePagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
				simplePagerTitleView.setNormalColor(ContextCompat.getColor(MyFanFollowActivity.this, R.color.whitef9f9f9));
				simplePagerTitleView.setSelectedColor(ContextCompat.getColor(MyFanFollowActivity.this, R.color.white));
				simplePagerTitleView.setText(tab_lists.get(index));
				simplePagerTitleView.setTextSize(16);
				// Tapping a title moves the pager to that index. Swipes reach the indicator
				// through the bind call below.
				simplePagerTitleView.setOnClickListener(v -> mViewPager.setCurrentItem(index));

				badgePagerTitleView.setInnerPagerTitleView(simplePagerTitleView);
				return badgePagerTitleView;
			}

			@Override
			public IPagerIndicator getIndicator(Context context) {
				LinePagerIndicator indicator = new LinePagerIndicator(context);
				indicator.setColors(ContextCompat.getColor(MyFanFollowActivity.this, R.color.white));
				return indicator;
			}
		});
		magicIndicator.setNavigator(commonNavigator);
		// With padding > 0, a divider is drawn only between titles. Its width is padding converted
		// from dp to pixels, e.g. 40 dp at density 3 gives 120 px. The ColorDrawable is never
		// given a colour, so only its width matters.
		if (padding > 0) {
			LinearLayout titleContainer = commonNavigator.getTitleContainer();
			titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
			titleContainer.setDividerDrawable(new ColorDrawable() {
				@Override
				public int getIntrinsicWidth() {
					return UIUtil.dip2px(MyFanFollowActivity.this, padding);
				}
			});
		}
		// Binding makes the indicator follow the pager's scroll and page selection.
		ViewPagerHelper.bind(magicIndicator, mViewPager);
	}




	@Override
	public void onClick(View v) {
		// The base handler runs first; back then closes this screen.
		super.onClick(v);
		switch (v.getId()) {
			case R.id.navigation_back:
				finish();
				break;
			default:
				break;
		}
	}
}
