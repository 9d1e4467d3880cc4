/*
 * Shows the user's saved items as three pager tabs: platforms, posts and articles. The base
 * indicator activity pairs each title in initTab with the fragment at the same index from
 * initFragments. initData titles the screen, sets up the indicator and opens the first tab.
 */
package com.belnenia.laijie.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.belnenia.klog.KLog;
import com.belnenia.laijie.AppContext;
import com.belnenia.laijie.R;
import com.belnenia.laijie.ui.base.BaseMagicindicatorActivity;
import com.belnenia.laijie.ui.fragment.LoanArticleFragment;
import com.belnenia.laijie.ui.fragment.LoanCollectionFragment;
import com.belnenia.laijie.ui.fragment.MyCollectDynamicFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 我的收藏
 */
public class MyCollectActivity extends BaseMagicindicatorActivity {
    public static void show(Context context) {
        Intent intent = new Intent(context, MyCollectActivity.class);
        // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_magicindicator_viewpager;
    }

    @Override
    protected void initTab() {
        // Titles are index-aligned with the fragments in initFragments, so the order of the two
        // lists must match.
        TAB_TITLE = new String[]{"平台", "动态", "资讯"};
        tab_lists = Arrays.asList(TAB_TITLE);
    }

    @Override
    protected List<Fragment> initFragments() {
        mListFragment = new ArrayList<>();
        mListFragment.add(new LoanCollectionFragment());
        mListFragment.add(new MyCollectDynamicFragment());
        // The article tab is built for the current user's account with argument 2.
        mListFragment.add(LoanArticleFragment.instantiate(AppContext.getInstance().getUser_2().getAccount(), 2));
        return mListFragment;
    }


    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setTitle("我的收藏");
        // Sets up the tab indicator with 40 and the light background color before selecting the
        // first page.
        initMagicIndicator(40, R.color.window_backgroundF4F5F6);
        mViewPager.setCurrentItem(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        KLog.w("onDestroy");
    }
}
