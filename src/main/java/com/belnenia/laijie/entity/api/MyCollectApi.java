/*
 * Fetches collected items as one of two paged lists, dynamic data or loan collection data, chosen
 * by the key given to the constructor; getObservable switches on that key and sends the page token
 * set through the chainable setter.
 */
package com.belnenia.laijie.entity.api;

import com.belnenia.laijie.entity.HttpPostServiceA;
import com.belnenia.laijie.entity.base.BelneNiaApi;

import retrofit2.Retrofit;

import rx.Observable;

public class MyCollectApi extends BelneNiaApi {
    public static final String GET_COLLECT_DYNAMIC = "getMyCollectDynamicDatas";
    public static final String GET_COLLECT_LOAN = "getLoanCollectionData";
    private String pageToken;

    public MyCollectApi(String method) {
        setMethod(method);
    }

    public String getPageToken() {
        return pageToken;
    }

    public MyCollectApi setPageToken(String pageToken) {
        this.pageToken = pageToken;
        return this;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        HttpPostServiceA httpPostServiceA = retrofit.create(HttpPostServiceA.class);
        Observable observable = null;
        // Both keys send only pageToken, which stays null if never set, and any other key returns
        // null.
        switch (getMethod()) {
            case GET_COLLECT_DYNAMIC:
                observable = httpPostServiceA.getMyCollectDynamicDatas(pageToken);
                break;
            case GET_COLLECT_LOAN:
                observable = httpPostServiceA.getLoanCollectionData(pageToken);
                break;
        }
        return observable;
    }
}
