/*
 * Builds one of four profile-related POST requests for a given account, choosing among them by a
 * key that the constructor forms from the account and a type string. Callers construct it with all
 * three values, then hand a Retrofit instance to getObservable, which returns the matching service
 * call.
 */
package com.belnenia.laijie.entity.api;

import com.belnenia.laijie.entity.HttpPostServiceB;
import com.belnenia.laijie.entity.base.BelneNiaApi;

import retrofit2.Retrofit;

import rx.Observable;

public class DynamicFollowFansApi extends BelneNiaApi {
    private String account;
    private String type;
    private String pageToken;

    public DynamicFollowFansApi(String account, String type, String pageToken) {
        this.account = account;
        this.type = type;
        this.pageToken = pageToken;
        // Only the constructor sets this key; the chainable setters change the request arguments
        // but leave the key as first built.
        setMethod(account + type);
        setCookieNetWorkTime(60);
    }

    public String getAccount() {
        return account;
    }

    public DynamicFollowFansApi setAccount(String account) {
        this.account = account;
        return this;
    }

    public String getPageToken() {
        return pageToken;
    }

    public DynamicFollowFansApi setPageToken(String pageToken) {
        this.pageToken = pageToken;
        return this;
    }

    public String getType() {
        return type;
    }

    public DynamicFollowFansApi setType(String type) {
        this.type = type;
        return this;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        // For account "u7" and type "2" the key is "u72", which equals account + 2, so the fans
        // list is requested; a type outside 0 to 3 matches nothing and yields null.
        HttpPostServiceB postServiceB = retrofit.create(HttpPostServiceB.class);
        // method is account + type; the type digit picks the request
        return getMethod().equals(account + 0) ? postServiceB.getOtherUserHomeData(account) : getMethod().equals
                (account + 1) ? postServiceB.getUserForumListData(pageToken,account, "1") :
                getMethod().equals(account + 2) ? postServiceB.getFansListData(pageToken,account) : getMethod().equals(account + 3) ?
                        postServiceB.getFollowListData(pageToken,account) :
                                null;
    }
}
