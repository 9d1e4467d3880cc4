/*
 * Declares Retrofit endpoints for the social side of the app. It covers lists of likers,
 * commenters, fans and followed users, tweet and topic details, deleting, following, collecting,
 * liking and commenting, publishing tweets with pictures, other users' home data and loan reviews.
 * The conventions are the same as in the other service interface: a POST to a service path with
 * the operation in the method query parameter, form-encoded fields, and the raw String body
 * delivered through an RxJava Observable. Several Java parameter names differ from the field names
 * sent. For example, deleteComment sends its argument as replyid, so the server receives the
 * annotation value, not the parameter name.
 */
package com.belnenia.laijie.entity;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import rx.Observable;

/**
 * Numeric flags such as concern, collection, likecode, isfollow and code are sent as decimal text.
 * sendTweet is a multipart upload to the batch image service: each text value is its own part, and
 * the picture parts must already carry their own names. sendLoanGrade passes all ten values,
 * including score and money, as strings, so formatting them is up to the caller.
 */
public interface HttpPostServiceB {

    /**
     * 获取点赞的人列表
     *
     * @param pageToken
     * @param dynamicid
     * @return
     */
    @FormUrlEncoded
    @POST("socialService?method=getLikePeople")
    Observable<String> getLikePeople(
            @Field("pageToken") String pageToken,
            @Field("dynamicid") String dynamicid
    );

    /**
     * 获取我的粉丝数列表
     *
     * @param pageToken
     * @return
     */
    @FormUrlEncoded
    @POST("socialService?method=getNetFriendFollowed")
    Observable<String> getFansListData(
            @Field("pageToken") String pageToken,
            @Field("netlaijienum") String attentionuser
    );

    /**
     * 获取我关注的人列表
     *
     * @param pageToken
     * @return
     */
    @FormUrlEncoded
    @POST("socialService?method=getNetFriendAttention")
    Observable<String> getFollowListData(
            @Field("pageToken") String pageToken,
            @Field("netlaijienum") String attentionuser
    );

    /**
     * 获取评论动态详情
     *
     * @param pageToken
     * @return
     */
    @FormUrlEncoded
    @POST("socialService?method=getCommentPeople")
    Observable<String> getForumCommentData(
            @Field("pageToken") String pageToken,
            @Field("dynamicid") String dynamicid
    );

    /**
     * 获取动态详情
     *
     * @param dynamicid
     * @return
     */
    @FormUrlEncoded
    @POST("informationService?method=getDynamicDetail")
    Observable<String> getForumDetailData(
            @Field("dynamicid") String dynamicid
    );

    /**
     * 删除评论
     *
     * @param dynamicid
     * @return
     */
    @FormUrlEncoded
    @POST("socialOperationService?method=deleteReply")
    Observable<String> deleteComment(
            @Field("replyid") String dynamicid
    );

    /**
     * 删除话题
     *
     * @param dynamicid
     * @return
     */
    @FormUrlEncoded
    @POST("socialOperationService?method=deleteTopic")
    Observable<String> deleteMyTopic(
            @Field("topicid") String dynamicid
    );

    /**
     * 删除动态
     *
     * @param dynamicid
     * @return
     */
    @FormUrlEncoded
    @POST("socialOperationService?method=deleteDynamic")
    Observable<String> deleteMyTweet(
            @Field("dynamicid") String dynamicid
    );

    /**
     * 关注话题
     *
     * @param dynamicid
     * @return
     */
    @FormUrlEncoded
    @POST("socialOperationService?method=attentionJoinTopic")
    Observable<String> followTopic(
            @Field("topicid") String dynamicid,
            @Field("concern") int concern
    );

    /**
     * 收藏动态
     *
     * @param dynamicid
     * @return
     */
    @FormUrlEncoded
    @POST("socialOperationService?method=collectJoinDynamic")
    Observable<String> toCollectDynamic(
            @Field("dynamicid") String dynamicid,
            @Field("collection") int collection
    );

    /**
     * 发表评论
     *
     * @param dynamicid
     * @param replyid
     * @param code
     * @param content
     * @return
     */
    @FormUrlEncoded
    @POST("socialOperationService?method=commentSave")
    Observable<String> sendPublishReplies(
            @Field("dynamicid") String dynamicid,
            @Field("replyid") String replyid,
            @Field("code") int code,
            @Field("content") String content
    );

    /**
     * 点赞或取消点赞
     *
     * @param dynamicid
     * @param likecode
     * @return
     */
    @FormUrlEncoded
    @POST("socialOperationService?method=clickLikeSave")
    Observable<String> sendPublishAdmire(
            @Field("dynamicid") String dynamicid,
            @Field("likecode") int likecode
    );

    /**
     * 关注或取消关注用户
     *
     * @param concern
     * @param isfollow
     * @return
     */
    @FormUrlEncoded
    @POST("socialOperationService?method=attentionSave")
    Observable<String> sendFollowUser(
            @Field("laijienum") String concern,
            @Field("isfollow") int isfollow
    );

