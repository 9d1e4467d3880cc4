/*
 * Builds the observable for the detail screens of a post or a topic on HttpPostServiceB: loading
 * the detail, paged comments and likers, sending and deleting comments, and following a topic. The
 * constructor fixes the method name, and chained setters supply the ids, page token, reply target,
 * content and flags. getObservable maps the name to one service call that reads only the fields it
 * needs.
 */
package com.belnenia.laijie.entity.api;

import com.belnenia.laijie.entity.HttpPostServiceB;
import com.belnenia.laijie.entity.base.BelneNiaApi;

import retrofit2.Retrofit;

import rx.Observable;

public class TweetDetailsApi extends BelneNiaApi {
    public static final String GET_DYNAMIC_DETAILS = "getForumDetailData";
    public static final String GET_DYNAMIC_COMMENTS = "getForumCommentData";
    public static final String GET_LIKE_PEOPLE = "getLikePeople";
    public static final String SEND_COMMENTS = "sendPublishReplies";
    public static final String GET_TOPIC_DETAILS = "getTopicDetail";
    public static final String GET_TOPIC_COMMENTS = "getTopicCommentData";
    public static final String DEL_COMMENT = "deleteComment";
    public static final String FOLLOW_TOPIC = "attentionJoinTopic";

    private String dynamicId;//动态id
    private String topicId;//话题id
    private String pageToken;
    private String replyid;//被评论者ID
    private String content;//评论内容
    private int code;//,1 是动态 2是话题
    private int position;//下标

    private int concern;//1添加关注2取消关注
    /**
     * Defaults to the empty string and can only be written through setGetuiId. It is sent solely
     * with topic comment requests.
     */
    private String getuiId = "";

    public TweetDetailsApi(String method) {
        setMethod(method);
    }

    public String getDynamicId() {
        return dynamicId;
    }

    public TweetDetailsApi setDynamicId(String dynamicId) {
        this.dynamicId = dynamicId;
        return this;
    }

    public String getPageToken() {
        return pageToken;
    }

    public TweetDetailsApi setPageToken(String pageToken) {
        this.pageToken = pageToken;
        return this;
    }

    public String getReplyid() {
        return replyid;
    }

    public TweetDetailsApi setReplyid(String replyid) {
        this.replyid = replyid;
        return this;
    }

    public String getContent() {
        return content;
    }

    public TweetDetailsApi setContent(String content) {
        this.content = content;
        return this;
    }

    public int getCode() {
        return code;
    }

    public TweetDetailsApi setCode(int code) {
        this.code = code;
        return this;
    }

    public int getPosition() {
        return position;
    }

    public TweetDetailsApi setPosition(int position) {
        this.position = position;
        return this;
    }

    public String getTopicId() {
        return topicId;
    }

    public TweetDetailsApi setTopicId(String topicId) {
        this.topicId = topicId;
        return this;
    }

    public int getConcern() {
        return concern;
    }

    public TweetDetailsApi setConcern(int concern) {
        this.concern = concern;
        return this;
    }

    /**
     * Defaults to -1 and, like position, is only stored and read back. No request sends it.
     */
    private int labPosition = -1;


    public int getLabPosition() {
        return labPosition;
    }

    public TweetDetailsApi setLabPosition(int labPosition) {
        this.labPosition = labPosition;
        return this;
    }

    public TweetDetailsApi setGetuiId(String getuiId) {
        this.getuiId = getuiId;
        return this;
    }

    /**
     * Parameter order is not uniform. Post comments and likers send pageToken before dynamicId,
     * while topic comments send topicId, getuiId, then pageToken. Example: new
     * TweetDetailsApi(GET_TOPIC_COMMENTS).setTopicId(t).setPageToken(p) sends
     * getTopicCommentData(t, "", p). Unmatched names return null, and a null name throws
     * NullPointerException.
     */
    @Override
    public Observable getObservable(Retrofit retrofit) {
        HttpPostServiceB httpPostServiceB = retrofit.create(HttpPostServiceB.class);
        Observable observable = null;
        switch (getMethod()) {
            case GET_DYNAMIC_DETAILS:
                observable = httpPostServiceB.getForumDetailData(dynamicId);
                break;

            case GET_TOPIC_DETAILS:
                observable = httpPostServiceB.getTopicDetailData(topicId);
                break;

            case GET_DYNAMIC_COMMENTS:
                observable = httpPostServiceB.getForumCommentData(pageToken,dynamicId);
                break;
            case GET_LIKE_PEOPLE:
                observable = httpPostServiceB.getLikePeople(pageToken, dynamicId);
                break;
            case GET_TOPIC_COMMENTS:
                observable = httpPostServiceB.getTopicCommentData(topicId,getuiId, pageToken);
                break;
            // Sends dynamicId, replyid, code and content in that order. code is an int and goes
            // out as 0 if setCode was never called.
            case SEND_COMMENTS:
                observable = httpPostServiceB.sendPublishReplies(dynamicId, replyid, code, content);
                break;
            // Comment deletion reuses the replyid field as its only argument, so setReplyid
            // supplies the value sent here.
            case DEL_COMMENT:
                observable = httpPostServiceB.deleteComment(replyid);
                break;
            // followTopic receives topicId and concern; concern is sent as 0 if setConcern was not
            // called.
            case FOLLOW_TOPIC:
                observable = httpPostServiceB.followTopic(topicId, concern);
                break;
        }
        return observable;
    }
}
