/*
 * Holds one like entry: the like id and time, who liked it (laijienum, nickname, headimg), and two
 * int user codes. Strings start empty and ints at 0, so getters return non-null values unless a
 * setter stores null. Setters return this for chaining, and the class implements Serializable.
 */
package com.belnenia.laijie.entity.resulte;

import java.io.Serializable;

/**
 * The class has only the implicit no-arg constructor, so values are filled in through the chained
 * setters.
 */
public class TweetLike implements Serializable
{
    private String replyid = "";//点赞id
    private String laijienum = "";//来节号
    private String nickname = "";//用户昵称
    private String headimg = "";//用户头像
    private String replytime = "";//点赞时间

    private int usermark = 0;
    private int authenticationtype = 0;

    public String getReplyid()
    {
        return replyid;
    }

    public int getAuthenticationtype()
    {
        return authenticationtype;
    }

    public TweetLike setAuthenticationtype(int authenticationtype)
    {
        this.authenticationtype = authenticationtype;
        return this;
    }

    public TweetLike setReplyid(String replyid)
    {
        this.replyid = replyid;
        return this;
    }

    public String getLaijienum()
    {
        return laijienum;
    }

    public TweetLike setLaijienum(String laijienum)
    {
        this.laijienum = laijienum;
        return this;
    }

    public String getNickname()
    {
        return nickname;
    }

    public TweetLike setNickname(String nickname)
    {
        this.nickname = nickname;
        return this;
    }

    public String getHeadimg()
    {
        return headimg;
    }

    public TweetLike setHeadimg(String headimg)
    {
        this.headimg = headimg;
        return this;
    }

    public String getReplytime()
    {
        return replytime;
    }

    public TweetLike setReplytime(String replytime)
    {
        this.replytime = replytime;
        return this;
    }

    public int getUsermark()
    {
        return usermark;
    }

    public TweetLike setUsermark(int usermark)
    {
        this.usermark = usermark;
        return this;
    }
}
