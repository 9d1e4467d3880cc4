/*
 * Provides a base for activities that show swipeable fragment pages under a tab strip. initView
 * finds the pager and the indicator container. initData then asks the subclass for its titles and
 * page fragments and puts a pager adapter over that list. The subclass afterwards calls
 * initMagicIndicator, which builds one title per entry of tab_lists and binds the strip to the
 * pager. The strip counts tab_lists while the pager counts mListFragment, so entry i of each
 * should describe the same page.
 */
package com.belnenia.laijie.ui.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.belnenia.laijie.R;
import com.belnenia.laijie.magicindicator.ScaleTransitionPagerTitleView;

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

public abstract class BaseMagicindicatorActivity extends BaseRxActivity {
    protected ViewPager mViewPager;
    protected LinearLayout indicatorView;

    protected List<Fragment> mListFragment;
    protected FragmentPagerAdapter mAdapter;
    protected String[] TAB_TITLE;
    /**
     * The navigator adapter reads this list for both its count and each label, so initTab must
     * fill it before initMagicIndicator runs.
     */
    protected List<String> tab_lists;

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_magicindicator_viewpager;
    }

    @Override
    protected void initView() {
        mViewPager = (ViewPager) findView(R.id.view_pager);
        indicatorView = (LinearLayout) findView(R.id.indicator_view);
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        setOnBackListener(null);
        // Titles come first, then the fragment list that the adapter below reads on each call.
        initTab();
        mListFragment = initFragments();
        // getItem and getCount read mListFragment each time the pager asks, and getItem returns
        // the same prebuilt fragment for a position rather than creating one.
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mListFragment.get(position);
            }

            @Override
            public int getCount() {
                return mListFragment.size();
            }
        };
        mViewPager.setAdapter(mAdapter);
    }

    /**
     * Passing -1 tells the two-argument form to leave both backgrounds unchanged.
     */
    protected void initMagicIndicator(int padding) {
        initMagicIndicator(padding, -1);
    }

    /**
     * colorId is a color resource id, applied to both the strip and the indicator container unless
     * it is -1; padding is a gap in dp between adjacent titles.
     */
    protected void initMagicIndicator(int padding, int colorId) {
        MagicIndicator magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        if (colorId != -1) {
            magicIndicator.setBackgroundColor(ContextCompat.getColor(this, colorId));
            indicatorView.setBackgroundColor(ContextCompat.getColor(this, colorId));
        }
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tab_lists.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // Each title is a scaling text view wrapped in a badge container.
                BadgePagerTitleView badgePagerTitleView = new BadgePagerTitleView(context);
                SimplePagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                simplePagerTitleView.setNormalColor(ContextCompat.getColor(BaseMagicindicatorActivity.this, R.color.text_title));
                simplePagerTitleView.setSelectedColor(ContextCompat.getColor(BaseMagicindicatorActivity.this, R.color.main_blue));
                simplePagerTitleView.setText(tab_lists.get(index));
                simplePagerTitleView.setTextSize(16);
                // The index is captured per title, so a tap moves the pager to that title's page.
                simplePagerTitleView.setOnClickListener(v -> mViewPager.setCurrentItem(index));
                badgePagerTitleView.setInnerPagerTitleView(simplePagerTitleView);
                return badgePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // In MODE_EXACTLY the line keeps the fixed 20 dp width set below instead of
                // following the title width; it is 3 dp thick with 3 dp rounded ends.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(UIUtil.dip2px(context, 3));
                indicator.setLineWidth(UIUtil.dip2px(context, 20));
                indicator.setRoundRadius(UIUtil.dip2px(context, 3));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(ContextCompat.getColor(BaseMagicindicatorActivity.this, R.color.main_blue));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // The gap is a divider drawn only between titles, and its width is the drawable's
        // intrinsic width; for example, padding 10 gives 10 dp, about 20 px at density 2.
        if (padding > 0) {
            LinearLayout titleContainer = commonNavigator.getTitleContainer();
            titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            titleContainer.setDividerDrawable(new ColorDrawable() {
                @Override
                public int getIntrinsicWidth() {
                    return UIUtil.dip2px(BaseMagicindicatorActivity.this, padding);
                }
            });
        }
        // After binding, pager scrolls and page selections move the highlighted title and the
        // line.
        ViewPagerHelper.bind(magicIndicator, mViewPager);
    }

    /**
     * Both save overrides have empty bodies and leave out the superclass call, so this activity
     * puts nothing into either bundle.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {

    }

    /**
     * Called from initData before initFragments; fills tab_lists.
     */
    protected abstract void initTab();

    /**
     * Returns the page fragments in tab order, one per title.
     */
    protected abstract List<Fragment> initFragments();
}
