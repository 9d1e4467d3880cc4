/*
 * Declares the form-encoded POST that asks the server for update information and returns the raw
 * body as a string.
 */
package com.belnenia.laijie.ui.upApp;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

/**
 * 自定义检查版本更新Api请求方法
 */
public interface CheckUpAppService {

    @FormUrlEncoded
    @POST("publicService?method=getUpdateMessage")
    Observable<String> checkUpApp(@Field("clienttype") String clientType);
}
