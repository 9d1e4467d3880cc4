/*
 * Each instance collects the fields for one request through chained setters. When getObservable is
 * called, it builds the matching Retrofit call on HttpPostServiceB, chosen by the method string
 * given to the constructor. A method string the switch does not handle yields a null Observable.
 * Only sendTweet sends multipart form data; the other two requests pass the fields as plain
 * parameters.
 */
package com.belnenia.laijie.entity.api;

import com.belnenia.laijie.entity.HttpPostServiceB;
import com.belnenia.laijie.entity.base.BelneNiaApi;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Retrofit;

import rx.Observable;

/**
 * Publishing from TweetPubService: a dynamic or topic with images (sendTweet), a loan review
 * (sendLoanGrade) or an article comment (sendTweetArticle).
 */
public class TweetPubApi extends BelneNiaApi {
    private String content;
    /** 定位（城市编码） */
    private String areaCode;
    /** "1" 发布话题，"0" 动态或参与话题 */
    private String isTopic;
    private String topicTitle;
    private String topicId;
    /**
     * The list starts empty, so sendTweet without setImgs sends no picture parts.
     */
    private List<File> imgs = new ArrayList<>();
    private String loanId;
    private String dynamicId;
    private String isGraded;
    private String isSuccess;
    private String evaluate;
    private String score;
    private String money;
    private String reviewtime;
    private String articleId;
    private String isshow;

    /**
     * The method string picks the request in getObservable and must equal one of its case labels
     * exactly.
     */
    public TweetPubApi(String method) {
        setMethod(method);
    }

    public TweetPubApi setContent(String content) {
        this.content = content;
        return this;
    }

    public TweetPubApi setAreaCode(String areaCode) {
        this.areaCode = areaCode;
        return this;
    }

    public TweetPubApi setIsTopic(String isTopic) {
        this.isTopic = isTopic;
        return this;
    }

    public TweetPubApi setTopicTitle(String topicTitle) {
        this.topicTitle = topicTitle;
        return this;
    }

    public TweetPubApi setTopicId(String topicId) {
        this.topicId = topicId;
        return this;
    }

    public TweetPubApi setImgs(List<File> imgs) {
        this.imgs = imgs;
        return this;
    }

    public TweetPubApi setLoanId(String loanId) {
        this.loanId = loanId;
        return this;
    }

    public TweetPubApi setDynamicId(String dynamicId) {
        this.dynamicId = dynamicId;
        return this;
    }

    public TweetPubApi setIsGraded(String isGraded) {
        this.isGraded = isGraded;
        return this;
    }

    public TweetPubApi setIsSuccess(String isSuccess) {
        this.isSuccess = isSuccess;
        return this;
    }

    public TweetPubApi setEvaluate(String evaluate) {
        this.evaluate = evaluate;
        return this;
    }

    public TweetPubApi setScore(String score) {
        this.score = score;
        return this;
    }

    public TweetPubApi setMoney(String money) {
        this.money = money;
        return this;
    }

    public TweetPubApi setReviewtime(String reviewtime) {
        this.reviewtime = reviewtime;
        return this;
    }

    public String getArticleId() {
        return articleId;
    }

    public TweetPubApi setArticleId(String articleId) {
        this.articleId = articleId;
        return this;
    }

    public TweetPubApi setIsshow(String isshow) {
        this.isshow = isshow;
        return this;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        // A new service proxy is created from the given Retrofit on every call.
        HttpPostServiceB httpPostServiceB = retrofit.create(HttpPostServiceB.class);
        Observable observable = null;
        switch (getMethod()) {
            //动态、话题（带图片）
            case "sendTweet":
                List<MultipartBody.Part> pictures = new ArrayList<>();
                for (File img : imgs) {
                    pictures.add(MultipartBody.Part.createFormData("file", img.getName(),
                            RequestBody.create(MediaType.parse("image/*"), img)));
                }
                // Text fields are wrapped by text(), so a field that was never set is sent as an
                // empty text part rather than left out.
                observable = httpPostServiceB.sendTweet(text(content), text(areaCode), text(isTopic),
                        text(topicTitle), text(""), text(topicId), pictures);
                break;
            //贷款点评
            case "sendLoanGrade":
                // These fields go as plain strings without text(), so fields that were never set
                // reach the service as null.
                observable = httpPostServiceB.sendLoanGrade(loanId, dynamicId, content, areaCode, isGraded,
                        isSuccess, evaluate, score, money, reviewtime);
                break;
            //资讯评论
            case "sendTweetArticle":
                observable = httpPostServiceB.sendTweetArticle(articleId, content, isshow);
                break;
        }
        return observable;
    }

    /**
     * Null is mapped to an empty string, so null never reaches RequestBody.create.
     */
    private static RequestBody text(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value == null ? "" : value);
    }
}
