/*
 * Builds the "Me" tab: a profile header whose avatar rides an animated wave, three count fields, a
 * grade icon, a verification badge and a grid of shortcut entries. When the tab is shown or
 * resumed and a user is logged in, it posts MeTabApi. The reply comes back through onNext, which
 * fills the header and copies the profile fields into AppContext. onError handles two server codes
 * with bottom-sheet dialogs. addUserData only resets the header to the logged-out state; the
 * logged-in header is filled only by onNext. EventBus registration in initView is paired with
 * unregistration in onDestroy.
 */
package com.belnenia.laijie.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnenia.jdialog.BottomMenuDialogFragment;
import com.belnenia.jdialog.model.AlertMenu;
import com.belnenia.jdialog.utils.DialogHelper;
import com.belnenia.jtools.utils.AppManager;
import com.belnenia.jtools.utils.ImageLoader;
import com.belnenia.jtools.utils.TDevice;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.AppContext;
import com.belnenia.laijie.R;
import com.belnenia.laijie.entity.api.MeTabApi;
import com.belnenia.laijie.entity.base.BaseURL;
import com.belnenia.laijie.entity.resulte.MessagePoint;
import com.belnenia.laijie.entity.resulte.User;
import com.belnenia.laijie.interfaces.OnTabReselectListener;
import com.belnenia.laijie.ui.BrowserActivity;
import com.belnenia.laijie.ui.LoginActivity;
import com.belnenia.laijie.ui.MyCollectActivity;
import com.belnenia.laijie.ui.MyLoanActivity;
import com.belnenia.laijie.ui.MyTopicActivity;
import com.belnenia.laijie.ui.PersonalHomeActivity;
import com.belnenia.laijie.ui.SettingDetailActivity;
import com.belnenia.laijie.ui.base.BaseRxFragment;
import com.belnenia.laijie.utils.JSPUtil;
import com.belnenia.laijie.widget.DynamicWave;
import com.makeramen.roundedimageview.RoundedImageView;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseResultEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.exception.ApiException;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 我的tab
 */

public class MeTabFragment extends BaseRxFragment implements OnTabReselectListener {

    /**
     * Wave view whose animation callback drives the vertical position of the avatar and its badge.
     */
    private DynamicWave wave;
    private RoundedImageView ivFace;
    /**
     * Small badge image drawn over the avatar's lower right; hidden unless the server reports
     * authenticationtype 2 with usermark 1 or 2.
     */
    private ImageView ivFaceV;
    private TextView tvAccount;
    /**
     * Grade icon; it is made visible only after a successful reply and set to INVISIBLE on logout
     * or a 513 error.
     */
    private ImageView uLv;
    /**
     * Starts true so the first onResume refreshes; onHiddenChanged keeps it in step with whether
     * the tab is hidden.
     */
    private boolean isVisible = true;
    private TextView mFansCount;
    private TextView mFollowCount;
    private TextView mTweetCount;
    private User user;
    /**
     * Relative page path; BaseURL.vip turns it into the address the grade browser opens.
     */
    private String lvUrl = "/laijie/server/grade/grade.jsp";
    /**
     * Null until initData runs, so both refresh paths check it before posting.
     */
    private MeTabApi api;
    private TextView switchBtn;
    /**
     * Working copy of the persisted "isLAN" flag, used only by the network switch button.
     */
    private boolean isLAN = false;
    private boolean isM = false;

