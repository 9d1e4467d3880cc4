/*
 * Dialog fragment base that runs HTTP requests through HttpManager, with itself as listener and
 * each request bound to the fragment's DESTROY event. Unlike the activity and fragment bases, it
 * checks connectivity first and hands the request over only when online. When offline it can show
 * a toast and then calls noNetworkError. The callbacks are empty hooks apart from onError, which
 * on code 513 opens login and logs out. stringToEntity parses response strings with fastjson, and
 * onClick does nothing so subclasses can override it.
 */
package com.belnenia.laijie.ui.base;

import android.support.annotation.NonNull;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.belnenia.jtools.utils.TDevice;
import com.belnenia.jtools.utils.ToastUtils;
import com.belnenia.laijie.AppContext;
import com.belnenia.laijie.R;
import com.belnenia.laijie.ui.LoginActivity;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.trello.rxlifecycle.components.support.RxDialogFragment;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseApi;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseResultEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.exception.ApiException;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.http.HttpManager;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.listener.HttpOnNextListener;

/**
 * Dialog RxFragment
 */
public class BaseRxDialogFragment extends RxDialogFragment implements HttpOnNextListener, View.OnClickListener {


    /**
     * 开始请求
     * baseApi  方法类
     *
     * @return 当前是否有网
     */
    public boolean startPost(BaseApi baseApi) {
        // Shows the offline toast by default.
        return startPost(baseApi, true);
    }

    /**
     * 开始请求
     * baseApi  方法类
     *
     * @param isShowToast 如果断网，是否提醒断网信息
     * @return 当前是否有网
     */
    public boolean startPost(@NonNull BaseApi baseApi, boolean isShowToast) {
        HttpManager manager = new HttpManager(this) {
            @Override
            public <T> LifecycleTransformer<T> bindUntilEvent() {
                // Binding to DESTROY drops the request once the fragment is destroyed.
                return BaseRxDialogFragment.this.bindUntilEvent(FragmentEvent.DESTROY);
            }
        };
        // The request is sent only when a connection is reported, so the return value also tells
        // whether the request was started.
        if (TDevice.hasInternet()) {
            manager.doHttpDeal(baseApi);
            return true;
        } else {
            if (isShowToast) ToastUtils.showShortToast(R.string.no_internet);
            // Passes the method name of the request that was not sent.
            noNetworkError(baseApi.getMethod());
            return false;
        }

    }

    /**
     * 没有网络 之后baseapi的方法名
     */
    protected void noNetworkError(String method) {
    }

    /**
     * 开始
     */
    @Override
    public void onStart(String method) {

    }

    /**
     * 缓存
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
     * 完成
     */
    @Override
    public void onFinish(String method) {

    }

    /**
     * 失败
     */
    @Override
    public void onError(ApiException e, String method) {
        // 请重新登录
        if (e.getCode() == 513) {
            ToastUtils.showLongToast("请重新登录!");
            LoginActivity.show(getActivity());
            // Logs out after the login screen has been opened.
            AppContext.getInstance().loginOut();
        }
    }

    /**
     * 字符串转实体
     *
     * @param t 转换实体
     */
    public <T> T stringToEntity(String resultJSON, TypeReference t) {
        // The cast is unchecked. T is taken from the caller's target type, so a mismatch with the
        // TypeReference fails later with a ClassCastException.
        return (T) JSON.parseObject(resultJSON, t);
    }

    /**
     * 字符串转实体
     *
     * @param clazz 转换实体的类名
     */
    public <T> T stringToEntity(String resultJSON, Class<T> clazz) {
        return JSON.parseObject(resultJSON, clazz);
    }


    /**
     * Does nothing here; subclasses override it to handle clicks on views that use this fragment
     * as their listener.
     */
    @Override
    public void onClick(View v) {

    }


}
