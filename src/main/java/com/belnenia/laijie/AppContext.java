/*
 * Sets up process-wide services when the app starts and holds the signed-in user for the rest of
 * the app. attachBaseContext installs MultiDex and starts the hot-patch manager. onCreate then
 * sets up analytics, logging, networking, tools, emoji, login state and the downloader, in that
 * order. User state lives in the user field and the login flag and is mirrored into the SP_USER
 * preferences; getUser_2 reads those back when the field is null, and the setters write both.
 * Static helpers keep per-type tweet drafts in SP_DRAFT, and two methods keep a phone number and a
 * city in hidden files on external storage.
 */
package com.belnenia.laijie;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.location.AMapLocationClient;
import com.belnenia.jemoji.app.JEmojiApp;
import com.belnenia.jtools.JToolsApp;
import com.belnenia.jtools.utils.AeroGearCrypto.AsymmetricEncryption;
import com.belnenia.jtools.utils.FileUtil;
import com.belnenia.jtools.utils.SPUtil;
import com.belnenia.jtools.utils.StringUtils;
import com.belnenia.jtools.utils.TDevice;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.base.BaseApplication;
import com.belnenia.laijie.entity.base.BaseURL;
import com.belnenia.laijie.entity.resulte.TweetPublish;
import com.belnenia.laijie.entity.resulte.User;
import com.belnenia.laijie.interfaces.LoginSuccessListener;
import com.ta.utdid2.device.UTDevice;
import com.taobao.sophix.SophixManager;
import com.taobao.sophix.listener.PatchLoadStatusListener;
import com.tendcloud.tenddata.TCAgent;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.RxRetrofitApp;

import java.io.File;

import org.simple.eventbus.EventBus;
import org.wlf.filedownloader.FileDownloadConfiguration;
import org.wlf.filedownloader.FileDownloader;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Description: 全局Application类
 */
public class AppContext extends BaseApplication {
    // 当前实例
    private static AppContext instance;
    // 已经登录[用户信息有效，uid，token]
    private boolean login;
    // 用户信息
    private User user;
    // 地图定位客户端句柄
    private AMapLocationClient mLocation;

    /**
     * Runs before onCreate: super is called first so the base context exists, then
     * MultiDex.install, then the patch manager is configured ahead of all onCreate setup.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);

        //3.热更新
        initALiHotfix();

    }

    /**
     * The instance is stored before any other setup, so code run later in this method can already
     * reach it through getInstance.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        //初始化当前实例
        instance = this;

        //初始化统计
        TCAgent.init(this);
        // Uncaught exceptions are also sent through the analytics agent.
        TCAgent.setReportUncaughtExceptions(true);

        //初始化KLog
        KLog.init(false, "LOG");

        //3.初始化网络请求
        RxRetrofitApp.init(this, BaseURL.API_URL);

        //3.初始化工具类
        JToolsApp.init(this);

        //4.初始化表情
        JEmojiApp.init(AppContext.this);

        //6.初始化登录信息
        initLogin();

        //7.初始化文件下载
        initDownloadFile();
    }

    /**
     * Passes the version name from TDevice, turns debug mode on and passes no AES key, then calls
     * initialize. The listener only logs the load result and changes no state.
     */
    private void initALiHotfix() {
        // 是否提供对热修复jar包的调试模式
        boolean isDebug = true;
        SophixManager.getInstance().setContext(this)
                .setAppVersion(TDevice.getVersionName(this))                                       // 当前应用版本号
                .setAesKey(null)                                                                   // AES密钥
                .setEnableDebug(isDebug)
                .setPatchLoadStatusStub(new PatchLoadStatusListener() {
                    @Override
                    public void onLoad(final int mode, final int code, final String info, final int handlePatchVersion) {
                        // 补丁加载回调通知
                        Log.e("initALiHotfix",code+"");
                        // Code 1 is logged as CODE_LOAD_SUCCESS and code 12 as CODE_LOAD_RELAUNCH;
                        // every other code goes to the generic branch.
                        if (code == 1) {
                            Log.e("initALiHotfix","CODE_LOAD_SUCCESS");
                            // 表明补丁加载成功
                        } else if (code == 12) {
                            Log.e("initALiHotfix","CODE_LOAD_RELAUNCH");
                            // 表明新补丁生效需要重启
                        } else {
                            Log.e("initALiHotfix","Other");
                        }
                    }
                }).initialize();
    }

