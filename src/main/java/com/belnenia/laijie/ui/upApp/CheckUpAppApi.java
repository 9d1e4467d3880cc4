/*
 * Builds the update-check request by turning the CheckUpAppService interface into a Retrofit call
 * for HttpManager.
 */
package com.belnenia.laijie.ui.upApp;

import com.belnenia.laijie.entity.base.BelneNiaApi;

import retrofit2.Retrofit;

import rx.Observable;

/**
 * 自定义检查版本更新Api接口
 */
public class CheckUpAppApi extends BelneNiaApi {

    @Override
    public Observable getObservable(Retrofit retrofit) {
        // Always sends the fixed value "1" as the clienttype form field.
        return retrofit.create(CheckUpAppService.class).checkUpApp("1");
    }
}
