/*
 * Declares Retrofit endpoints for messages, search, login and account changes, loan platforms,
 * information articles and browsing records. Every call is a POST to a relative service path, most
 * of which pick the operation through the method query parameter. Every call returns the raw
 * response body as an RxJava Observable of String, so parsing is left to the caller. Form-encoded
 * calls send their Field arguments as the body, and calls with no arguments send an empty body.
 * List calls take a pageToken string for paging. A Retrofit instance with a base URL, an RxJava
 * call adapter and a String-producing converter turns the interface into a client.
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
 * Retrofit builds one request per call. With the RxJava adapter, the request is sent when the
 * returned Observable is subscribed, not when the method is called. Null String fields are left
 * out of the form body, and int fields are sent as decimal text, so a collection value of 0 goes
 * out as the text 0.
 */
public interface HttpPostServiceA {
    /**
     * 获取消息菜单
     *
     * @return
     */
    @POST("messageService?method=getMessageMenu")
    Observable<String> getMsg();

    /**
     * 查询热门标签
     *
     * @return
     */
    @POST("searchService?method=getLabelHot")
    Observable<String> getLabelHot();

    /**
     * 查询话题热门
     *
     * @return
     */
    @POST("searchService?method=getTopicHot")
    Observable<String> getTopicHot();

    /**
     * 查询贷款热门标签
     *
     * @return
     */
    @POST("searchService?method=getLabelPlatformHot")
    Observable<String> getSearchHotLoanTag();

    /**
     * 查询关键词搜索
     *
     * @param searchKey
     * @return
     */
    @FormUrlEncoded
    @POST("searchService?method=getSquareData")
    Observable<String> getSearchByKeyWord(
            @Field("searchname") String searchKey
    );

    /**
     * 更多贷款搜索
     *
     * @param searchKey
     * @return
     */
    @FormUrlEncoded
    @POST("searchService?method=getPlatformSearch")
    Observable<String> getLoanListDataByKeyWord(
            @Field("searchkey") String searchKey
    );

    /**
     * 更多话题搜索
     *
     * @param searchname
     * @return
     */
    @FormUrlEncoded
    @POST("searchService?method=getTopicList")
    Observable<String> getSearchMoreTopic(
            @Field("pageToken") String pageToken,
            @Field("searchname") String searchname
    );

    /**
     * 更多我参与的话题搜索
     *
     * @param pageToken
     * @return
     */
    @FormUrlEncoded
    @POST("searchService?method=getMyParticipate")
    Observable<String> getSearchMoreJoinTopic(
            @Field("pageToken") String pageToken
    );

    /**
     * 更多动态搜索
     *
     * @param searchname
     * @return
     */
    @FormUrlEncoded
    @POST("searchService?method=getDynamicList")
    Observable<String> getSearchMoreDynamic(
            @Field("pageToken") String pageToken,
            @Field("searchname") String searchname
    );

    /**
     * 更多贷款搜索
     *
     * @param searchKey
     * @return
     */
    @FormUrlEncoded
    @POST("searchService?method=getPlatformSearchList")
    Observable<String> getLoanListDataByKeyWordAll(
            @Field("searchkey") String searchKey,
            @Field("pageToken") String pageToken
    );

    /**
     * 更多资讯搜索
     *
     * @param searchKey
     * @return
     */
    @FormUrlEncoded
    @POST("searchService?method=getInformationList")
    Observable<String> getLoanArticleByKeyWordAll(
            @Field("searchname") String searchKey,
            @Field("pageToken") String pageToken
    );

    /**
     * 查询全站搜索的结果
     *
     * @param searchKey
     * @return
     */
    @FormUrlEncoded
    @POST("searchService?method=getAllSearch")
    Observable<String> getAllSearch(
            @Field("searchname") String searchKey
    );

    /**
     * 右上角消息提示
     *
     * @param refreshDate
     * @return
     */
    @FormUrlEncoded
    @POST("messageService?method=getNoticeNum")
    Observable<String> getPointMessageData(
            @Field("refreshDate") String refreshDate,
            @Field("actionRefreshDate") String actionRefreshDate
    );

    /**
     * 登录校验验证码
     *
     * @param phone
     * @param code
     * @param userinfo
     * @return
     */
    @FormUrlEncoded
    @POST("userService?method=doLogonCodePhone")
    Observable<String> loginCode(
            @Field("phone") String phone,
            @Field("code") String code,
            @Field("userinfo") String userinfo
    );

    /**
     * 检查是否可以修改昵称了
     *
     * @return
     */
    @POST("userService?method=checkNickname")
    Observable<String> checkModifyNickNameTime();

