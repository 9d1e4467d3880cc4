package com.belnenia.laijie.entity.resulte;

import android.text.TextUtils;

import com.belnenia.laijie.AppContext;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 消息动态
 *
 */
public class MessageDynamic implements Serializable {
    /**
     * String fields start as "" except laijienum and isdelete, which stay null until set.
     */
    private String getuiid = "";

    public String getGetuiid() {
        return getuiid;
    }

    private String nickname = "";
    private String headimg = "";
    private String content = "";
    private String replycontent = "";
    private String dynamicid = "";
    /**
     * Only commenttype 2 makes isLike true; any other value is treated as not a like.
     */
    private int commenttype = 0;//【0为评论1为回复2为点赞】
    private String laijienum;
    private String replytime = "";
    private String replyid = "";
    private String shieldtype = "";
    private String isdelete;

    private String parentlaijienum = "";
    private String parentnickname = "";

    private ArrayList<TweetComment> comments;

    public ArrayList<TweetComment> getComments() {
        // A null list reads as a new empty list that is not stored, so items added to it are lost.
        // Attach a list with setComments to keep changes.
        return comments == null ? new ArrayList<TweetComment>() : comments;
    }

    public MessageDynamic setComments(ArrayList<TweetComment> comments) {
        this.comments = comments;
        return this;
    }

    private int usermark = 0;//【1为达人标志】
    private int authenticationtype = 0;//【0为普通认证1为企业认证】

    public int getAuthenticationtype() {
        return authenticationtype;
    }

    public MessageDynamic setAuthenticationtype(int authenticationtype) {
        this.authenticationtype = authenticationtype;
        return this;
    }

    public int getUsermark() {
        return usermark;
    }

    public MessageDynamic setUsermark(int usermark) {
        this.usermark = usermark;
        return this;
    }

    public MessageDynamic setGetuiid(String getuiid) {
        this.getuiid = getuiid;
        return this;
    }

    public String getNickname() {
        return nickname;
    }

    public MessageDynamic setNickname(String nickname) {
        this.nickname = nickname;
        return this;
    }

    public String getHeadimg() {
        return headimg;
    }

    public MessageDynamic setHeadimg(String headimg) {
        this.headimg = headimg;
        return this;
    }

    public String getContent() {
        return content;
    }

    public MessageDynamic setContent(String content) {
        this.content = content;
        return this;
    }

    public String getReplycontent() {
        return replycontent;
    }

    public MessageDynamic setReplycontent(String replycontent) {
        this.replycontent = replycontent;
        return this;
    }

    public String getDynamicid() {
        return dynamicid;
    }

    public MessageDynamic setDynamicid(String dynamicid) {
        this.dynamicid = dynamicid;
        return this;
    }

    public int getCommenttype() {
        return commenttype;
    }

    public MessageDynamic setCommenttype(int commenttype) {
        this.commenttype = commenttype;
        return this;
    }

    public String getLaijienum() {
        return laijienum;
    }

    public MessageDynamic setLaijienum(String laijienum) {
        this.laijienum = laijienum;
        return this;
    }

    public String getReplytime() {
        return replytime;
    }

    public MessageDynamic setReplytime(String replytime) {
        this.replytime = replytime;
        return this;
    }

    public String getParentlaijienum() {
        return parentlaijienum;
    }

    public MessageDynamic setParentlaijienum(String parentlaijienum) {
        this.parentlaijienum = parentlaijienum;
        return this;
    }

    public String getParentnickname() {
        return parentnickname;
    }

    public MessageDynamic setParentnickname(String parentnickname) {
        this.parentnickname = parentnickname;
        return this;
    }

    public String getReplyid() {
        return replyid;
    }

    public MessageDynamic setReplyid(String replyid) {
        this.replyid = replyid;
        return this;
    }

    public String getShieldtype() {
        return shieldtype;
    }

    public MessageDynamic setShieldtype(String shieldtype) {
        this.shieldtype = shieldtype;
        return this;
    }

    public String getIsdelete() {
        return isdelete;
    }

    public MessageDynamic setIsdelete(String isdelete) {
        this.isdelete = isdelete;
        return this;
    }

    /**
     * 是否发送自己消息
     *
     * @return 是否发送自己消息
     */
    public boolean isSendMyselfMessage() {
        AppContext ac = AppContext.getInstance();
        // Always false when logged out; the account is only read after isLogin passes. This
        // compares against parentlaijienum, the parent's number, not this item's laijienum.
        return ac.isLogin() &&
                ac.getUser_2().getAccount().equals(parentlaijienum);
    }

    /**
     * 是否屏蔽显示
     *
     * @return 是否屏蔽显示
     */
    public boolean isShieldtype() {
        // Only the last character is checked. "1" and "01" count as shielded, "10" does not, and
        // null or empty gives false.
        return !TextUtils.isEmpty(shieldtype) && shieldtype.endsWith("1");
    }

    /**
     * 是否删除
     *
     * @return 是否删除
     */
    public boolean isDelete() {
        return !TextUtils.isEmpty(isdelete) && isdelete.endsWith("0");
    }

    /**
     * 是否点赞显示
     *
     * @return 是否点赞显示
     */
    public boolean isLike() {
        // Matches the 2 in the commenttype rule; 0 and 1 give false.
        return commenttype == 2;
    }
}
