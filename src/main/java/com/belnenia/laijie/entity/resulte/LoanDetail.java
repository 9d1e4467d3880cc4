package com.belnenia.laijie.entity.resulte;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 贷款平台实体类
 *
 */
public class LoanDetail implements Serializable {
    /**
     * String fields start as "" so their getters return an empty string, not null, until a setter
     * stores something else; passing null to a setter brings null back.
     */
    private String platformid = "";
    private String platformlogo = "";
    private String platformname = "";

    /**
     * Counts start at 0 when never set.
     */
    private int shownum;
    private int applynum;
    /**
     * Null until set. The getter hands back the stored array itself, so a caller that writes into
     * it changes this object.
     */
    private String[] platformexplain;

    private int concern;
    private int collection;
    private String telephone = "";
    private String applyonline = "";
    private String applyurl = "";
    private String shareurl = "";
    private String platformfeature = "";
    private String platformmaterial = "";
    /**
     * introduction, score, scorenum and platformnote have no default and stay null until set.
     */
    private String introduction;

    private String score;
    private String scorenum;

    /**
     * Null until set; the getter returns the same list instance that was stored.
     */
    private List<LoanPlatform> listLoan;

    //申请贷款计算器
    private LoanCalculator loanCalculator = new LoanCalculator();

    //专属链接0为否1为是
    private int speciallink = 0;

    private String platformnote;

    private GradeDetail myEvaluate;
    private String timebegin = "";
    private String timeend = "";

    //注册时项目简介
    public String getPlatformnote() {
        return platformnote;
    }

    public void setPlatformnote(String platformnote) {
        this.platformnote = platformnote;
    }

    /**
     * 平台编号
     *
     * @return 平台编号
     */
    public String getPlatformid() {
        return platformid;
    }

    public void setPlatformid(String platformid) {
        this.platformid = platformid;
    }

    /**
     * 平台logo
     *
     * @return 平台logo
     */
    public String getPlatformlogo() {
        return platformlogo;
    }

    public void setPlatformlogo(String platformlogo) {
        this.platformlogo = platformlogo;
    }

    /**
     * 平台名称
     *
     * @return 平台名称
     */
    public String getPlatformname() {
        return platformname;
    }

    public void setPlatformname(String platformname) {
        this.platformname = platformname;
    }

    /**
     * 浏览量
     *
     * @return 浏览量
     */
    public int getShownum() {
        return shownum;
    }

    public void setShownum(int shownum) {
        this.shownum = shownum;
    }

    /**
     * 申请量
     *
     * @return 申请量
     */
    public int getApplynum() {
        return applynum;
    }

    public void setApplynum(int applynum) {
        this.applynum = applynum;
    }

    /**
     * 平台收益
     *
     * @return 平台收益
     */
    public String[] getPlatformexplain() {
        return platformexplain;
    }

    public void setPlatformexplain(String[] platformexplain) {
        this.platformexplain = platformexplain;
    }

    /**
     * 关注量
     *
     * @return 关注量
     */
    public int getConcern() {
        return concern;
    }

    public void setConcern(int concern) {
        this.concern = concern;
    }

    /**
     * 收藏量
     *
     * @return 收藏量
     */
    public int getCollection() {
        return collection;
    }

    public void setCollection(int collection) {
        this.collection = collection;
    }

    /**
     * 咨询方式
     *
     * @return 咨询方式
     */
    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    /**
     * 申请方式
     *
     * @return 申请方式
     */
    public String getApplyonline() {
        return applyonline;
    }

    public void setApplyonline(String applyonline) {
        this.applyonline = applyonline;
    }

    /**
     * 申请地址
     *
     * @return 申请地址
     */
    public String getApplyurl() {
        return applyurl;
    }

    /**
     * Unlike the other setters here, this one returns this so calls can be chained.
     */
    public LoanDetail setApplyurl(String applyurl) {
        this.applyurl = applyurl;
        return this;
    }

    /**
     * 平台特色
     *
     * @return 平台特色
     */
    public String getPlatformfeature() {
        return platformfeature;
    }

    public void setPlatformfeature(String platformfeature) {
        this.platformfeature = platformfeature;
    }

    /**
     * 申请材料
     *
     * @return 申请材料
     */
    public String getPlatformmaterial() {
        return platformmaterial;
    }

    public void setPlatformmaterial(String platformmaterial) {
        this.platformmaterial = platformmaterial;
    }

    public List<LoanPlatform> getListLoan() {
        return listLoan;
    }

    public void setListLoan(List<LoanPlatform> loanList) {
        this.listLoan = loanList;
    }

    public LoanCalculator getLoanCalculator() {
        return loanCalculator;
    }

    public void setLoanCalculator(LoanCalculator loanCalculator) {
        this.loanCalculator = loanCalculator;
    }

    public int getSpeciallink() {
        return speciallink;
    }

    public void setSpeciallink(int speciallink) {
        this.speciallink = speciallink;
    }

    public String getTimebegin() {
        return timebegin;
    }

    public void setTimebegin(String timebegin) {
        this.timebegin = timebegin;
    }

    public String getTimeend() {
        return timeend;
    }

    public void setTimeend(String timeend) {
        this.timeend = timeend;
    }

    /**
     * 平台简介
     *
     * @return 平台简介
     */
    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    /**
     * 评分
     *
     * @return 评分
     */
    public String getScore() {
        // No fallback here, unlike getScorenum, so this can return null or "".
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    /**
     * 评论量
     *
     * @return 评论量
     */
    public String getScorenum() {
        // Null or empty reads as "0", so the result can be shown or parsed without a null check;
        // the stored field keeps its empty value.
        return TextUtils.isEmpty(scorenum) ? "0" : scorenum;
    }

    public void setScorenum(String commentnum) {
        this.scorenum = commentnum;
    }

    public String getShareurl() {
        return shareurl;
    }

    public void setShareurl(String shareurl) {
        this.shareurl = shareurl;
    }

    //我的平台评价
    public GradeDetail getMyEvaluate() {
        // Created on first read and kept, so this never returns null and edits to the returned
        // object stay with this detail. After setMyEvaluate(null) the next read creates a fresh
        // one.
        if (myEvaluate == null) {
            myEvaluate = new GradeDetail();
        }
        return myEvaluate;
    }

    public void setMyEvaluate(GradeDetail myEvaluate) {
        this.myEvaluate = myEvaluate;
    }

}
