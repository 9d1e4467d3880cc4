/*
 * Callbacks that report a request's start, data, error and finish, each tagged with a type string,
 * plus a getter for a phone number.
 */
package com.belnenia.laijie.interfaces;

import com.wzgiceman.rxretrofitlibrary.retrofit_rx.exception.ApiException;

/**
 * 来借号页面的 fragment 把请求过程报告给宿主 LaiJieAccountActivity，并从它取手机号。
 */
public interface AccountListener {
    void onStartResult(String type);

    void onNextResult(String data, String type);

    void onErrorResult(ApiException e, String type);

    void onFinishResult(String type);

    String getPhone();
}
