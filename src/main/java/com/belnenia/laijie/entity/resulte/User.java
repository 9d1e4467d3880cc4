/*
 * Holds a user's profile and session data (token, cookie, pwd) plus counters and status codes,
 * with chainable setters. As a MultiItemEntity, its getItemType picks a list row kind from
 * usertype and frozenstate. isAuthPass and isMyTweetType turn codes into booleans; isMyTweetType
 * does so by comparing account with the logged-in user from AppContext. Because the class is
 * Serializable with no transient fields, token, cookie and pwd are written out with everything
 * else whenever a User is serialized.
 */
package com.belnenia.laijie.entity.resulte;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.belnenia.laijie.AppContext;

import java.io.Serializable;

public class User implements MultiItemEntity, Serializable
{
    /**
     * token and cookie start as empty strings, so they read as "" until set.
     */
    private String token = "";//令牌
    private String id = "";//Userid
    private String uid = "";
    private String account = "";//账号
    private String phone = "";//手机号
    private String headimg = "";//头像地址
    private String nickname = "";//昵称
    private String signature = "";//个性签名
    private String cookie = "";//cookie值
    private String sex = "";//性别
    /**
     * grade is a string starting at "0", not an int.
     */
    private String grade = "0";//等级
    private String logintime = "";//登录时间
    private int isfollow = 0;
    private int fansnum = 0;
    private int follownum = 0;
    private int dynamicnum = 0;
    private int usertype = 0;
    private int usermark = 0;
    private int authenticationtype = 0;
    /**
     * This is a string flag starting empty.
     */
    private String isplatform = "";
    private String str = "";
    /**
     * Codes 0 to 2 are the constants below, and getItemType also tests for 3. Note that
     * User.NORMAL (0) differs from Tweet.NORMAL (1).
     */
    private int frozenstate = 0;
    /**
     * pwd, shareurl and authentication start null; only authentication's getter maps null to "".
     */
    private String pwd;
    private String shareurl;
    private String authentication;

    //冻结账号  0:正常    1:个人冻结   2:综合冻结
    public static final int NORMAL = 0;
    public static final int FREEZE_PERSONAL = 1;
    public static final int FREEZE_ACCOUNT = 2;

    public String getShareurl()
    {
        return shareurl;
    }

    public User setShareurl(String shareurl)
    {
        this.shareurl = shareurl;
        return this;
    }

    public String getPwd()
    {
        return pwd;
    }

    public User setPwd(String pwd)
    {
        this.pwd = pwd;
        return this;
    }

    public User()
    {
    }

    public String getAccount()
    {
        return account;
    }

    public User setAccount(String account)
    {
        this.account = account;
        return this;
    }

    public String getPhone()
    {
        return phone;
    }

    public User setPhone(String phone)
    {
        this.phone = phone;
        return this;
    }

    public String getHeadimg()
    {
        return headimg;
    }

    public User setHeadimg(String headimg)
    {
        this.headimg = headimg;
        return this;
    }

    public String getNickname()
    {
        return nickname;
    }

    public User setNickname(String nickname)
    {
        this.nickname = nickname;
        return this;
    }

    public String getSignature()
    {
        return signature;
    }

    public User setSignature(String signature)
    {
        this.signature = signature;
        return this;
    }

    public String getCookie()
    {
        return cookie;
    }

    public User setCookie(String cookie)
    {
        this.cookie = cookie;
        return this;
    }

    public String getSex()
    {
        return sex;
    }

    public User setSex(String sex)
    {
        this.sex = sex;
        return this;
    }

    public String getGrade()
    {
        return grade;
    }

    public User setGrade(String grade)
    {
        this.grade = grade;
        return this;
    }

    public int getIsfollow()
    {
        return isfollow;
    }

    public User setIsfollow(int isfollow)
    {
        this.isfollow = isfollow;
        return this;
    }

    public int getFansnum()
    {
        return fansnum;
    }

    public User setFansnum(int fansnum)
    {
        this.fansnum = fansnum;
        return this;
    }

    public int getFollownum()
    {
        return follownum;
    }

    public User setFollownum(int follownum)
    {
        this.follownum = follownum;
        return this;
    }

    public int getDynamicnum()
    {
        return dynamicnum;
    }

    public User setDynamicnum(int dynamicnum)
    {
        this.dynamicnum = dynamicnum;
        return this;
    }

    public int getUsertype()
    {
        return usertype;
    }

    public User setUsertype(int usertype)
    {
        this.usertype = usertype;
        return this;
    }

    public String getToken()
    {
        return token;
    }

    public User setToken(String token)
    {
        this.token = token;
        return this;
    }

    public String getId()
    {
        return id;
    }

    public User setId(String id)
    {
        this.id = id;
        return this;
    }

    public String getUid()
    {
        return uid;
    }

    public User setUid(String uid)
    {
        this.uid = uid;
        return this;
    }

    public String getLogintime()
    {
        return logintime;
    }

    public User setLogintime(String logintime)
    {
        this.logintime = logintime;
        return this;
    }

    public int getAuthenticationtype()
    {
        return authenticationtype;
    }

    public User setAuthenticationtype(int authenticationtype)
    {
        this.authenticationtype = authenticationtype;
        return this;
    }

    public int getUsermark()
    {
        return usermark;
    }

    public User setUsermark(int usermark)
    {
        this.usermark = usermark;
        return this;
    }

    /**
     * Null or empty becomes "", so callers never get null.
     */
    public String getAuthentication()
    {
        return TextUtils.isEmpty(authentication)?"":authentication;
    }

    public User setAuthentication(String authentication)
    {
        this.authentication = authentication;
        return this;
    }

    public String getIsplatform()
    {
        return isplatform;
    }

    public User setIsplatform(String isplatform)
    {
        this.isplatform = isplatform;
        return this;
    }

    public String getStr()
    {
        return str;
    }

    public User setStr(String str)
    {
        this.str = str;
        return this;
    }

    public int getFrozenstate()
    {
        return frozenstate;
    }

    public User setFrozenstate(int frozenstate)
    {
        this.frozenstate = frozenstate;
        return this;
    }

    /**
     * Only authenticationtype 2 counts; the default 0 and every other value give false.
     */
    public boolean isAuthPass()
    {
        return authenticationtype == 2;
    }

    @Override
    public int getItemType()
    {
        // usertype 1 wins and gives 2 whatever frozenstate is. Otherwise, any frozenstate other
        // than 3, including all three freeze constants, gives 0, and only frozenstate 3 keeps the
        // initial 1. Examples: usertype 0 with frozenstate 2 gives 0; usertype 0 with frozenstate
        // 3 gives 1; usertype 1 with frozenstate 3 gives 2.
        int type = 1;
        if (usertype == 1)
        {
            type = 2;
        }
        else if (frozenstate != 3)
        {
            type = 0;
        }
        return type;
    }

    /**
     * This is true only when someone is logged in and this account equals that user's account. The
     * && avoids calling getUser_2 when logged out. With the default empty account, the result is
     * false unless the logged-in account is also empty.
     */
    public boolean isMyTweetType()
    {
        AppContext context = AppContext.getInstance();
        return context.isLogin() && getAccount().equals(context.getUser_2().getAccount());
    }

}
