/*
 * Runs a compose screen whose form is an embedded fragment, reached through the TweetPubContract
 * view interface, with this activity set as that fragment's operator. The launch extras pick the
 * publish type and target id, and the type sets the title and the fragment's mode. On publish, the
 * fragment's fields are checked for that type and passed to TweetPubService. Type 1009 and 1011
 * screens then wait for a result event on EventBus tag "1022"; other types leave at once. About a
 * second after setup, a permission-gated location lookup runs to fill the city and area code sent
 * with the post. Going back either drops an empty form or offers to save a draft keyed by type
 * plus id.
 */
package com.belnenia.laijie.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.belnenia.jdialog.BottomMenuDialogFragment;
import com.belnenia.jdialog.model.AlertMenu;
import com.belnenia.jtools.utils.SPUtil;
import com.belnenia.jtools.utils.TDevice;
import com.belnenia.jtools.utils.ToastUtils;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.AppContext;
import com.belnenia.laijie.R;
import com.belnenia.laijie.entity.resulte.GradeDetail;
import com.belnenia.laijie.entity.resulte.TweetPublish;
import com.belnenia.laijie.interfaces.contract.TweetPubContract;
import com.belnenia.laijie.ui.base.BaseRxActivity;
import com.belnenia.laijie.ui.fragment.TweetPubFragment;
import com.belnenia.laijie.ui.service.TweetPubService;
import com.belnenia.laijie.utils.UIHelper;
import com.belnenia.whatdevice.WDStatusBarHelper;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class TweetPubActivity extends BaseRxActivity implements TweetPubContract.Operator {

    /**
     * Only a successful location fix fills adCode and cityName, so a post sent before one arrives
     * carries empty strings.
     */
    private String adCode = "";
    private String cityName = "";
    private TweetPubContract.ITweetViewImp mTweetImp;
    private TextView btnPublish;
    private TextView title;
    private Handler handler = new Handler();
    /**
     * onBundle overwrites this default, and "0" matches none of the type branches in initView or
     * publishTweet.
     */
    private String tweetType = "0";
    private String topicIdOrLoanId = "";
    private GradeDetail grade;
    /**
     * isSuccess starts from the grade when isGraded is "1", but publishTweet always replaces it
     * with the fragment's current grade state.
     */
    private String isSuccess = "";
    private String isGraded = "";
    private String dynamicId = "";
    private String from = "";
    @Override
    protected void onStatusBar() {
        WDStatusBarHelper.background(this, R.drawable.bg_navigation_bar);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        destroyLocation();
        handler.removeCallbacksAndMessages(null);
    }

    public static void show(Context context, String type, String topicIdOrLoanId) {
        // Passes an empty from, so a type 1008 or 1010 publish simply finishes instead of opening
        // MainActivity.
        show(context, type, topicIdOrLoanId, "");
    }

    public static void show(Context context, String type, String topicIdOrLoanId, String from) {
        Intent intent = new Intent(context, TweetPubActivity.class);
        // A non-activity context has no task to join, so the new-task flag is needed for
        // startActivity to succeed.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("type", type);
        intent.putExtra("from", from);
        intent.putExtra("id", topicIdOrLoanId);
        // A grade is always supplied because onBundle dereferences it; without one, onBundle would
        // hit its exception path and return false.
        intent.putExtra("grade", new GradeDetail("0"));
        context.startActivity(intent);
    }

    /**
     * Opens in review mode, type 1011, using the grade's platform id as the target id and keeping
     * the grade for the fragment.
     */
    public static void show(Context context, GradeDetail grade) {
        Intent intent = new Intent(context, TweetPubActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("from", "");
        intent.putExtra("type", "1011");
        intent.putExtra("id", grade.getPlatformid());
        intent.putExtra("grade", grade);
        context.startActivity(intent);
    }

    @Override
    protected boolean onBundle(Bundle bundle) {
        try {
            tweetType = bundle.getString("type");
            topicIdOrLoanId = bundle.getString("id");
            grade = (GradeDetail) bundle.getSerializable("grade");
            isGraded = grade.getIsgraded();
            if(isGraded.equals("1")) {
                dynamicId = grade.getDynamicid();
                isSuccess = grade.getIssuccess();
                KLog.w("isSuccess = " + isSuccess);
            }
            from = bundle.getString("from");
        } catch (Exception e) {
            KLog.e(e.getMessage());
            return false;
        }
        return super.onBundle(bundle);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_tweet_pub;
    }

    @Override
    protected void initView() {
        setOnBackListener(this);
        title = (TextView) findView(R.id.navigation_title);
        btnPublish = (TextView) findView(R.id.navigation_right_title);
        btnPublish.setText("发布");
        btnPublish.setVisibility(View.VISIBLE);
        btnPublish.setOnClickListener(this);
        getWindow().setLayout(-1, -1);
        TweetPubFragment fragment = (TweetPubFragment) getSupportFragmentManager().findFragmentById(R.id.activity_tweet_publish);
        fragment.mOperator = this;
        mTweetImp = fragment;
        if (tweetType.equals("1008")) {        //发布动态
            setTitle("发布动态");
            mTweetImp.tweetPublishType("1008",topicIdOrLoanId);
        } else if (tweetType.equals("1009")){ //发话题
            setTitle("发话题");
            mTweetImp.tweetPublishType("1009",topicIdOrLoanId);
        } else if (tweetType.equals("1010")){ //参与话题
            setTitle("参与话题");
            mTweetImp.tweetPublishType("1010",topicIdOrLoanId);
        } else if (tweetType.equals("1011")){ //点评
            setTitle("点评");
            mTweetImp.tweetPublishType("1011",grade);
        }

        // start locating one second after the view is set up
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                initLocation();
            }
        };
        handler.sendEmptyMessageDelayed(1001, 1000);
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navigation_back:
                // The keyboard is hidden before leaving, using the title view's window token.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(title.getWindowToken(), 0);
                onBackPressed();
                break;
            case R.id.navigation_right_title://发布
                publishTweet();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (!mTweetImp.onBack())
            showRemindDialog();
    }

    /**
     * Checks run in order: network, then login (otherwise LoginActivity opens), then the profile
     * check, then the type-specific field checks. Any failure shows a toast or navigates away and
     * sends nothing.
     */
    private void publishTweet() {
        TDevice.hideSoftKeyboard(findView(R.id.navigation_right_title));
        if (!TDevice.hasInternet()) {
            ToastUtils.showShortToast(R.string.tip_network_error);
        } else if (isLogin(false)) {
            if (!UIHelper.isNeedEditeUserInfo(this)) {
                String content = mTweetImp.getContent();
                String topic = mTweetImp.getTopic();
                isSuccess = mTweetImp.getGradeState();
                String gradeTime = mTweetImp.getGradeTime();
                String gradePrice = mTweetImp.getGradePrice();
                String starNum = mTweetImp.getStarNum();
                String evaluate = mTweetImp.getEvaluate();

                if (!tweetType.equals("1009")) { //判断是否是发布话题
                    if(tweetType.equals("1008") || tweetType.equals("1010")) {
                        if (!prepareForPublish(content)) {
                            return;
                        }
                    }else if(tweetType.equals("1011")){
                        if (!prepareForPublishGrade(content)) {
                            return;
                        }
                        // Only a successful review needs time and price. For example, a price of
                        // "0" passes the empty check, but Integer.valueOf gives 0, so "cannot be
                        // 0" is shown.
                        if(isSuccess.equals("1")) {
                            if (TextUtils.isEmpty(gradeTime)) {
                                ToastUtils.showShortToast("到账用时不能为空");
                                return;
                            } else if (TextUtils.isEmpty(gradePrice)){
                                ToastUtils.showShortToast("下款金额不能为空");
                                return;
                            }else if (Integer.valueOf(gradePrice) <= 0){
                                ToastUtils.showShortToast("下款金额不能为0");
                                return;
                            }
                        }else {
                            // A review without success sends empty time and price, even if the
                            // fragment holds values.
                            gradeTime = "";
                            gradePrice = "";
                        }
                        if (TextUtils.isEmpty(starNum)) {
                            ToastUtils.showShortToast("评分不能为空");
                            return;
                        }
                    }
                }else {
                    if (!preparePubTopic(topic)) {
                        return;
                    }
                }
                // Review publishes go through startGradePublish with grade and location fields;
                // all other types send their images through startTweetPublish.
                if(tweetType.equals("1011")) {
                    TweetPubService.startGradePublish(this, isGraded, dynamicId , topicIdOrLoanId, content, cityName, adCode, isSuccess , evaluate, starNum, gradePrice, gradeTime, from);
                }else {
                    String[] images = mTweetImp.getImages();
                    if (images != null && images.length > 0) {
                        for (String path : images) {
                            KLog.w("path : " + path);
                        }
                    }
                    TweetPubService.startTweetPublish(this, topic ,content, images, adCode,  cityName, tweetType, topicIdOrLoanId, from);
                }
                // Types 1009 and 1011 keep the screen open behind a wait dialog until
                // publishCallBack reports a result. The others close at once, or, when from is
                // set, open MainActivity with ACTION_TWEET without finishing this screen.
                if (tweetType.equals("1009") || tweetType.equals("1011")) {
                    showWaitDialog("发布中...");
                } else {
                    if (TextUtils.isEmpty(from)) {
                        finish();
                    } else {
                        Intent main = new Intent(this, MainActivity.class);
                        main.setAction("ACTION_TWEET");
                        startActivity(main);
                    }
                }
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(title.getWindowToken(), 0);

            }
        } else {
            LoginActivity.show(this, 0);
        }
    }

    @NeedsPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
    public void requestLocation(){
        locationClient.startLocation();
    }

    @OnShowRationale(Manifest.permission.ACCESS_COARSE_LOCATION)
    public void showRationaleForStorage(final PermissionRequest request) {
        BottomMenuDialogFragment.newInstantiate(getSupportFragmentManager())
                .setMessage("开启以下权限将会更好的体验来借！\n\n1.定位权限:更好的体验发表动态、话题;\n2.SD卡读写权限:升级新版本必要权限。")
                .setOnCancelListener("确定", -1, -1.0F, null)
                .setOnDismissListener(dialog -> request.proceed())
                .show();
    }

    @OnPermissionDenied(Manifest.permission.ACCESS_COARSE_LOCATION)
    public void showDeniedForStorage() {
        mTweetImp.setLocInfo("无定位权限");
    }

    @OnNeverAskAgain(Manifest.permission.ACCESS_COARSE_LOCATION)
    public void showNeverAskForStorage() {
        mTweetImp.setLocInfo("无定位权限");
        BottomMenuDialogFragment.newInstantiate(getSupportFragmentManager())
                .setMessage("请到设置中开启以下权限将会更好的体验来借！\n\n1.定位权限:更好的体验发表动态、话题;\n2.SD卡读写权限:升级新版本必要权限")
                .setOnCancelListener("确定", -1, -1.0F, null)
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards the system's answer to the dispatcher, which matches the request code and calls
        // requestLocation or one of the denial handlers.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        TweetPubActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Holds the app-wide client from AppContext. initLocation sets it, and destroyLocation nulls
     * it.
     */
    public AMapLocationClient locationClient = null;
    private AMapLocationListener locationListener;
    /**
     * The option and listener are set before startLocation runs the permission check. Any earlier
     * listener is removed first, so a repeat call leaves only one listener on the shared client.
     */
    private void initLocation(){
        locationClient = AppContext.getInstance().getLocation();
        locationClient.setLocationOption(getDefaultOption());
        if (locationListener != null) {
            locationClient.unRegisterLocationListener(locationListener);
        }
        locationListener = getLocationListener();
        locationClient.setLocationListener(locationListener);
        startLocation();
    }

    private AMapLocationClientOption getDefaultOption(){
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度模式
        return mOption;
    }

    private AMapLocationListener getLocationListener(){
        // Each non-null result stops the client, so every lookup delivers one fix. On error code
        // 0, the city code and name are saved to SPUtil, and the user city is set to code plus
        // comma plus name, e.g. "010" and "X" give "010,X". The area code and city are then kept
        // for publishing.
        return amapLocation -> {
            if(amapLocation!=null){
                stopLocation();
                if(amapLocation.getErrorCode() == 0){
                    SPUtil.putString("cityCode",amapLocation.getCityCode());
                    SPUtil.putString("cityName",amapLocation.getCity());
                    AppContext.getInstance().getOrSetUserCity(amapLocation.getCityCode() + "," + amapLocation.getCity());
                    mTweetImp.setLocInfo(String.format("%s", amapLocation.getCity()));
                    adCode = amapLocation.getAdCode();
                    cityName = amapLocation.getCity();
                }else if(amapLocation.getErrorCode() == 12){
                    mTweetImp.setLocInfo("无定位权限！");
                }else {
                    mTweetImp.setLocInfo("定位失败,点击重新定位！");
                    KLog.e("location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                }
            }
        };
    }

    @Override
    public void startLocation(){
        mTweetImp.setLocInfo("定位中...");
        TweetPubActivityPermissionsDispatcher.requestLocationWithPermissionCheck(this);
    }

    private void stopLocation(){
        locationClient.stopLocation();
    }

    private void destroyLocation(){
        // Does nothing if location was never set up, as when the screen closes within the first
        // second.
        if (null != locationClient) {
            locationClient.stopLocation();
            locationClient.unRegisterLocationListener(locationListener);
            locationListener = null;
            locationClient = null;
        }
    }

    /**
     * Rejects empty or whitespace-only text and anything over 2000 characters: 2000 passes, 2001
     * fails. With no fragment it returns false without a toast.
     */
    private boolean prepareForPublish(String content) {
        boolean result = false;
        if (mTweetImp != null) {
            if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {
                ToastUtils.showShortToast("文字内容不能为空");
            } else if (content.length() > 2000) {
                ToastUtils.showShortToast("文字内容过长");
            } else {
                result = true;
            }
        }
        return result;
    }

    private boolean prepareForPublishGrade(String content) {
        boolean result = false;
        if (mTweetImp != null) {
            if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {
                ToastUtils.showShortToast("点评内容不能为空");
            } else if (content.length() > 2000) {
                ToastUtils.showShortToast("点评内容过长");
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * The empty check uses the trimmed title, but the length check uses the untrimmed one. For
     * example, "  abcdef  " has 6 characters after trimming, yet it passes with length 10.
     */
    private boolean preparePubTopic(String topic) {
        boolean result = false;
        if (mTweetImp != null) {
            if (TextUtils.isEmpty(topic.trim())) {
                ToastUtils.showShortToast("标题内容不能为空");
            } else if (topic.length() < 8) {
                ToastUtils.showShortToast("标题内容过短");
            } else {
                result = true;
            }
        }
        return result;
    }

    private void showRemindDialog() {
        // A form counts as empty when the topic, content and images are all empty. The content
        // check applies when isGraded is "0" or "2", and the star, price and time fields count
        // only when isGraded is "2". An empty form clears any draft under type plus id, e.g.
        // "1010" and "42" give "101042", and then closes.
        if(TextUtils.isEmpty(mTweetImp.getTopic())
                && ((isGraded.equals("0") ? TextUtils.isEmpty(mTweetImp.getContent()) : TextUtils.isEmpty(mTweetImp.getContent()) || !isGraded.equals("2"))
                && (mTweetImp.getImages() == null || mTweetImp.getImages().length <= 0))
                && (TextUtils.isEmpty(mTweetImp.getStarNum()) || !isGraded.equals("2"))
                && (TextUtils.isEmpty(mTweetImp.getGradePrice()) || !isGraded.equals("2"))
                && (TextUtils.isEmpty(mTweetImp.getGradeTime()) || !isGraded.equals("2"))){
            AppContext.clearTweetPublishData(tweetType + topicIdOrLoanId);
            finish();
        }else {
            List<AlertMenu> menus = new ArrayList<>();
            menus.add(new AlertMenu("保存草稿"));
            menus.add(new AlertMenu("不保存", Color.parseColor("#de2121")));

            BottomMenuDialogFragment.newInstantiate(getSupportFragmentManager())
                    .setOnItemClickListener(menus, (s, i, dialog) -> {
                        // Item 0 saves a draft, including price and time only when the grade state
                        // is "1". Item 1 clears the draft. Both then dismiss the dialog and close
                        // the screen.
                        switch (i){
                            case 0:
                                TweetPublish tweetPublish = new TweetPublish();
                                tweetPublish.setTopic(mTweetImp.getTopic());
                                tweetPublish.setContent(mTweetImp.getContent());
                                tweetPublish.setImages(mTweetImp.getImages());
                                if(mTweetImp.getGradeState().equals("1")) {
                                    tweetPublish.setMoney(mTweetImp.getGradePrice());
                                    tweetPublish.setReviewTime(mTweetImp.getGradeTime());
                                }
                                tweetPublish.setScore(mTweetImp.getStarNum());
                                AppContext.saveTweetPublishData(tweetPublish,tweetType + topicIdOrLoanId);
                                break;
                            case 1:
                                AppContext.clearTweetPublishData(tweetType + topicIdOrLoanId);
                                break;
                        }
                        dialog.dismiss();
                        finish();
                    })
                    .setOnCancelListener(null)
                    .show();
        }
    }

    // publish result events posted by the publishing service
    @Subscriber(tag = "1022")
    public void publishCallBack(String state) {
        switch (state) {
            case "1017":
            case "1019":
                KLog.w("关闭话题发布页面");
                hideWaitDialog();
                finish();
                break;
            case "1018":
            case "1020":
                hideWaitDialog();
                break;
        }
    }
}
