package com.belnenia.laijie.entity.resulte;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 贷款平台
 *
 */
public class LoanPlatform implements Serializable {
    /**
     * String fields start as ""; counts such as clicknum, applynum, score and scorenum are kept as
     * strings, not numbers.
     */
    private String platformid = "";
    private String platformname = "";
    private String platformlogo = "";
    private String feature = "";
    private String description = "";
    private String clicknum = "";
    private String applynum = "";
    private String score = "";
    private String scorenum = "";
    private String[] platformexplain;

    private String applyurl = "";
    private String applytype = "";//平台特点标签
    private String timebegin = "";
    private String timeend = "";

    /**
     * Null until set; the getter returns the stored list itself.
     */
    private List<Article> information;

    /**
     * newloan, hot and official have no default and stay null until set.
     */
    private String newloan;

    private String hot;
    private String official;

    public LoanPlatform() {
    }

    /**
     * Only these three fields are set; all others keep their defaults.
     */
    public LoanPlatform(String platformid, String platformname, String platformlogo) {
        this.platformid = platformid;
        this.platformname = platformname;
        this.platformlogo = platformlogo;
    }

    public String getPlatformid() {
        return platformid;
    }

    public LoanPlatform setPlatformid(String platformid) {
        this.platformid = platformid;
        return this;
    }

    public String getPlatformname() {
        return platformname;
    }

    public LoanPlatform setPlatformname(String platformname) {
        this.platformname = platformname;
        return this;
    }

    public String getPlatformlogo() {
        return platformlogo;
    }

    public LoanPlatform setPlatformlogo(String platformlogo) {
        this.platformlogo = platformlogo;
        return this;
    }


    public String getNewloan() {
        return newloan;
    }

    public void setNewloan(String newloan) {
        this.newloan = newloan;
    }

    public String getHot() {
        return hot;
    }

    public void setHot(String hot) {
        this.hot = hot;
    }

    public String getOfficial() {
        return official;
    }

    public void setOfficial(String official) {
        this.official = official;
    }

    public String getFeature() {
        return feature;
    }

    public LoanPlatform setFeature(String feature) {
        this.feature = feature;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public LoanPlatform setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getClicknum() {
        // Null or empty reads as "0"; the same rule applies to applynum, score and scorenum below.
        // The stored field is not changed.
        return TextUtils.isEmpty(clicknum) ? "0" : clicknum;
    }

    public LoanPlatform setClicknum(String clicknum) {
        this.clicknum = clicknum;
        return this;
    }

    public String getApplynum() {
        return TextUtils.isEmpty(applynum) ? "0" : applynum;
    }

    public LoanPlatform setApplynum(String applynum) {
        this.applynum = applynum;
        return this;
    }

    public String getScore() {
        return TextUtils.isEmpty(score) ? "0" : score;
    }

    public LoanPlatform setScore(String score) {
        this.score = score;
        return this;
    }

    public String getScorenum() {
        return TextUtils.isEmpty(scorenum) ? "0" : scorenum;
    }

    public LoanPlatform setScorenum(String scorenum) {
        this.scorenum = scorenum;
        return this;
    }

    /**
     * 平台收益
     *
     * @return 平台收益
     */
    public String[] getPlatformexplain() {
        return platformexplain;
    }

    public LoanPlatform setPlatformexplain(String[] platformexplain) {
        this.platformexplain = platformexplain;
        return this;
    }

    public String getApplyurl() {
        return applyurl;
    }

    public LoanPlatform setApplyurl(String applyurl) {
        this.applyurl = applyurl;
        return this;
    }

    public String getApplytype() {
        return applytype;
    }

    public LoanPlatform setApplytype(String applytype) {
        this.applytype = applytype;
        return this;
    }

    public String getTimebegin() {
        return timebegin;
    }

    public LoanPlatform setTimebegin(String timebegin) {
        this.timebegin = timebegin;
        return this;
    }

    public String getTimeend() {
        return timeend;
    }

    public LoanPlatform setTimeend(String timeend) {
        this.timeend = timeend;
        return this;
    }

    public List<Article> getInformation() {
        return information;
    }

    public LoanPlatform setInformation(List<Article> information) {
        this.information = information;
        return this;
    }

    /**
     * True only for exactly "1"; null, "", "true" or " 1" all give false. The "1".equals order
     * keeps a null field from throwing.
     */
    public boolean isOfficial() {
        return "1".equals(getOfficial());
    }

    /**
     * Same rule as isOfficial: only exactly "1" counts as new.
     */
    public boolean isNew() {
        return "1".equals(getNewloan());
    }
}
