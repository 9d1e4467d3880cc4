/*
 * Drives the bottom tab bar. initView binds the four buttons to their tab classes, and the host
 * must then call setup, which reattaches any fragments the system restored, hides them and selects
 * the home tab. Every later selection, by click or by index, goes through doSelect. doSelect
 * either reports a reselect, or swaps the selected button and runs one transaction that hides the
 * old tab and shows or adds the new one. mCurrentNavButton is the only record of which tab is
 * visible.
 */
package com.belnenia.laijie.ui.nav;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.belnenia.laijie.R;
import com.belnenia.laijie.ui.base.BaseFragment;
import com.belnenia.laijie.ui.fragment.HomeTabFragment;
import com.belnenia.laijie.ui.fragment.MeTabFragment;
import com.belnenia.laijie.ui.fragment.MessageTabFragment;
import com.belnenia.laijie.ui.fragment.TweetTabFragment;

/**
 * 主页底部导航栏（activity_main 中的 fag_nav）。四个 tab：首页、动态、消息、我的。
 * tab 的 Fragment 在第一次选中时加入容器，之后切换只 show / hide；再次点击当前 tab 回调
 * {@link OnNavigationReselectListener}。
 */
public class NavFragment extends BaseFragment {
    private NavigationButton mNavHome;
    private NavigationButton mNavTweet;
    private NavigationButton mNavMessage;
    private NavigationButton mNavMe;

    private Context mContext;
    private int mContainerId;
    private FragmentManager mFragmentManager;
    private NavigationButton mCurrentNavButton;
    private OnNavigationReselectListener mOnNavigationReselectListener;

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_nav;
    }

    @Override
    protected void initView() {
        mNavHome = findView(R.id.nav_item_home);
        mNavTweet = findView(R.id.nav_item_tweet);
        mNavMessage = findView(R.id.nav_item_message);
        mNavMe = findView(R.id.nav_item_me);

        mNavHome.init(R.drawable.tab_icon_home, R.string.main_tab_name_home, HomeTabFragment.class);
        mNavTweet.init(R.drawable.tab_icon_tweet, R.string.main_tab_name_tweet, TweetTabFragment.class);
        mNavMessage.init(R.drawable.tab_icon_message, R.string.main_tab_name_message, MessageTabFragment.class);
        mNavMe.init(R.drawable.tab_icon_me_unlogin, R.string.main_tab_name_me, MeTabFragment.class);

        // The fragment itself is the click listener, and onClick hands every button click to
        // doSelect.
        mNavHome.setOnClickListener(this);
        mNavTweet.setOnClickListener(this);
        mNavMessage.setOnClickListener(this);
        mNavMe.setOnClickListener(this);
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onClick(View v) {
        if (v instanceof NavigationButton) {
            doSelect((NavigationButton) v);
        }
    }

    /**
     * 绑定容器并选中首页
     *
     * @param containerId 放置 tab Fragment 的容器
     */
    public void setup(Context context, FragmentManager fragmentManager, int containerId, OnNavigationReselectListener listener) {
        // setup uses the buttons found in initView, so it must run after the view is created.
        mContext = context;
        mFragmentManager = fragmentManager;
        mContainerId = containerId;
        mOnNavigationReselectListener = listener;
        // 界面重建时系统已恢复了 tab Fragment：接回按钮并先全部隐藏
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        // Each tag is the tab's class name, set in NavigationButton.init. doTabChanged adds
        // fragments under the same tag, so restored fragments are found here and reused instead of
        // being added a second time.
        for (NavigationButton button : new NavigationButton[]{mNavHome, mNavTweet, mNavMessage, mNavMe}) {
            Fragment fragment = mFragmentManager.findFragmentByTag(button.getTabTag());
            if (fragment != null) {
                button.setFragment(fragment);
                ft.hide(fragment);
            }
        }
        ft.commit();
        // On the first setup mCurrentNavButton is still null, so this shows or adds the home
        // fragment rather than reporting a reselect.
        doSelect(mNavHome);
    }

    /**
     * 选中 tab：0 首页，1 动态，2 消息，3 我的
     */
    public void select(int index) {
        NavigationButton[] buttons = {mNavHome, mNavTweet, mNavMessage, mNavMe};
        // Indices outside 0 to 3 are ignored.
        if (index >= 0 && index < buttons.length) {
            doSelect(buttons[index]);
        }
    }

    /**
     * “我的” tab 标题（登录 / 未登录）
     */
    public void setMeTitile(String title) {
        mNavMe.setTitle(title);
    }

    /**
     * “我的” tab 图标（登录 / 未登录）
     */
    public void setMeTitileRes(@DrawableRes int resId) {
        mNavMe.setIconRes(resId);
    }

    /**
     * 消息 tab 的未读总数角标
     */
    public void noticePoint(int count) {
        mNavMessage.showRedDot(count);
    }

    private void doSelect(NavigationButton newNavButton) {
        NavigationButton oldNavButton = mCurrentNavButton;
        // Clicking the visible tab changes nothing and only notifies the listener, if one is set.
        if (oldNavButton == newNavButton) {
            if (mOnNavigationReselectListener != null) {
                mOnNavigationReselectListener.onReselect(newNavButton);
            }
            return;
        }
        if (oldNavButton != null) {
            oldNavButton.setSelected(false);
        }
        newNavButton.setSelected(true);
        doTabChanged(oldNavButton, newNavButton);
        mCurrentNavButton = newNavButton;
    }

    private void doTabChanged(NavigationButton oldNavButton, NavigationButton newNavButton) {
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        // On the first selection there is no previous tab, so nothing is hidden.
        if (oldNavButton != null && oldNavButton.getFragment() != null) {
            ft.hide(oldNavButton.getFragment());
        }
        if (newNavButton.getFragment() == null) {
            // The first time a tab is shown, its fragment is created from the class name with no
            // arguments. The fragment is kept on the button, so later switches only show or hide
            // it.
            Fragment fragment = Fragment.instantiate(mContext, newNavButton.getClx().getName(), null);
            ft.add(mContainerId, fragment, newNavButton.getTabTag());
            newNavButton.setFragment(fragment);
        } else {
            ft.show(newNavButton.getFragment());
        }
        // commit only schedules the transaction, so the fragment is attached when the manager next
        // runs it, not on return.
        ft.commit();
    }

    /**
     * 再次点击当前 tab
     */
    public interface OnNavigationReselectListener {
        void onReselect(NavigationButton navigationButton);
    }
}
