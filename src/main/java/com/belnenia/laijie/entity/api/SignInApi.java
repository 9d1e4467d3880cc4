/*
 * Builds the sign-in request. The account and password given to the constructor, or replaced later
 * through the setters, are sent to getSignInData on HttpPostServiceA.
 */
package com.belnenia.laijie.entity.api;

import com.belnenia.laijie.entity.HttpPostServiceA;
import com.belnenia.laijie.entity.base.BelneNiaApi;

import retrofit2.Retrofit;

import rx.Observable;

/**
 * 登录
 */
public class SignInApi extends BelneNiaApi {

    private String account;
    private String password;

    public SignInApi(String account, String password) {
        this.account = account;
        this.password = password;
        // Passes false to the inherited setCache. None of the other request classes here touch
        // that setting.
        setCache(false);
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        HttpPostServiceA httpPostServiceA = retrofit.create(HttpPostServiceA.class);
        return httpPostServiceA.getSignInData(account, password);
    }
}