    /**
     * 读取用户信息
     *
     * @return
     */
    @POST("socialService?method=getUserInformation")
    Observable<String> readUserInfo();

    /**
     * 修改laijie号
     *
     * @param phone
     * @param account
     * @return
     */
    @FormUrlEncoded
    @POST("userService?method=modifyLaijieNum")
    Observable<String> modifyLaijieNum(
            @Field("phone") String phone,
            @Field("account") String account
    );

    /**
     * 管理员登录
     *
     * @return
     */
    @FormUrlEncoded
    @POST("userService?method=loginAdmin")
    Observable<String> getSignInData(
            @Field("loginname") String loginname,
            @Field("password") String password
    );

    /**
     * 获取短信验证码
     *
     * @return
     */
    @FormUrlEncoded
    @POST("userService?method=getLogonCode")
    Observable<String> getSmsCode(
            @Field("modifycode") String modifycode,
            @Field("phone") String phone
    );

    /**
     * 登录校验密码
     *
     * @param phone
     * @param password
     * @param userinfo
     * @return
     */
    @FormUrlEncoded
    @POST("userService?method=doLogonPhone")
    Observable<String> loginPwd(
            @Field("phone") String phone,
            @Field("password") String password,
            @Field("userinfo") String userinfo
    );

    /**
     * Multipart upload to the image service, with no method query parameter. Sex and nickname go
     * as named parts, and each picture part is added as it stands. Every MultipartBody.Part in the
     * list must therefore already carry its own form-data name and file name. An empty list sends
     * only the two text parts.
     */
    @Multipart
    @POST("imgService")
    Observable<String> sendUserInfomation(
            @Part("sex") RequestBody sex,
            @Part("nickname") RequestBody nickname,
            @Part List<MultipartBody.Part> pictureList
    );

    /**
     * 发送设置性别
     *
     * @param sex
     * @return
     */
    @FormUrlEncoded
    @POST("userService?method=setUserSex")
    Observable<String> setUserSex(
            @Field("sex") String sex
    );

    /**
     * 发送修改签名
     *
     * @param signature
     * @return
     */
    @FormUrlEncoded
    @POST("userService?method=modifySignature")
    Observable<String> sendSignature(
            @Field("signature") String signature
    );

    /**
     * 发送修改昵称
     *
     * @param nickname
     * @return
     */
    @FormUrlEncoded
    @POST("userService?method=modifyNickName")
    Observable<String> sendNickname(
            @Field("nickname") String nickname
    );

    /**
     * 发送意见反馈
     *
     * @param suggestion
     * @return
     */
    @FormUrlEncoded
    @POST("platformService?method=feedbackAdd")
    Observable<String> sendFeedback(
            @Field("feedback") String suggestion,
            @Field("phone") String phone
    );

    /**
     * 发送申请贷款
     *
     * @return
     */
    @FormUrlEncoded
    @POST("platformService?method=platformApplySave")
    Observable<String> sendApply(
            @Field("platformid") String platformid
    );

    /**
     * 发送收藏贷款
     *
     * @param platformid
     * @param collection
     * @return
     */
    @FormUrlEncoded
    @POST("platformService?method=collectJoin")
    Observable<String> sendLoanCollection(
            @Field("platformid") String platformid,
            @Field("collection") int collection
    );

    /**
     * 发送贷款历史
     *
     * @return
     */
    @FormUrlEncoded
    @POST("socialService?method=setBrowseRecord")
    Observable<String> sendLoanHistory(
            @Field("platformid") String platformid
    );

    /**
     * 贷款历史
     *
     * @param pageToken
     * @return
     */
    @FormUrlEncoded
    @POST("socialService?method=getLoanRecordList")
    Observable<String> getLoanRecordList(
            @Field("pageToken") String pageToken
    );

    /**
     * 贷款历史纪录保存
     *
     * @return
     */
    @FormUrlEncoded
    @POST("socialService?method=setLoanRecord")
    Observable<String> setLoanRecord(
            @Field("platformid") String platformid
    );

    /**
     * 贷款咨询分享总行为
     *
     * @return
     */
    @FormUrlEncoded
    @POST("publicService?method=setShareScore")
    Observable<String> setShareScore(
            @Field("sharetype") String sharetype
    );

    /**
     * 发表申诉
     *
     * @return
     */
    @POST("publicService?method=saveAppeal")
    Observable<String> saveAppeal();

    /**
     * 反馈贷款平台
     *
     * @return
     */
    @FormUrlEncoded
    @POST("socialService?method=setFeedbackPlatform")
    Observable<String> setFeedbackPlatform(
            @Field("platformname") String platformname,
            @Field("telephone") String telephone
    );

