/*
 * Carries one topic or dynamic post entry, combining topic data, the author's profile, the post
 * body with its images and counts, and a client-side unfold flag. The text flags hot and isfollow
 * are read through getters that turn null or empty into "0". isHot and isFollow then test for
 * exactly "1". isMyTweetType compares the post author's laijienum with the account of the user
 * held by the AppContext singleton, and returns false when no one is logged in.
 */
package com.belnenia.laijie.entity.resulte;

import android.text.TextUtils;

import com.belnenia.laijie.AppContext;

import java.io.Serializable;

public class MessageTopic implements Serializable {
    private String topicid;
    private String topictitle;
    private String hot;
    /**
     * Starts at -1 until setTopicstate replaces it.
     */
    private int topicstate = -1;

    private String laijienum;
    private String headimg;
    private String nickname;
    /**
     * Both start at 0. Their setters return this for chaining, unlike most setters in this class,
     * which return void.
     */
    private int usermark = 0, authenticationtype = 0;
    private String shareurl = "";
    private String releasetime;

    private String dynamicid;//tweet_id
    private String content;
    private String[] imgurllist;
    private String topicimgurl;
    private int likenum;
    private int commentnum;

    /**
     * Starts false and is changed only through setUnfold; nothing else in this class sets it.
     */
    private boolean isUnfold = false;
    private String isfollow = "0";

    public int getAuthenticationtype() {
        return authenticationtype;
    }

    public MessageTopic setAuthenticationtype(int authenticationtype) {
        this.authenticationtype = authenticationtype;
        return this;
    }

    public int getUsermark() {
        return usermark;
    }

    public MessageTopic setUsermark(int usermark) {
        this.usermark = usermark;
        return this;
    }

    public String getTopicid() {
        return topicid;
    }

    public void setTopicid(String topicid) {
        this.topicid = topicid;
    }

    public String getTopictitle() {
        return topictitle;
    }

    public void setTopictitle(String topictitle) {
        this.topictitle = topictitle;
    }

    /**
     * A null or empty hot reads as "0", so isHot never calls equals on null.
     */
    public String getHot() {
        return TextUtils.isEmpty(hot) ? "0" : hot;
    }

    public void setHot(String hot) {
        this.hot = hot;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadimg() {
        return headimg;
    }

    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }

    public int getLikenum() {
        return likenum;
    }

    public void setLikenum(int likenum) {
        this.likenum = likenum;
    }

    public int getCommentnum() {
        return commentnum;
    }

    public void setCommentnum(int commentnum) {
        this.commentnum = commentnum;
    }

    public int getTopicstate() {
        return topicstate;
    }

    public void setTopicstate(int topicstate) {
        this.topicstate = topicstate;
    }

    public String getShareurl() {
        return shareurl;
    }

    public void setShareurl(String shareurl) {
        this.shareurl = shareurl;
    }

    public String getLaijienum() {
        return laijienum;
    }

    public void setLaijienum(String laijienum) {
        this.laijienum = laijienum;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String[] getImgurllist() {
        return imgurllist;
    }

    public void setImgurllist(String[] imgurllist) {
        this.imgurllist = imgurllist;
    }

    public String getDynamicid() {
        return dynamicid;
    }

    public void setDynamicid(String dynamicid) {
        this.dynamicid = dynamicid;
    }

    public String getReleasetime() {
        return releasetime;
    }

    public void setReleasetime(String releasetime) {
        this.releasetime = releasetime;
    }

    public String getTopicimgurl() {
        return topicimgurl;
    }

    public void setTopicimgurl(String topicimgurl) {
        this.topicimgurl = topicimgurl;
    }

    public String getIsfollow() {
        return TextUtils.isEmpty(isfollow) ? "0" : isfollow;
    }

    public void setIsfollow(String isfollow) {
        this.isfollow = isfollow;
    }

    public boolean isUnfold() {
        return isUnfold;
    }

    public void setUnfold(boolean unfold) {
        isUnfold = unfold;
    }

    /**
     * True only for the exact string "1". With hot "2" or null, getHot yields "2" or "0", and the
     * result is false.
     */
    public boolean isHot() {
        return getHot().equals("1");
    }

    public boolean isFollow() {
        return getIsfollow().equals("1");
    }

    /**
     * 判断是否是我发布的
     */
    public boolean isMyTweetType() {
        // When logged in, the comparison calls equals on getLaijienum(), so laijienum has to be
        // non-null whenever a user is logged in. Example: laijienum "100" with account "100" gives
        // true. When not logged in, the method returns false without reading laijienum.
        AppContext app = AppContext.getInstance();
        if (app.isLogin()) {
            return getLaijienum().equals(app.getUser_2().getAccount());
        } else {
            return false;
        }
    }
}
