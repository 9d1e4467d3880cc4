/*
 * Request lifecycle callbacks keyed by a method string. The exception is onErrorResult, whose
 * second argument is a phone string.
 */
package com.belnenia.laijie.interfaces;

import com.wzgiceman.rxretrofitlibrary.retrofit_rx.exception.ApiException;

/**
 * 登录页面的两个 fragment（密码 / 验证码）把请求过程报告给宿主 LoginActivity。
 */
public interface LoginListener {
    void onStartResult(String method);

    void onNextResult(String result, String method);

    void onErrorResult(ApiException e, String phone);

    void onFinishResult(String method);
}
