/*
 * Carries one banner entry as a serializable object with plain getters and setters: an image, the
 * address it opens, and display data.
 */
package com.belnenia.laijie.entity.resulte;

import java.io.Serializable;

public class Banner implements Serializable {
    private String bannerid = "";
    private String imgurl = "";
    private String openurl = "";
    /**
     * isclick and paixu have no initializer, so they read 0 until set.
     */
    private int isclick;
    private int paixu;
    private String introduction = "";

    public Banner() {
    }

    /**
     * Builds a banner from only an image and an open address; bannerid and introduction stay ""
     * and the two ints stay 0.
     */
    public Banner(String imgurl, String openurl) {
        this.imgurl = imgurl;
        this.openurl = openurl;
    }

    public String getBannerid() {
        return bannerid;
    }

    public void setBannerid(String bannerid) {
        this.bannerid = bannerid;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public int getIsclick() {
        return isclick;
    }

    public void setIsclick(int isclick) {
        this.isclick = isclick;
    }

    public String getOpenurl() {
        return openurl;
    }

    public void setOpenurl(String openurl) {
        this.openurl = openurl;
    }

    public int getPaixu() {
        return paixu;
    }

    public void setPaixu(int paixu) {
        this.paixu = paixu;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }
}
