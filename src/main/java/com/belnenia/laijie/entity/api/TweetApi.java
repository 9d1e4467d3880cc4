/*
 * Builds the observable for feed and post actions on HttpPostServiceB: the publish check, grade
 * details, the pinned feed, the five feed tabs, likes, following users, deleting topics or posts,
 * and collecting posts. The constructor fixes the method name, chained setters supply the
 * arguments, and getObservable maps the name to one service call. Each call reads only the fields
 * it needs. Several fields, such as position, type and pubType, are only stored and read back
 * through getters.
 */
package com.belnenia.laijie.entity.api;

import com.belnenia.laijie.entity.HttpPostServiceB;
import com.belnenia.laijie.entity.base.BelneNiaApi;

import retrofit2.Retrofit;

import rx.Observable;

public class TweetApi extends BelneNiaApi {
    public static final String CHECK_IS_PUB_TWEET = "verifyPub";
    public static final String GET_GRADE_STATE = "getGradeDetails";
    public static final String GET_TWEETS_NEWEST = "get_tweets_newest";
    public static final String GET_TWEETS_HOT = "get_tweets_hot";
    public static final String GET_TWEETS_ARTICLE = "get_tweets_article";
    public static final String GET_TWEETS_CITY = "get_tweets_city";
    public static final String GET_SPECIAL_TWEET = "getTweetTopDatas";
    public static final String GET_TWEETS_FOLLOW = "getTweetDatasFollow";
    public static final String TO_ZAN = "sendPublishAdmire";
    public static final String TO_FOLLOW_USER = "sendFollowUser";
    public static final String DEL_TOPIC = "deleteMyTopic";
    public static final String DEL_TWEET = "deleteMyTweet";
    public static final String TO_COLLECT_TWEET = "toCollectDynamic";

    /**
     * This is the one value that tells the five feed tabs apart in the request, since they all
     * call getTweetDatas. It defaults to 0 when never set.
     */
    private int state;
    private int type = 0;
    private String pageToken;
    private int pubType = 0;
    private int onClickType = 0;
    /**
     * Shared by the like, delete-post and collect cases, so one instance set up for a post can
     * drive any of those three actions.
     */
    private String dynamicId;

    private int likeCode;//连接类别 0：点赞  1：超赞
    private String platformId;
    private String laiJieNum;
    private int isFollow;//关注类别 1 关注 2取消关注
    private int follwFrom = 0;//关注来源 默认0是元素关注 1是提问关注

    private String topicId;
    private int position;//item下标

    /**
     * 1：添加收藏
     * 0：取消收藏
     */
    private int collection;

    /**
     * Both default to the empty string, so getTweetDatas gets non-null values when a tab does not
     * set them.
     */
    private String hour = "";
    private String citycode = "";
    public TweetApi(String method) {
        setMethod(method);
    }

    public String getHour() {
        return hour;
    }

    public TweetApi setHour(String hour) {
        this.hour = hour;
        return this;
    }

    public String getCitycode() {
        return citycode;
    }

    public TweetApi setCitycode(String citycode) {
        this.citycode = citycode;
        return this;
    }

    public int getFollwFrom() {
        return follwFrom;
    }

    public TweetApi setFollwFrom(int follwFrom) {
        this.follwFrom = follwFrom;
        return this;
    }

    public int getOnClickType() {
        return onClickType;
    }

    public TweetApi setOnClickType(int onClickType) {
        this.onClickType = onClickType;
        return this;
    }

    public int getState() {
        return state;
    }

    public TweetApi setState(int state) {
        this.state = state;
        return this;
    }

    public String getPageToken() {
        return pageToken;
    }

    public TweetApi setPageToken(String pageToken) {
        this.pageToken = pageToken;
        return this;
    }

    public String getDynamicId() {
        return dynamicId;
    }

    public TweetApi setDynamicId(String dynamicId) {
        this.dynamicId = dynamicId;
        return this;
    }

    public int getLikeCode() {
        return likeCode;
    }

    public TweetApi setLikeCode(int likeCode) {
        this.likeCode = likeCode;
        return this;
    }

    public String getPlatformId() {
        return platformId;
    }

    public TweetApi setPlatformId(String platformId) {
        this.platformId = platformId;
        return this;
    }

    public String getLaiJieNum() {
        return laiJieNum;
    }

    public TweetApi setLaiJieNum(String laiJieNum) {
        this.laiJieNum = laiJieNum;
        return this;
    }

    public int getIsFollow() {
        return isFollow;
    }

    public TweetApi setIsFollow(int isFollow) {
        this.isFollow = isFollow;
        return this;
    }

    public String getTopicId() {
        return topicId;
    }

    public TweetApi setTopicId(String topicId) {
        this.topicId = topicId;
        return this;
    }

    public int getCollection() {
        return collection;
    }

    public TweetApi setCollection(int collection) {
        this.collection = collection;
        return this;
    }

    public int getPosition() {
        return position;
    }

    public TweetApi setPosition(int position) {
        this.position = position;
        return this;
    }

    public int getType() {
        return type;
    }

    public TweetApi setType(int type) {
        this.type = type;
        return this;
    }

    public int getPubType() {
        return pubType;
    }

    public TweetApi setPubType(int pubType) {
        this.pubType = pubType;
        return this;
    }

    /**
     * Example: new TweetApi(GET_TWEETS_HOT).setState(s).setPageToken(t) sends getTweetDatas(s, t,
     * "", "") because hour and citycode keep their defaults. The method name itself is not sent. A
     * name outside the constants returns null, and a null name throws NullPointerException in the
     * String switch.
     */
    @Override
    public Observable getObservable(Retrofit retrofit) {
        HttpPostServiceB httpPostServiceB = retrofit.create(HttpPostServiceB.class);
        Observable observable = null;
        switch (getMethod()) {
            // verifyPub and getTweetTopDatas take no arguments, so no setter is needed before
            // these two cases.
            case CHECK_IS_PUB_TWEET:
                observable = httpPostServiceB.verifyPub();
                break;
            // Grade details take platformId as their only argument.
            case GET_GRADE_STATE:
                observable = httpPostServiceB.getGradeDetails(platformId);
                break;
            case GET_SPECIAL_TWEET:
                observable = httpPostServiceB.getTweetTopDatas();
                break;
            case GET_TWEETS_NEWEST:
            case GET_TWEETS_HOT:
            case GET_TWEETS_FOLLOW:
            case GET_TWEETS_CITY:
            case GET_TWEETS_ARTICLE:
                observable = httpPostServiceB.getTweetDatas(state, pageToken, hour, citycode);
                break;
            // Sends laiJieNum with isFollow; follwFrom is not part of this request.
            case TO_FOLLOW_USER:
                observable = httpPostServiceB.sendFollowUser(laiJieNum, isFollow);
                break;
            // likeCode defaults to 0 when never set.
            case TO_ZAN:
                observable = httpPostServiceB.sendPublishAdmire(dynamicId, likeCode);
                break;
            // Topic deletion reads topicId, while the post deletion below reads dynamicId.
            case DEL_TOPIC:
                observable = httpPostServiceB.deleteMyTopic(topicId);
                break;
            case DEL_TWEET:
                observable = httpPostServiceB.deleteMyTweet(dynamicId);
                break;
            // collection is an int field, so it is sent as 0 when setCollection was never called.
            case TO_COLLECT_TWEET:
                observable = httpPostServiceB.toCollectDynamic(dynamicId, collection);
                break;
        }
        return observable;
    }

}
