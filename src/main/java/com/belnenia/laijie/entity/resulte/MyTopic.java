/*
 * Holds a topic or dynamic post entry with the same fields as MessageTopic minus usermark and
 * authenticationtype, and every setter returns this for chaining. Unlike MessageTopic, getHot and
 * getIsfollow return the raw field. Null handling therefore sits in isHot, which treats a null hot
 * as "0", while isFollow relies on isfollow being non-null. There is no login-dependent check
 * here.
 */
package com.belnenia.laijie.entity.resulte;

import java.io.Serializable;

public class MyTopic implements Serializable {
    private String topicid;
    private String topictitle;
    /**
     * Starts null, and getHot returns it unchanged, so callers must expect null.
     */
    private String hot;
    /**
     * Starts at -1 until setTopicstate replaces it.
     */
    private int topicstate = -1;

    private String laijienum;
    private String headimg;
    private String nickname;
    private String shareurl = "";
    private String releasetime;

    private String dynamicid;//tweet_id
    private String content;
    private String[] imgurllist;
    private String topicimgurl;
    private int likenum;
    private int commentnum;

    /**
     * Starts false; only setUnfold changes it.
     */
    private boolean isUnfold = false;
    /**
     * Starts as "0". isFollow calls equals on it, so setIsfollow(null) makes isFollow throw
     * NullPointerException.
     */
    private String isfollow = "0";

    public String getTopicid() {
        return topicid;
    }

    public MyTopic setTopicid(String topicid) {
        this.topicid = topicid;
        return this;
    }

    public String getTopictitle() {
        return topictitle;
    }

    public MyTopic setTopictitle(String topictitle) {
        this.topictitle = topictitle;
        return this;
    }

    /**
     * Returns the raw value, null included, unlike MessageTopic.getHot, which substitutes "0".
     */
    public String getHot() {
        return hot;
    }

    public MyTopic setHot(String hot) {
        this.hot = hot;
        return this;
    }

    public String getNickname() {
        return nickname;
    }

    public MyTopic setNickname(String nickname) {
        this.nickname = nickname;
        return this;
    }

    public String getHeadimg() {
        return headimg;
    }

    public MyTopic setHeadimg(String headimg) {
        this.headimg = headimg;
        return this;
    }

    public int getLikenum() {
        return likenum;
    }

    public MyTopic setLikenum(int likenum) {
        this.likenum = likenum;
        return this;
    }

    public int getCommentnum() {
        return commentnum;
    }

    public MyTopic setCommentnum(int commentnum) {
        this.commentnum = commentnum;
        return this;
    }

    public int getTopicstate() {
        return topicstate;
    }

    public MyTopic setTopicstate(int topicstate) {
        this.topicstate = topicstate;
        return this;
    }

    public String getShareurl() {
        return shareurl;
    }

    public MyTopic setShareurl(String shareurl) {
        this.shareurl = shareurl;
        return this;
    }

    public String getLaijienum() {
        return laijienum;
    }

    public MyTopic setLaijienum(String laijienum) {
        this.laijienum = laijienum;
        return this;
    }

    public String getContent() {
        return content;
    }

    public MyTopic setContent(String content) {
        this.content = content;
        return this;
    }

    public String[] getImgurllist() {
        return imgurllist;
    }

    public MyTopic setImgurllist(String[] imgurllist) {
        this.imgurllist = imgurllist;
        return this;
    }

    public String getDynamicid() {
        return dynamicid;
    }

    public MyTopic setDynamicid(String dynamicid) {
        this.dynamicid = dynamicid;
        return this;
    }

    public String getReleasetime() {
        return releasetime;
    }

    public MyTopic setReleasetime(String releasetime) {
        this.releasetime = releasetime;
        return this;
    }

    public String getTopicimgurl() {
        return topicimgurl;
    }

    public MyTopic setTopicimgurl(String topicimgurl) {
        this.topicimgurl = topicimgurl;
        return this;
    }

    public String getIsfollow() {
        return isfollow;
    }

    public MyTopic setIsfollow(String isfollow) {
        this.isfollow = isfollow;
        return this;
    }

    public boolean isUnfold() {
        return isUnfold;
    }

    public MyTopic setUnfold(boolean unfold) {
        isUnfold = unfold;
        return this;
    }

    public boolean isHot() {
        // Maps null to "0" but leaves "" as is, so only the exact string "1" gives true. For
        // example, null, "" and "0" all give false.
        String hot1 = getHot() == null ? "0" : getHot();
        return hot1.equals("1");
    }

    public boolean isFollow() {
        // True only when isfollow is exactly "1"; "0", "" or "2" give false.
        return getIsfollow().equals("1");
    }
}
