/*
 * Holds one comment or reply on a feed entry: author, target user, text, images, like count and
 * nested replies of the same type. Setters return this for chaining. isMyself compares the
 * author's laijienum with the logged-in account from AppContext. isLike and isLocationImage turn
 * int codes into booleans, and isShowAnim is a display flag kept on the object. The class is
 * Serializable, so a Tweet holding a list of these can be serialized along with them.
 */
package com.belnenia.laijie.entity.resulte;

import android.text.TextUtils;

import com.belnenia.laijie.AppContext;

import java.io.Serializable;
import java.util.ArrayList;

public class TweetComment implements Serializable
{
    private String replyid = "";//评论id
    private String laijienum = "";//来节号
    private String nickname = "";//用户昵称
    private String headimg = "";//用户头像
    private String replytime = "";//评论时间
    private String content = "";//评论内容
    /**
     * This int code starts at 0; no method in this class reads it.
     */
    private int commenttype = 0;//评论类型
    private String replyuserid = "";//被评论或回复用户来节号
    private String replyusername = "";//被评论或回复用户昵称
    private String replycontent = "";//被评论或回复内容
    private String replylaijienum = "";//被评论或回复用户来节号
    /**
     * dynamicid and releasetime have no default, so their getters return null until set, whereas
     * replytime above starts empty.
     */
    private String dynamicid;
    /**
     * These are nested replies; read them through getComments, which never returns null.
     */
    private ArrayList<TweetComment> comments;
    /**
     * It is null until set.
     */
    private String[] imgurllist;
    private int likenum;//点赞数
    /**
     * Only 1 counts as liked in isLike.
     */
    private int islike;//是否点赞
    private String releasetime;//时间
    /**
     * Only -1 makes isLocationImage true; the default 0 gives false.
     */
    private int dynamictype = 0;        //动态类型
    private int replyusermark = 0;
    private boolean isShowAnim = false;     //是否显示点赞


    private int usermark = 0;
    private int authenticationtype = 0;
    private String authentication;

    public TweetComment()
    {
    }

    /**
     * When unset, this returns a fresh empty list without storing it, so additions to that list
     * are lost unless setComments is called.
     */
    public ArrayList<TweetComment> getComments()
    {
        return comments == null ? new ArrayList<>() : comments;
    }

    public TweetComment setComments(ArrayList<TweetComment> comments)
    {
        this.comments = comments;
        return this;
    }

    public boolean isShowAnim()
    {
        return isShowAnim;
    }

    public TweetComment setShowAnim(boolean showAnim)
    {
        isShowAnim = showAnim;
        return this;
    }

    public int getReplyusermark()
    {
        return replyusermark;
    }

    public TweetComment setReplyusermark(int replyusermark)
    {
        this.replyusermark = replyusermark;
        return this;
    }

    public String getReplylaijienum()
    {
        return replylaijienum;
    }

    public TweetComment setReplylaijienum(String replylaijienum)
    {
        this.replylaijienum = replylaijienum;
        return this;
    }

    public int getAuthenticationtype()
    {
        return authenticationtype;
    }

    public TweetComment setAuthenticationtype(int authenticationtype)
    {
        this.authenticationtype = authenticationtype;
        return this;
    }

    /**
     * Null or empty becomes "", so callers need no null check.
     */
    public String getAuthentication()
    {
        return TextUtils.isEmpty(authentication)?"":authentication;
    }

    public TweetComment setAuthentication(String authentication)
    {
        this.authentication = authentication;
        return this;
    }

    public int getUsermark()
    {
        return usermark;
    }

    public TweetComment setUsermark(int usermark)
    {
        this.usermark = usermark;
        return this;
    }

    public String getReplyid()
    {
        return replyid;
    }

    public TweetComment setReplyid(String replyid)
    {
        this.replyid = replyid;
        return this;
    }

    public String getLaijienum()
    {
        return laijienum;
    }

    public TweetComment setLaijienum(String laijienum)
    {
        this.laijienum = laijienum;
        return this;
    }

    public String getNickname()
    {
        return nickname;
    }

    public TweetComment setNickname(String nickname)
    {
        this.nickname = nickname;
        return this;
    }

    public String getHeadimg()
    {
        return headimg;
    }

    public TweetComment setHeadimg(String headimg)
    {
        this.headimg = headimg;
        return this;
    }

    public String getReplytime()
    {
        return replytime;
    }

    public TweetComment setReplytime(String replytime)
    {
        this.replytime = replytime;
        return this;
    }

    public String getContent()
    {
        return content;
    }

    public TweetComment setContent(String content)
    {
        this.content = content;
        return this;
    }

    public int getCommenttype()
    {
        return commenttype;
    }

    public TweetComment setCommenttype(int commenttype)
    {
        this.commenttype = commenttype;
        return this;
    }

    public String getReplyuserid()
    {
        return replyuserid;
    }

    public TweetComment setReplyuserid(String replyuserid)
    {
        this.replyuserid = replyuserid;
        return this;
    }

    public String getReplyusername()
    {
        return replyusername;
    }

    public TweetComment setReplyusername(String replyusername)
    {
        this.replyusername = replyusername;
        return this;
    }

    public String getReplycontent()
    {
        return replycontent;
    }

    public TweetComment setReplycontent(String replycontent)
    {
        this.replycontent = replycontent;
        return this;
    }

    public String getDynamicid()
    {
        return dynamicid;
    }

    public TweetComment setDynamicid(String dynamicid)
    {
        this.dynamicid = dynamicid;
        return this;
    }

    public String[] getImgurllist()
    {
        return imgurllist;
    }

    public TweetComment setImgurllist(String[] imgurllist)
    {
        this.imgurllist = imgurllist;
        return this;
    }

    public int getLikenum()
    {
        return likenum;
    }

    public TweetComment setLikenum(int likenum)
    {
        this.likenum = likenum;
        return this;
    }

    public String getReleasetime()
    {
        return releasetime;
    }

    public TweetComment setReleasetime(String releasetime)
    {
        this.releasetime = releasetime;
        return this;
    }

    public int getIslike()
    {
        return islike;
    }

    public TweetComment setIslike(int islike)
    {
        this.islike = islike;
        return this;
    }

    public int getDynamictype()
    {
        return dynamictype;
    }

    public TweetComment setDynamictype(int dynamictype)
    {
        this.dynamictype = dynamictype;
        return this;
    }

    /**
     * This is true only when someone is logged in and laijienum equals that user's account. The &&
     * skips getUser_2 otherwise. It is the same test as Tweet.isMyTweetType.
     */
    public boolean isMyself()
    {
        AppContext context = AppContext.getInstance();
        return context.isLogin() && getLaijienum().equals(context.getUser_2().getAccount());
    }

    /**
     * A dynamictype of -1 marks this entry; the default 0 and every other value give false.
     */
    public boolean isLocationImage()
    {
        return getDynamictype() == -1;
    }

    public boolean isLike()
    {
        return islike == 1;
    }
}
