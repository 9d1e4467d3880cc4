/*
 * Requests user info through readUserInfo with no arguments; with no constructor here, the method
 * key and cache flag stay at whatever the base class sets.
 */
package com.belnenia.laijie.entity.api;

import com.belnenia.laijie.entity.HttpPostServiceA;
import com.belnenia.laijie.entity.base.BelneNiaApi;

import retrofit2.Retrofit;

import rx.Observable;

public class MeTabApi extends BelneNiaApi {

    @Override
    public Observable getObservable(Retrofit retrofit) {
        HttpPostServiceA httpPostServiceA=retrofit.create(HttpPostServiceA.class);
        return httpPostServiceA.readUserInfo();
    }
}
