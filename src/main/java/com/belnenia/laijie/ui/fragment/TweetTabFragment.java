/*
 * Shows the tweet feed as six pager tabs under a scrolling title strip, with a search box whose
 * hint is a randomly chosen hot tag. The base fragment supplies mViewPager, TAB_TITLE, tab_lists,
 * mListFragment and selectPage. initTab fills the titles, initFragments builds one child per title
 * in the same order, and initMagicIndicator binds the title strip to the pager so swipes and title
 * taps stay in step. Hot tags are read from JSON cached in shared preferences under
 * hot_search_words. The chosen hint is kept in hintWords and passed to the search screen when the
 * box is tapped. A tab reselect is forwarded to the current child when that child is a
 * BaseTweetFragment.
 */
package com.belnenia.laijie.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.belnenia.jtools.utils.SPUtil;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.R;
import com.belnenia.laijie.adapter.AdapterContract;
import com.belnenia.laijie.entity.resulte.HotTag;
import com.belnenia.laijie.interfaces.OnTabReselectListener;
import com.belnenia.laijie.magicindicator.ScaleTransitionPagerTitleView;
import com.belnenia.laijie.ui.SearchHomeActivity;
import com.belnenia.laijie.ui.base.BaseMagicindicatorFragment;
import com.belnenia.laijie.ui.base.BaseTweetFragment;
import com.belnenia.laijie.utils.JStringUtils;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BasePageEntity;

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
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import org.simple.eventbus.EventBus;

/**
 * Registers with EventBus in initView and unregisters in onDestroy, so those two calls must stay
 * paired.
 */
public class TweetTabFragment extends BaseMagicindicatorFragment implements AdapterContract.Operator,OnTabReselectListener {
    private BasePageEntity<HotTag> tagEntity;
    /**
     * Starts empty, so a tap on the search box before any hot tag is picked passes an empty hint
     * to the search screen.
     */
    private String hintWords = "";
    private TextView searchKey;

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_tab_tweet;
    }

    @Override
    protected void initView() {
        super.initView();
        // Keeps one page on each side of the current page alive while the user swipes.
        mViewPager.setOffscreenPageLimit(1);
        EventBus.getDefault().register(TweetTabFragment.this);
        // The argument is the divider width in dp placed between titles.
        initMagicIndicator(6);
        setOnClickById(R.id.search_key);
        ImageView appbarImg = (ImageView) findView(R.id.appbar_loan_bill);
        appbarImg.setImageResource(R.mipmap.src_laijie);
        findView(R.id.appbar_loan_bill).setVisibility(View.VISIBLE);
        // Kept for the hint set in initData and onActivityCreated; onActivityCreated checks it for
        // null before use.
        searchKey = (TextView) findView(R.id.search_key);

    }


    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Opens on index 1, the second title in initTab, instead of the first tab.
        mViewPager.setCurrentItem(1);
        String hotKeyWordsJson = SPUtil.getString("hot_search_words", "");
        if ( !TextUtils.isEmpty(hotKeyWordsJson)) {
            // stringToEntity can give null, so the result is null-checked before its items are
            // read.
            tagEntity = stringToEntity(hotKeyWordsJson, new TypeReference<BasePageEntity<HotTag>>() {
            });
            if (tagEntity != null && tagEntity.getItems().size()>0){
               // The random index goes straight into get(), so it must fall in 0..size-1; a list
               // of 5 tags needs 0 to 4.
               int position = JStringUtils.getRandom(tagEntity.getItems().size());
               hintWords = tagEntity.getItems().get(position).getHotlable();
               searchKey.setHint(hintWords);
            }
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        KLog.w("======================== isVisibleToUser========================= = "+isVisibleToUser);
    }

    @Override
    public void onTabReselect() {
        // If the children were never built, a reselect only builds the list and forwards nothing.
        if (mListFragment == null){
            initFragments();
        }else {
            // Uses the base class's selectPage as the list index; a child that is not a
            // BaseTweetFragment ignores the reselect.
            if (mListFragment.get(selectPage) instanceof BaseTweetFragment) {
                BaseTweetFragment fragment = (BaseTweetFragment) mListFragment.get(selectPage);
                fragment.onTabReselect();
            }
        }
    }

    @Override
    protected void initTab() {
        // The title order must match initFragments, because title index i switches the pager to
        // page i.
        TAB_TITLE = new String[]{"关注","最新", "热门","同城","资讯","信用卡"};
        tab_lists = Arrays.asList(TAB_TITLE);
    }

    @Override
    protected List<Fragment> initFragments() {
        mListFragment = new ArrayList<>();
        // In each instance call the second argument equals the child's position, 0 to 4, and the
        // first argument differs per tab. Keep these in the same order as TAB_TITLE.
        mListFragment.add(TweetFragment.instance(2,0));
        mListFragment.add(TweetFragment.instance(1,1));
        mListFragment.add(TweetFragment.instance(3,2));
        mListFragment.add(TweetCityFragment.instance(4,3));
        mListFragment.add(TweetFragment.instance(5,4));
        // The sixth page is a browser fragment and lines up with the last title.
        mListFragment.add(TabBrowserFragment.newInstance("http://channel.haodai.com/Mobile/creditcard/?ref=YOUR_REF_ID",null));
        return mListFragment;
    }

    @Override
    protected void initMagicIndicator(final int padding) {

        MagicIndicator magicIndicator = findView( R.id.magic_indicator );
        CommonNavigator commonNavigator = new CommonNavigator( getActivity() );
        commonNavigator.setAdapter( new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                return tab_lists.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // Builds one title view per index, grey when idle and blue when selected. A tap
                // moves the pager to that index.
                SimplePagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView( context );
                simplePagerTitleView.setText( TAB_TITLE[index] );
                simplePagerTitleView.setTextSize( 16 );
                simplePagerTitleView.setNormalColor(Color.parseColor("#929292"));
                simplePagerTitleView.setSelectedColor( Color.parseColor( "#53aff7" ) );
                simplePagerTitleView.setOnClickListener( v -> mViewPager.setCurrentItem( index ) );
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // Returning null draws no indicator bar, so the selected tab shows only through
                // its title color.
                return null;
            }

        } );
        magicIndicator.setNavigator( commonNavigator );

        // A padding of zero or less skips the divider. ColorDrawable has no intrinsic width, so
        // the override supplies one, converted from dp to px. For example, 6 dp becomes 12 px at
        // density 2.
        if (padding>0){
            LinearLayout titleContainer = commonNavigator.getTitleContainer();
            titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            titleContainer.setDividerDrawable(new ColorDrawable() {
                @Override
                public int getIntrinsicWidth() {
                    return UIUtil.dip2px(getActivity(), padding);
                }
            });
        }

        // Without this binding, pager scrolling would not move or recolor the titles.
        ViewPagerHelper.bind(magicIndicator, mViewPager);


    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Repeats the random pick from initData, so the hint can change between the two calls. It
        // uses whatever tagEntity initData loaded.
        if (tagEntity != null && tagEntity.getItems().size()>0){
            int position = JStringUtils.getRandom(tagEntity.getItems().size());
            KLog.w("position = "+position);
            hintWords = tagEntity.getItems().get(position).getHotlable();
            if (searchKey != null) {
                searchKey.setHint(hintWords);
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(TweetTabFragment.this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.search_key:
                // Passes 0 and the hint currently shown, which is empty if no hot tag was picked.
                SearchHomeActivity.show(getActivity(), 0,hintWords);
                break;
            default:
                break;
        }
    }



}
