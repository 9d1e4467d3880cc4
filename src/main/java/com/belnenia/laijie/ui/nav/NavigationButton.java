/*
 * Builds one bottom-bar button from an inflated item layout. It carries what NavFragment needs:
 * the tab's fragment class, its FragmentManager tag and, once created or restored, the fragment
 * itself. Every constructor runs the no-argument init. The resource init must follow before the
 * button is used as a tab, since it sets the class and the tag.
 */
package com.belnenia.laijie.ui.nav;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnenia.laijie.R;

/**
 * 底部导航的一个按钮：图标、标题、消息数角标，并持有对应 tab 的 Fragment。
 */
public class NavigationButton extends FrameLayout {
    private Fragment mFragment = null;
    private Class<?> mClx;
    private ImageView mIconView;
    private TextView mTitleView;
    private TextView mDot;
    private String mTag;

    public NavigationButton(Context context) {
        super(context);
        init();
    }

    public NavigationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NavigationButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Passing true attaches the item views inside this FrameLayout, so the lookups below
        // search only this button.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_nav_item, this, true);
        mIconView = (ImageView) findViewById(R.id.nav_iv_icon);
        mTitleView = (TextView) findViewById(R.id.nav_tv_title);
        mDot = (TextView) findViewById(R.id.nav_tv_dot);
    }

    /**
     * @param resId 图标（按 selected 状态变化的 selector）
     * @param strId 标题
     * @param clx   该 tab 的 Fragment 类
     */
    public void init(@DrawableRes int resId, @StringRes int strId, Class<?> clx) {
        mIconView.setImageResource(resId);
        mTitleView.setText(strId);
        mClx = clx;
        // The class name doubles as the FragmentManager tag, so two buttons given the same class
        // would share one tag.
        mTag = clx.getName();
        setSelected(false);
    }

    @Override
    public void setSelected(boolean selected) {
        // super passes the selected state down to the child views, which switches the icon
        // selector; the title colour has to be set here directly.
        super.setSelected(selected);
        mTitleView.setTextColor(ContextCompat.getColor(getContext(),
                selected ? R.color.main_blue : R.color.text_content_gray));
    }

    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    public void setIconRes(@DrawableRes int resId) {
        mIconView.setImageResource(resId);
    }

    /**
     * 角标：count <= 0 时隐藏，超过 99 显示 99+
     */
    public void showRedDot(int count) {
        mDot.setVisibility(count > 0 ? VISIBLE : GONE);
        // The text is set even while the badge is hidden; for example, 150 shows 99+ and 7 shows
        // 7.
        mDot.setText(count > 99 ? "99+" : String.valueOf(count));
    }

    public Class<?> getClx() {
        return mClx;
    }

    public Fragment getFragment() {
        return mFragment;
    }

    public void setFragment(Fragment fragment) {
        this.mFragment = fragment;
    }

    /**
     * tab Fragment 在 FragmentManager 中的 tag（Fragment 类名）
     */
    public String getTabTag() {
        return mTag;
    }
}
