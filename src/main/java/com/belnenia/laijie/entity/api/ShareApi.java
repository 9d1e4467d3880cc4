/*
 * Reports a share for points. The type given to the constructor, or replaced through the chained
 * setType, is the sole argument of setShareScore on HttpPostServiceA.
 */
package com.belnenia.laijie.entity.api;

import com.belnenia.laijie.entity.HttpPostServiceA;
import com.belnenia.laijie.entity.base.BelneNiaApi;

import retrofit2.Retrofit;

import rx.Observable;

/**
 * 分享积分上报
 */
public class ShareApi extends BelneNiaApi {
    private String type;

    /**
     * Only the type is stored, and getObservable ignores any method name.
     */
    public ShareApi(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public ShareApi setType(String type) {
        this.type = type;
        return this;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        HttpPostServiceA httpPostServiceA = retrofit.create(HttpPostServiceA.class);
        return httpPostServiceA.setShareScore(type);
    }
}
