/*
 * Shows one user's profile page. It has a collapsing header with the avatar, name, badges, level,
 * counts and signature, and a two-tab pager of that user's tweets and articles. initData builds
 * the request objects and requestData fetches the profile. The shared onStart, onNext, onError and
 * noNetworkError callbacks route each response by asking mUserHomeApi, mLoanMoreApi, mFollowApi
 * and mSaveAppealApi in turn whether the method is theirs. Follow state lives in mFollowApi: it is
 * set to the wanted value before a request and inverted back on failure. EventBus tags keep follow
 * state and own-profile edits in step with other screens.
 */
package com.belnenia.laijie.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.belnenia.jmedia.ImageGalleryActivity;
import com.belnenia.jtools.utils.ImageLoader;
import com.belnenia.jtools.utils.StringUtils;
import com.belnenia.jtools.utils.ToastUtils;
import com.belnenia.jtools.widget.NoScrollViewPager;
import com.belnenia.jtools.widget.ReadMoreTextView;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.AppContext;
import com.belnenia.laijie.R;
import com.belnenia.laijie.entity.api.TweetApi;
import com.belnenia.laijie.entity.api.UserApi;
import com.belnenia.laijie.entity.api.UserInfoApi;
import com.belnenia.laijie.entity.base.BaseURL;
import com.belnenia.laijie.entity.resulte.LoanPlatform;
import com.belnenia.laijie.entity.resulte.User;
import com.belnenia.laijie.magicindicator.ScaleTransitionPagerTitleView;
import com.belnenia.laijie.rxbus.BusEntity;
import com.belnenia.laijie.ui.base.BaseRxActivity;
import com.belnenia.laijie.ui.base.BaseRxFragment;
import com.belnenia.laijie.ui.dialogs.MenuShareDialogFragment;
import com.belnenia.laijie.ui.dialogs.base.ADialogInterface;
import com.belnenia.laijie.ui.dialogs.base.MenuShareContract;
import com.belnenia.laijie.ui.dialogs.model.Share;
import com.belnenia.laijie.ui.fragment.UserHomeArticleFragment;
import com.belnenia.laijie.ui.fragment.UserHomeTweetFragment;
import com.belnenia.laijie.utils.RxUtils;
import com.belnenia.laijie.widget.EmptyLayout;
import com.belnenia.laijie.widget.LoanCardView;
import com.belnenia.laijie.widget.RemindView;
import com.belnenia.whatdevice.WDStatusBarHelper;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BasePageEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseResultEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.exception.ApiException;