    /**
     * 获取贷款收藏列表
     *
     * @return
     */
    @FormUrlEncoded
    @POST("platformService?method=getMyCollect")
    Observable<String> getLoanCollectionData(
            @Field("pageToken") String pageToken
    );

    /**
     * 详情页咨询
     *
     * @return
     */
    @FormUrlEncoded
    @POST("platformService?method=getPlatformActivity")
    Observable<String> getLoanNewsData(
            @Field("platformid") String platformid
    );

    /**
     * 贷款详情
     *
     * @return
     */
    @FormUrlEncoded
    @POST("platformService?method=getPlatformDetail")
    Observable<String> getLoanDetailsData(
            @Field("platformid") String platformid
    );

    /**
     * 贷款首页头部数据
     *
     * @return
     */
    @POST("platformService?method=indexData")
    Observable<String> getLoanHomeHeaderData();

    /**
     * 贷款首页热门数据
     *
     * @return
     */
    @POST("platformService?method=getRecommendPlatform")
    Observable<String> getLoanHomeHotData();

    /**
     * 获取信息详情
     *
     * @param informationid
     * @return
     */
    @FormUrlEncoded
    @POST("informationService?method=getInformationDetail")
    Observable<String> getArticleDetails(
            @Field("informationid") String informationid
    );

    /**
     * 获取信息列表
     *
     * @param pageToken
     * @param platformid
     * @return
     */
    @FormUrlEncoded
    @POST("informationService?method=getInformationList")
    Observable<String> getArticleData(
            @Field("pageToken") String pageToken,
            @Field("platformid") String platformid
    );

    /**
     * 获取最新信息
     *
     * @param platformid
     * @return
     */
    @FormUrlEncoded
    @POST("informationService?method=getInformationNew")
    Observable<String> getNewArticleData(
            @Field("platformid") String platformid
    );

    /**
     * 获取评论列表
     *
     * @param pageToken
     * @param informationid
     * @return
     */
    @FormUrlEncoded
    @POST("informationService?method=getInformationComment")
    Observable<String> getArticleComments(
            @Field("informationid") String informationid,
            @Field("pageToken") String pageToken
    );

    /**
     * 获取收藏信息列表
     *
     * @param pageToken
     * @return
     */
    @FormUrlEncoded
    @POST("informationService?method=myCollectionInformation")
    Observable<String> getArticleCollectData(
            @Field("pageToken") String pageToken
    );

    /**
     * 点赞或取消点赞
     *
     * @param platformid
     * @param collection
     * @return
     */
    @FormUrlEncoded
    @POST("informationService?method=clickLikeInformationSave")
    Observable<String> toZan(
            @Field("informationid") String platformid,
            @Field("likecode") String collection
    );

    /**
     * 收藏或取消收藏信息
     *
     * @param platformid
     * @param collection
     * @return
     */
    @FormUrlEncoded
    @POST("informationService?method=clickCollectionInformationSave")
    Observable<String> toCollect(
            @Field("informationid") String platformid,
            @Field("collectioncode") String collection
    );

    /**
     * 记录浏览记录
     *
     * @param informationid
     * @return
     */
    @FormUrlEncoded
    @POST("informationService?method=clickSeenumInformationSave")
    Observable<String> recordArticle(
            @Field("informationid") String informationid
    );

    /**
     * 浏览过的贷款
     *
     * @param pageToken
     * @return
     */
    @FormUrlEncoded
    @POST("socialService?method=getBrowseRecordList")
    Observable<String> getBrowseRecordList(
            @Field("pageToken") String pageToken
    );

    /**
     * 获取评论标签
     *
     * @param platformid
     * @return
     */
    @FormUrlEncoded
    @POST("platformService?method=getPlatformLabel")
    Observable<String> getCommentLables(
            @Field("platformid") String platformid
    );

    /**
     * 获取热门评论
     *
     * @param platformid
     * @return
     */
    @FormUrlEncoded
    @POST("platformService?method=getDynamicReviewHot")
    Observable<String> getHotListComment(
            @Field("platformid") String platformid
    );

    /**
     * 获取评论列表
     *
     * @param pageToken
     * @param platformid
     * @param labeltype
     * @return
     */
    @FormUrlEncoded
    @POST("platformService?method=getDynamicReviewList")
    Observable<String> getLoanListComment(
            @Field("pageToken") String pageToken,
            @Field("platformid") String platformid,
            @Field("labeltype") String labeltype
    );

    /**
     * 获取贷款列表
     *
     * @param pageToken
     * @param money
     * @param installments
     * @param group
     * @return
     */
    @FormUrlEncoded
    @POST("platformService?method=getPlatformList")
    Observable<String> getLoanListData(
            @Field("pageToken") String pageToken,
            @Field("money") int money,
            @Field("installments") int installments,
            @Field("group") int group
    );

