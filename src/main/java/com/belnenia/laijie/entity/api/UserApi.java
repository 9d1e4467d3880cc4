/*
 * Holds a paging token, a user number and a search keyword. getObservable maps the method string
 * to one HttpPostServiceB call. Each case reads only the fields it needs, so only those setters
 * matter for a given method. A method string that matches no case gives null.
 */
package com.belnenia.laijie.entity.api;

import com.belnenia.laijie.entity.HttpPostServiceB;
import com.belnenia.laijie.entity.base.BelneNiaApi;

import retrofit2.Retrofit;

import rx.Observable;

/**
 * Another user's home (profile, loan platforms, articles, dynamics) and the user search, picked by
 * method.
 */
public class UserApi extends BelneNiaApi {
    private String pageToken;
    private String laijienum;
    private String keyWord;

    /**
     * The method string must match a case label exactly, including any service prefix such as
     * "socialService?".
     */
    public UserApi(String method) {
        setMethod(method);
    }

    public UserApi setPageToken(String pageToken) {
        this.pageToken = pageToken;
        return this;
    }

    public UserApi setLaijienum(String laijienum) {
        this.laijienum = laijienum;
        return this;
    }

    public UserApi setKeyWord(String keyWord) {
        this.keyWord = keyWord;
        return this;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        HttpPostServiceB httpPostServiceB = retrofit.create(HttpPostServiceB.class);
        Observable observable = null;
        switch (getMethod()) {
            //网友主页信息
            case "method=getNetFriendPlatform":
                observable = httpPostServiceB.getOtherUserHomeData(laijienum);
                break;
            //网友贷款平台
            case "informationService?method=getNetFriendPlatform":
                observable = httpPostServiceB.getUserHomeLoanMoterData(laijienum);
                break;
            //网友资讯
            case "socialService?method=getNetFriendInformation":
                observable = httpPostServiceB.getUserHomeArticleData(pageToken, laijienum);
                break;
            //网友动态（含话题）
            case "socialService?method=getNetFriendDynamic":
                // The third argument is passed as the fixed string "1" for this request.
                observable = httpPostServiceB.getUserForumListData(pageToken, laijienum, "1");
                break;
            //搜索用户
            case "getUserList":
                // The search is paged by pageToken, like the list requests above.
                observable = httpPostServiceB.getUserList(pageToken, keyWord);
                break;
        }
        return observable;
    }
}