import java.util.ArrayList;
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

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class UserHomeActivity extends BaseRxActivity {

    private NoScrollViewPager mViewPager;
    private String account;

    /**
     * Tab titles. Their order must match positions 0 (tweet fragment) and 1 (article fragment) in
     * the pager adapter and the page listener, and the array length is the page count for both the
     * pager and the indicator.
     */
    public static final String[] tabName = {"动态", "资讯"};

    private Toolbar mToolbar;
    /**
     * Assigned only when the pager adapter creates the page, so each stays null until its tab is
     * first built; every caller checks for null before refreshing.
     */
    private UserHomeTweetFragment mTweetFragment;
    private UserHomeArticleFragment mArticleFragment;


    /**
     * Carries the follow state across a request. Callers set the wanted value before sending.
     * onNext reads getIsFollow() as the new state, and the failure paths invert it back. The
     * header button, the remind view and the share dialog all share this one object.
     */
    private TweetApi mFollowApi;

    /**
     * Values of User.getStr() in a tag "1007" event; updateUserInfo switches on them to decide
     * which header field to update.
     */
    public static final String NICKNAME = "nickName";
    public static final String FACE = "face";
    public static final String SEX = "sex";
    public static final String SIGNATURE = "signature";
    /**
     * Cached from the profile load or a "1007" update and handed to the tab fragments on refresh.
     * The empty defaults keep the avatar click from opening a gallery before any data has arrived.
     */
    private String faceUrl = "";
    private String nickname = "";
    private String signature = "";

    /**
     * The account passed here is the profile to show. It is compared with the logged-in account to
     * choose owner-only behaviour such as the edit button.
     */
    public static void show(Context context, String account) {
        KLog.w("UserHomeActivity");
        Intent intent = new Intent(context, UserHomeActivity.class);
        if (!(context instanceof Activity)) {
            // Android refuses startActivity from a non-Activity context unless this flag is set.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//以非activity的方式启动activity
        }
        intent.putExtra("account", account);

        context.startActivity(intent);
    }

    @Override
    protected void onStatusBar() {
        WDStatusBarHelper.background(this, R.color.main_blue);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_user_home;
    }

    /**
     * Reads the account from the bundle handed over by the base class, defaulting to an empty
     * string. If the bundle is null the call throws, and the catch turns that into a false return
     * instead of a crash.
     */
    @Override
    protected boolean onBundle(Bundle savedInstanceState) {
        try {
            account = savedInstanceState.getString("account", "");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void initView() {
        mToolbar = (Toolbar) findView(R.id.toolbar);

        mToolbar.setTitle("");
        mToolbar.setSubtitle("");
        mToolbar.setNavigationIcon(R.mipmap.navigation_back_nomal);

        setSupportActionBar(mToolbar);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The offset listener shows the compact face and title in the toolbar only while the
        // header is fully collapsed.
        AppBarLayout appbar = (AppBarLayout) findView(R.id.app_bar_layout);
        appbar.addOnOffsetChangedListener(new TabLayoutOffsetChangeListener());


        // Gives the owner the edit label right away; onNext sets the final label once the profile
        // arrives.
        if (isMyself()) {
            mHolder.setText(R.id.button_follow, "编辑资料");
        }

        mLoanCardView = (LoanCardView) findView(R.id.loan_card_view);


        mRemindView = (RemindView) findView(R.id.remind_layout);


        mViewPager = (NoScrollViewPager) findView(R.id.view_pager);

        // FragmentPagerAdapter calls getItem only when it needs a new fragment for a position.
        // Storing the result in the fields lets page selection and profile updates reach the live
        // fragments.
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {

                BaseRxFragment fragment = null;

                switch (position) {
                    case 0:
                        fragment = mTweetFragment = UserHomeTweetFragment.instantiate(account);
                        break;
                    case 1:
                        fragment = mArticleFragment = UserHomeArticleFragment.instantiate(account);
                        break;
                }
                return fragment;
            }

            @Override
            public int getCount() {
                return tabName.length;
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Each newly selected tab gets the current avatar path and nickname, so a tab built
            // before the profile loaded still catches up.
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        if (mTweetFragment != null) mTweetFragment.refresh(faceUrl, nickname);
                        break;
                    case 1:
                        if (mArticleFragment != null) mArticleFragment.refresh(faceUrl, nickname);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Must run after the adapter is set, because the indicator's getCount reads
        // mViewPager.getAdapter().getCount().
        initMagicIndicator();

        initEmptyLayout();

        // Every view registered here dispatches to this activity's onClick, which switches on the
        // view id.
        mHolder.setOnClick(R.id.navigations_other, this)
                .setOnClick(R.id.user_home_other_loan, this)
                .setOnClick(R.id.button_follow, this)
                .setOnClick(R.id.user_avatar_view, this);

        mHolder.setOnClick(R.id.tv_follow_users, this).setOnClick(R.id.tv_follow_users_end, this)
                .setOnClick(R.id.tv_fans, this).setOnClick(R.id.tv_fans_end, this);


    }

    /**
     * Builds the tab strip from the pager's page count and tabName. ViewPagerHelper.bind then
     * forwards the pager's scroll and selection events so the strip follows swipes as well as
     * taps.
     */
    private void initMagicIndicator() {
        MagicIndicator magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mViewPager == null ? 0 : mViewPager.getAdapter().getCount();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // Each title is a scaling title view, wrapped in a badge container, that switches
                // between the normal and selected colours. Tapping it selects the page at the same
                // index.
                BadgePagerTitleView badgePagerTitleView = new BadgePagerTitleView(context);
                SimplePagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                simplePagerTitleView.setNormalColor(ContextCompat.getColor(UserHomeActivity.this, R.color.text_title));
                simplePagerTitleView.setSelectedColor(ContextCompat.getColor(UserHomeActivity.this, R.color.main_blue));
                simplePagerTitleView.setText(tabName[index]);
                simplePagerTitleView.setTextSize(16);
                simplePagerTitleView.setOnClickListener(v -> mViewPager.setCurrentItem(index));
                badgePagerTitleView.setInnerPagerTitleView(simplePagerTitleView);
                return badgePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // A fixed 20dp by 3dp rounded line. Its start edge accelerates and its end edge
                // decelerates, so during a swipe the line stretches and then settles under the new
                // tab.
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(UIUtil.dip2px(context, 3));
                indicator.setLineWidth(UIUtil.dip2px(context, 20));
                indicator.setRoundRadius(UIUtil.dip2px(context, 3));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(ContextCompat.getColor(UserHomeActivity.this, R.color.main_blue));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, mViewPager);

    }


    private EmptyLayout mEmptyLayout;

    /**
     * Sets the page title and wires the empty layout, which also serves as the loading and error
     * overlay for the profile request.
     */
    private void initEmptyLayout() {
        setOnBackListener(null);
        setTitle("用户主页");

        mEmptyLayout = (EmptyLayout) findView(R.id.empty_layout);
        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.empty_layout:
                    case R.id.img_error_layout:
                        // Error states 1 and 3 are retryable. A tap switches to state 2, the same
                        // state onStart sets when a profile request begins, and re-sends the
                        // request. A tap in any other state does nothing.
                        if (mEmptyLayout != null && mEmptyLayout.getErrorState() == 1) {
                            mEmptyLayout.setErrorType(2);
                            requestData();
                        } else if (mEmptyLayout != null && mEmptyLayout.getErrorState() == 3) {
                            mEmptyLayout.setErrorType(2);
                            requestData();
                        }
                        break;
                }
            }
        });
    }

    private RemindView mRemindView;


    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        // Each request object is created only once, so if this runs again the existing instances,
        // and mFollowApi's follow state, are kept. The two UserApi instances are built from
        // different strings, which is what the isMethod checks use to tell their responses apart.
        if (mUserHomeApi == null) mUserHomeApi = new UserApi("method=getNetFriendPlatform");
        if (mLoanMoreApi == null) mLoanMoreApi = new UserApi("informationService?method=getNetFriendPlatform");
        if (mFollowApi == null) mFollowApi = new TweetApi("sendFollowUser");
        if (mSaveAppealApi == null) mSaveAppealApi = new UserInfoApi("saveAppeal");

        // Page 0 is selected before the request, so the tweet tab is the one refreshed when the
        // profile arrives.
        mViewPager.setCurrentItem(0);
        requestData();
    }

    /**
     * Receives follow changes for any account, including the posts this activity makes after its
     * own follow requests and profile load. Only events for the shown account update the button
     * and remind view; the remind view uses the userType cached at the last profile load.
     */
    @Subscriber(tag = "1025")
    public void publishCallBack(User user) {
        if (user.getAccount().equals(account)) {
            mFollowApi.setIsFollow(user.getIsfollow());
            if (mFollowApi.getIsFollow() == 1) {
                mHolder.setText(R.id.button_follow, "√ 已关注");
            } else {
                mHolder.setText(R.id.button_follow, "+ 关注");
            }
            mRemindView.setFollow(userType, mFollowApi.getIsFollow(), this);
        }
    }


    /**
     * Own-profile edits arrive here and are ignored unless the shown account belongs to the
     * logged-in user. Nickname and face edits also overwrite the cached fields that the fragments
     * receive.
     */
    @Subscriber(tag = "1007")
    public void updateUserInfo(User user) {
        if (isMyself()) {
            KLog.w("收到广播：" + user.getStr());
            switch (user.getStr()) {
                case NICKNAME:
                    ((TextView) mHolder.getView(R.id.navigations_title)).setText(nickname = user.getNickname());
                    mHolder.setText(R.id.user_name, nickname);
                    break;
                case FACE:
                    ImageLoader.loadImage(getImageLoader(), ((ImageView) mHolder.getView(R.id.navigations_face)), BaseURL.getAbsoluteImageApiUrl(faceUrl = user.getHeadimg()), R.mipmap.default_face);
                    ImageLoader.loadImage(getImageLoader(), ((ImageView) mHolder.getView(R.id.user_avatar_view)), BaseURL.getAbsoluteImageApiUrl(faceUrl), R.mipmap.default_face);
                    break;
                case SEX:
                    // An empty sex hides the icon, "1" shows the male icon, and any other value
                    // shows the female one.
                    if (TextUtils.isEmpty(user.getSex())) {
                        mHolder.setGone(R.id.user_sex);
                    } else if (user.getSex().equals("1")) {
                        mHolder.setImage(R.id.user_sex, R.mipmap.src_man);
                    } else {
                        mHolder.setImage(R.id.user_sex, R.mipmap.src_woman);
                    }
                    break;
                case SIGNATURE:
                    ReadMoreTextView tvSignature = (ReadMoreTextView) findView(R.id.user_desc);
                    if (TextUtils.isEmpty(user.getSignature())) {
                        // An empty signature shows the placeholder text but leaves the cached
                        // signature field at its earlier value, so the share dialog keeps using
                        // the old one.
                        tvSignature.setText("这个人很懒，什么都没留下...");
                    } else {
                        tvSignature.setText(signature = user.getSignature());
                    }
                    break;
            }

            // Only the visible tab is refreshed now; the other tab gets the new values through
            // onPageSelected when the user switches to it.
            if (user.getStr().equals(NICKNAME) || user.getStr().equals(FACE)) {
                int ci = mViewPager.getCurrentItem();
                if (ci == 0) {
                    if (mTweetFragment != null) mTweetFragment.refresh(faceUrl, nickname);
                } else if (ci == 1) {
                    if (mArticleFragment != null) mArticleFragment.refresh(faceUrl, nickname);
                }
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_follow_users:
            case R.id.tv_follow_users_end:
                // The second argument picks the list to open: 0 for the users this account
                // follows, 1 for its fans.
                MyFanFollowActivity.show(getActivity(), 0, account);
                break;
            case R.id.tv_fans:
            case R.id.tv_fans_end:
                MyFanFollowActivity.show(getActivity(), 1, account);
                break;
            case R.id.user_avatar_view:
                if (!TextUtils.isEmpty(faceUrl)) {
                    ImageGalleryActivity.show(this, BaseURL.getAbsoluteImageApiUrl(faceUrl), false);
                }
                break;
            case R.id.user_home_other_loan:
                // The first tap requests the loan list. onNext stores the list in mLoanCardData
                // and shows it, so later taps show the cached list without another request.
                if (mLoanCardData == null) {
                    startPost(mLoanMoreApi.setLaijienum(account));
                } else {
                    mLoanCardView.setViewData(mLoanCardData);
                }
                break;
            case R.id.button_follow:
                // The owner is sent to the profile editor. Anyone else toggles the follow state.
                // For example, with getIsFollow() at 0 the request goes out with 1; onNext then
                // shows "√ 已关注", while a failure puts 0 back with "+ 关注".
                if (isLogin()) {
                    if (isMyself()) {
                        SettingDetailActivity.show(this, 1);
                    } else {
                        startPost(mFollowApi.setLaiJieNum(account).setIsFollow(mFollowApi.getIsFollow() == 1 ? 0 : 1));
                    }
                }
                break;
            case R.id.navigation_right_icon:
            case R.id.navigations_other:

                // Opens the share dialog with a link built from the account, titled with the
                // cached nickname and signature. Requests started through dialog.startPost report
                // to the contract's onNext, onError and noNetworkError below, not to the
                // activity's own callbacks.
                MenuShareDialogFragment.newInstantiate(getSupportFragmentManager()).setShareContent("", BaseURL.getTweetShareUrl(String.format("laijie/server/share/artical-page.jsp?laijienum=%s", account)), nickname, signature)
                        .setMenusContract(new MenuShareContract() {
                            @Override
                            public List<Share> onMenus() {
                                List<Share> shares = new ArrayList<>();
                                // The follow and report entries are added only when no user is
                                // stored or the stored user is someone else. The loan entry
                                // depends only on isLoanAbout from the last profile load.
                                if (AppContext.getInstance().getUser_2() == null || !AppContext.getInstance().getUser_2().getAccount().equals(account)) {
                                    // Type 5 uses the "follow yes" icon and type 6 the "follow no"
                                    // icon. A logged-out viewer always gets type 6, whatever
                                    // mFollowApi holds.
                                    if (AppContext.getInstance().isLogin() && mFollowApi.getIsFollow() == 1) {
                                        shares.add(new Share(5, R.mipmap.icon_menu_share_follow_yes, R.string.menu_share_follow_yes));
                                    } else {
                                        shares.add(new Share(6, R.mipmap.icon_menu_share_follow_no, R.string.menu_share_follow_no));
                                    }
                                    shares.add(new Share(9, R.mipmap.icon_menu_share_report, R.string.menu_share_report));
                                }
                                if (isLoanAbout) {
                                    shares.add(new Share(17, R.mipmap.icon_menu_share_loan_about, R.string.menu_share_loan_about));
                                }
                                return shares;
                            }

                            @Override
                            public void onMenusClick(Share share, ADialogInterface dialog) {
                                // Type 9 opens the report page for logged-in viewers. Type 17
                                // fetches or reuses the loan list just like the header button.
                                // Type 5 sends isFollow 0 and type 6 sends 1; the wait dialog they
                                // show stays up until a response callback hides it.
                                switch (share.getType()) {
                                    case 9:
                                        if (isLogin()) {
                                            BrowserActivity.show(getActivity(), BaseURL.getReportUserUrl(account));
                                        }
                                        dialog.dismiss();
                                        break;
                                    case 17:
                                        if (mLoanCardData == null) {
                                            showWaitDialog();
                                            dialog.startPost(mLoanMoreApi.setLaijienum(account));

                                        } else {
                                            mLoanCardView.setViewData(mLoanCardData);
                                            dialog.dismiss();
                                        }
                                        break;
                                    case 5:
                                        showWaitDialog();
                                        dialog.startPost(mFollowApi.setLaiJieNum(account).setIsFollow(0));
                                        break;
                                    case 6:
                                        showWaitDialog();
                                        dialog.startPost(mFollowApi.setLaiJieNum(account).setIsFollow(1));
                                        break;
                                }
                            }

                            @Override
                            public void onNext(BaseResultEntity<String> baseResultEntity, String method, ADialogInterface dialog) {
                                // Matches the activity's follow success path but also closes the
                                // dialog. The loan branch caches the parsed list, so later menu or
                                // button taps skip the request.
                                if (mFollowApi.isMethod(method)) {
                                    if (mFollowApi.getIsFollow() == 1) {
                                        mHolder.setText(R.id.button_follow, "√ 已关注");
                                        ToastUtils.showShortToast("已关注");
                                    } else {
                                        mHolder.setText(R.id.button_follow, "+ 关注");
                                        ToastUtils.showShortToast("已取消关注");
                                    }
                                    EventBus.getDefault().post(new User().setAccount(account).setIsfollow(mFollowApi.getIsFollow()), "1025");
                                    //局部更新
                                    mRemindView.setFollow(userType, mFollowApi.getIsFollow(), UserHomeActivity.this);
                                    hideWaitDialog();
                                    dialog.dismiss();
                                } else if (mLoanMoreApi.isMethod(method)) {
                                    BasePageEntity<LoanPlatform> loanPlatformBasePageEntity = stringToEntity(baseResultEntity.getResult(), new TypeReference<BasePageEntity<LoanPlatform>>() {
                                    });
                                    mLoanCardView.setViewData(mLoanCardData = loanPlatformBasePageEntity.getItems());
                                    hideWaitDialog();
                                    dialog.dismiss();
                                }
                            }

                            @Override
                            public void onError(ApiException e, String method, ADialogInterface dialog) {
                                if (mFollowApi.isMethod(method)) {
                                    // Code 513 only runs the isLogin() check and closes the
                                    // dialog, leaving mFollowApi at the requested value. Any other
                                    // code inverts the state back and refreshes the dialog so its
                                    // follow entry matches.
                                    if (e.getCode() == 513) {
                                        isLogin();
                                        hideWaitDialog();
                                        dialog.dismiss();
                                    } else {
                                        if (mFollowApi.getIsFollow() == 1) {
                                            mHolder.setText(R.id.button_follow, "+ 关注");
                                            mFollowApi.setIsFollow(0);
                                            ToastUtils.showShortToast("关注失败");
                                        } else {
                                            mHolder.setText(R.id.button_follow, "√ 已关注");
                                            mFollowApi.setIsFollow(1);
                                            ToastUtils.showShortToast("取消关注失败");
                                        }
                                        dialog.notifyDataSetChanged();
                                        hideWaitDialog();
                                    }
                                } else if (mLoanMoreApi.isMethod(method)) {
                                    hideWaitDialog();
                                }
                            }

                            @Override
                            public void noNetworkError(String method, ADialogInterface dialog) {
                                if (mFollowApi.isMethod(method)) {
                                    if (mFollowApi.getIsFollow() == 1) {
                                        mHolder.setText(R.id.button_follow, "+ 关注");
                                        mFollowApi.setIsFollow(0);
                                        ToastUtils.showShortToast("关注失败");
                                    } else {
                                        mHolder.setText(R.id.button_follow, "√ 已关注");
                                        mFollowApi.setIsFollow(1);
                                        ToastUtils.showShortToast("取消关注失败");
                                    }
                                }
                                // These lines run for every method, so a loan request with no
                                // network also refreshes the menu and shows the network toast.
                                dialog.notifyDataSetChanged();
                                hideWaitDialog();
                                ToastUtils.showLongToast("请检查网络网络设置");
                            }
                        }).show();
                break;
            // The remind_* ids are never registered in initView. This activity is passed to
            // mRemindView through setFollow and setRemindType, which is where these clicks come
            // from.
            case R.id.remind_ignore: {
                mRemindView.hide();
                mHolder.setGone(R.id.empty_layout_view);
            }
            break;
            case R.id.remind_revise: {//去修改资料资料
                SettingDetailActivity.show(this, 1);
            }
            break;
            // Toggles the follow state the same way as the header button, but without the owner
            // check.
            case R.id.remind_follow: {
                if (isLogin()) {
                    startPost(mFollowApi.setLaiJieNum(account).setIsFollow(mFollowApi.getIsFollow() == 1 ? 0 : 1));
                }
            }
            break;
            case R.id.remind_appeal: {
                // Sends the appeal object exactly as initData built it; the result is handled in
                // the mSaveAppealApi branches of onNext and onError.
                startPost(mSaveAppealApi);
            }
            break;
        }
    }

    private LoanCardView mLoanCardView;
    private UserApi mUserHomeApi;
    private UserApi mLoanMoreApi;
    /**
     * Null until the first loan response. Once set, it is the cache that both the header loan
     * button and share-menu entry 17 check before requesting.
     */
    private List<LoanPlatform> mLoanCardData;
    /**
     * Saved at profile load so follow updates that arrive later can call mRemindView.setFollow
     * with the same user type.
     */
    private int userType = 0;//缓存判断类型
    private UserInfoApi mSaveAppealApi;

    /**
     * Called from initData, from the empty layout's retry tap, and from the tag "1003" login
     * event.
     */
    private void requestData() {
        startPost(mUserHomeApi.setLaijienum(account));
    }

    /**
     * Routes a successful response by asking each request object in turn whether the method is its
     * own. The profile branch fills the whole header and decides whether the menu or the reminder
     * overlay is shown.
     */
    @Override
    public void onNext(BaseResultEntity<String> baseResultEntity, String method) {
        if (mUserHomeApi.isMethod(method)) {
            KLog.e(baseResultEntity.getResult());
            // The profile result arrives as a JSON string and is parsed into a User before any
            // view is filled.
            User user = stringToEntity(baseResultEntity.getResult(), User.class);
            userType = user.getUsertype();

            ImageLoader.loadImage(getImageLoader(), ((ImageView) mHolder.getView(R.id.navigations_face)), BaseURL.getAbsoluteImageApiUrl(faceUrl = user.getHeadimg()), R.mipmap.default_face);
            ((TextView) mHolder.getView(R.id.navigations_title)).setText(nickname = user.getNickname());

            ImageLoader.loadImage(getImageLoader(), ((ImageView) mHolder.getView(R.id.user_avatar_view)), BaseURL.getAbsoluteImageApiUrl(faceUrl), R.mipmap.default_face);
            mHolder.setText(R.id.user_name, nickname);
            // With authentication type 2, usermark 1 plus a passed check shows the loan badge, and
            // usermark 2 shows the personal badge; other combinations leave the image untouched.
            // Any other type makes the badge invisible but keeps its space.
            if (user.getAuthenticationtype() == 2) {
                if (user.getUsermark() == 1 && user.isAuthPass()) {
                    mHolder.setImage(R.id.user_avatar_identity, R.mipmap.src_v_loan);
                } else if (user.getUsermark() == 2) {
                    mHolder.setImage(R.id.user_avatar_identity, R.mipmap.src_v_personal);
                }
            } else {
                findView(R.id.user_avatar_identity).setVisibility(View.INVISIBLE);
            }
            // Stored for the share menu's type 17 entry; the loan button's visibility is set to
            // match.
            isLoanAbout = user.getIsplatform().equals("1");
            if (user.getIsplatform().equals("1")) {
                mHolder.setVisibility(R.id.user_home_other_loan);
            } else {
                mHolder.setInVisibility(R.id.user_home_other_loan);
            }

            ReadMoreTextView tvSignature = (ReadMoreTextView) findView(R.id.user_desc);
            if (TextUtils.isEmpty(user.getSignature())) {
                tvSignature.setText("这个人很懒，什么都没留下...");
            } else {
                tvSignature.setText(signature = user.getSignature());
            }

            // Counts pass through StringUtils.friendly_number before display.
            mHolder.setText(R.id.tv_follow_users, StringUtils.friendly_number(user.getFollownum()));
            mHolder.setText(R.id.tv_fans, StringUtils.friendly_number(user.getFansnum()));

            setLv(user.getGrade());
            if (TextUtils.isEmpty(user.getSex())) {
                mHolder.setGone(R.id.user_sex);
            } else if (user.getSex().equals("1")) {
                mHolder.setImage(R.id.user_sex, R.mipmap.src_man);
            } else {
                mHolder.setImage(R.id.user_sex, R.mipmap.src_woman);
            }
            mHolder.setText(R.id.user_auth, user.getAuthentication());
            // The fetched state seeds mFollowApi, so the next toggle inverts the server's value
            // and not a stale one.
            mFollowApi.setIsFollow(user.getIsfollow());
            mRemindView.setFollow(user.getUsertype(), user.getIsfollow(), this);

            // The owner gets the edit label. Other viewers get the follow label, plus a tag "1025"
            // post so other subscribers, and publishCallBack here, see the fetched state.
            if (AppContext.getInstance().isLogin() && AppContext.getInstance().getUser_2().getAccount().equals(account)) {
                mHolder.setText(R.id.button_follow, "编辑资料");
            } else {
                if (mFollowApi.getIsFollow() == 1) {
                    mHolder.setText(R.id.button_follow, "√ 已关注");
                } else {
                    mHolder.setText(R.id.button_follow, "+ 关注");
                }
                EventBus.getDefault().post(new User().setAccount(account).setIsfollow(mFollowApi.getIsFollow()), "1025");

            }
            // The follow button stays hidden until this first successful profile load.
            mHolder.setVisibility(R.id.button_follow);

            //倒计时结束后刷新动态列表
            RxUtils.getCountdownObservable(1)
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(new rx.Subscriber<Integer>() {
                        // When the countdown completes, the tweet tab is refreshed with the loaded
                        // face and nickname. bindUntilEvent ends the subscription at DESTROY, so a
                        // late completion cannot reach a destroyed activity. Ticks and errors are
                        // ignored.
                        @Override
                        public void onCompleted() {
                            if (mTweetFragment != null) mTweetFragment.refresh(faceUrl, nickname);
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(Integer integer) {

                        }
                    });

            //提示信息的判定
            if (mRemindView.setRemindType(account, Integer.valueOf(user.getGrade()), user.getFrozenstate(), user.getUsertype(), user.getIsfollow(), user.getUsermark(), this)) {
                // setRemindType gets the grade parsed to an int. A true result puts the empty
                // layout in state 4 and leaves the overlay visible; false shows the right menu
                // icon and hides the overlay view.
                hideMenu();
            } else {
                initMenuData();
            }
        } else if (mLoanMoreApi.isMethod(method)) {
            // Same parsing as the dialog's loan branch; the list is cached and shown, and the wait
            // dialog opened in onStart is hidden.
            BasePageEntity<LoanPlatform> loanPlatformBasePageEntity = stringToEntity(baseResultEntity.getResult(), new TypeReference<BasePageEntity<LoanPlatform>>() {
            });
            mLoanCardView.setViewData(mLoanCardData = loanPlatformBasePageEntity.getItems());
            hideWaitDialog();
        } else if (mFollowApi.isMethod(method)) {
            // Success of a follow toggle started from the header or the remind view; mFollowApi
            // already holds the new state, so it is read directly.
            if (mFollowApi.getIsFollow() == 1) {
                mHolder.setText(R.id.button_follow, "√ 已关注");
                ToastUtils.showShortToast("已关注");
            } else {
                mHolder.setText(R.id.button_follow, "+ 关注");
                ToastUtils.showShortToast("已取消关注");
            }
            EventBus.getDefault().post(new User().setAccount(account).setIsfollow(mFollowApi.getIsFollow()), "1025");
            //局部更新
            mRemindView.setFollow(userType, mFollowApi.getIsFollow(), UserHomeActivity.this);
            hideWaitDialog();
        } else if (mSaveAppealApi.isMethod(method)) {
            ToastUtils.showShortToast("您的申诉已提交成功");
        }
    }

    /**
     * Failure handling per request. The profile request moves the empty layout to state 1, which
     * its click listener treats as retryable. The follow request undoes the optimistic state
     * change.
     */
    @Override
    public void onError(ApiException e, String method) {
        if (mUserHomeApi.isMethod(method)) {
            mEmptyLayout.setErrorType(1);
        } else if (mLoanMoreApi.isMethod(method)) {
            hideWaitDialog();
        } else if (mFollowApi.isMethod(method)) {
            // The wait dialog is hidden first, then the state is inverted back: for example, a
            // failed request for 1 restores 0 and "+ 关注".
            hideWaitDialog();
            if (mFollowApi.getIsFollow() == 1) {
                mHolder.setText(R.id.button_follow, "+ 关注");
                mFollowApi.setIsFollow(0);
            } else {
                mHolder.setText(R.id.button_follow, "√ 已关注");
                mFollowApi.setIsFollow(1);
            }
        } else if (mSaveAppealApi.isMethod(method)) {
            // Code 0 shows the server's display message, code 513 logs the user out, and any other
            // code passes silently.
            if (e.getCode() == 0) {
                ToastUtils.showShortToast(e.getDisplayMessage());
            } else if (e.getCode() == 513) {
                AppContext.getInstance().loginOut();
            }
        }
    }

    /**
     * Mirrors onError for the profile, loan and follow requests, but checks no error codes; the
     * appeal request has no branch here.
     */
    @Override
    protected void noNetworkError(String method) {
        if (mUserHomeApi.isMethod(method)) {
            mEmptyLayout.setErrorType(1);
        } else if (mLoanMoreApi.isMethod(method)) {
            hideWaitDialog();
        } else if (mFollowApi.isMethod(method)) {
            hideWaitDialog();
            if (mFollowApi.getIsFollow() == 1) {
                mHolder.setText(R.id.button_follow, "+ 关注");
                mFollowApi.setIsFollow(0);
            } else {
                mHolder.setText(R.id.button_follow, "√ 已关注");
                mFollowApi.setIsFollow(1);
            }
        }
    }

    /**
     * Runs as each request starts. The profile request shows the overlay in state 2, the same
     * state the retry tap sets. Loan and follow requests open the wait dialog that their response
     * branches later hide.
     */
    @Override
    public void onStart(String method) {
        if (mUserHomeApi.isMethod(method)) {
            mHolder.setVisibility(R.id.empty_layout_view);
            mEmptyLayout.setErrorType(2);
        } else if (mLoanMoreApi.isMethod(method)) {
            showWaitDialog();
        } else if (mFollowApi.isMethod(method)) {
            showWaitDialog();
        }
    }

    /**
     * Maps the grade strings "0" through "18" to the matching level image; any other string leaves
     * the current image unchanged.
     */
    private void setLv(String lv) {
        if (lv.equals("0")) {
            mHolder.setImage(R.id.user_lv, R.mipmap.src_hg_lv0);
        } else if (lv.equals("1")) {
            mHolder.setImage(R.id.user_lv, R.mipmap.src_hg_lv1);
        } else if (lv.equals("2")) {
            mHolder.setImage(R.id.user_lv, R.mipmap.src_hg_lv2);
        } else if (lv.equals("3")) {
            mHolder.setImage(R.id.user_lv, R.mipmap.src_hg_lv3);
        } else if (lv.equals("4")) {
            mHolder.setImage(R.id.user_lv, R.mipmap.src_hg_lv4);
        } else if (lv.equals("5")) {
            mHolder.setImage(R.id.user_lv, R.mipmap.src_hg_lv5);
        } else if (lv.equals("6")) {
            mHolder.setImage(R.id.user_lv, R.mipmap.src_hg_lv6);
        } else if (lv.equals("7")) {
            mHolder.setImage(R.id.user_lv, R.mipmap.src_hg_lv7);
        } else if (lv.equals("8")) {
            mHolder.setImage(R.id.user_lv, R.mipmap.src_hg_lv8);
        } else if (lv.equals("9")) {
            mHolder.setImage(R.id.user_lv, R.mipmap.src_hg_lv9);
        } else if (lv.equals("10")) {
            mHolder.setImage(R.id.user_lv, R.mipmap.src_hg_lv10);
        } else if (lv.equals("11")) {
            mHolder.setImage(R.id.user_lv, R.mipmap.src_hg_lv11);
        } else if (lv.equals("12")) {
            mHolder.setImage(R.id.user_lv, R.mipmap.src_hg_lv12);
        } else if (lv.equals("13")) {
            mHolder.setImage(R.id.user_lv, R.mipmap.src_hg_lv13);
        } else if (lv.equals("14")) {
            mHolder.setImage(R.id.user_lv, R.mipmap.src_hg_lv14);
        } else if (lv.equals("15")) {
            mHolder.setImage(R.id.user_lv, R.mipmap.src_hg_lv15);
        } else if (lv.equals("16")) {
            mHolder.setImage(R.id.user_lv, R.mipmap.src_hg_lv16);
        } else if (lv.equals("17")) {
            mHolder.setImage(R.id.user_lv, R.mipmap.src_hg_lv17);
        } else if (lv.equals("18")) {
            mHolder.setImage(R.id.user_lv, R.mipmap.src_hg_lv18);
        }
    }

    /**
     * Shown when setRemindType reports nothing to show: the right icon becomes visible through
     * both the holder and fc, and the overlay view is hidden.
     */
    private void initMenuData() {
        //加载他人的菜单
        mHolder.setVisibility(R.id.navigation_right_icon);
        fc(R.id.navigation_right_icon).setVisibility(View.VISIBLE);
        mHolder.setGone(R.id.empty_layout_view);
    }

    /**
     * State 4 is set when the reminder applies; the overlay view made visible in onStart is not
     * hidden here.
     */
    private void hideMenu() {
        mEmptyLayout.setErrorType(4);
    }

    private boolean isLoanAbout = false;

    /**
     * Short-circuits, so the stored user is read only while logged in. It returns true only when
     * the shown account equals that user's account.
     */
    private boolean isMyself() {
        return AppContext.getInstance().isLogin() && account.equals(AppContext.getInstance().getUser_2().getAccount());
    }

    /**
     * If the loan card is open, Back only closes it; a second press leaves the page.
     */
    @Override
    public void onBackPressed() {
        if (mLoanCardView != null && mLoanCardView.getVisibility() == View.VISIBLE) {
            mLoanCardView.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    /**
     * Reloads after a login so owner-only labels and follow state match the newly logged-in user.
     */
    @Subscriber(tag = "1003")
    public void userLogin(BusEntity entity) {
        requestData();
    }

    /**
     * Example: with a total scroll range of 300, an offset of -300 sums to 0, so the face and
     * title show. At -150 they hide, and isShow makes sure the hide runs once, not on every offset
     * callback while expanded.
     */
    private class TabLayoutOffsetChangeListener implements AppBarLayout.OnOffsetChangedListener {

        boolean isShow = false;
        int mScrollRange = -1;

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            // The range is read on the first callback only and reused for all later ones.
            if (mScrollRange == -1) {
                mScrollRange = appBarLayout.getTotalScrollRange();
            }

            if (mScrollRange + verticalOffset == 0) {
                mHolder.setVisibility(R.id.navigations_face);
                mHolder.setVisibility(R.id.navigations_title);
                isShow = true;

            } else if (isShow) {
                mHolder.setGone(R.id.navigations_face);
                mHolder.setGone(R.id.navigations_title);
                isShow = false;
            }
        }
    }

    /**
     * Registering here and unregistering in onDestroy means tagged events reach this activity from
     * its start until it is destroyed.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
