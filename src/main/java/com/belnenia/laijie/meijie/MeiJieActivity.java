/*
 * Hosts a web page in a WebView and gives it three bridge handlers: one for photos, one for
 * location and one for the user id. A location request from the page goes through the shared AMap
 * client taken from AppContext, a listener bound to that request's callback, and EasyPermissions
 * for coarse location. Permission results with code 3 are sent on to the photo handler. Activity
 * results go once to whichever bridge handler started the activity. When back is pressed with no
 * web history left, the time since onBundle decides whether loanId is posted on EventBus before
 * the activity finishes.
 */
package com.belnenia.laijie.meijie;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.gome.webview.bridge.BridgeHandler;
import com.gome.webview.bridge.BridgeInterface;
import com.gome.webview.bridge.CallBackFunction;
import com.gome.webview.bridge.DefaultHandler;
import com.gome.webview.bridge.WebViewBridge;
import com.gome.webview.custom.CustomWebView;
import com.belnenia.jdialog.BottomMenuDialogFragment;
import com.belnenia.jdialog.base.JDialogInterface;
import com.belnenia.jdialog.model.AlertMenu;
import com.belnenia.jtools.interfaces.NoDoubleClickListener;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.AppContext;
import com.belnenia.laijie.R;
import com.belnenia.laijie.entity.base.BaseURL;
import com.belnenia.laijie.entity.resulte.User;
import com.belnenia.laijie.ui.base.BaseRxActivity;
import com.belnenia.laijie.ui.dialogs.ShareDialogFragment;
import com.belnenia.laijie.ui.download.DownloadActivity;
import com.belnenia.laijie.widget.DownLoanView;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 美借
 */

public class MeiJieActivity extends BaseRxActivity implements EasyPermissions.PermissionCallbacks, BridgeInterface {

    /**
     * Request code for coarse location, shared by the AfterPermissionGranted annotation and both
     * permission callbacks; the camera flow uses the literal code 3 instead.
     */
    private static final int RC_COARSE_LOCATION_PERM = 1001;

    /**
     * Both are whole seconds stored as strings and parsed with Long.valueOf in setLoanRecord, so a
     * non-empty value must be a valid long.
     */
    private String timeStart;
    private String timeEnd;
    private String loanId;
    //回退
    private long openTime = 0;


    /**
     * The share icon appears only when shareUrl, shareTitle and shareDescription are all
     * non-empty.
     */
    private String from, shareUrl, shareTitle, shareDescription;

    private CustomWebView customWebView;

    /**
     * Kept in a field so that onPermissionsGranted can call photo() once request code 3 succeeds.
     */
    private PhotoHander photoHander;

    private DownLoanView downLoanView;

    /**
     * Loaded once in initView; the WebView is set to no cache, so each open fetches it again.
     */
    private String webUrl = "https://jie.gomemyf.com/flow-h5/#/index?fromChannel=laij&fromChannelId=laij2";

    /**
     * Uses "0" for both time bounds. Worked through setLoanRecord with elapsed time t ≥ 0: t < 0
     * is false, so the dialog is skipped and t ≥ 0 posts loanId straight away on exit, if the user
     * is logged in and loanId is non-empty.
     */
    public static void show(Context context,String loanId){
        show(context, "0", "0", loanId, "0", "", "", "");
    }

    public static void show(Context context,String timeStart, String timeEnd,String loanId, String from, String shareUrl, String shareTitle, String shareDescription){
        Intent intent = new Intent(context,MeiJieActivity.class);
        // A context that is not an Activity, such as the application, has no task to launch into,
        // and Android requires NEW_TASK in that case.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("timeStart", timeStart);
        intent.putExtra("timeEnd", timeEnd);
        intent.putExtra("loanId", loanId);
        intent.putExtra("from", from);
        intent.putExtra("shareUrl", shareUrl);
        intent.putExtra("shareTitle", shareTitle);
        intent.putExtra("shareDescription", shareDescription);
        context.startActivity(intent);
    }

