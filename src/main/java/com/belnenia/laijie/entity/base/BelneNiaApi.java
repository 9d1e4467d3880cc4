package com.belnenia.laijie.entity.base;

import android.text.TextUtils;

import com.belnenia.laijie.AppContext;
import com.belnenia.laijie.entity.resulte.User;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseApi;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of every request of the app. Answers are kept in the cache unless an api turns it off,
 * an api that names no method is known by its class name, and a logged-in user's uid and token
 * travel with every request as the headers "uid" and "token".
 */
public abstract class BelneNiaApi extends BaseApi {

    public BelneNiaApi() {
        setMethod(getClass().getSimpleName());
        setCache(true);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        AppContext app = AppContext.getInstance();
        if (app != null && app.isLogin()) {
            User user = app.getUser_2();
            if (!TextUtils.isEmpty(user.getUid()) && !TextUtils.isEmpty(user.getToken())) {
                headers.put("uid", user.getUid());
                headers.put("token", user.getToken());
            }
        }
        return headers;
    }
}
