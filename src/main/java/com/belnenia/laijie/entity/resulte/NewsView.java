/*
 * Holds one image entry with an activity id, an image URL, an activity URL and an integer paixu.
 * The three text getters return "" in place of null, so callers never receive null from them, even
 * after a setter is given null.
 */
package com.belnenia.laijie.entity.resulte;

import java.io.Serializable;

/**
 * 首页资讯图片
 */
public class NewsView implements Serializable{
    private String activityid="";
    private String imgurl="";
    private String activityurl="";
    private int paixu;

    public NewsView() {
    }

    /**
     * Leaves activityid at its "" default.
     */
    public NewsView(String imgurl, String activityurl, int paixu) {
        this.imgurl = imgurl;
        this.activityurl = activityurl;
        this.paixu = paixu;
    }

    public String getActivityid() {
        return activityid==null?"":activityid;
    }

    public void setActivityid(String activityid) {
        this.activityid = activityid;
    }

    public String getImgurl() {
        return imgurl==null?"":imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getActivityurl() {
        return activityurl==null?"":activityurl;
    }

    public void setActivityurl(String activityurl) {
        this.activityurl = activityurl;
    }

    public int getPaixu() {
        return paixu;
    }

    public void setPaixu(int paixu) {
        this.paixu = paixu;
    }
}
