/*
 * Shows a tweet list filtered by the user's city, keeps that city in SPUtil and AppContext, and
 * updates it from a device location fix or from the city picker. initView restores the saved city,
 * adds a header naming it and builds the get_tweets_city request; initData then refreshes when a
 * city is known and schedules initLocation one second later. initLocation registers a one-shot
 * listener on the shared AMap client and starts it through the permission dispatcher, which calls
 * requestLocation once coarse location is granted. When the fix reports a different city, the
 * listener offers a switch dialog if the page is visible, or sets isShowLocSuccess so that
 * setUserVisibleHint locates again later. onDestroy cancels pending handler posts and releases the
 * client.
 */
package com.belnenia.laijie.ui.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.belnenia.citypicker.CityPickerActivity;
import com.belnenia.citypicker.model.City;
import com.belnenia.citypicker.utils.StringUtils;
import com.belnenia.jdialog.BottomMenuDialogFragment;
import com.belnenia.jdialog.model.AlertMenu;
import com.belnenia.jtools.interfaces.NoDoubleClickListener;
import com.belnenia.jtools.utils.SPUtil;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.AppContext;
import com.belnenia.laijie.R;
import com.belnenia.laijie.entity.api.TweetApi;
import com.belnenia.laijie.entity.resulte.Tweet;
import com.belnenia.laijie.ui.base.BaseTweetFragment;
import com.belnenia.laijie.widget.EmptyLayout;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BasePageEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseResultEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.exception.ApiException;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.http.cookie.CookieResulte;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.utils.CookieDbUtil;

