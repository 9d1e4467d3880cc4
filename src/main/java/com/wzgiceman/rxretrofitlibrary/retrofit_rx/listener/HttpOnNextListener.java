package com.wzgiceman.rxretrofitlibrary.retrofit_rx.listener;

import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseResultEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.exception.ApiException;

/**
 * des:观察者接口
 */

public interface HttpOnNextListener {
    /**
     * 成功后回调方法
     *
     * @param resulTitle 方法名
     */
    void onNext(BaseResultEntity<String> result, String resulTitle);

    /**
     *  返回缓存
     * @param result
     * @param resultTitle
     */
    void onCache(BaseResultEntity<String> result,String resultTitle);

    /**
     * 失败或者错误方法
     * 主动调用，更加灵活
     *
     * @param e
     * @param resulTitle 方法名
     */
    void onError(ApiException e, String resulTitle);

    /**
     * 开始请求方法
     * @param method
     */
    void onStart(String method);

    /**
     * 全部请求完成
     * @param method
     */
    void onFinish(String method);
}
