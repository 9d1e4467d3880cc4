/*
 * Holds one platform rating record: the platform's identity and note, the overall and per-user
 * score, the review text and result, an amount, a time and a share address. Every field is a
 * string. All fields start as "" except isgraded and scorenum, which start as "0", so getters
 * return non-null text until a setter stores null. The constructors build a record that carries
 * only the graded state, optionally with a platform id, and the chained setters fill the rest.
 */
package com.belnenia.laijie.entity.resulte;

import java.io.Serializable;

/**
 * 平台评分详情
 */
public class GradeDetail implements Serializable {

    private String platformnote = "";//平台备注
    private String allscore = "";//综合评分
    private String dynamicid = "";//动态id
    private String platformid = "";//平台ID
    private String platformname = "";//平台名称
    private String platformlogo = "";//平台LOGO
    private String content = "";//点评内容
    private String issuccess = "";//是否通过
    private String score = "";//点评平台的评分
    private String money = "";//额度
    private String reviewtime = "";//点评时间
    private String shareurl = "";//分享链接
    /**
     * Starts at "0" rather than "", so a record that has not been filled still holds a value for
     * this state.
     */
    private String isgraded = "0";//是否已点评
    private String scorenum = "0";//评分人数

    public GradeDetail() {
    }

    /**
     * Record that sets only the graded state; every other field keeps its starting value.
     */
    public GradeDetail(String isgraded) {
        this.isgraded = isgraded;
    }

    /**
     * Also sets the platform id, e.g. new GradeDetail(id, "0") gives a record with that id,
     * isgraded "0", scorenum "0" and every other field "".
     */
    public GradeDetail(String platformid, String isgraded) {
        this.platformid = platformid;
        this.isgraded = isgraded;
    }

    public String getPlatformnote() {
        return platformnote;
    }

    /**
     * Setters store the value as given and return this, so a record can be filled in one chain.
     */
    public GradeDetail setPlatformnote(String platformnote) {
        this.platformnote = platformnote;
        return this;
    }

    public String getAllscore() {
        return allscore;
    }

    public GradeDetail setAllscore(String allscore) {
        this.allscore = allscore;
        return this;
    }

    public String getDynamicid() {
        return dynamicid;
    }

    public GradeDetail setDynamicid(String dynamicid) {
        this.dynamicid = dynamicid;
        return this;
    }

    public String getPlatformid() {
        return platformid;
    }

    public GradeDetail setPlatformid(String platformid) {
        this.platformid = platformid;
        return this;
    }

    public String getPlatformname() {
        return platformname;
    }

    public GradeDetail setPlatformname(String platformname) {
        this.platformname = platformname;
        return this;
    }

    public String getPlatformlogo() {
        return platformlogo;
    }

    public GradeDetail setPlatformlogo(String platformlogo) {
        this.platformlogo = platformlogo;
        return this;
    }

    public String getContent() {
        return content;
    }

    public GradeDetail setContent(String content) {
        this.content = content;
        return this;
    }

    public String getIssuccess() {
        return issuccess;
    }

    public GradeDetail setIssuccess(String issuccess) {
        this.issuccess = issuccess;
        return this;
    }

    public String getScore() {
        return score;
    }

    public GradeDetail setScore(String score) {
        this.score = score;
        return this;
    }

    public String getMoney() {
        return money;
    }

    public GradeDetail setMoney(String money) {
        this.money = money;
        return this;
    }

    public String getReviewtime() {
        return reviewtime;
    }

    public GradeDetail setReviewtime(String reviewtime) {
        this.reviewtime = reviewtime;
        return this;
    }

    public String getShareurl() {
        return shareurl;
    }

    public GradeDetail setShareurl(String shareurl) {
        this.shareurl = shareurl;
        return this;
    }

    public String getIsgraded() {
        return isgraded;
    }

    public GradeDetail setIsgraded(String isgraded) {
        this.isgraded = isgraded;
        return this;
    }

    public String getScorenum() {
        return scorenum;
    }

    /**
     * The count is kept as text, unlike the int counts in Article, so callers have to parse it
     * before doing arithmetic.
     */
    public GradeDetail setScorenum(String scorenum) {
        this.scorenum = scorenum;
        return this;
    }
}
