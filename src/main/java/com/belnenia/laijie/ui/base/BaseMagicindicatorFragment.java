/*
 * Provides a fragment base that nests swipeable pages, held in the child fragment manager, under a
 * tab strip. initView finds the pager and asks the subclass for its titles and page fragments.
 * initData then wraps those fragments in a state-saving pager adapter and records the selected
 * page in selectPage. The subclass then calls initMagicIndicator, which builds titles from
 * tab_lists and binds the strip to the pager.
 */
package com.belnenia.laijie.ui.base;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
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

public abstract class BaseMagicindicatorFragment extends BaseRxFragment {
    protected ViewPager mViewPager;

    protected List<Fragment> mListFragment;
    protected FragmentStatePagerAdapter mAdapter;
    protected String[] TAB_TITLE;
    protected List<String> tab_lists;
    /**
     * Index of the last page reported by onPageSelected; stays 0 until the first page change
     * fires.
     */
    protected int selectPage = 0;

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_magicindicator_viewpager;
    }

    @Override
    protected void initView() {
        mViewPager = (ViewPager) findView(R.id.view_pager);
        // Both lists are built here so they exist before initData creates the adapter over
        // mListFragment.
        initTab();
        mListFragment = initFragments();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The child fragment manager makes the pages belong to this fragment;
        // FragmentStatePagerAdapter may destroy off-screen pages and keep only their saved state,
        // while getItem returns the prebuilt instance from mListFragment.
        mAdapter = new FragmentStatePagerAdapter(getChildFragmentManager()) {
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
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only selection is tracked; the scroll callbacks have empty bodies.
                selectPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * padding is the gap between titles in dp; a value of 0 or less leaves the titles with no gap.
     */
    protected void initMagicIndicator(int padding) {
        MagicIndicator magicIndicator = (MagicIndicator) findView(R.id.magic_indicator);
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tab_lists.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                BadgePagerTitleView badgePagerTitleView = new BadgePagerTitleView(context);

                SimplePagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                simplePagerTitleView.setNormalColor(ContextCompat.getColor(getActivity(), R.color.text_title));
                simplePagerTitleView.setSelectedColor(ContextCompat.getColor(getActivity(), R.color.main_blue));
                simplePagerTitleView.setText(tab_lists.get(index));
                // Only the first title gets a drawable, placed on its right at the drawable's own
                // size.
                if (index == 0) {
                    Drawable d = getActivity().getResources().getDrawable(R.mipmap.icon_switch_down_24);
                    simplePagerTitleView.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
                }
                simplePagerTitleView.setTextSize(16);
                // Each title sends the pager to its own captured index.
                simplePagerTitleView.setOnClickListener(v -> mViewPager.setCurrentItem(index));
                badgePagerTitleView.setInnerPagerTitleView(simplePagerTitleView);
                return badgePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // Apart from its color, the line indicator keeps the library defaults for mode,
                // size and animation.
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                linePagerIndicator.setColors(ContextCompat.getColor(getActivity(), R.color.main_blue));
                return linePagerIndicator;
            }
        });

        magicIndicator.setNavigator(commonNavigator);
        // The gap is a divider drawn only between titles, and its width is padding converted from
        // dp; with padding 8 that is about 16 px at density 2.
        if (padding > 0) {
            LinearLayout titleContainer = commonNavigator.getTitleContainer();
            titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            titleContainer.setDividerDrawable(new ColorDrawable() {
                @Override
                public int getIntrinsicWidth() {
                    return UIUtil.dip2px(getActivity(), padding);
                }
            });
        }
        // After binding, the strip follows the pager's scrolls and selections.
        ViewPagerHelper.bind(magicIndicator, mViewPager);
    }

    /**
     * 初始化tab
     */
    protected abstract void initTab();

    /**
     * 初始化fragment
     */
    protected abstract List<Fragment> initFragments();
}
