/*
 * Requests the loan home header data with no arguments, under the fixed method key
 * "laiJiePlatformNService", with caching switched on in the constructor.
 */
package com.belnenia.laijie.entity.api;

import com.belnenia.laijie.entity.HttpPostServiceA;
import com.belnenia.laijie.entity.base.BelneNiaApi;

import retrofit2.Retrofit;

import rx.Observable;

public class LoanHomeApi extends BelneNiaApi {

    public LoanHomeApi() {
        setCache(true);
        setMethod("laiJiePlatformNService");
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        HttpPostServiceA postServiceA=retrofit.create(HttpPostServiceA.class);
        return postServiceA.getLoanHomeHeaderData();
    }

}
