/*
 * Wraps a single message-reminder request. The two refresh values given to the constructor are
 * stored once and sent in that order to getPointMessageData, under the fixed method name
 * NOTICESERVICEAPI.
 */
package com.belnenia.laijie.entity.api;

import com.belnenia.laijie.entity.HttpPostServiceA;
import com.belnenia.laijie.entity.base.BelneNiaApi;

import retrofit2.Retrofit;

import rx.Observable;

/**
 * 消息提醒
 */
public class NoticeServiceApi extends BelneNiaApi {
    public static final String NOTICESERVICEAPI = "NoticeServiceApi";
    private String refreshDate;
    private String  actionRefreshDate;

    public NoticeServiceApi(String refreshDate,String actionRefreshDate) {
        this.refreshDate=refreshDate;
        this.actionRefreshDate=actionRefreshDate;
        setMethod(NOTICESERVICEAPI);
    }

    /**
     * There is no switch here, so the result is the service's observable rather than null.
     */
    @Override
    public Observable getObservable(Retrofit retrofit) {
        HttpPostServiceA httpPostServiceA = retrofit.create(HttpPostServiceA.class);
        return httpPostServiceA.getPointMessageData(this.refreshDate,this.actionRefreshDate);
    }
}
