/*
 * Runs the app's main screen: a bottom navigation fragment hosts the tab pages, and a push button
 * starts a new post. initView registers the activity on EventBus and sets up the loan SDK and the
 * nav bar. It asks for storage permission before the update check, then sends the launching intent
 * to a tab or to a browser or download screen. String-tagged EventBus subscribers refresh unread
 * counts, bind or unbind the push alias with a one-minute retry, record shares and loan views, and
 * track publish progress. Network callbacks switch on the subscribe name, and "verifyPub" decides
 * whether the user may post.
 */
package com.belnenia.laijie.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.igexin.sdk.PushManager;
import com.belnenia.jdialog.BottomMenuDialogFragment;
import com.belnenia.jdialog.model.AlertMenu;
import com.belnenia.jdialog.utils.DialogHelper;
import com.belnenia.jtools.utils.AppManager;
import com.belnenia.jtools.utils.SPUtil;
import com.belnenia.jtools.utils.StringUtils;
import com.belnenia.jtools.utils.ToastUtils;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.AppContext;
import com.belnenia.laijie.R;
import com.belnenia.laijie.entity.api.LoanProductApi;
import com.belnenia.laijie.entity.api.NoticeServiceApi;
import com.belnenia.laijie.entity.api.ShareApi;
import com.belnenia.laijie.entity.api.TweetApi;
import com.belnenia.laijie.entity.base.BaseURL;
import com.belnenia.laijie.entity.resulte.MessagePoint;
import com.belnenia.laijie.entity.resulte.Tweet;
import com.belnenia.laijie.entity.resulte.TweetPubResult;
import com.belnenia.laijie.interfaces.OnTabReselectListener;
import com.belnenia.laijie.ui.base.BaseRxActivity;
import com.belnenia.laijie.ui.download.DownloadActivity;
import com.belnenia.laijie.ui.nav.NavFragment;
import com.belnenia.laijie.ui.nav.NavigationButton;
import com.belnenia.laijie.ui.nav.PushButton;
import com.belnenia.laijie.ui.upApp.CheckUpdateManager;
import com.belnenia.laijie.utils.RxUtils;
import com.belnenia.laijie.utils.UIHelper;
import com.belnenia.laijie.widget.SaveToUtils;
import com.belnenia.whatdevice.WDStatusBarHelper;
import com.ppdai.loan.PPDLoanAgent;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseResultEntity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 启动第一主页
 */
@RuntimePermissions
public class MainActivity extends BaseRxActivity implements PushButton.OnPushListener, NavFragment.OnNavigationReselectListener {

    /**
     * Preference file name. updateMsgNum reads the stored refresh times for system and action
     * messages from it.
     */
    public static final String SP_MSG_LOAN_ACTION = "sp_msg_loan_action";

    /**
     * Set in initView from the fragment with id fag_nav. doNewIntent checks it for null before
     * selecting a tab.
     */
    private NavFragment mNavBar;
    private PushButton mPushButton;
    /**
     * Created once in initView with the subscribe name "verifyPub" and reused on each push click.
     * That name is what onStart, onFinish and onNext switch on.
     */
    private TweetApi checkPubApi;

