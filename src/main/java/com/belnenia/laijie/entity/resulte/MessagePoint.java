package com.belnenia.laijie.entity.resulte;

import java.io.Serializable;

/*
 * 消息提醒小红点
 *
 */
public class MessagePoint implements Serializable {
    /**
     * The six message counters are summed by getTotality. fansnum through browsenum are profile
     * counts and are not part of that sum.
     */
    private int messagedynamicnum = 0;
    private int messagefansnum = 0;
    private int messagesystemnum = 0;
    private int messagehelpnum = 0;
    private int messageloannum = 0;
    private int messageactionnum = 0;

    private int fansnum = 0;
    private int follownum = 0;
    private int dynamicnum = 0;
    private int loannum = 0;
    private int browsenum = 0;
    private String grade = "";
    private String gradeurl = "";

    public MessagePoint() {
    }

    /**
     * Sets only the help, loan and action counts; every other field keeps its default.
     */
    public MessagePoint(int messagehelpnum, int messageloannum, int messageactionnum) {
        this.messagehelpnum = messagehelpnum;
        this.messageloannum = messageloannum;
        this.messageactionnum = messageactionnum;
    }

    /**
     * The field is declared near the end of the class. Its initializer still runs before any
     * constructor body, so this reads 0 until set.
     */
    public int getAuthenticationtype() {
        return authenticationtype;
    }

    public MessagePoint setAuthenticationtype(int authenticationtype) {
        this.authenticationtype = authenticationtype;
        return this;
    }

    public String getHeadimg() {
        return headimg;
    }

    public MessagePoint setHeadimg(String headimg) {
        this.headimg = headimg;
        return this;
    }

    public String getNickname() {
        return nickname;
    }

    public MessagePoint setNickname(String nickname) {
        this.nickname = nickname;
        return this;
    }

    /**
     * Start as "" so the getters above never return null unless a setter stores null.
     */
    private String headimg = "";
    private String nickname = "";

    private int usermark = 0;

    public int getUsermark() {
        return usermark;
    }

    public MessagePoint setUsermark(int usermark) {
        this.usermark = usermark;
        return this;
    }

    public int getMessagedynamicnum() {
        return messagedynamicnum;
    }

    public MessagePoint setMessagedynamicnum(int messagedynamicnum) {
        this.messagedynamicnum = messagedynamicnum;
        return this;
    }

    public int getMessagefansnum() {
        return messagefansnum;
    }

    public MessagePoint setMessagefansnum(int messagefansnum) {
        this.messagefansnum = messagefansnum;
        return this;
    }

    public int getMessagesystemnum() {
        return messagesystemnum;
    }

    public MessagePoint setMessagesystemnum(int messagesystemnum) {
        this.messagesystemnum = messagesystemnum;
        return this;
    }

    public int getMessagehelpnum() {
        return messagehelpnum;
    }

    public MessagePoint setMessagehelpnum(int messagehelpnum) {
        this.messagehelpnum = messagehelpnum;
        return this;
    }

    public int getMessageloannum() {
        return messageloannum;
    }

    public MessagePoint setMessageloannum(int messageloannum) {
        this.messageloannum = messageloannum;
        return this;
    }

    public int getMessageactionnum() {
        return messageactionnum;
    }

    public MessagePoint setMessageactionnum(int messageactionnum) {
        this.messageactionnum = messageactionnum;
        return this;
    }

    /**
     * 我的粉丝
     *
     * @return 我的粉丝
     */
    public int getFansnum() {
        return fansnum;
    }

    public MessagePoint setFansnum(int fansnum) {
        this.fansnum = fansnum;
        return this;
    }

    /**
     * 我关注的用户数量
     *
     * @return 我关注的用户数量
     */
    public int getFollownum() {
        return follownum;
    }

    public MessagePoint setFollownum(int follownum) {
        this.follownum = follownum;
        return this;
    }

    /**
     * 我的动态数量
     *
     * @return 我的动态数量
     */
    public int getDynamicnum() {
        return dynamicnum;
    }

    public MessagePoint setDynamicnum(int dynamicnum) {
        this.dynamicnum = dynamicnum;
        return this;
    }

    /**
     * 我的贷款数量
     *
     * @return 我的贷款数量
     */
    public int getLoannum() {
        return loannum;
    }

    public MessagePoint setLoannum(int loannum) {
        this.loannum = loannum;
        return this;
    }

    /**
     * 足迹数量
     *
     * @return 足迹数量
     */
    public int getBrowsenum() {
        return browsenum;
    }

    public MessagePoint setBrowsenum(int browsenum) {
        this.browsenum = browsenum;
        return this;
    }

    /**
     * 我的等级
     *
     * @return 我的等级
     */
    public String getGrade() {
        return grade;
    }

    public MessagePoint setGrade(String grade) {
        this.grade = grade;
        return this;
    }

    /**
     * 我的等级图片地址
     *
     * @return 我的等级图片地址
     */
    public String getGradeurl() {
        return gradeurl;
    }

    public MessagePoint setGradeurl(String gradeurl) {
        this.gradeurl = gradeurl;
        return this;
    }

    private int authenticationtype = 0;//【0为普通认证1为企业认证】

    /**
     * 获取所有个消息数量
     *
     * @return 所有个消息数量
     */
    public int getTotality() {
        // Sums the six message counts only. For example, 2 dynamic, 1 fans and 0 for the rest
        // gives 3. Plain int addition wraps silently if the total passes Integer.MAX_VALUE.
        return messagedynamicnum + messagefansnum + messagesystemnum + messagehelpnum + messageloannum + messageactionnum;
    }
}