    /**
     * 文件下载初始化
     */
    private void initDownloadFile() {
        // Files are saved under AppConfig.DEFAULT_SAVE_FILE_PATH, with two download tasks at a
        // time, five retries and a connect timeout of 25000 ms, that is 25 seconds.
        FileDownloadConfiguration.Builder builder = new FileDownloadConfiguration.Builder(this);
        builder.configFileDownloadDir(AppConfig.DEFAULT_SAVE_FILE_PATH);
        builder.configDownloadTaskSize(2);
        builder.configRetryDownloadTimes(5);
        builder.configDebugMode(false);
        builder.configConnectTimeout(25000);
        FileDownloadConfiguration configuration = builder.build();
        FileDownloader.init(configuration);
    }

    /**
     * 初始化登录信息
     */
    private void initLogin() {
        // 获取存储的用户信息
        user = getUser_2();
        // Login counts as valid only when account, uid and token are all non-empty. For example, a
        // stored uid and token with an empty account still goes to loginOut.
        if (!TextUtils.isEmpty(user.getAccount()) && !TextUtils.isEmpty(user.getUid()) && !TextUtils.isEmpty(user.getToken()))
            login = true;
        else {//未登录的话清空用户信息
            // loginOut reads user.getAccount(), which works here because getUser_2 has just filled
            // the user field.
            loginOut();
        }
    }

    /**
     * 用户注销
     */
    public void cleanUserData() {
        // Clears the flag and the whole SP_USER store. The in-memory user object is kept, so
        // getUser_2 keeps returning it until the field is replaced.
        login = false;
        SPUtil.clear(SPUtil.SP_USER);
        KLog.w("isLogin=" + isLogin());
    }

    /**
     * 获取当前应用上下文
     */
    public static AppContext getInstance() {
        // Null until onCreate has run.
        return instance;
    }

    /**
     * 获取用户信息
     */
    public User getUser_2() {
        User userSp;
        // Returns the cached user when the field is set. Otherwise it builds one from SP_USER,
        // using empty strings and 0 for missing keys; that object is not stored in the field, so
        // each call while the field is null builds a new copy.
        if (this.user != null) {
            userSp = this.user;
        } else {
            String uId = SPUtil.getString(SPUtil.SP_USER, "user.uid", "");
            String token = SPUtil.getString(SPUtil.SP_USER, "user.token", "");
            
            // id and uid both come from the user.uid key. The authentication type is read from
            // USER_AUTHENTICATIONTYPE, which only setAuthenticationtype writes.
            userSp = new User()
                    .setAccount(SPUtil.getString(SPUtil.SP_USER, "user.account", ""))
                    .setPhone(SPUtil.getString(SPUtil.SP_USER, "user.phone", ""))
                    .setHeadimg(SPUtil.getString(SPUtil.SP_USER, "user.faceUrl", ""))
                    .setNickname(SPUtil.getString(SPUtil.SP_USER, "user.name", ""))
                    .setSignature(SPUtil.getString(SPUtil.SP_USER, "user.signature", ""))
                    .setSex(SPUtil.getString(SPUtil.SP_USER, "user.sex", ""))
                    .setLogintime(SPUtil.getString(SPUtil.SP_USER, "user.login.time", ""))
                    .setId(SPUtil.getString(SPUtil.SP_USER, "user.uid", ""))
                    .setUid(uId)
                    .setAuthentication(SPUtil.getString(SPUtil.SP_USER, "user.authentication", ""))
                    .setAuthenticationtype(SPUtil.getInt(SPUtil.SP_USER, "USER_AUTHENTICATIONTYPE", 0))
                    .setUsermark(SPUtil.getInt(SPUtil.SP_USER, "user.usermark", 0))
                    .setToken(token);
        }
        return userSp;
    }

