/*
 * Builds the home-page search request. The only handled method name, GET_ALL_SEARCH, sends the
 * keyword set through the chained setKeyWord to getAllSearch on HttpPostServiceA.
 */
package com.belnenia.laijie.entity.api;

import com.belnenia.laijie.entity.HttpPostServiceA;
import com.belnenia.laijie.entity.base.BelneNiaApi;

import retrofit2.Retrofit;

import rx.Observable;

/**首页搜索*/
public class SearchHomeApi extends BelneNiaApi {
    private String keyWord;

    public String getKeyWord() {
        return keyWord;
    }

    public SearchHomeApi setKeyWord(String keyWord) {
        this.keyWord = keyWord;
        return this;

    }

    public static final String GET_ALL_SEARCH = "getAllSearch";

    public SearchHomeApi(String method) {
        setMethod(method);
    }

    /**
     * Any other method name returns null. If setKeyWord was never called, keyWord is sent as null.
     */
    @Override
    public Observable getObservable(Retrofit retrofit) {
        HttpPostServiceA httpPostServiceA = retrofit.create(HttpPostServiceA.class);

        Observable observable = null;
        switch (getMethod()) {
            case GET_ALL_SEARCH:
                observable = httpPostServiceA.getAllSearch( keyWord);
                break;
        }
        return observable;
    }

}