    @Override
    public void onStart(String method) {
        super.onStart(method);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume refreshes only while the tab is not hidden, so a hidden tab makes no request.
        if (isVisible) {
            if (api != null && isLogin(false)) {
                // Only logged-in users post; addUserData below then clears the header when nobody
                // is logged in.
                startPost(api, false);
            }
            addUserData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_tab_me;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Tabs switched by show/hide do not get onResume, so showing the tab again runs the same
        // refresh as onResume.
        isVisible = !hidden;
        if (isVisible) {
            if (api != null && isLogin(false)) {
                startPost(api, false);
            }
            addUserData();
        }
    }

    @Override
    protected void initView() {
        // Registration lets the "1004" event reach shareRecord; onDestroy removes it so the bus
        // drops its reference to this fragment.
        EventBus.getDefault().register(this);
        wave = findView(R.id.setting_wave);
        ivFace = fc(R.id.setting_face);
        ivFaceV = fc(R.id.setting_face_v);
        tvAccount = fc(R.id.setting_account);
        tvAccount.setText("立即登录");
        // Avatar layout: 60dp square, centered along the bottom edge; the wave listener mutates
        // and reapplies this same instance.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.width = (int) TDevice.dp2px(60);
        lp.height = (int) TDevice.dp2px(60);
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;


        // Badge layout: 20dp square, also bottom-centered, later pushed 20dp right so it sits off
        // the avatar's center.
        FrameLayout.LayoutParams lpv = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpv.width = (int) TDevice.dp2px(20);
        lpv.height = (int) TDevice.dp2px(20);
        lpv.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;

        // y is the offset reported by the wave; both views get a bottom margin of y plus 10dp, so
        // the badge moves with the face. Example: y = 30px on a density-2 screen gives 30 + 20 =
        // 50px. Reapplying the layout params is what triggers the relayout on each frame.
        wave.setOnWaveAnimationListener(y -> {
            lp.setMargins(0, 0, 0, (int) y + (int) TDevice.dp2px(10));
            lpv.setMargins((int) TDevice.dp2px(20), 0, 0, (int) y + (int) TDevice.dp2px(10));
            ivFace.setLayoutParams(lp);
            ivFaceV.setLayoutParams(lpv);
        });

        mFansCount = findView(R.id.setting_fans_count);
        mFollowCount = findView(R.id.setting_follow_count);
        mTweetCount = findView(R.id.setting_tweet_count);
        uLv = findView(R.id.setting_ulv);

        // Each of these ids routes its clicks to onClick below.
        setOnClickById(R.id.setting_loaned);
        setOnClickById(R.id.setting_looked);
        setOnClickById(R.id.setting_tweet);
        setOnClickById(R.id.setting_collections);
        setOnClickById(R.id.setting_feedback);
        setOnClickById(R.id.setting_favorable_comment);
        setOnClickById(R.id.setting_set);
        setOnClickById(R.id.setting_us);
        setOnClickById(R.id.setting_my_topic);
        setOnClickById(R.id.setting_lv);

        switchBtn = fc(R.id.switchBtn);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        api = new MeTabApi();
        // Only the first request is made here; later refreshes come from onResume and
        // onHiddenChanged.
        if (isLogin(false)) {
            startPost(api, false);
        }
        addUserData();
    }

    /**
     * Any String posted on tag "1004" reaches here; the value is ignored, so the event can only
     * reset the header to the logged-out state.
     */
    @Subscriber(tag = "1004")
    private void shareRecord(String type) {
        addUserData();
    }

    private void addUserData() {
        // Nothing is done when logged in: the stale or fresh values written by onNext stay on
        // screen.
        if (!isLogin(false)) {
            mFansCount.setText("0");
            mFollowCount.setText("0");
            mTweetCount.setText("0");
            ivFace.setImageResource(R.mipmap.default_face);
            tvAccount.setText("立即登录");
            uLv.setVisibility(View.INVISIBLE);
            ivFaceV.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTabReselect() {
        KLog.w("onTabReselect");
    }

    /**
     * Entries marked isLogin(true) open only when that check passes; feedback, settings, about and
     * market rating open without it, and the integer passed to SettingDetailActivity picks which
     * screen is shown.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_account:
                if (!isLogin(false)) {
                    LoginActivity.show(getActivity());
                }
                break;
            case R.id.setting_face:
                if (isLogin(true)) {
                    User user = AppContext.getInstance().getUser_2();
                    // The user is read from AppContext at click time instead of from the field, so
                    // a click before the first reply still has data to use.
                    PersonalHomeActivity.show(getActivity(), user.getAccount(), user.getAuthenticationtype());
                }
                break;
            case R.id.setting_loaned:
                if (isLogin(true))
                    MyLoanActivity.show(getActivity(), 0);
                break;
            case R.id.setting_looked:
                if (isLogin(true))
                    MyLoanActivity.show(getActivity(), 1);
                break;
            case R.id.setting_tweet:
                if (isLogin(true)) {
                    User user = AppContext.getInstance().getUser_2();
                    PersonalHomeActivity.show(getActivity(), user.getAccount(), user.getAuthenticationtype());
                }
                break;
            case R.id.setting_lv:
                if (isLogin(true))
                    BrowserActivity.show(getActivity(), BaseURL.vip(lvUrl), "", "", "", "", "我的等级", "");
                break;
            case R.id.setting_collections:
                if (isLogin(true))
                    MyCollectActivity.show(getActivity());
                break;
            case R.id.setting_my_topic:
                if (isLogin(true))
                    MyTopicActivity.show(getActivity());
                break;
            case R.id.setting_feedback:
                SettingDetailActivity.show(getActivity(), 6);
                break;
            case R.id.setting_favorable_comment:
                TDevice.openAppInMarket(getContext());
                break;

            case R.id.setting_set:
                SettingDetailActivity.show(getActivity(), 7);
                break;

            case R.id.setting_us:
                SettingDetailActivity.show(getActivity(), 8);
                break;
            case R.id.switchBtn:
                // Toggle sequence: read the stored flag, write its inverse, label the button from
                // the old value, then read it back with default true. Example: stored false, so
                // true is written, the label becomes "内网测试" and isLAN ends up true.
                isLAN = JSPUtil.getBoolean("isLAN");
                JSPUtil.putBoolean("isLAN", !isLAN);
                switchBtn.setText(isLAN ? "外网测试" : "内网测试");
                isLAN = JSPUtil.getBoolean("isLAN", true);
                KLog.w("isLAN = " + isLAN);

                List<AlertMenu> menus = new ArrayList<>();
                // A single menu entry, so index 0 is the only value the listener can receive.
                menus.add(new AlertMenu("重启", Color.parseColor("#de2121")));

                BottomMenuDialogFragment.newInstantiate(getFragmentManager()).setMessage("网络切换成功，请重启APP测试").setOnItemClickListener(menus, (s, i, dialog) -> {
                    switch (i) {
                        case 0:
                            // The launch intent is started before AppExit closes the app's
                            // activities, so the app comes back up with the new network setting;
                            // CLEAR_TOP clears any existing copy from the stack.
                            Intent intent = mActivity.getPackageManager().getLaunchIntentForPackage(mActivity.getPackageName());
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            AppManager.getInstance().AppExit(mActivity);
                            break;
                    }
                    // The dialog is dismissed on every click path, including any index other than
                    // 0.
                    dialog.dismiss();
                }).setOnCancelListener(null).show();
                break;
        }
    }

    @Override
    public void onNext(BaseResultEntity<String> result, String method) {
        super.onNext(result, method);
        KLog.json(result.getData());

        MessagePoint mp = stringToEntity(result.getResult(), MessagePoint.class);
        mFansCount.setText(String.valueOf(mp.getLoannum()));
        mFollowCount.setText(String.valueOf(mp.getBrowsenum()));
        mTweetCount.setText(String.valueOf(mp.getDynamicnum()));
        setLv(mp.getGrade());
        uLv.setVisibility(View.VISIBLE);

        // Badge rule: only authenticationtype 2 can show it. usermark 0 hides it, 1 shows the loan
        // badge and 2 the personal badge. Any other usermark leaves the badge as it was.
        if (mp.getAuthenticationtype() == 2) {
            if (mp.getUsermark() == 0) {
                ivFaceV.setVisibility(View.GONE);
            } else if (mp.getUsermark() == 1) {
                ivFaceV.setVisibility(View.VISIBLE);
                ivFaceV.setImageResource(R.mipmap.src_v_loan);
            } else if (mp.getUsermark() == 2) {
                ivFaceV.setVisibility(View.VISIBLE);
                ivFaceV.setImageResource(R.mipmap.src_v_personal);
            }
        } else {
            ivFaceV.setVisibility(View.GONE);
        }

        // The mark, type, head image and nickname are written to AppContext before user is read
        // back, so the avatar and name come from the updated shared copy.
        AppContext.getInstance().setUsermark(mp.getUsermark());
        AppContext.getInstance().setAuthenticationtype(mp.getAuthenticationtype());

        AppContext.getInstance().setUserHeadAndName(mp.getHeadimg(), mp.getNickname());
        // This field is assigned only here.
        user = AppContext.getInstance().getUser_2();
        String faceUrl = user.getHeadimg();
        KLog.w(BaseURL.getAbsoluteImageApiUrl(faceUrl));
        // The stored head path is made absolute first; default_face is passed as the fallback
        // image.
        ImageLoader.loadImage(getImageLoader(), ivFace, BaseURL.getAbsoluteImageApiUrl(faceUrl), R.mipmap.default_face);
        tvAccount.setText(user.getNickname());
    }

    @Override
    public void onError(ApiException e, String method) {
        KLog.e(e.getMessage());
        // 513 puts the whole header back to the logged-out state, calls AppContext.loginOut, and
        // offers one entry that opens the login screen.
        if (e.getCode() == 513) {
            uLv.setVisibility(View.INVISIBLE);
            tvAccount.setText("立即登录");
            ivFace.setImageResource(R.mipmap.default_face);
            mFansCount.setText("0");
            mFollowCount.setText("0");
            mTweetCount.setText("0");
            AppContext.getInstance().loginOut();

            List<AlertMenu> menus = new ArrayList<>();
            menus.add(new AlertMenu("请重新登录", ContextCompat.getColor(mActivity, R.color.main_blue)));
            BottomMenuDialogFragment.newInstantiate(getFragmentManager()).setOnItemClickListener(menus, (s, i, dialog) -> {
                switch (i) {
                    case 0:
                        LoginActivity.show(getActivity());
                        break;
                }
                dialog.dismiss();
            }).setOnCancelListener(null).show();
        } else if (e.getCode() == 514) {


            List<AlertMenu> menus = new ArrayList<>();
            menus.add(new AlertMenu("我要申诉", ContextCompat.getColor(mActivity, R.color.main_blue)));
            BottomMenuDialogFragment.newInstantiate(getFragmentManager()).setMessage(DialogHelper.stringToSpanned(e.getMessage())).setOnItemClickListener(menus, (s, i, dialog) -> {
                switch (i) {
                    case 0:
                        //申述
                        BrowserActivity.show(mActivity, BaseURL.getAppealUrl());
                        break;
                }
                dialog.dismiss();
            }).setOnCancelListener(null).show();
        }
    }

    /**
     * Maps a grade string from "0" to "18" onto the matching icon; any other string leaves the
     * previous icon in place, for example "19" or " 3".
     */
    private void setLv(String lv) {
        if (lv.equals("0")) {
            uLv.setImageResource(R.mipmap.src_lv0);
        } else if (lv.equals("1")) {
            uLv.setImageResource(R.mipmap.src_lv1);
        } else if (lv.equals("2")) {
            uLv.setImageResource(R.mipmap.src_lv2);
        } else if (lv.equals("3")) {
            uLv.setImageResource(R.mipmap.src_lv3);
        } else if (lv.equals("4")) {
            uLv.setImageResource(R.mipmap.src_lv4);
        } else if (lv.equals("5")) {
            uLv.setImageResource(R.mipmap.src_lv5);
        } else if (lv.equals("6")) {
            uLv.setImageResource(R.mipmap.src_lv6);
        } else if (lv.equals("7")) {
            uLv.setImageResource(R.mipmap.src_lv7);
        } else if (lv.equals("8")) {
            uLv.setImageResource(R.mipmap.src_lv8);
        } else if (lv.equals("9")) {
            uLv.setImageResource(R.mipmap.src_lv9);
        } else if (lv.equals("10")) {
            uLv.setImageResource(R.mipmap.src_lv10);
        } else if (lv.equals("11")) {
            uLv.setImageResource(R.mipmap.src_lv11);
        } else if (lv.equals("12")) {
            uLv.setImageResource(R.mipmap.src_lv12);
        } else if (lv.equals("13")) {
            uLv.setImageResource(R.mipmap.src_lv13);
        } else if (lv.equals("14")) {
            uLv.setImageResource(R.mipmap.src_lv14);
        } else if (lv.equals("15")) {
            uLv.setImageResource(R.mipmap.src_lv15);
        } else if (lv.equals("16")) {
            uLv.setImageResource(R.mipmap.src_lv16);
        } else if (lv.equals("17")) {
            uLv.setImageResource(R.mipmap.src_lv17);
        } else if (lv.equals("18")) {
            uLv.setImageResource(R.mipmap.src_lv18);
        }
    }
}
