/*
 * Base activity that starts HTTP requests through HttpManager, with itself as the result listener
 * and each request bound to the activity until DESTROY. startPost reports connectivity and calls
 * noNetworkError when offline. The listener callbacks are empty hooks for subclasses, except
 * onError, which sends the user to login on error code 513. The stringToEntity helpers parse JSON
 * response strings with fastjson.
 */
package com.belnenia.laijie.ui.base;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.belnenia.jtools.utils.TDevice;
import com.belnenia.jtools.utils.ToastUtils;
import com.belnenia.laijie.AppContext;
import com.belnenia.laijie.R;
import com.belnenia.laijie.ui.LoginActivity;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseApi;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseResultEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.exception.ApiException;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.http.HttpManager;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.listener.HttpOnNextListener;

public abstract class BaseRxActivity extends BaseActivity implements HttpOnNextListener {
    /**
     * 开始请求
     * baseApi 方法类
     *
     * @return 当前是否有网
     */
    public boolean startPost(BaseApi baseApi) {
        // Shows the offline toast by default.
        return startPost(baseApi, true);
    }

    /**
     * 开始请求
     * baseApi 方法类
     *
     * @param isShowToast 如果断网，是否提醒断网信息
     * @return 当前是否有网
     */
    public boolean startPost(@NonNull BaseApi baseApi, boolean isShowToast) {
        // The anonymous subclass supplies the lifecycle binding, so the request is dropped once
        // the activity reaches DESTROY.
        HttpManager manager = new HttpManager(this) {
            @Override
            public <T> LifecycleTransformer<T> bindUntilEvent() {
                return BaseRxActivity.this.bindUntilEvent(ActivityEvent.DESTROY);
            }
        };
        // The request is handed to the manager before connectivity is checked. The returned
        // boolean reflects only the check below.
        manager.doHttpDeal(baseApi);
        if (!TDevice.hasInternet()) {
            if (isShowToast) ToastUtils.showShortToast(R.string.no_internet);
            // Passes the method name of the request that was made while offline, so subclasses can
            // react to that request.
            noNetworkError(baseApi.getMethod());
            return false;
        }
        return true;
    }

    /**
     * 没有网络 baseapi的方法名
     */
    protected void noNetworkError(String method) {
    }

    /**
     * 缓存回调结果
     *
     * @param resultEntity 数据
     * @param method       方法名
     */
    @Override
    public void onCache(BaseResultEntity<String> resultEntity, String method) {

    }

    /**
     * 成功后回调方法
     *
     * @param resultEntity 数据
     * @param method       方法名
     */
    @Override
    public void onNext(BaseResultEntity<String> resultEntity, String method) {

    }

    /**
     * 失败或者错误方法
     * 主动调用，更加详细的错误信息
     */
    @Override
    public void onError(ApiException e, String method) {
        // 请重新登录
        if (e.getCode() == 513) {
            ToastUtils.showLongToast("请重新登录!");
            LoginActivity.show(getActivity());
            // The session is cleared after the login screen has been launched.
            AppContext.getInstance().loginOut();
        }
    }

    /**
     * 开始
     */
    @Override
    public void onStart(String method) {

    }

    /**
     * 完成
     */
    @Override
    public void onFinish(String method) {

    }

    /**
     * 字符串转实体
     *
     * @param t 转换实体
     */
    public <T> T stringToEntity(String resultJSON, TypeReference t) {
        // The cast is unchecked. T comes from the caller's assignment, so a mismatch with the
        // TypeReference shows up as a ClassCastException where the result is used.
        return (T) JSON.parseObject(resultJSON, t);
    }

    /**
     * 字符串转实体
     *
     * @param clazz 转换实体的类名
     */
    public <T> T stringToEntity(String resultJSON, Class<T> clazz) {
        // Delegates to fastjson with the given class, so the result type is checked by the
        // compiler.
        return JSON.parseObject(resultJSON, clazz);
    }


}
