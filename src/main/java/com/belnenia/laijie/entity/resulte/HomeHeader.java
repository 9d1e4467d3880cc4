/*
 * Bundles the data for a home page header: a banner list, a button group list, a news list and
 * three string settings. Setters return this so they can be chained.
 */
package com.belnenia.laijie.entity.resulte;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomeHeader implements Serializable {
    /**
     * isdownload and androidversioncode start with fixed non-empty text and channelid with "",
     * until their setters replace them.
     */
    private String isdownload = "1";
    private String channelid = "";
    private String androidversioncode = "0";
    /**
     * The three lists start as empty ArrayLists, so their getters return a list to iterate even
     * before any setter runs. A setter stores the passed list itself, including null.
     */
    private List<Banner> listBanner = new ArrayList<>();
    private List<EightView> listGroup = new ArrayList<>();
    private List<NewsView> listNews = new ArrayList<>();

    public String getIsdownload() {
        return isdownload;
    }

    public HomeHeader setIsdownload(String isdownload) {
        this.isdownload = isdownload;
        return this;
    }

    public String getChannelid() {
        return channelid;
    }

    public HomeHeader setChannelid(String channelid) {
        this.channelid = channelid;
        return this;
    }

    public String getAndroidversioncode() {
        return androidversioncode;
    }

    public HomeHeader setAndroidversioncode(String androidversioncode) {
        this.androidversioncode = androidversioncode;
        return this;
    }

    public List<Banner> getListBanner() {
        return listBanner;
    }

    public HomeHeader setListBanner(List<Banner> listBanner) {
        this.listBanner = listBanner;
        return this;
    }

    public List<EightView> getListGroup() {
        return listGroup;
    }

    public HomeHeader setListGroup(List<EightView> listGroup) {
        this.listGroup = listGroup;
        return this;
    }

    public List<NewsView> getListNews() {
        return listNews;
    }

    public HomeHeader setListNews(List<NewsView> listNews) {
        this.listNews = listNews;
        return this;
    }

}