    @Override
    protected boolean onBundle(Bundle bundle) {
        try {
            // The stay timer starts here when the extras are read, not when the page finishes
            // loading.
            openTime = System.currentTimeMillis();
            // These defaults match the ones passed by the short show overload, so a missing extra
            // behaves like that overload.
            timeStart = bundle.getString("timeStart", "0");
            timeEnd = bundle.getString("timeEnd", "0");
            loanId = bundle.getString("loanId", "");
            from = bundle.getString("from", "0");
            shareUrl = bundle.getString("shareUrl", "");
            shareTitle = bundle.getString("shareTitle", "");
            shareDescription = bundle.getString("shareDescription", "");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            KLog.e("" + e.getMessage());
            return false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        KLog.w("onSaveInstanceState");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        KLog.w("onRestoreInstanceState");
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activiy_meijie;
    }

    @Override
    protected void initView() {
        // Needed for the @Subscriber download method; onDestroy unregisters to match.
        EventBus.getDefault().register(this);
        setTitle("美借");
        setOnBackListener(null);
        customWebView = (CustomWebView) findView(R.id.web);
        customWebView.getWebView().getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        WebView webView = customWebView.getWebView();
        WebViewBridge webViewBridge = new WebViewBridge(this);
        photoHander = new PhotoHander();
        // Registered before bindWebView, while the location and token handlers are registered
        // after it.
        webViewBridge.registerHandler("gome_getphoto", photoHander);

        webViewBridge.bindWebView(webView);

        // Each call from the page rebuilds the location listener around its own callback, so only
        // the latest request gets an answer.
        webViewBridge.registerHandler("gome_getgps", new DefaultHandler() {
            @Override
            public void handler(String data, CallBackFunction function, BridgeInterface bridgeInterface) {
                KLog.w("定位~~~~~~~~");
                initLocation(function);
            }
        });

        webViewBridge.registerHandler("getToken", new DefaultHandler() {
            @Override
            public void handler(String data, CallBackFunction function, BridgeInterface bridgeInterface) {
                Log.d("log", "handler: ");
                // When logged in, replies with the user's uid; otherwise it replies with the fixed
                // string "123".
                if(isLogin(false)){
                    User user = AppContext.getInstance().getUser_2();
                    function.onCallBack(user.getUid());
                }else{
                    function.onCallBack("123");
                }
            }
        });


        customWebView.getWebView().loadUrl(webUrl);
        // All three share fields must be non-empty, because the share dialog needs a URL, a title
        // and a description.
        if(!TextUtils.isEmpty(shareUrl) && !TextUtils.isEmpty(shareTitle) && !TextUtils.isEmpty(shareDescription)){
            findView(R.id.navigation_right_icon).setVisibility(View.VISIBLE);
            // NoDoubleClickListener wraps the click so that a quick second tap does not open a
            // second share dialog.
            findView(R.id.navigation_right_icon).setOnClickListener(new NoDoubleClickListener(v -> {
                ShareDialogFragment.newInstantiate(getSupportFragmentManager())
                        .setShareContent("4", BaseURL.getTweetShareUrl(shareUrl), shareTitle, shareDescription)
                        .show();
            }));
        }


        downLoanView = (DownLoanView) findView(R.id.navigationDownload);
        // The download entry is always shown; download() switches its animation as download-state
        // events arrive.
        downLoanView.setVisibility(View.VISIBLE);
        downLoanView.setOnClickListener(new NoDoubleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadActivity.show(MeiJieActivity.this);
            }
        }));
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {

    }

    /**
     * 定位
     */
    public AMapLocationClient locationClient = null;

    /**
     * Holds only the most recent listener, so that initLocation can unregister it before putting a
     * new one on the shared client.
     */
    private AMapLocationListener locationListener;

    private void initLocation(CallBackFunction function) {
        /**获取定位客户端*/
        locationClient = AppContext.getInstance().getLocation();
        // The option is set again on every request, because the client comes from AppContext and
        // may have been set up elsewhere.
        locationClient.setLocationOption(getDefaultOption());
        // Without this, the shared client would keep an older listener and answer an earlier web
        // callback a second time.
        if(locationListener!=null){
            locationClient.unRegisterLocationListener(locationListener);
        }
        locationListener = getLocationListener(function);
        locationClient.setLocationListener(locationListener);
        // Must run after the listener is set: it either starts location at once or asks for the
        // permission first.
        permissionChecking();
    }

    /**默认的定位参数*/
    private AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        // High-accuracy mode is the only option changed; everything else keeps the library's
        // defaults.
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//可选，设置定位模式，可选的模式有高精度、仅设备、仅网络。默认为高精度模式
        return mOption;
    }

    /**定位监听*/
    private AMapLocationListener getLocationListener(CallBackFunction function) {
        AMapLocationListener mapLocationListener = new AMapLocationListener() {

            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                KLog.w("getErrorCode = "+(aMapLocation != null ? aMapLocation.getErrorCode() : "null"));
                if (aMapLocation != null) {
                    // Stopped on the first non-null result, so each bridge request gets at most
                    // one location reply.
                    locationClient.stopLocation();
                    if (aMapLocation.getErrorCode() == 0) {
                        // The reply format is "province/city,latitude/longitude"; province P, city
                        // C, latitude 30.5 and longitude 114.3 give "P/C,30.5/114.3".
                        function.onCallBack(aMapLocation.getProvince()+"/"+aMapLocation.getCity()+","+aMapLocation.getLatitude()+"/"+aMapLocation.getLongitude());
                    } else if(aMapLocation.getErrorCode() == 13){
                        if(Build.VERSION.SDK_INT < 23){
                            AlertDialog.Builder builder = new AlertDialog.Builder(MeiJieActivity.this);
                            builder.setMessage("请开启定位权限，以便能及时获取您的位置！");
                            builder.setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    enterSetting();
                                }
                            }).create().show();
                        }else{
                            EasyPermissions.requestPermissions(MeiJieActivity.this,"请开启定位权限，以便能及时获取您的位置!",RC_COARSE_LOCATION_PERM,Manifest.permission.ACCESS_COARSE_LOCATION);
                        }
                    } else{
                        // Any other error code sends a fixed string in the same format and logs
                        // the code and message.
                        function.onCallBack("北京/北京市,39.964806/116.472753");
                        KLog.e("location Error, ErrCode:"
                                + aMapLocation.getErrorCode() + ", errInfo:"
                                + aMapLocation.getErrorInfo());
                    }
                } else{
                    // A null location gets the same fixed string, so the page still receives a
                    // reply.
                    function.onCallBack("北京/北京市,39.964806/116.472753");
                }

            }
        };
        return mapLocationListener;
    }

    /**
     * EasyPermissions calls this method again when the permission for this code is granted, which
     * starts location without another bridge call.
     */
    @AfterPermissionGranted(RC_COARSE_LOCATION_PERM)
    private void permissionChecking(){
        if (EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // Uses the locationClient set in initLocation, so it must not run before initLocation
            // has been called.
            locationClient.startLocation();
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this,"请开启定位权限，以便能及时获取您的位置!",RC_COARSE_LOCATION_PERM,Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing the result to EasyPermissions is what triggers onPermissionsGranted,
        // onPermissionsDenied and the annotated permissionChecking.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        KLog.w("onPermissionsGranted requestCode = "+requestCode);
        if(requestCode == RC_COARSE_LOCATION_PERM){
            // The grant list may cover only part of a request, so the permission is checked again
            // before location starts.
            if (EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                KLog.w("hasPermissions-开启定位");
                locationClient.startLocation();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("请开启定位权限，以便能及时获取您的位置！");
                builder.setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        enterSetting();
                    }
                }).create().show();
            }
        }else if(requestCode == 3){
            //拍照
            if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA) &&
                    EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                KLog.w("hasPermissions-开启拍照");
                photoHander.photo();
            }
        }

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Each denial shows a dialog that offers app settings or a dismiss button; any other
        // request code is ignored.
        if(requestCode == RC_COARSE_LOCATION_PERM){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("您已禁用定位权限，是否去开启？");
            AlertDialog dialog = builder.setPositiveButton("去开启", (dialog1, which) -> enterSetting())
                    .setNegativeButton("禁用", (dialog12, which) -> dialog12.dismiss()).create();
            dialog.show();
        }else if(requestCode == 3){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("您已禁用相机及相关权限，是否去开启？");
            AlertDialog dialog = builder.setPositiveButton("去开启", (dialog1, which) -> enterSetting())
                    .setNegativeButton("禁用", (dialog12, which) -> dialog12.dismiss()).create();
            dialog.show();
        }
    }


    private void enterSetting(){
        // Opens this app's details page in system settings, where the user can grant permissions
        // by hand.
        Intent localIntent = new Intent();
        localIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        localIntent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(localIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The handler is cleared after one use, so a later result from some other activity is not
        // sent to an old handler.
        if(handler!=null){
            handler.onActivityResult(requestCode,resultCode,data);
            handler = null;
        }
    }

    /**
     * Set by the bridge's startActivityForResult and used once in onActivityResult.
     */
    private BridgeHandler handler;
    @Override
    public void startActivityForResult(BridgeHandler handler, Intent intent, int requestCode) {
        Log.w("log", "startActivityForResult");
        this.handler = handler;
        startActivityForResult(intent, requestCode);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    protected void onDestroy() {
        // Only this screen's listener is unregistered and the local reference dropped, because the
        // client itself belongs to AppContext.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if(locationClient!=null){
            locationClient.stopLocation();
            if(locationListener!=null){
                locationClient.unRegisterLocationListener(locationListener);
                locationListener = null;
            }
            locationClient = null;
        }
    }

    @Override
    public void onBackPressed() {
        // With no web history left, setLoanRecord may finish the activity or show a dialog; goBack
        // still runs and does nothing when there is no history.
        if(!customWebView.getWebView().canGoBack()){
            setLoanRecord();
        }
        customWebView.getWebView().goBack();//返回上个页面
    }

    /**
     * 退出时按停留时长处理（单位：秒）：
     * timeStart <= 时长 < timeEnd：询问是否已申请，已申请则发送 0X1008
     * 时长 >= timeEnd：直接发送 0X1008
     * 其他情况直接退出
     */
    private void setLoanRecord(){
        boolean isLogin = AppContext.getInstance().isLogin();
        // An empty time bound, an empty loanId or a logged-out user skips the timing check and
        // just finishes.
        if(TextUtils.isEmpty(timeEnd) || TextUtils.isEmpty(timeStart) || TextUtils.isEmpty(loanId) || !isLogin){
            finish();
        }else{
            long finishTime = System.currentTimeMillis();
            KLog.w("time=" + (finishTime - openTime));
            KLog.w("timeStart = " + timeStart);
            KLog.w("timeEnd = " + timeEnd);
            KLog.w("loanId = " + loanId);
            // With timeStart "30" and timeEnd "120", a 45000 ms stay is at least 30000 and under
            // 120000, so the dialog asks. A 150000 ms stay posts at once, and a 10000 ms stay just
            // finishes.
            if(finishTime - openTime>=Long.valueOf(timeStart)*1000 && finishTime - openTime <Long.valueOf(timeEnd)*1000){
                List<AlertMenu> menus = new ArrayList<>();
                menus.add(new AlertMenu("已申请"));
                menus.add(new AlertMenu("未申请"));
                BottomMenuDialogFragment.newInstantiate(getSupportFragmentManager()).setMessage("是否已申请贷款？")
                        .setOnItemClickListener(menus, new JDialogInterface.OnItemClickListener() {
                            @Override
                            public void onItemClick(String tag, int position, JDialogInterface dialog) {
                                // Position 0 posts loanId and then finishes; position 1 only
                                // finishes. Both dismiss the dialog first.
                                switch (position){
                                    case 0:
                                        // Posted with the tag as well as the value, so only
                                        // subscribers registered for this tag receive loanId.
                                        EventBus.getDefault().post(loanId, "0X1008");
                                        dialog.dismiss();
                                        finish();
                                        break;
                                    case 1:
                                        dialog.dismiss();
                                        finish();
                                        break;
                                }
                            }
                        })
                        .setOnCancelListener(null).show();
            }else if(finishTime - openTime>=Long.valueOf(timeEnd)*1000){
                // A stay at or beyond timeEnd counts as applied, with no question asked.
                EventBus.getDefault().post(loanId, "0X1008");
                finish();
            }else {
                finish();
            }

        }
    }

    /**
     * Receives download-state events posted on this tag through the EventBus registration made in
     * initView.
     */
    @Subscriber(tag = "Download.onTaskRunningSizeBool")
    public void download(boolean isDownLoan) {
        KLog.w("isDownLoan = "+isDownLoan);

        // Does nothing while the view is hidden, although initView always makes it visible.
        if(downLoanView.getVisibility() == View.GONE){
            return;
        }
        if (isDownLoan) {
            //下载中
            if (!downLoanView.isDownLoading()) {
                downLoanView.startDownLoad();
            }
        } else {
            downLoanView.endDownLoan();
        }
    }
}