    /**
     * 获取收藏动态列表
     *
     * @param pageToken
     * @return
     */
    @FormUrlEncoded
    @POST("socialService?method=getMyCollectDynamic")
    Observable<String> getMyCollectDynamicDatas(
            @Field("pageToken") String pageToken
    );


    /**
     * 我发布的话题
     *
     * @param pageToken
     * @return
     */
    @FormUrlEncoded
    @POST("socialService?method=getMyTopicList")
    Observable<String> getMyPubTopic(
            @Field("pageToken") String pageToken
    );

    /**
     * 我参与的
     *
     * @param pageToken
     * @return
     */
    @FormUrlEncoded
    @POST("socialService?method=getMyParticipateList")
    Observable<String> getMyParticipateList(
            @Field("pageToken") String pageToken
    );

    /**
     * 我关注的话题
     *
     * @param pageToken
     * @return
     */
    @FormUrlEncoded
    @POST("socialService?method=getMyAttentionJoinTopic")
    Observable<String> getMyFollowTopic(
            @Field("pageToken") String pageToken
    );

    /**
     * 首页消息小助手列表
     *
     * @param pageToken
     * @return
     */
    @FormUrlEncoded
    @POST("messageService?method=getAssistantMessage")
    Observable<String> getMessagesLaijieData(
            @Field("pageToken") String pageToken
    );

    /**
     * 首页消息贷款列表
     *
     * @param pageToken
     * @return
     */
    @FormUrlEncoded
    @POST("messageService?method=getRecommendMessage")
    Observable<String> getMessagesLoanData(
            @Field("pageToken") String pageToken,
            @Field("refreshDate") String refreshDate
    );

    /**
     * 首页消息福利列表
     *
     * @param pageToken
     * @return
     */
    @FormUrlEncoded
    @POST("messageService?method=getActivityMessage")
    Observable<String> getMessagesNewsData(
            @Field("pageToken") String pageToken,
            @Field("refreshDate") String refreshDate
    );

    /**
     * 我的评论列表
     *
     * @param pageToken
     * @return
     */
    @FormUrlEncoded
    @POST("messageService?method=getDynamicNotice")
    Observable<String> getMessageCommentData(
            @Field("pageToken") String pageToken,
            @Field("isread") String isread
    );

    /**
     * 我的粉丝列表
     *
     * @param pageToken
     * @return
     */
    @FormUrlEncoded
    @POST("messageService?method=getFollowNotice")
    Observable<String> getMessageFansData(
            @Field("pageToken") String pageToken,
            @Field("isread") String isread
    );

    /**
     * 删除消息
     *
     * @return
     */
    @FormUrlEncoded
    @POST("messageService?method=deleteNotice")
    Observable<String> deleteMessage(
            @Field("getuiid") String getuiid,
            @Field("pushtype") String pushtype
    );

    /**
     * 屏蔽消息
     *
     * @return
     */
    @FormUrlEncoded
    @POST("messageService?method=setMessageShield")
    Observable<String> shieldMessage(
            @Field("dynamicid") String dynamicid,
            @Field("shieldtype") String shieldtype
    );

    /**
     * 清空所有消息
     *
     * @return
     */
    @FormUrlEncoded
    @POST("messageService?method=deleteMessage")
    Observable<String> clearMessage(
            @Field("messagetype") String messagetype
    );

    /**
     * 清空搜索记录
     *
     * @return
     */
    @FormUrlEncoded
    @POST("socialService?method=clearRecord")
    Observable<String> clearRecord(
            @Field("deletetype") String messagetype
    );

    /**
     * 修改密码
     *
     * @param phone
     * @param verify
     * @param password
     * @return
     */
    @FormUrlEncoded
    @POST("userService?method=modifyPassword")
    Observable<String> changePassword(
            @Field("phone") String phone,
            @Field("code") String verify,
            @Field("password") String password
    );

    /**
     * 删除单条搜索记录
     *
     * @return
     */
    @FormUrlEncoded
    @POST("socialService?method=deleteRecord")
    Observable<String> deleteRecord(
            @Field("recordid") String recordid
    );

    /**
     * 更新消息最新阅读时间
     *
     * @return
     */
    @POST("messageService?method=setTopicMessage")
    Observable<String> setLastLookMsgTime();

    /**
     * 帐号修改
     *
     * @return
     */
    @FormUrlEncoded
    @POST("userService?method=modifyUser")
    Observable<String> modifyUser(
            @Field("phone") String phone,
            @Field("account") String account,
            @Field("password") String password
    );

}
