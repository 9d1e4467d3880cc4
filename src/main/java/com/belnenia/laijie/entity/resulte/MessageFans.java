package com.belnenia.laijie.entity.resulte;

import com.belnenia.laijie.AppContext;

import java.io.Serializable;

/**
 * 消息粉丝
 *
 */
public class MessageFans implements Serializable {
    /**
     * String fields start as "" so isMyself can call equals on laijienum safely.
     */
    private String getuiid = "";
    private String laijienum = "";
    private String headimg = "";
    private String nickname = "";
    private String relatedtime = "";
    private int isfollow = 0;//是否相互关注
    private int usermark = 0;//【1为达人标志】
    private int authenticationtype = 0;//【0为普通认证1为企业认证】

    public int getAuthenticationtype() {
        return authenticationtype;
    }

    public MessageFans setAuthenticationtype(int authenticationtype) {
        this.authenticationtype = authenticationtype;
        return this;
    }

    public int getUsermark() {
        return usermark;
    }

    public MessageFans setUsermark(int usermark) {
        this.usermark = usermark;
        return this;
    }

    public String getGetuiid() {
        return getuiid;
    }

    public void setGetuiid(String getuiid) {
        this.getuiid = getuiid;
    }

    public String getLaijienum() {
        return laijienum;
    }

    public void setLaijienum(String laijienum) {
        this.laijienum = laijienum;
    }

    public String getHeadimg() {
        return headimg;
    }

    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRelatedtime() {
        return relatedtime;
    }

    public void setRelatedtime(String relatedtime) {
        this.relatedtime = relatedtime;
    }

    public int getIsfollow() {
        return isfollow;
    }

    public void setIsfollow(int isfollow) {
        this.isfollow = isfollow;
    }

    /**
     * 是否是自己
     *
     * @return 是否是自己
     */
    public boolean isMyself() {
        AppContext ac = AppContext.getInstance();
        // Always false when logged out. This calls equals on this item's laijienum, so it throws
        // if setLaijienum(null) was called and the user is logged in.
        return ac.isLogin() &&
                getLaijienum().equals(ac.getUser_2().getAccount());
    }
}
