/*
 * Builds the requests for loan products: the filtered product list, hot products, product details,
 * activity news, comment labels, hot and paged comments, collecting, applying, browse history and
 * loan records. The constructor takes one of eleven keys, stores it and sets the cache flag for
 * it. Callers then fill the needed fields through setLoanListData, setLoanComment or the chainable
 * setters, and getObservable switches on the stored key to choose the call and its arguments.
 */
package com.belnenia.laijie.entity.api;

import com.belnenia.laijie.entity.HttpPostServiceA;
import com.belnenia.laijie.entity.base.BelneNiaApi;

import retrofit2.Retrofit;

import rx.Observable;

public class LoanProductApi extends BelneNiaApi {
    public static final String LOAN_DATA = "laiJiePlatformNService?method=getPlatformList";
    public static final String LOAN_PRODUCT_DETAIL_DATA = "laiJiePlatformNService?method=getPlatformLis";
    public static final String LOAN_PRODUCT_NEWS_DATA = "platformReviewsService?method=getPlatformActivity";
    public static final String LOAN_PRODUCT_COMMENT_LAB_DATA = "platformReviewsService?method=getPlatformLabel";
    public static final String LOAN_PRODUCT_COMMENT_HOT_DATA = "platformReviewsService?method=getDynamicReviewHot";
    public static final String LOAN_HOT_DATA = "laiJiePlatformNService?method=getRecommendPlatform";
    public static final String LOAN_PRODUCT_COMMENT_DATA = "platformReviewsService?method=getDynamicReviewList";
    public static final String LOAN_PRODUCT_COLLECTION = "platformService?method=collectJoin";
    public static final String LOAN_PRODUCT_APPLY = "platformService?method=platformApplySave";
    public static final String LOAN_PRODUCT_HISTORY = "socialService?method=setBrowseRecord";
    public static final String LOAN_PRODUCT_SAVE = "socialService?method=setLoanRecord";
    /**
     * With an empty page token and zeros as defaults, a list request sent without setLoanListData
     * carries these values rather than nulls.
     */
    private String pageToken = "";
    private int money = 0;
    private int installments = 0;
    private int group = 0;
    private String platformId;
    private String labeltype;
    private int position;
    /**
     * Stored as a boolean but sent as 1 for true and 0 for false in the collection request.
     */
    private boolean isCollection;

    public LoanProductApi(String method) {
        setMethod(method);
        // Only the hot list turns caching on and the other listed keys turn it off; the history
        // and record keys are not listed, so they keep whatever cache setting the base class
        // starts with.
        switch (method) {
            case LOAN_DATA:
                setCache(false);
                break;
            case LOAN_HOT_DATA:
                setCache(true);
                break;
            case LOAN_PRODUCT_DETAIL_DATA:
                setCache(false);
                break;
            case LOAN_PRODUCT_NEWS_DATA:
                setCache(false);
                break;
            case LOAN_PRODUCT_COMMENT_LAB_DATA:
                setCache(false);
                break;
            case LOAN_PRODUCT_COMMENT_HOT_DATA:
                setCache(false);
                break;
            case LOAN_PRODUCT_COMMENT_DATA:
                setCache(false);
                break;
            case LOAN_PRODUCT_COLLECTION:
                setCache(false);
                break;
            case LOAN_PRODUCT_APPLY:
                setCache(false);
                break;
        }
    }

    /**
     * Sets all four list filters at once and, unlike the other setters, returns nothing, so it
     * cannot be chained.
     */
    public void setLoanListData(String pageToken, int money, int installments, int group) {
        this.pageToken = pageToken;
        this.money = money;
        this.installments = installments;
        this.group = group;
    }

    public LoanProductApi setPlatformId(String platformId) {
        this.platformId = platformId;
        return this;
    }

    /**
     * Fills the three values that the paged comment request sends; the page token is shared with
     * the product list request.
     */
    public LoanProductApi setLoanComment(String pageToken, String platformid, String labeltype) {
        this.pageToken = pageToken;
        this.platformId = platformid;
        this.labeltype = labeltype;
        return this;
    }

    public LoanProductApi setCollection(boolean collection) {
        isCollection = collection;
        return this;
    }

    /**
     * Position is kept for the caller and is never sent.
     */
    public int getPosition() {
        return position;
    }

    public LoanProductApi setPosition(int position) {
        this.position = position;
        return this;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        HttpPostServiceA postServiceA = retrofit.create(HttpPostServiceA.class);
        Observable observable = null;
        // For example, LOAN_PRODUCT_COMMENT_DATA after setLoanComment("", "p3", "2") calls
        // getLoanListComment("", "p3", "2"); seven of the keys send only platformId, and a key
        // outside the eleven cases returns null.
        switch (getMethod()) {
            case LOAN_DATA:
                observable = postServiceA.getLoanListData(pageToken, money, installments, group);
                break;
            case LOAN_HOT_DATA:
                observable = postServiceA.getLoanHomeHotData();
                break;
            case LOAN_PRODUCT_DETAIL_DATA:
                observable = postServiceA.getLoanDetailsData(platformId);
                break;
            case LOAN_PRODUCT_NEWS_DATA:
                observable = postServiceA.getLoanNewsData(platformId);
                break;
            case LOAN_PRODUCT_COMMENT_LAB_DATA:
                observable = postServiceA.getCommentLables(platformId);
                break;
            case LOAN_PRODUCT_COMMENT_HOT_DATA:
                observable = postServiceA.getHotListComment(platformId);
                break;
            case LOAN_PRODUCT_COMMENT_DATA:
                observable = postServiceA.getLoanListComment(pageToken, platformId, labeltype);
                break;
            case LOAN_PRODUCT_COLLECTION:
                observable = postServiceA.sendLoanCollection(platformId, isCollection ? 1 : 0);
                break;
            case LOAN_PRODUCT_APPLY:
                observable = postServiceA.sendApply(platformId);
                break;
            case LOAN_PRODUCT_HISTORY:
                observable = postServiceA.sendLoanHistory(platformId);
                break;
            case LOAN_PRODUCT_SAVE:
                observable = postServiceA.setLoanRecord(platformId);
                break;
        }
        return observable;
    }
}