    /**
     * An intent with this action selects tab 2 in doNewIntent; ACTION_TWEET selects tab 1.
     */
    public static final String ACTION_NOTICE = "ACTION_NOTICE";
    public static final String ACTION_TWEET = "ACTION_TWEET";
    /**
     * Message URL from the last "verifyPub" reply with code 0. The dialog's only menu item opens
     * it through BaseURL.vip.
     */
    private String vipUrl;

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_main;
    }

    @Override
    protected void onStatusBar() {//设置状态栏背景为(图片渐变色)
        WDStatusBarHelper.background(this, R.drawable.bg_navigation_bar);
    }

    @Override
    protected void onBeforeView() {
        super.onBeforeView();
        DownloadActivity.unfinishedSize(this);

    }

    /**
     * 初始化
     */
    @Override
    protected void initView() {
        // Tagged subscriber methods get no events before this call. It is paired with the
        // unregister in onDestroy.
        EventBus.getDefault().register(this);
        initPPD();

        FragmentManager fm = getSupportFragmentManager();
        mNavBar = (NavFragment) fm.findFragmentById(R.id.fag_nav);
        // Passing this as the last argument is what routes tab reselection to onReselect.
        if (mNavBar != null)
            mNavBar.setup(this, fm, R.id.main_container, this);
        mPushButton = findView(R.id.match_push);
        mPushButton.setOnPushListener(this);

        // The dispatcher calls upApp at once if storage access is already granted. Otherwise it
        // shows the rationale or asks the system first.
        MainActivityPermissionsDispatcher.upAppWithPermissionCheck(this);

        SaveToUtils.userTo();

        checkPubApi = new TweetApi("verifyPub");
        checkPubApi.setIntercept(false);

        // The first intent takes the same path as later intents delivered through onNewIntent.
        doNewIntent(getIntent(), true);
        getThirdPartyUri(getIntent());
    }


    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {

        // When logged in and the alias has not been bound yet, the account is bound as the push
        // alias. When logged out, a stored alias is unbound unless the clean flag is set. Both
        // flags are set only on success, so a failed attempt is retried on a later launch.
        if (AppContext.getInstance().isLogin()) {
            boolean isSetAlias = SPUtil.getBoolean(SPUtil.SP_USER, "getuisetkey", false);
            String account = AppContext.getInstance().getUser_2().getAccount();
            if (!isSetAlias && !TextUtils.isEmpty(account))
                setGeTuiAlias(account);
        } else {
            boolean isCleanAlias = SPUtil.getBoolean(SPUtil.SP_USER, "getuicleankey", false);
            String alias = SPUtil.getString(SPUtil.SP_USER, "getui.alias", "");
            if (!isCleanAlias && !TextUtils.isEmpty(alias))
                cleanGeTuiAlias(alias);
        }
    }


    @Override
    public void onPushClick(String status) {
        // "normal" starts the posting check. A user who is logged out or whose profile still needs
        // completing sends no request. "sending" only shows a toast, because a post is already in
        // flight.
        switch (status) {
            case "normal"://发动态
                AppContext appContext = AppContext.getInstance();
                if (isLogin()) {//判断是否登录
                    appContext.getUser_2();
                    if (UIHelper.isNeedEditeUserInfo(this)) return;//判断是否需要完善用户信息
                    startPost(checkPubApi, true);
                }
                break;
            case "sending":
                ToastUtils.showLongToast("发送中...");
                break;
            default:
                break;
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        doNewIntent(intent, false);
        getThirdPartyUri(intent);
    }

    /**
     * Maps the intent action to a tab index. Null intents, a null action and unknown actions only
     * log, and no tab changes.
     */
    private void doNewIntent(Intent intent, boolean isCreate) {

        KLog.w("doNewIntent" + (intent == null || intent.getAction() == null));
        //处理推送
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            if (action.equals(ACTION_NOTICE)) {
                if (mNavBar != null) {
                    KLog.w("bar != null");
                    mNavBar.select(2);//通知界面
                } else
                    KLog.w("bar == null");

            } else if (action.equals(ACTION_TWEET)) {
                if (mNavBar != null) {
                    KLog.w("bar != null");
                    mNavBar.select(1);//动态界面
                } else {
                    KLog.w("bar == null");
                }
            } else {
                KLog.w("!action.equals(ACTION_NOTICE)");
            }
        }
    }


    private void getThirdPartyUri(@Nullable Intent intent) {
        if (intent == null)
            return;
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            if (uri != null) {
                String scheme = uri.getScheme();//获取scheme
                if (scheme.equals("http") || scheme.equals("https")) {
                    String codeState = uri.toString();
                    KLog.e(codeState + "");
                    if (codeState.endsWith(".apk") || codeState.contains(".apk?")) {
                        DownloadActivity.downloadOpenActivity(MainActivity.this, codeState);
                    } else BrowserActivity.show(MainActivity.this, codeState);
                }
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the alias bind or unbind retry loop so its interval does not keep firing after the
        // activity is gone.
        EventBus.getDefault().unregister(this);
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * Reads three values from manifest meta-data and passes them to the loan SDK. The SDK is
     * initialized with the application, then configured with the keys, then told of this launch.
     * onResume later reports each resume to it.
     */
    private void initPPD() {
        String appId = StringUtils.getMetaValue(AppContext.context(), "PPDAI_LOAN_SDK_APP_KEY");
        String publicKey = StringUtils.getMetaValue(AppContext.context(), "PPDAI_SERVER_PUBLIC_KEY");
        String privateKey = StringUtils.getMetaValue(AppContext.context(), "PPDAI_CLIENT_PRIVATE_KEY");
        PPDLoanAgent.getInstance().initApplication(AppContext.context());
        PPDLoanAgent.getInstance().initConfig(AppContext.context(), appId, publicKey, privateKey);
        PPDLoanAgent.getInstance().onLaunchCreate(this);
    }


    /**
     * Uptime of the last back press that showed the exit tip.
     */
    private long mBackPressedTime;//回退时间

    @Override
    protected void onResume() {
        super.onResume();
        PPDLoanAgent.getInstance().onLaunchResume(this);
        // Refreshes the unread counts on every resume. updateMsgNum allows at most one network
        // request per 5 seconds.
        updateMsgNum("MianActivty-onResume");
        // The "me" tab title and icon change with login state, so they are reset on each resume.
        if (isLogin(false)) {
            mNavBar.setMeTitile(getResources().getString(R.string.main_tab_name_me_login));
            mNavBar.setMeTitileRes(R.drawable.tab_icon_me);
        } else {
            mNavBar.setMeTitile(getResources().getString(R.string.main_tab_name_me));
            mNavBar.setMeTitileRes(R.drawable.tab_icon_me_unlogin);
        }

    }

    @Override
    public void onReselect(NavigationButton navigationButton) {
        // Only tab fragments that implement OnTabReselectListener react to being tapped again.
        Fragment fragment = navigationButton.getFragment();
        if (fragment != null && fragment instanceof OnTabReselectListener) {
            OnTabReselectListener listener = (OnTabReselectListener) fragment;
            listener.onTabReselect();
        }
    }


    /**
     * Only ever set here in this class, so the two-press exit below is the path taken.
     */
    private boolean isDoubleClick = true;

    @Override
    public void onBackPressed() {
        // 按两次返回键 退出应用
        if (isDoubleClick) {
            long curTime = SystemClock.uptimeMillis();
            // Exits only if the previous press was less than 3000 ms ago. For example, a press at
            // 10000 ms stores the time and shows the tip. A press at 12500 ms (2500 later) exits,
            // while a press at 14000 ms (4000 later) stores the new time and shows the tip again.
            if ((curTime - mBackPressedTime) < (3 * 1000)) {
                AppManager.getInstance().AppExit(this);
            } else {
                this.mBackPressedTime = curTime;
                ToastUtils.showShortToast(R.string.back_exit_tips);
            }
        } else {
            this.finish();
        }
    }

    /**
     * Wall-clock time of the last network refresh in updateMsgNum. Starting at 0 makes the first
     * call always fetch.
     */
    private long lastClickTime = 0;


    /**
     * Records the given loan platform id on the server, but only for a logged-in user.
     */
    @Subscriber(tag = "0X1008")
    private void setLoanRecord(String loanID) {
        if (isLogin())
            startPost(new LoanProductApi("socialService?method=setLoanRecord").setPlatformId(loanID));
    }


    @Subscriber(tag = "1001")
    public void updateMsgNum(String from) {
        long time_current = Calendar.getInstance().getTimeInMillis();
        // Calls within 5000 ms of the last fetch skip the network. For example, fetches at t and
        // t+3 s: the second rebuilds the counts from preferences instead.
        if (time_current - lastClickTime > (1000 * 5)) {
            lastClickTime = time_current;
            String refreshDate = SPUtil.getString(SP_MSG_LOAN_ACTION, "message.system.time", "");
            String refreshDongtaiDate = SPUtil.getString(SP_MSG_LOAN_ACTION, "message.action.time", "");
            // Sends the stored refresh times with the request. The reply arrives in onNext under
            // "NoticeServiceApi".
            api = new NoticeServiceApi(refreshDate, refreshDongtaiDate);
            startPost(api, false);
        } else {
            // Rebuilds the counts from the same default preference keys that onNext writes. The
            // badge and the "1002" listeners then receive the same shape of data as after a fetch.
            MessagePoint point = new MessagePoint();
            point.setMessageactionnum(SPUtil.getInt("message.action.num", 0))
                    .setMessagedynamicnum(SPUtil.getInt("message.tweet.num", 0))
                    .setMessagefansnum(SPUtil.getInt("message.fans.num", 0))
                    .setMessagehelpnum(SPUtil.getInt("message.helper.num", 0))
                    .setMessageloannum(SPUtil.getInt("message.system.num", 0));
            mNavBar.noticePoint(point.getTotality());
            EventBus.getDefault().post(point, "1002");
        }
    }


    /**
     * Shared by setGeTuiAlias and cleanGeTuiAlias. Starting either one unsubscribes the loop the
     * other one was running.
     */
    private Subscription subscription;

    @Subscriber(tag = "1005")
    public void setGeTuiAlias(String user) {
        KLog.w("getui", "监听到别名设置广播:" + user);
        if (subscription != null) subscription.unsubscribe();
        // Interval with initial delay 0 and period 60000 ms: the first bind attempt runs
        // immediately, then once a minute on the main thread until bindAlias returns true. On
        // success the loop is stopped and the set flag is saved so initData will not bind again.
        subscription = Observable.interval(0, 1000 * 60, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    if (bindAlias(user)) {
                        KLog.w("getui", "别名设置成功");
                        subscription.unsubscribe();
                        SPUtil.putBoolean(SPUtil.SP_USER, "getuisetkey", true);
                    }
                });
    }

    @Subscriber(tag = "1006")
    public void cleanGeTuiAlias(String user) {
        KLog.w("监听到别名清空广播:" + user);
        if (subscription != null) subscription.unsubscribe();
        // Same one-minute retry loop for unbinding. On success it sets the clean flag and empties
        // the stored alias. On failure it saves the alias, so initData can retry on a later
        // launch.
        subscription = Observable.interval(0, 1000 * 60, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    if (unBindAlias(user)) {
                        KLog.w("getui", "别名清空成功");
                        subscription.unsubscribe();
                        SPUtil.putBoolean(SPUtil.SP_USER, "getuicleankey", true);
                        SPUtil.putString(SPUtil.SP_USER, "getui.alias", "");
                    } else {
                        KLog.w("getui", "别名清空失败");
                        SPUtil.putString(SPUtil.SP_USER, "getui.alias", user);
                    }
                });
    }


    /**
     * Sends a share record only when the user is logged in and the product id is non-empty.
     */
    @Subscriber(tag = "1000")
    private void shareRecord(String productID) {
        KLog.w("type = " + productID);
        if (isLogin(false) && !TextUtils.isEmpty(productID))
            startPost(new ShareApi(productID), false);
    }

    /**
     * The most recent unread-count request, replaced on each fetch that the throttle does not
     * skip.
     */
    private NoticeServiceApi api;

    @Override
    public void onStart(String SubscribeName) {
        super.onStart(SubscribeName);
        switch (SubscribeName) {
            case "verifyPub":
                showWaitDialog();
                break;
            default:
        }
    }

    @Override
    public void onFinish(String SubscribeName) {
        super.onFinish(SubscribeName);
        switch (SubscribeName) {
            case "verifyPub":
                hideWaitDialog();
                break;
            default:
        }

    }

    @Override
    public void onNext(BaseResultEntity<String> resulte, String SubscribeName) {
        super.onNext(resulte, SubscribeName);
        switch (SubscribeName) {
            case "NoticeServiceApi":
                MessagePoint point = stringToEntity(resulte.getResult(), MessagePoint.class);
                SPUtil.putInt("message.tweet.num", point.getMessagedynamicnum());
                SPUtil.putInt("message.fans.num", point.getMessagefansnum());
                SPUtil.putInt("message.helper.num", point.getMessagehelpnum());
                SPUtil.putInt("message.action.num", point.getMessageactionnum());
                SPUtil.putInt("message.system.num", point.getMessageloannum());
                mNavBar.noticePoint(point.getTotality());
                EventBus.getDefault().post(point, "1002");
                break;

            case "verifyPub":
                if (resulte.getCode() == 1) {
                    TweetPubActivity.show(getActivity(), "1008", "", "");
                } else if (resulte.getCode() == 0) {
                    TweetPubResult pubResult = stringToEntity(resulte.getResult(), TweetPubResult.class);
                    vipUrl = pubResult.getMessageurl();
                    List<AlertMenu> menus = new ArrayList<>();
                    menus.add(new AlertMenu("等级制度", Color.parseColor("#FF0000")));
                    BottomMenuDialogFragment.newInstantiate(getSupportFragmentManager())
                            .setMessage(DialogHelper.stringToSpanned(resulte.getMessage()))
                            .setOnItemClickListener(menus, (text, position, dialog) -> {
                                // Position 0 is the only item, so any tap opens the URL and then
                                // closes the dialog.
                                switch (position) {
                                    case 0:
                                        BrowserActivity.show(getActivity(), BaseURL.vip(vipUrl));
                                        break;
                                }
                                dialog.dismiss();
                            })
                            .setOnCancelListener(null)
                            .show();

                } else {
                    KLog.w(resulte.getMessage());
                }

                break;
        }

    }

    /**
     * Waits for the countdown observable built with 1 to complete, then runs the update check with
     * false. The binding drops the subscription on DESTROY, so the check does not start after the
     * activity is gone. Errors are ignored.
     */
    @NeedsPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    public void upApp() {
        Observable<Integer> countdownObservable = RxUtils.getCountdownObservable(1);
        countdownObservable.compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new rx.Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {
                        CheckUpdateManager.getInstantiate(MainActivity.this).checkUpdate(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Integer integer) {
                    }
                });

    }

    @OnShowRationale({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    public void showRationaleForStorage(PermissionRequest request) {
        // Shows why storage access is needed. Tapping "确定" calls request.proceed, which asks the
        // system for the permissions.
        BottomMenuDialogFragment.newInstantiate(getSupportFragmentManager())
                .setMessage("开启以下权限将会更好的体验来借！\n\n1.定位权限:更好的体验发表动态、话题;\n2.SD卡读写权限:升级新版本必要权限\n(关闭此权限，将无法收到APP升级通知!)。")
                .setOnCancelListener("确定", -1, -1.0F, (text, dialog) -> {
                    request.proceed();
                    dialog.dismiss();
                })
                .show();
    }

    /**
     * Left empty, so a denial simply skips the update check for this launch.
     */
    @OnPermissionDenied({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    public void showDeniedForStorage() {
    }

    /**
     * Also empty, so a permanent refusal skips the update check the same way.
     */
    @OnNeverAskAgain({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    public void showNeverAskForStorage() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dispatcher decides whether upApp, the denied handler or the never-ask handler runs.
        MainActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * 绑定别名
     */
    private boolean bindAlias(String user) {
        // Returns whether the push SDK accepted the bind. False keeps the retry loop in
        // setGeTuiAlias running.
        return PushManager.getInstance().bindAlias(this, user);
    }

    /**
     * 解绑别名
     */
    private boolean unBindAlias(String user) {
        return PushManager.getInstance().unBindAlias(this, user, false);
    }


    /**
     * Any Tweet event posted without a tag puts the push button into its sending state. pubFinish
     * ends it.
     */
    @Subscriber
    public void pubTweet(Tweet tweet) {
        mPushButton.startPush();
    }

    @Subscriber(tag = "1022")
    public void pubFinish(String msg) {//1012发送成功(停止计时),1013停止计时
        // "1012" has no break, so it shows the success toast and then falls into "1013" to end the
        // push state. "1013" only ends the push state, and any other message is ignored.
        switch (msg) {
            case "1012":
                ToastUtils.showShortToast("发布成功");
            case "1013":
                mPushButton.endPush();
                break;
        }
    }


}
