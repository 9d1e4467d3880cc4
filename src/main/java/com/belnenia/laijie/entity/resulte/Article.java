/*
 * Holds one article or dynamic post as a serializable value object. Its setters return the same
 * instance, so calls can be chained while filling it. String fields start as "" and most counts as
 * 0, so most getters return non-null values before any setter runs; seenum and platform start as
 * null. Three status strings are turned into booleans by comparing them with "1". isMyTweetType
 * compares the author number with the account of the logged-in user held by AppContext.
 */
package com.belnenia.laijie.entity.resulte;

import android.text.TextUtils;

import com.belnenia.laijie.AppContext;

import java.io.Serializable;

public class Article implements Serializable {
    private String informationid = "";
    private String dynamicid = "";
    private String informationtitle = "";
    private String content = "";
    private String imgurl = "";
    private String laijienum = "";
    private String nickname = "";
    private String headimg = "";
    /**
     * likenum, commentnum, usermark, authenticationtype and dynamictype are ints starting at 0,
     * unlike the string counts kept in LoanComment.
     */
    private int likenum = 0;
    private String platformid = "";
    private String informationtype = "";
    private String informationlable = "";
    private String signature = "";
    private String linktype = "";
    private int commentnum = 0;
    private int usermark = 0;
    private int authenticationtype = 0;
    private String authentication = "";
    private String isfollow = "";
    private String iscollect = "";
    private String islike = "";
    private String releasetime = "";
    private String shareurl = "";
    /**
     * Nested platform record that stays null unless setPlatform is called, so callers have to
     * check it before reading from it.
     */
    private LoanDetail platform;
    private int dynamictype = 0;
    /**
     * Starts as null; getSeenum supplies "0" in its place.
     */
    private String seenum;

    public String getInformationid() {
        return informationid;
    }

    /**
     * Each setter stores the value as given, including null, and returns this, so fields can be
     * filled in one chain, e.g. new Article().setInformationid(id).setContent(text).
     */
    public Article setInformationid(String informationid) {
        this.informationid = informationid;
        return this;
    }

    public String getDynamicid() {
        return dynamicid;
    }

    public Article setDynamicid(String dynamicid) {
        this.dynamicid = dynamicid;
        return this;
    }

    public String getInformationtitle() {
        return informationtitle;
    }

    public Article setInformationtitle(String informationtitle) {
        this.informationtitle = informationtitle;
        return this;
    }

    public String getContent() {
        return content;
    }

    public Article setContent(String content) {
        this.content = content;
        return this;
    }

    public String getImgurl() {
        return imgurl;
    }

    public Article setImgurl(String imgurl) {
        this.imgurl = imgurl;
        return this;
    }

    public String getLaijienum() {
        return laijienum;
    }

    public Article setLaijienum(String laijienum) {
        this.laijienum = laijienum;
        return this;
    }

    public String getNickname() {
        return nickname;
    }

    public Article setNickname(String nickname) {
        this.nickname = nickname;
        return this;
    }

    public String getHeadimg() {
        return headimg;
    }

    public Article setHeadimg(String headimg) {
        this.headimg = headimg;
        return this;
    }

    public int getLikenum() {
        return likenum;
    }

    public Article setLikenum(int likenum) {
        this.likenum = likenum;
        return this;
    }

    public String getPlatformid() {
        return platformid;
    }

    public Article setPlatformid(String platformid) {
        this.platformid = platformid;
        return this;
    }

    public String getInformationtype() {
        return informationtype;
    }

    public Article setInformationtype(String informationtype) {
        this.informationtype = informationtype;
        return this;
    }

    public String getInformationlable() {
        return informationlable;
    }

    public Article setInformationlable(String informationlable) {
        this.informationlable = informationlable;
        return this;
    }

    public String getSignature() {
        return signature;
    }

    public Article setSignature(String signature) {
        this.signature = signature;
        return this;
    }

    public String getLinktype() {
        return linktype;
    }

    public Article setLinktype(String linktype) {
        this.linktype = linktype;
        return this;
    }

    public int getCommentnum() {
        return commentnum;
    }

    public Article setCommentnum(int commentnum) {
        this.commentnum = commentnum;
        return this;
    }

    public int getUsermark() {
        return usermark;
    }

    public Article setUsermark(int usermark) {
        this.usermark = usermark;
        return this;
    }

    public String getAuthentication() {
        return authentication;
    }

    public Article setAuthentication(String authentication) {
        this.authentication = authentication;
        return this;
    }

    public int getAuthenticationtype() {
        return authenticationtype;
    }

    public Article setAuthenticationtype(int authenticationtype) {
        this.authenticationtype = authenticationtype;
        return this;
    }

    public String getIsfollow() {
        return isfollow;
    }

    public Article setIsfollow(String isfollow) {
        this.isfollow = isfollow;
        return this;
    }

    public String getIscollect() {
        return iscollect;
    }

    public Article setIscollect(String iscollect) {
        this.iscollect = iscollect;
        return this;
    }

    public String getIslike() {
        return islike;
    }

    public Article setIslike(String islike) {
        this.islike = islike;
        return this;
    }

    public String getReleasetime() {
        return releasetime;
    }

    public Article setReleasetime(String releasetime) {
        this.releasetime = releasetime;
        return this;
    }

    public String getShareurl() {
        return shareurl;
    }

    public Article setShareurl(String shareurl) {
        this.shareurl = shareurl;
        return this;
    }

    public LoanDetail getPlatform() {
        return platform;
    }

    public Article setPlatform(LoanDetail platform) {
        this.platform = platform;
        return this;
    }

    public int getDynamictype() {
        return dynamictype;
    }

    public Article setDynamictype(int dynamictype) {
        this.dynamictype = dynamictype;
        return this;
    }

    public String getSeenum() {
        // TextUtils.isEmpty treats null and "" alike, so an unset or blank view count reads as
        // "0", while any other text such as "12" is returned unchanged.
        return TextUtils.isEmpty(seenum) ? "0" : seenum;
    }

    public Article setSeenum(String seenum) {
        this.seenum = seenum;
        return this;
    }

    /**
     * True only for exactly "1"; the starting "" or any other text gives false. It calls equals on
     * the field itself, so isfollow must not have been set to null.
     */
    public boolean isFollow() {
        return isfollow.equals("1");
    }

    /**
     * Same rule as isFollow, applied to the collect flag.
     */
    public boolean isCollect() {
        return iscollect.equals("1");
    }

    /**
     * Same rule, applied to the like flag.
     */
    public boolean isLike() {
        return islike.equals("1");
    }

    /**
     * True when a user is logged in and that user's account equals this article's laijienum.
     */
    public boolean isMyTweetType() {
        AppContext appContext = AppContext.getInstance();
        // The && short-circuits, so getUser_2 is reached only after isLogin returns true; when no
        // one is logged in, the result is false without touching the user object.
        return appContext.isLogin() && getLaijienum().equals(appContext.getUser_2().getAccount());
    }
}