import java.util.ArrayList;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class TweetCityFragment extends BaseTweetFragment {
    /**
     * Request code that both click paths use to open CityPickerActivity, and that onActivityResult
     * checks before it reads the picked city.
     */
    public static final int cityRequestCode = 1000;
    /**
     * Empty strings mean no city is known yet; cityInfo holds the "code,name" pair read from
     * AppContext.
     */
    private String cityCode = "", cityName = "", cityInfo = "";
    private RelativeLayout tweetToLoc;
    private TextView locBtn;
    private View headView;
    private TextView tvCity;
    /**
     * Created lazily in initData or setUserVisibleHint and used to delay initLocation; onDestroy
     * clears its pending posts.
     */
    private Handler handler;
    private LinearLayout locView;

    /**
     * 0 初始状态，可见时重新定位
     * 1 已弹出切换城市的dialog
     * 2 城市已改变但页面不可见，待可见时重新定位
     * 3 已处理完毕
     */
    private int isShowLocSuccess = 0;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops any initLocation still waiting, so a delayed call cannot register a listener
            // and start locating after the fragment is gone.
            handler.removeCallbacksAndMessages(null);
        }
        destroyLocation();
    }

    public static TweetCityFragment instance(int tweetType, int index) {
        TweetCityFragment tweetFragment = new TweetCityFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("tweetType", tweetType);
        bundle.putInt("index", index);
        tweetFragment.setArguments(bundle);
        return tweetFragment;
    }

    @Override
    protected void initView() {
        super.initView();
        timeView.setVisibility(View.GONE);
        tweetToLoc = (RelativeLayout) findView(R.id.tweetToLoc);
        //定位失败或者设备禁用导致精灵定位失败时，显示该按钮选择当前城市
        locBtn = (TextView) fc(R.id.locBtn);
        //添加顶部View
        headView = mInflater.inflate(R.layout.content_head_tweet_loc, (ViewGroup) mRecyclerView.getParent(), false);
        tvCity = (TextView) headView.findViewById(R.id.cityName);
        locView = (LinearLayout) headView.findViewById(R.id.locView);
        // Clicks on the header go to this fragment's onClick, which opens the city picker.
        locView.setOnClickListener(new NoDoubleClickListener(this).setDoubleTime(500));
        //初始化定位城市
        cityCode = SPUtil.getString("cityCode", "");
        // Falls back to the "code,name" string kept by AppContext and copies both halves into
        // SPUtil, so later starts read them from there directly.
        if (TextUtils.isEmpty(cityCode)) {
            cityInfo = AppContext.getInstance().getOrSetUserCity("");
            if (!TextUtils.isEmpty(cityInfo)) {
                // Splits at the first comma: "123,Name" gives code "123" and name "Name". A string
                // without a comma makes indexOf return -1, and substring then throws.
                cityCode = cityInfo.substring(0, cityInfo.indexOf(","));
                cityName = cityInfo.substring(cityInfo.indexOf(",") + 1);
                SPUtil.putString("cityCode", cityCode);
                SPUtil.putString("cityName", cityName);
            }
        } else {
            cityName = SPUtil.getString("cityName", "");
        }
        mAdapter.addHeaderView(headView);

        emptyLayout = (EmptyLayout) mInflater.inflate(R.layout.empty_view, (ViewGroup) mRecyclerView.getParent(), false);
        // Tapping the empty view puts it back into a loading state and sends the request again.
        emptyLayout.setOnLayoutClickListener(v -> {
            emptyLayout.setErrorType(2);
            mAdapter.setEmptyView(emptyLayout);
            postData();
        });
        setOnClickByView(tweetToLoc);
        // cityCode may still be empty here; the location listener or onActivityResult later sets
        // the code on this same request object before it refreshes.
        dynamicApi = new TweetApi("get_tweets_city").setState(tweetType).setPageToken("")
                .setCitycode(cityCode);

        // With no city the page shows only the tweetToLoc prompt; otherwise cached tweets appear
        // at once and the header names the city.
        if (TextUtils.isEmpty(cityCode)) {
            tweetToLoc.setVisibility(View.VISIBLE);
            locView.setVisibility(View.GONE);
        } else {
            // Must run after dynamicApi is built above, because the cache lookup is keyed by that
            // request's URL.
            addCacheData();
            tweetToLoc.setVisibility(View.GONE);
            tvCity.setText(String.format("当前城市%s，切换城市", cityName));
            locView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // With no city yet, the first refresh waits for the location listener, which calls
        // beginRefreshing after it stores the located city.
        if (!TextUtils.isEmpty(cityCode))
            beginRefreshing();
        if (handler == null)
            handler = new Handler() {
            };
        // initLocation may also be posted from setUserVisibleHint; running it twice is harmless
        // because it unregisters the previous listener first.
        handler.postDelayed(() -> initLocation(), 1000);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_tweet_city;
    }

    @Override
    protected void setViewStatus() {
        // For tweetType 2 the no-city prompt is hidden.
        if (tweetType == 2) {
            tweetToLoc.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNext(BaseResultEntity<String> baseEntitys, String apiConfig) {
        super.onNext(baseEntitys, apiConfig);
        // Only get_tweets_city responses are added to the list; other configs get just the base
        // handling.
        switch (apiConfig) {
            case "get_tweets_city":
                addRecycleViewData(baseEntitys, apiConfig);
                break;
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Locates again on becoming visible while the state is 0 (not settled yet) or 2 (a changed
        // city was found while hidden); in states 1 and 3 a dialog is open or the change has been
        // handled.
        if ((isShowLocSuccess == 2 || isShowLocSuccess == 0) && isVisibleToUser) {
            // The handler field is shared, so onDestroy clears every pending callback.
            if (handler == null)
                handler = new Handler() {
                };
            handler.postDelayed(() -> initLocation(), 1500);
        }
    }

    @Override
    public void onError(ApiException e, String apiConfig) {
        super.onError(e, apiConfig);
        switch (apiConfig) {
            case "get_tweets_city":
                // A failed first page ends the refresh indicator after 500 ms; a failed later page
                // marks load-more as failed instead.
                if (mIsRefresh)
                    endRefreshing(500);
                else
                    mAdapter.loadMoreFail();
                isFinishData = true;
                break;
        }
    }


    @Override
    protected void addCacheData() {
        if (!TextUtils.isEmpty(cityCode)) {
            //获取缓存区别不同的接口
            CookieResulte cookieResulte = CookieDbUtil.getInstance().
                    queryCookieBy(dynamicApi.getUrl());
            if (cookieResulte != null) {
                // The cached text is parsed twice: the outer BaseResultEntity carries the page as
                // a JSON string in its result, and that string is then parsed into a page of Tweet
                // items.
                BaseResultEntity<String> baseEntity = stringToEntity(cookieResulte.getResulte(),
                        new TypeReference<BaseResultEntity<String>>() {
                        });
                dynamicBean = stringToEntity(baseEntity.getResult(),
                        new TypeReference<BasePageEntity<Tweet>>() {
                        });
                tweets = dynamicBean.getItems();

                // A missing or empty item list leaves the adapter untouched.
                if (tweets != null && tweets.size() > 0) {
                    mAdapter.setCacheData(tweets);
                }
            }
        }
    }


    /**
     * istop为"2"时加在列表第10条数据的位置，否则加在第3条的位置
     */
    private void setHotTweetData(Tweet t) {
        if (t.getIstop().equals("2")) {
            // Indexes 9 and 2 are zero-based adapter positions.
            mAdapter.addData(9, t);
        } else {
            mAdapter.addData(2, t);
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.locView:
                startActivityForResult(new Intent(mActivity, CityPickerActivity.class), cityRequestCode);
                break;
            case R.id.locBtn:
                startActivityForResult(new Intent(mActivity, CityPickerActivity.class), cityRequestCode);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned Intent with this request code counts as a pick, whatever the result code.
        if (data != null && requestCode == cityRequestCode) {
            City city = (City) data.getSerializableExtra("picked_city");
            cityCode = city.getCode();
            // The request object is updated in place before the refresh, so the new page is
            // fetched for the picked city.
            dynamicApi.setCitycode(cityCode).setCookieNetWorkTime(0);
            beginRefreshing();
            tvCity.setText(String.format("当前城市%s，切换城市", city.getAlias()));
            locView.setVisibility(View.VISIBLE);
            tweetToLoc.setVisibility(View.GONE);
            SPUtil.putString("cityCode", cityCode);
            SPUtil.putString("cityName", city.getAlias());
            // Stored as "code,alias" so that initView can split it on the comma on a later start.
            AppContext.getInstance().getOrSetUserCity(cityCode + "," + city.getAlias());
        }
    }

    /**
     * ----------------------LOCATION START-----------------------
     */
    public AMapLocationClient locationClient = null;
    private AMapLocationListener locationListener;

    /**
     * 获得定位权限后开始定位
     */
    @NeedsPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
    public void requestLocation() {
        // Reached only through the dispatcher once the permission is held; locationClient must
        // already have been set by initLocation.
        locationClient.startLocation();
    }

    @OnShowRationale(Manifest.permission.ACCESS_COARSE_LOCATION)
    public void showRationaleForStorage(final PermissionRequest request) {
        BottomMenuDialogFragment.newInstantiate(getChildFragmentManager())
                .setMessage("开启以下权限将会更好的体验来借！\n\n" +
                        "1.定位权限:更好的体验来借之家同城动态")
                .setOnCancelListener("确定", -1, -1, null)
                .setOnDismissListener(result -> {
                    // Any dismissal of the rationale dialog goes on to the system permission
                    // request.
                    request.proceed();
                })
                .show();
    }

    @OnPermissionDenied(Manifest.permission.ACCESS_COARSE_LOCATION)
    public void showDeniedForStorage() {
        // Without the permission no fix arrives, so the button text points the user to picking a
        // city by hand.
        locBtn.setText("选择城市");
    }

    @OnNeverAskAgain(Manifest.permission.ACCESS_COARSE_LOCATION)
    public void showNeverAskForStorage() {
        locBtn.setText("选择城市");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // NOTE: delegate the permission handling to generated method
        TweetCityFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * 初始化定位
     */
    private void initLocation() {
        //初始化client
        locationClient = AppContext.getInstance().getLocation();
        //设置定位参数
        locationClient.setLocationOption(getDefaultOption());
        // 设置定位监听
        if (locationListener != null) {
            // Removing the earlier listener keeps repeated calls from leaving several listeners on
            // the shared client, each reacting to the same fix.
            locationClient.unRegisterLocationListener(locationListener);
        }
        locationListener = getLocationListener();
        locationClient.setLocationListener(locationListener);

        startLocation();
    }

    /**
     * 默认的定位参数
     */
    private AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度模式
        return mOption;
    }

    private AMapLocationListener getLocationListener() {
        return amapLocation -> {
            if (null != amapLocation) {
                // Stops after the first non-null result, so each initLocation yields a single fix.
                stopLocation();
                KLog.i("定位：" + amapLocation.getErrorCode() + "错误信息：" + amapLocation.getErrorInfo());
                // Error code 0 is a successful fix; any other code leaves the city unchanged and
                // points the button to manual picking.
                if (amapLocation.getErrorCode() == 0) {
                    // 已有城市，且定位城市发生了改变
                    if (!TextUtils.isEmpty(cityCode) && !cityCode.equals(amapLocation.getCityCode())) {
                        // While the page is visible the user is asked; while hidden the state
                        // becomes 2, so setUserVisibleHint locates again when the page is shown.
                        if (isVisibleToUser) {
                            // Cleared so that a further fix reaching this point meanwhile takes
                            // the hidden branch instead of opening a second dialog.
                            isVisibleToUser = false;
                            List<AlertMenu> menus = new ArrayList<>();
                            menus.add(new AlertMenu("确定"));
                            BottomMenuDialogFragment.newInstantiate(getChildFragmentManager()).setMessage("位置已发生改变，是否切换至新的城市?",
                                    ContextCompat.getColor(getActivity(), R.color.text_929292), 14f)
                                    .setOnItemClickListener(menus, (dialog, position, bottomMenuDialogFragment) -> {
                                        switch (position) {
                                            case 0://确定
                                                isShowLocSuccess = 0;
                                                cityCode = amapLocation.getCityCode();
                                                SPUtil.putString("cityCode", cityCode);
                                                SPUtil.putString("cityName", amapLocation.getCity());
                                                AppContext.getInstance().getOrSetUserCity(amapLocation.getCityCode() + "," + amapLocation.getCity());
                                                // The header shows the name built by
                                                // StringUtils.extractLocation, while storage keeps
                                                // the plain getCity value.
                                                tvCity.setText(String.format("当前城市%s，切换城市", StringUtils.extractLocation(amapLocation.getCity(), amapLocation.getDistrict())));
                                                dynamicApi.setCitycode(amapLocation.getCityCode()).setCookieNetWorkTime(0);
                                                beginRefreshing();
                                                isShowLocSuccess = 3;
                                                break;
                                        }
                                        bottomMenuDialogFragment.dismiss();
                                    }).setOnCancelListener((dialog, bottomMenuDialogFragment) -> {
                                // Cancelling also marks the change as handled, so becoming visible
                                // again does not ask a second time.
                                isShowLocSuccess = 3;
                                bottomMenuDialogFragment.dismiss();
                            }).show();
                            // Set once show() returns; the listeners above replace it with 3 when
                            // the user answers.
                            isShowLocSuccess = 1;
                        } else {
                            isShowLocSuccess = 2;
                        }
                    } else {//还没有城市，或者城市没有发生改变
                        if (TextUtils.isEmpty(cityCode)) {//第一次定位 并且没有定位信息缓存
                            cityCode = amapLocation.getCityCode();
                            SPUtil.putString("cityCode", cityCode);
                            SPUtil.putString("cityName", amapLocation.getCity());
                            AppContext.getInstance().getOrSetUserCity(amapLocation.getCityCode() + "," + amapLocation.getCity());
                            dynamicApi.setCitycode(amapLocation.getCityCode());
                            KLog.w("amapLocation.getCityCode() = " + amapLocation.getCityCode());
                            tvCity.setText(String.format("当前城市%s，切换城市", amapLocation.getCity()));
                            locView.setVisibility(View.VISIBLE);
                            beginRefreshing();
                            tweetToLoc.setVisibility(View.GONE);
                        }
                    }
                } else {
                    locBtn.setText("选择城市");
                    KLog.e("location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                }
            }
        };
    }

    /**
     * 开始定位
     */
    public void startLocation() {
        // If the fragment is not attached yet, one retry runs 1.5 s later and is dropped if the
        // fragment is still detached.
        if (isAdded()) {
            TweetCityFragmentPermissionsDispatcher.requestLocationWithPermissionCheck(this);
        } else {
            // This Handler is separate from the field, so onDestroy does not cancel this retry;
            // the isAdded check guards it instead.
            new Handler() {
            }.postDelayed(() -> {
                if (isAdded()) {
                    TweetCityFragmentPermissionsDispatcher.requestLocationWithPermissionCheck(this);
                }
            }, 1500);
        }
    }

    /**
     * 停止定位
     */
    private void stopLocation() {
        locationClient.stopLocation();
    }

    /**
     * 停止定位并释放client
     */
    private void destroyLocation() {
        // Does nothing when initLocation never ran, since the client is then still null.
        if (null != locationClient) {
            locationClient.stopLocation();
            locationClient.unRegisterLocationListener(locationListener);
            locationListener = null;
            locationClient = null;
        }
    }

    /**
     * ----------------------LOCATION END-----------------------
     */
}