    /**
     * 话题评论
     *
     * @return
     */
    @FormUrlEncoded
    @POST("socialService?method=getTopicComment")
    Observable<String> getTopicCommentData(
            @Field("topicid") String topicid,
            @Field("getuiid") String getuiid,
            @Field("pageToken") String pageToken
    );

    /**
     * 话题详情
     *
     * @return
     */
    @FormUrlEncoded
    @POST("socialService?method=getTopicDetail")
    Observable<String> getTopicDetailData(
            @Field("topicid") String topicid
    );

    /**
     * 发布动态
     *
     * @param content     动态文字内容
     * @param position    定位坐标
     * @param istopic     是否话题
     * @param topictitle  话题标题
     * @param topictype   话题类型
     * @param topicid     话题编号
     * @param pictureList 图片
     * @return
     */
    @Multipart
    @POST("imgBatchService")
    Observable<String> sendTweet(
            @Part("content") RequestBody content,
            @Part("position") RequestBody position,
            @Part("istopic") RequestBody istopic,
            @Part("topictitle") RequestBody topictitle,
            @Part("topictype") RequestBody topictype,
            @Part("topicid") RequestBody topicid,
            @Part List<MultipartBody.Part> pictureList
    );

    /**
     * 发表资讯评论
     *
     * @param informationid 信息编号
     * @param isshow        是否显示
     * @param content       评论内容
     * @return
     */
    @FormUrlEncoded
    @POST("informationService?method=informationCommentSave")
    Observable<String> sendTweetArticle(
            @Field("informationid") String informationid,
            @Field("content") String content,
            @Field("isshow") String isshow
    );

    /**
     * 获取网友主页信息
     *
     * @return
     */
    @FormUrlEncoded
    @POST("socialService?method=getNetFriend")
    Observable<String> getOtherUserHomeData(
            @Field("netlaijienum") String otherUserId
    );

    /**
     * 动态列表
     *
     * @return
     */
    @FormUrlEncoded
    @POST("socialMaxService?method=getDynamicSquare")
    Observable<String> getTweetDatas(
            @Field("state") int state,
            @Field("pageToken") String pageToken,
            @Field("hour") String hour,
            @Field("citycode") String citycode
    );

    /**
     * 获取网友动态列表
     *
     * @return
     */
    @FormUrlEncoded
    @POST("socialMaxService?method=getNetFriendDynamic")
    Observable<String> getUserForumListData(
            @Field("pageToken") String pageToken,
            @Field("netlaijienum") String netlaijienum,
            @Field("containTopic") String containTopic
    );

    /**
     * 好友动态TOP列表
     *
     * @return
     */
    @POST("socialMaxService?method=getDynamicSquareGenre")
    Observable<String> getTweetTopDatas();

    /**
     * 网友资讯列表
     *
     * @return
     */
    @FormUrlEncoded
    @POST("informationService?method=getNetFriendInformation")
    Observable<String> getUserHomeArticleData(
            @Field("pageToken") String pageToken,
            @Field("netlaijienum") String netlaijienum
    );


    /**
     * 获取评分详情
     *
     * @param platformid
     * @return
     */
    @FormUrlEncoded
    @POST("platformService?method=getReviewDetail")
    Observable<String> getGradeDetails(
            @Field("platformid") String platformid
    );

    /**
     * 网友贷款平台列表
     *
     * @return
     */
    @FormUrlEncoded
    @POST("informationService?method=getNetFriendPlatform")
    Observable<String> getUserHomeLoanMoterData(
            @Field("netlaijienum") String netlaijienum
    );

    /**
     * 搜索用户列表
     *
     * @return
     */
    @FormUrlEncoded
    @POST("searchService?method=getUserList")
    Observable<String> getUserList(
            @Field("pageToken") String pageToken,
            @Field("searchname") String searchname
    );

    /**
     * 发表贷款评论
     *
     * @param platformid
     * @param dynamicid
     * @param content
     * @param position
     * @param isgraded
     * @param issuccess
     * @param evaluate
     * @param score
     * @param money
     * @param reviewtime
     * @return
     */
    @FormUrlEncoded
    @POST("socialOperationService?method=reviewsRelease")
    Observable<String> sendLoanGrade(
            @Field("platformid") String platformid,
            @Field("dynamicid") String dynamicid,
            @Field("content") String content,
            @Field("position") String position,
            @Field("isgraded") String isgraded,
            @Field("issuccess") String issuccess,
            @Field("evaluate") String evaluate,
            @Field("score") String score,
            @Field("money") String money,
            @Field("reviewtime") String reviewtime
    );

    /**
     * 验证发布权限
     *
     * @return
     */
    @POST("socialService?method=checkRelease")
    Observable<String> verifyPub();
}