    /**
     * 设置旧用户
     */
    public void setUserOld(final User user, final LoginSuccessListener listener) {
        // Caches the user and sets the login flag at once, on the calling thread. The preference
        // writes then run on an io thread, and listener.success is called on the main thread after
        // they finish. Unlike setUser, uid and token are stored as given without decrypting, and
        // authentication and usermark are stored as an empty string and 0.
        this.user = user;
        // 更新登录状态
        login = true;
        Observable.create((Observable.OnSubscribe<String>) subscriber -> {
            try {
                //还原json信息
                user.setId(user.getUid());
                user.setUid(user.getUid());
                KLog.w("uid = " + user.getUid());
                user.setToken(user.getToken());
                SPUtil.putString(SPUtil.SP_USER, "user.uid", user.getUid());
                SPUtil.putString(SPUtil.SP_USER, "user.token", user.getToken());
                SPUtil.putString(SPUtil.SP_USER, "user.account", user.getAccount());
                SPUtil.putString(SPUtil.SP_USER, "user.phone", user.getPhone());
                SPUtil.putString(SPUtil.SP_USER, "user.faceUrl", user.getHeadimg());
                SPUtil.putString(SPUtil.SP_USER, "user.name", user.getNickname());
                SPUtil.putString(SPUtil.SP_USER, "user.signature", user.getSignature());
                SPUtil.putString(SPUtil.SP_USER, "user.sex", user.getSex());
                SPUtil.putString(SPUtil.SP_USER, "user.login.time", user.getLogintime());
                SPUtil.putString(SPUtil.SP_USER, "user.authentication", "");
                SPUtil.putInt(SPUtil.SP_USER, "user.usermark", 0);
                subscriber.onNext("");
                subscriber.onCompleted();
            } catch (Exception e) {
                e.printStackTrace();
                subscriber.onError(e);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> listener.success());
    }

    /**
     * 设置新用户
     */
    public void setUser(final User user, final LoginSuccessListener listener) {
        // Same flow as setUserOld, except that uid and token arrive encrypted and are decrypted on
        // the io thread; the plain values replace the encrypted ones in the user object and in
        // SP_USER. Until that finishes, the cached user still holds the encrypted values even
        // though isLogin already returns true.
        this.user = user;
        // 更新登录状态
        login = true;
        Observable.create((Observable.OnSubscribe<String>) subscriber -> {
            try {
                //还原json信息
                String uid = AsymmetricEncryption.decrypt(user.getUid());
                String token = AsymmetricEncryption.decrypt(user.getToken());
                user.setId(uid);
                user.setUid(uid);
                user.setToken(token);
                SPUtil.putString(SPUtil.SP_USER, "user.uid", uid);
                SPUtil.putString(SPUtil.SP_USER, "user.token", token);
                SPUtil.putString(SPUtil.SP_USER, "user.account", user.getAccount());
                SPUtil.putString(SPUtil.SP_USER, "user.phone", user.getPhone());
                SPUtil.putString(SPUtil.SP_USER, "user.faceUrl", user.getHeadimg());
                SPUtil.putString(SPUtil.SP_USER, "user.name", user.getNickname());
                SPUtil.putString(SPUtil.SP_USER, "user.signature", user.getSignature());
                SPUtil.putString(SPUtil.SP_USER, "user.sex", user.getSex());
                SPUtil.putString(SPUtil.SP_USER, "user.login.time", user.getLogintime());
                KLog.w("user.getAuthentication() = " + user.getAuthentication());
                SPUtil.putString(SPUtil.SP_USER, "user.authentication", user.getAuthentication());
                // usermark is stored here as well, so setUsermark and this method both write the
                // user.usermark key.
                SPUtil.putInt(SPUtil.SP_USER, "user.usermark", user.getUsermark());
                subscriber.onNext("");
                subscriber.onCompleted();
            } catch (Exception e) {
                e.printStackTrace();
                subscriber.onError(e);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> listener.success());
    }

    /**
     * 局部修改用户认证类型信息
     */
    public void setAuthenticationtype(int authenticationtype) {
        // Updates the cached user and the stored preference together. Once initLogin has run the
        // field is set, so getUser_2 returns that same object and later readers see the new value.
        getUser_2().setAuthenticationtype(authenticationtype);
        SPUtil.putInt(SPUtil.SP_USER, "USER_AUTHENTICATIONTYPE", authenticationtype);
    }

    /**
     * 局部修改用户认证标识信息
     */
    public void setUsermark(int userMark) {
        getUser_2().setUsermark(userMark);
        SPUtil.putInt(SPUtil.SP_USER, "user.usermark", userMark);
    }

    /**
     * 局部修改用户头像和昵称
     */
    public void setUserHeadAndName(String headUrl, String nickName) {
        // Both getUser_2 calls return the same object while the field is set, so head image and
        // nickname change on one user.
        getUser_2().setHeadimg(headUrl);
        getUser_2().setNickname(nickName);
        SPUtil.putString(SPUtil.SP_USER, "user.faceUrl", headUrl);
        SPUtil.putString(SPUtil.SP_USER, "user.name", nickName);
    }

    /**
     * 根据接口返回的参数设置id和token
     */
    public void setUserIdToken(final String uidNew, final String tokenNew, final LoginSuccessListener listener) {
        // Decrypts the new uid and token on an io thread and writes them into the current user.
        // Only the uid and token keys in SP_USER change, then listener.success runs on the main
        // thread. The login flag is left as it was.
        Observable.create((Observable.OnSubscribe<String>) subscriber -> {
            try {
                String uid = AsymmetricEncryption.decrypt(uidNew);
                String token = AsymmetricEncryption.decrypt(tokenNew);
                getUser_2().setId(uid);
                getUser_2().setUid(uid);
                getUser_2().setToken(token);
                SPUtil.putString(SPUtil.SP_USER, "user.uid", uid);
                SPUtil.putString(SPUtil.SP_USER, "user.token", token);
                subscriber.onNext("");
                subscriber.onCompleted();
            } catch (Exception e) {
                e.printStackTrace();
                subscriber.onError(e);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> listener.success());
    }

    /**
     * 获取用户登录信息
     */
    public boolean isLogin() {
        return login;
    }

    /**
     * 退出登录
     */
    public void loginOut() {
        // The account is posted under tag 1006 and the string loginOut under tag 1004. Both are
        // posted before cleanUserData clears the preferences.
        EventBus.getDefault().post(user.getAccount(), "1006");
        EventBus.getDefault().post("loginOut", "1004");
        cleanUserData();
    }

    /**
     * 判断当前版本是否兼容目标版本的方法
     */
    public static boolean isMethodsCompat(int VersionCode) {
        // Example: VersionCode 21 on a device running API 23 gives 23 >= 21, so true.
        int currentVersion = Build.VERSION.SDK_INT;
        return currentVersion >= VersionCode;
    }

    /**
     * 获取APP的设备id
     */
    public String getAppId() {
        // The device id comes from UTDevice for this application context.
        String uuid = UTDevice.getUtdid(this);
        KLog.i(uuid + "");
        return uuid;
    }

    /**
     * 获取或者设置用户手机
     */
    public String getOrSetUserTelPhone(String telPhone) {
        // Null or empty input means read: the file text is returned if the file exists and
        // readFile gives a result, otherwise an empty string. Any other input overwrites the file
        // and is returned unchanged. The file is .jjy_tel in the Android folder of external
        // storage.
        String tel = telPhone == null ? "" : telPhone;
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/";
        String fileName = ".jjy_tel";
        File file = FileUtil.createFile(filePath, fileName);
        if (TextUtils.isEmpty(telPhone)) {//获取
            if (file.exists()) {//如果存在那么就读取信息
                StringBuilder stringBuilder = FileUtil.readFile(filePath + fileName, "utf-8");
                if (stringBuilder != null) {
                    tel = stringBuilder.toString();
                    KLog.w("来自文件保存的tel=" + tel);
                } else {
                    tel = "";
                }
            }
        } else {//保存
            KLog.w("保存文件tel=" + tel);
            FileUtil.write(filePath + fileName, tel, false);
        }
        return tel;
    }


    /**
     * 获取或者设置用户城市
     */
    public String getOrSetUserCity(String cityInfo) {
        // Same read-or-write rule as getOrSetUserTelPhone, using .jjy_city. The emptiness test is
        // on the normalised string, which gives the same result for null or empty input.
        String city = cityInfo == null ? "" : cityInfo;
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/";
        String fileName = ".jjy_city";
        File file = FileUtil.createFile(filePath, fileName);
        if (TextUtils.isEmpty(city)) {//获取
            if (file.exists()) {//如果存在那么就读取信息
                StringBuilder stringBuilder = FileUtil.readFile(filePath + fileName, "utf-8");
                if (stringBuilder != null) {
                    city = stringBuilder.toString();
                    KLog.w("来自文件保存的cityInfo=" + city);
                } else {
                    city = "";
                }
            }
        } else {//保存
            KLog.w("保存文件cityInfo=" + city);
            FileUtil.write(filePath + fileName, city, false);
        }
        return city;
    }

    /**
     * Each draft key is one of these prefixes with the draft type appended, so each type has its
     * own entries in SP_DRAFT; for example, type 1 gives tweet_topic1.
     */
    private static final String TWEET_TOPIC = "tweet_topic";
    private static final String TWEET_CONTENT = "tweet_content";
    private static final String TWEET_IMAGES = "tweet_images";
    private static final String TWEET_SCORE = "tweet_score";
    private static final String TWEET_MONEY = "tweet_money";
    private static final String TWEET_REVIEWTIME = "tweet_reviewTime";

    /**
     * 获取动态草稿箱内容
     */
    public static TweetPublish getTweetPublishData(String type) {
        // Missing entries come back as empty strings. Images are set only when a non-empty value
        // is stored, so otherwise the TweetPublish keeps its own default; the images key is read
        // twice.
        TweetPublish tweetPublish = new TweetPublish();
        tweetPublish.setTopic(SPUtil.getString(SPUtil.SP_DRAFT, TWEET_TOPIC + type, ""));
        tweetPublish.setContent(SPUtil.getString(SPUtil.SP_DRAFT, TWEET_CONTENT + type, ""));
        if (getTweetImages(TWEET_IMAGES + type) != null) {
            tweetPublish.setImages(getTweetImages(TWEET_IMAGES + type));
        } 
        tweetPublish.setScore(SPUtil.getString(SPUtil.SP_DRAFT, TWEET_SCORE + type, ""));
        tweetPublish.setReviewTime(SPUtil.getString(SPUtil.SP_DRAFT, TWEET_REVIEWTIME + type, ""));
        tweetPublish.setMoney(SPUtil.getString(SPUtil.SP_DRAFT, TWEET_MONEY + type, ""));
        return tweetPublish;
    }

    /**
     * Returns null when nothing is stored. Saved values end with #, and String.split drops the
     * trailing empty piece, so a#b# gives [a, b].
     */
    public static String[] getTweetImages(String key){
        String regularEx = "#";
        String[] str = null;
        String values = SPUtil.getString(SPUtil.SP_DRAFT, key, "");
        if (TextUtils.isEmpty(values)) {
            return str;
        } else {
            str = values.split(regularEx);
        }
        return str;
    }

    /**
     * 保存动态草稿箱内容
     */            
    public static void saveTweetPublishData(TweetPublish tweetPublish,String type) {
        // Null text fields go through StringUtils.getNonEmptyStr before being stored.
        KLog.w("保存草稿:"+type);
        SPUtil.putString(SPUtil.SP_DRAFT, TWEET_TOPIC + type, StringUtils.getNonEmptyStr(tweetPublish.getTopic()));
        SPUtil.putString(SPUtil.SP_DRAFT, TWEET_CONTENT + type, StringUtils.getNonEmptyStr(tweetPublish.getContent()));
        saveTweetImages(TWEET_IMAGES + type, tweetPublish.getImages());
        SPUtil.putString(SPUtil.SP_DRAFT, TWEET_SCORE + type, StringUtils.getNonEmptyStr(tweetPublish.getScore()));
        SPUtil.putString(SPUtil.SP_DRAFT, TWEET_MONEY + type, StringUtils.getNonEmptyStr(tweetPublish.getMoney()));
        SPUtil.putString(SPUtil.SP_DRAFT, TWEET_REVIEWTIME + type, StringUtils.getNonEmptyStr(tweetPublish.getReviewTime()));
    }

    /**
     * Writes each path followed by #, so [a, b] becomes a#b#. A null array stores an empty string,
     * which getTweetImages reads back as null.
     */
    public static void saveTweetImages(String key, String[] imagesStr){
        if (imagesStr != null) {
            String regularEx = "#";
            String str = "";
            if (imagesStr != null && imagesStr.length > 0) {
                for (String s : imagesStr) {
                    str += s;
                    str += regularEx;
                }
                SPUtil.putString(SPUtil.SP_DRAFT, key, str);
            }
        } else {
            SPUtil.putString(SPUtil.SP_DRAFT, key, "");
        }
    }

    /**
     * 清空动态草稿箱内容
     */            
    public static void clearTweetPublishData(String type) {
        // Writes empty strings instead of removing keys. getTweetPublishData then returns a draft
        // with empty fields and no images.
        SPUtil.putString(SPUtil.SP_DRAFT, TWEET_TOPIC + type, "");
        SPUtil.putString(SPUtil.SP_DRAFT, TWEET_CONTENT + type, "");
        saveTweetImages(TWEET_IMAGES + type, null);
        SPUtil.putString(SPUtil.SP_DRAFT, TWEET_SCORE + type, "");
        SPUtil.putString(SPUtil.SP_DRAFT, TWEET_MONEY + type, "");
        SPUtil.putString(SPUtil.SP_DRAFT, TWEET_REVIEWTIME + type, "");
    }

    /**
     * 获取地图定位句柄
     */
    public AMapLocationClient getLocation() {
        // Created on the first call; the same client is returned afterwards.
        if (mLocation == null)
            mLocation = new AMapLocationClient(this);
        return mLocation;
    }
}
