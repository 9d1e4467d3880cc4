/*
 * Holds one collected dynamic for a collection list: the author's number, name and avatar, the
 * text, its time, its id and an image address. Unlike Article, no field has a starting value, so
 * every getter returns null until its setter runs. Setters return this so they can be chained.
 */
package com.belnenia.laijie.entity.resulte;

import java.io.Serializable;

/**
 * 收藏动态
 */
public class CollectDynamic implements Serializable {
    private String laijienum;//来接号
    private String nickname;//用户昵称
    private String headimg;//用户头像地址
    private String content;//动态内容
    private String releasetime;//发布时间
    private String dynamicid;//动态id
    /**
     * Image address for the dynamic; it is null until set, the same as the other fields.
     */
    private String imgurl;

    public String getLaijienum() {
        return laijienum;
    }

    /**
     * Stores the value as given and returns this, like every setter in this class.
     */
    public CollectDynamic setLaijienum(String laijienum) {
        this.laijienum = laijienum;
        return this;
    }

    public String getNickname() {
        return nickname;
    }

    public CollectDynamic setNickname(String nickname) {
        this.nickname = nickname;
        return this;
    }

    public String getHeadimg() {
        return headimg;
    }

    public CollectDynamic setHeadimg(String headimg) {
        this.headimg = headimg;
        return this;
    }

    public String getContent() {
        return content;
    }

    public CollectDynamic setContent(String content) {
        this.content = content;
        return this;
    }

    public String getReleasetime() {
        return releasetime;
    }

    public CollectDynamic setReleasetime(String releasetime) {
        this.releasetime = releasetime;
        return this;
    }

    public String getDynamicid() {
        return dynamicid;
    }

    public CollectDynamic setDynamicid(String dynamicid) {
        this.dynamicid = dynamicid;
        return this;
    }

    public String getImgurl() {
        return imgurl;
    }

    public CollectDynamic setImgurl(String imgurl) {
        this.imgurl = imgurl;
        return this;
    }
}
