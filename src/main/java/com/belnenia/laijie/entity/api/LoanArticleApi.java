/*
 * Builds the network request for the article feed and its interactions: full list, newest,
 * collected, details, like, collect, comments and view recording. The caller picks one of eight
 * keys in the constructor, sets only the fields that key needs through chainable setters, then
 * calls getObservable, which switches on the key to pick the matching service call and its
 * arguments.
 */
package com.belnenia.laijie.entity.api;

import com.belnenia.laijie.entity.HttpPostServiceA;
import com.belnenia.laijie.entity.base.BelneNiaApi;

import retrofit2.Retrofit;

import rx.Observable;

/**
 * 信息流封装网络请求Api
 */
public class LoanArticleApi extends BelneNiaApi {
    /**
     * The three list keys carry a service name and a query-style method, while the five keys after
     * them are bare method names; the switch compares the whole string exactly, so a key must be
     * passed as one of these constants or an identical string.
     */
    public static final String ARTICLE_ALL = "informationService?method=getInformationList";
    public static final String ARTICLE_COLLECT = "informationService?method=myCollectionInformation";
    public static final String ARTICLE_NEW = "informationService?method=getInformationNew";
    public static final String GET_ARTICLE_DETAILS = "getInformationDetail";
    public static final String TO_ZAN = "clickLikeInformationSave";
    public static final String TO_COLLECT_TWEET = "clickCollectionInformationSave";
    public static final String GET_COMMENT = "getInformationComment";
    public static final String RECORD_ARTICLE = "clickSeenumInformationSave";
    private String platformid;
    private String pageToken;
    /**
     * Position is stored and returned for the caller but is never sent in any request.
     */
    private int position;
    private String articleId;
    private String collectionCode;
    private String likeCode;

    public LoanArticleApi(String method) {
        setMethod(method);
    }

    /**
     * Platformid is read only by the full and newest list requests and has no getter.
     */
    public LoanArticleApi setPlatformid(String platformid) {
        this.platformid = platformid;
        return this;
    }

    public String getArticleId() {
        return articleId;
    }

    public LoanArticleApi setArticleId(String articleId) {
        this.articleId = articleId;
        return this;
    }

    public String getLikeCode() {
        return likeCode;
    }

    public LoanArticleApi setLikeCode(String likeCode) {
        this.likeCode = likeCode;
        return this;
    }

    public String getCollectionCode() {
        return collectionCode;
    }

    public LoanArticleApi setCollectionCode(String collectionCode) {
        this.collectionCode = collectionCode;
        return this;
    }

    public String getPageToken() {
        return pageToken;
    }

    public LoanArticleApi setPageToken(String pageToken) {
        this.pageToken = pageToken;
        return this;
    }

    public int getPosition() {
        return position;
    }

    public LoanArticleApi setPosition(int position) {
        this.position = position;
        return this;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        HttpPostServiceA httpPostServiceA = retrofit.create(HttpPostServiceA.class);
        Observable observable = null;
        // For example, TO_ZAN with articleId "a9" and likeCode "1" calls toZan("a9", "1"); fields
        // that were never set are passed as null, and a key outside the eight cases leaves the
        // result null.
        switch (getMethod()) {
            case ARTICLE_ALL:
                observable = httpPostServiceA.getArticleData(pageToken, platformid);
                break;
            case ARTICLE_NEW:
                observable = httpPostServiceA.getNewArticleData(platformid);
                break;
            case ARTICLE_COLLECT:
                observable = httpPostServiceA.getArticleCollectData(pageToken);
                break;
            case GET_ARTICLE_DETAILS:
                observable = httpPostServiceA.getArticleDetails(articleId);
                break;
            case TO_ZAN:
                observable = httpPostServiceA.toZan(articleId, likeCode);
                break;
            case TO_COLLECT_TWEET:
                observable = httpPostServiceA.toCollect(articleId, collectionCode);
                break;
            case GET_COMMENT:
                observable = httpPostServiceA.getArticleComments(articleId, pageToken);
                break;
            case RECORD_ARTICLE:
                observable = httpPostServiceA.recordArticle(articleId);
                break;
        }
        return observable;
    }
}
