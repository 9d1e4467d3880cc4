/*
 * Holds one notice message: title, content and time texts, an action type, a login time, a type
 * and a uid. Every field except type starts null, and type starts as "0". All setters return this,
 * so a NoticeMsg can be built in one chained expression. Getters return the fields unchanged, null
 * included.
 */
package com.belnenia.laijie.entity.resulte;

import java.io.Serializable;

public class NoticeMsg implements Serializable {
    private String utitle;
    private String ucontent;
    private String utime;
    private String uactiontype;
    private String logintime;
    /**
     * Defaults to "0", so getType returns non-null unless setType(null) is called.
     */
    private String type="0";
    private String uid;

    public String getUid() {
        return uid;
    }

    public NoticeMsg setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public String getType() {
        return type;
    }

    public NoticeMsg setType(String type) {
        this.type = type;
        return this;
    }

    /**消息标题*/
    public String getUtitle() {
        return utitle;
    }

    public NoticeMsg setUtitle(String utitle) {
        this.utitle = utitle;
        return this;
    }

    /**消息内容*/
    public String getUcontent() {
        return ucontent;
    }

    public NoticeMsg setUcontent(String ucontent) {
        this.ucontent = ucontent;
        return this;
    }

    /**系统消息时间*/
    public String getUtime() {
        return utime;
    }

    public NoticeMsg setUtime(String utime) {
        this.utime = utime;
        return this;
    }

    public String getUactiontype() {
        return uactiontype;
    }

    public NoticeMsg setUactiontype(String uactiontype) {
        this.uactiontype = uactiontype;
        return this;
    }

    public String getLogintime() {
        return logintime;
    }

    public NoticeMsg setLogintime(String logintime) {
        this.logintime = logintime;
        return this;
    }
}
