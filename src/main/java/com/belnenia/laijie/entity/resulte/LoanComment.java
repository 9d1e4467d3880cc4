/*
 * Holds one review of a platform as shown in a comment list: the author, score, text, counts, and
 * the like, follow and collect flags. Several getters swap a null or empty field for a fallback:
 * "" for text and "0" for counts and flags. The boolean helpers read through those getters or the
 * raw field. isMyLoanComment matches the author number against the logged-in user's account in
 * AppContext.
 */
package com.belnenia.laijie.entity.resulte;

import android.text.TextUtils;

import com.belnenia.jtools.utils.StringUtils;
import com.belnenia.laijie.AppContext;

import java.io.Serializable;

/**
 * 平台点评实体类
 */
public class LoanComment implements Serializable {
    private int usermark = 0;
    private int authenticationtype = 0;
    /**
     * Fields start with fixed non-empty text, which the getters return until setters replace it;
     * only releasetime starts as "".
     */
    private String dynamicid = "0000";//动态ID
    private String content = "来接";//点评内容
    private String likenum = "0";//点赞数
    private String commentnum = "0";//评论数
    private String score = "10";//点评平台的评分
    private String nickname = "比的比起";//用户昵称
    private String laijienum = "laijie";//用户来接号
    private String headimg = "dsf";//用户头像
    private String islike = "1";//是否点赞 0否 1是
    private String isfollow = "0";//是否关注 0否 1是
    private String iscollect = "0";//是否收藏
    private String releasetime = "";//发布时间

    public int getAuthenticationtype() {
        return authenticationtype;
    }

    public LoanComment setAuthenticationtype(int authenticationtype) {
        this.authenticationtype = authenticationtype;
        return this;
    }

    public String getDynamicid() {
        return dynamicid;
    }

    public void setDynamicid(String dynamicid) {
        this.dynamicid = dynamicid;
    }

    public String getContent() {
        // TextUtils.isEmpty covers both null and "", so missing text reads as "" rather than null;
        // getNickname below follows the same rule.
        return TextUtils.isEmpty(content) ? "" : content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLikenum() {
        return StringUtils.isEmpty(likenum) ? "0" : likenum;
    }

    public void setLikenum(String likenum) {
        this.likenum = likenum;
    }

    public String getCommentnum() {
        return commentnum;
    }

    public void setCommentnum(String commentnum) {
        this.commentnum = commentnum;
    }

    public String getScore() {
        // A missing score reads as "0": "" or null gives "0", while "8" stays "8".
        return TextUtils.isEmpty(score) ? "0" : score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getNickname() {
        return TextUtils.isEmpty(nickname) ? "" : nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getLaijienum() {
        return laijienum;
    }

    public void setLaijienum(String laijienum) {
        this.laijienum = laijienum;
    }

    public String getHeadimg() {
        return headimg;
    }

    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }

    public String getIslike() {
        return StringUtils.isEmpty(islike) ? "0" : islike;
    }

    public void setIslike(String islike) {
        this.islike = islike;
    }

    public String getIsfollow() {
        return isfollow;
    }

    public void setIsfollow(String isfollow) {
        this.isfollow = isfollow;
    }

    public String getIscollect() {
        return iscollect;
    }

    public void setIscollect(String iscollect) {
        this.iscollect = iscollect;
    }

    public String getReleasetime() {
        return releasetime;
    }

    public void setReleasetime(String releasetime) {
        this.releasetime = releasetime;
    }

    public boolean isMyLoanComment() {
        AppContext appContext = AppContext.getInstance();
        // When no one is logged in, this short-circuits to false before getUser_2 is called; the
        // comparison calls equals on the raw laijienum field.
        return appContext.isLogin() && laijienum.equals(appContext.getUser_2().getAccount());
    }

    public boolean isFollow() {
        // Reads through getIsfollow, which has no fallback, so the result is true only for exactly
        // "1".
        return getIsfollow().equals("1");
    }

    public boolean isLike() {
        // Uses endsWith rather than equals, so any like flag whose last character is '1' counts.
        // getIslike first turns an empty value into "0", which gives false.
        return getIslike().endsWith("1");
    }

    public int getUsermark() {
        return usermark;
    }

    public LoanComment setUsermark(int usermark) {
        this.usermark = usermark;
        return this;
    }
}
