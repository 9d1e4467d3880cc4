/*
 * Builds the observable for one of three paged topic lists on HttpPostServiceA, chosen by the
 * method name given to the constructor.
 */
package com.belnenia.laijie.entity.api;

import com.belnenia.laijie.entity.HttpPostServiceA;
import com.belnenia.laijie.entity.base.BelneNiaApi;

import retrofit2.Retrofit;

import rx.Observable;

public class MyTopicApi extends BelneNiaApi {

    private String pageToken;

    public static final String GET_PUB_TOPIC = "getMyPubTopic";
    public static final String GET_FOLLOW_TOPIC = "getMyFollowTopic";
    public static final String GET_JOIN_TOPIC = "getMyParticipateList";

    public MyTopicApi(String method) {
        setMethod(method);
    }

    public String getPageToken() {
        return pageToken;
    }

    public MyTopicApi setPageToken(String pageToken) {
        this.pageToken = pageToken;
        return this;
    }

    /**
     * All three cases send only pageToken, so the same setup serves any of the lists once the
     * method is set. A name outside the three constants returns null, and a null name throws
     * NullPointerException in the String switch.
     */
    @Override
    public Observable getObservable(Retrofit retrofit) {
        HttpPostServiceA httpPostServiceA = retrofit.create(HttpPostServiceA.class);

        Observable observable = null;
        switch (getMethod()) {
            case GET_PUB_TOPIC:
                observable = httpPostServiceA.getMyPubTopic(pageToken);
                break;
            case GET_FOLLOW_TOPIC:
                observable = httpPostServiceA.getMyFollowTopic(pageToken);
                break;
            case GET_JOIN_TOPIC:
                observable = httpPostServiceA.getMyParticipateList(pageToken);
                break;
        }
        return observable;
    }
}
