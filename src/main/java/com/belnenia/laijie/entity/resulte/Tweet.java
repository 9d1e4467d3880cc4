/*
 * Holds one feed entry as a mutable bean: author fields, text, images, counters, topic and article
 * attachments, a nested comment list, and a few display flags such as the unfold state. Every
 * setter returns this, so values can be set in one chain. Through the MultiItemEntity interface, a
 * multi-type list adapter asks getItemType for a row kind, which is derived from dynamicid and
 * dynamictypes. The is... helpers turn the int codes and "1" strings into booleans, and
 * isMyTweetType reads the logged-in user from AppContext. Because the class is Serializable and no
 * field is transient, every non-null attached comment, article, topic and review must be
 * serializable too.
 */
package com.belnenia.laijie.entity.resulte;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.belnenia.laijie.AppContext;

import java.io.Serializable;
import java.util.ArrayList;

public class Tweet implements MultiItemEntity,Serializable
{
    /**
     * These are the row kinds that getItemType returns. They do not equal the dynamictypes codes
     * that select them: code 4 gives ARTICLE (6). Always map through getItemType instead of
     * comparing a code with these constants.
     */
    public static final int NORMAL = 1;
    public static final int TOPIC = 2;
    public static final int JOIN_TOPIC = 3;     //参与的话题
    public static final int LOAN_GRADE = 4;     //查分

    /**
     * FOLLOW_FANS is the fallback for entries without a dynamicid and is not reached through any
     * dynamictypes code.
     */
    public static final int FOLLOW_FANS = 5;    //关注的粉丝
    public static final int ARTICLE = 6;     //资讯
    public static final int TWEET_ARTICLE = 7;     //  动态资讯

    /**
     * This is null until set; read it through getComments, which substitutes an empty list.
     */
    private ArrayList<TweetComment> comments;
    private Article information;
    private Article participateinformation;

    /**
     * String fields start as empty strings, so getters and the equals checks below don't hit null
     * on a fresh object. A setter passed null still stores null.
     */
    private String state = "";
    private String publishState = "";
    private String dynamicid = "";
    private String laijienum = "";
    private String headimg = "";
    private String nickname = "";
    private String releasetime = "";
    private String content = "";
    /**
     * It has no default, so getImgurllist returns null until an array is set; check before
     * iterating.
     */
    private String[] imgurllist;
    private String city = "";
    private int likenum = 0;
    private int commentnum = 0;
    private int deletetype;
    private int isfollow = 0;
    private int islike = 0;
    private String istop = "";
    /**
     * dynamicgenre and dynamicstate start as "0", not as empty strings.
     */
    private String dynamicgenre = "0";
    private String shareurl = "";
    /**
     * isUserTweetType and isPlatformTweetType read dynamictype. It is a separate field from
     * dynamictypes, which getItemType uses.
     */
    private int dynamictype = 0;
    private String dynamicstate = "0";
    private boolean isLocationImg = false;       //是否是定位图片
    private String platformid = "";
    private String topicid = "";
    private String istopic = "";
    private String topictype = "";
    private String topictitle = "";
    private String topicstate = "";

    //判断是否参与话题
    private String isparticipatetopic = "";
    /**
     * Only exactly 1 counts as collected in isCollected; it starts at 0.
     */
    private int iscollect;      //是否收藏
    /**
     * This display state is kept on the entity itself, so it stays with this item wherever the
     * object is reused.
     */
    private boolean isUnfold = false;       //是否展开全文

    /**
     * It starts null, unlike the empty-string fields above.
     */
    private String informationid;
    private ParticipateOrTopic topic;
    private ParticipateOrTopic participatetopic;
    private GradeDetail review;
    private String phone = "";
    private String relatedtime = "";

    private int usermark = 0;
    private int authenticationtype = 0;
    private String authentication;

    /**
     * getItemType reads this code; 0 and every unlisted value mean NORMAL.
     */
    private int dynamictypes;


    public Tweet()
    {
    }

    /**
     * Only the id is set, but that alone makes getItemType return a tweet kind instead of
     * FOLLOW_FANS.
     */
    public Tweet(String dynamicid)
    {
        this.dynamicid = dynamicid;
    }

    /**
     * When no list is set, this returns a new empty list without storing it, so items added to
     * that list are lost. Attach a list with setComments first.
     */
    public ArrayList<TweetComment> getComments()
    {
        return comments == null ? new ArrayList<>() : comments;
    }

    /**
     * The caller's list itself is stored, so later changes to that list show through getComments.
     */
    public Tweet setComments(ArrayList<TweetComment> comments)
    {
        this.comments = comments;
        return this;
    }

    public Article getInformation()
    {
        return information;
    }

    public Tweet setInformation(Article information)
    {
        this.information = information;
        return this;
    }

    public Article getParticipateinformation()
    {
        return participateinformation;
    }

    public Tweet setParticipateinformation(Article participateinformation)
    {
        this.participateinformation = participateinformation;
        return this;
    }

    public String getState()
    {
        return state;
    }

    public Tweet setState(String state)
    {
        this.state = state;
        return this;
    }

    public String getPublishState()
    {
        return publishState;
    }

    public Tweet setPublishState(String publishState)
    {
        this.publishState = publishState;
        return this;
    }

    public String getDynamicid()
    {
        return dynamicid;
    }

    public Tweet setDynamicid(String dynamicid)
    {
        this.dynamicid = dynamicid;
        return this;
    }

    public String getLaijienum()
    {
        return laijienum;
    }

    public Tweet setLaijienum(String laijienum)
    {
        this.laijienum = laijienum;
        return this;
    }

    public String getHeadimg()
    {
        return headimg;
    }

    public Tweet setHeadimg(String headimg)
    {
        this.headimg = headimg;
        return this;
    }

    public String getNickname()
    {
        return nickname;
    }

    public Tweet setNickname(String nickname)
    {
        this.nickname = nickname;
        return this;
    }

    public String getReleasetime()
    {
        return releasetime;
    }

    public Tweet setReleasetime(String releasetime)
    {
        this.releasetime = releasetime;
        return this;
    }

    public String getContent()
    {
        return content;
    }

    public Tweet setContent(String content)
    {
        this.content = content;
        return this;
    }

    public String[] getImgurllist()
    {
        return imgurllist;
    }

    public Tweet setImgurllist(String[] imgurllist)
    {
        this.imgurllist = imgurllist;
        return this;
    }

    public String getCity()
    {
        return city;
    }

    public Tweet setCity(String city)
    {
        this.city = city;
        return this;
    }

    public int getLikenum()
    {
        return likenum;
    }

    public Tweet setLikenum(int likenum)
    {
        this.likenum = likenum;
        return this;
    }

    public int getCommentnum()
    {
        return commentnum;
    }

    public Tweet setCommentnum(int commentnum)
    {
        this.commentnum = commentnum;
        return this;
    }

    public int getDeletetype()
    {
        return deletetype;
    }

    public Tweet setDeletetype(int deletetype)
    {
        this.deletetype = deletetype;
        return this;
    }

    public int getIsfollow()
    {
        return isfollow;
    }

    public Tweet setIsfollow(int isfollow)
    {
        this.isfollow = isfollow;
        return this;
    }

    public int getIslike()
    {
        return islike;
    }

    public Tweet setIslike(int islike)
    {
        this.islike = islike;
        return this;
    }

    public String getIstop()
    {
        return istop;
    }

    public Tweet setIstop(String istop)
    {
        this.istop = istop;
        return this;
    }

    public String getDynamicgenre()
    {
        return dynamicgenre;
    }

    public Tweet setDynamicgenre(String dynamicgenre)
    {
        this.dynamicgenre = dynamicgenre;
        return this;
    }

    public String getShareurl()
    {
        return shareurl;
    }

    public Tweet setShareurl(String shareurl)
    {
        this.shareurl = shareurl;
        return this;
    }

    public int getDynamictype()
    {
        return dynamictype;
    }

    public Tweet setDynamictype(int dynamictype)
    {
        this.dynamictype = dynamictype;
        return this;
    }

    public String getDynamicstate()
    {
        return dynamicstate;
    }

    public Tweet setDynamicstate(String dynamicstate)
    {
        this.dynamicstate = dynamicstate;
        return this;
    }

    public String getPlatformid()
    {
        return platformid;
    }

    public Tweet setPlatformid(String platformid)
    {
        this.platformid = platformid;
        return this;
    }

    public String getTopicid()
    {
        return topicid;
    }

    public Tweet setTopicid(String topicid)
    {
        this.topicid = topicid;
        return this;
    }

    public String getIstopic()
    {
        return istopic;
    }

    public Tweet setIstopic(String istopic)
    {
        this.istopic = istopic;
        return this;
    }

    public String getTopictype()
    {
        return topictype;
    }

    public Tweet setTopictype(String topictype)
    {
        this.topictype = topictype;
        return this;
    }

    public String getTopictitle()
    {
        return topictitle;
    }

    public Tweet setTopictitle(String topictitle)
    {
        this.topictitle = topictitle;
        return this;
    }

    public String getTopicstate()
    {
        return topicstate;
    }

    public Tweet setTopicstate(String topicstate)
    {
        this.topicstate = topicstate;
        return this;
    }

    public String getIsparticipatetopic()
    {
        return isparticipatetopic;
    }

    public Tweet setIsparticipatetopic(String isparticipatetopic)
    {
        this.isparticipatetopic = isparticipatetopic;
        return this;
    }

    public ParticipateOrTopic getTopic()
    {
        return topic;
    }

    public Tweet setTopic(ParticipateOrTopic topic)
    {
        this.topic = topic;
        return this;
    }

    public ParticipateOrTopic getParticipatetopic()
    {
        return participatetopic;
    }

    public Tweet setParticipatetopic(ParticipateOrTopic participatetopic)
    {
        this.participatetopic = participatetopic;
        return this;
    }

    public int getIscollect()
    {
        return iscollect;
    }

    public Tweet setIscollect(int iscollect)
    {
        this.iscollect = iscollect;
        return this;
    }

    public boolean isUnfold()
    {
        return isUnfold;
    }

    public Tweet setUnfold(boolean unfold)
    {
        isUnfold = unfold;
        return this;
    }

    public GradeDetail getReview()
    {
        return review;
    }

    public Tweet setReview(GradeDetail review)
    {
        this.review = review;
        return this;
    }

    public String getPhone()
    {
        return phone;
    }

    public Tweet setPhone(String phone)
    {
        this.phone = phone;
        return this;
    }

    public String getRelatedtime()
    {
        return relatedtime;
    }

    public Tweet setRelatedtime(String relatedtime)
    {
        this.relatedtime = relatedtime;
        return this;
    }

    public int getUsermark()
    {
        return usermark;
    }

    public Tweet setUsermark(int usermark)
    {
        this.usermark = usermark;
        return this;
    }

    public int getAuthenticationtype()
    {
        return authenticationtype;
    }

    public Tweet setAuthenticationtype(int authenticationtype)
    {
        this.authenticationtype = authenticationtype;
        return this;
    }

    /**
     * Null or empty becomes "", so callers never get null here; the other String getters return
     * whatever was stored.
     */
    public String getAuthentication()
    {
        return TextUtils.isEmpty(authentication)?"":authentication;
    }

    public Tweet setAuthentication(String authentication)
    {
        this.authentication = authentication;
        return this;
    }

    public int getDynamictypes()
    {
        return dynamictypes;
    }

    public Tweet setDynamictypes(int dynamictypes)
    {
        this.dynamictypes = dynamictypes;
        return this;
    }

    public String getInformationid()
    {
        return informationid;
    }

    public Tweet setInformationid(String informationid)
    {
        this.informationid = informationid;
        return this;
    }

    /**
     * Only dynamictype values 0 and 1 are recognized; any other value makes both this and
     * isPlatformTweetType false.
     */
    public boolean isUserTweetType(){return getDynamictype() == 0;}
    public boolean isPlatformTweetType(){return getDynamictype() == 1;}
    /**
     * This is true only when someone is logged in and this entry's laijienum equals that user's
     * account. The && keeps getUser_2 from being called when no one is logged in. With the default
     * empty laijienum, the result is false unless the account is also empty.
     */
    public boolean isMyTweetType(){
        AppContext context = AppContext.getInstance();
        return context.isLogin() && getLaijienum().equals(context.getUser_2().getAccount());
    }
    /**
     * The value is compared with the string "1", so the default "" and values like "0" read as
     * false.
     */
    public boolean isTopic(){return getIstopic().equals("1");}
    /**
     * For these int flags, only exactly 1 counts as true.
     */
    public boolean isCollected(){return getIscollect() == 1;}
    public boolean isFollow(){return getIsfollow() == 1;}
    /**
     * This reads the field directly and gives the same result as getIslike() == 1.
     */
    public boolean isLike(){return  islike == 1;}
    public boolean isLocationImg(){return  isLocationImg;}
    public Tweet setLocationImg(boolean locationImg){isLocationImg = locationImg; return this;}
    /**
     * As with isTopic, only the string "1" counts.
     */
    public boolean isJoinTopic(){return getIsparticipatetopic().equals("1");}     //是否参与话题

    @Override
    public int getItemType()
    {
        // The type starts as FOLLOW_FANS and keeps that value when dynamicid is null or empty, as
        // for a Tweet built with the no-arg constructor.
        int type = FOLLOW_FANS;
        if (!TextUtils.isEmpty(dynamicid))
        {
            // The codes shift against the constants: code 3 gives LOAN_GRADE (4), and code 5 gives
            // TWEET_ARTICLE (7).
            switch (dynamictypes)
            {
                // default shares the NORMAL branch, so codes such as 6 or -1 also yield NORMAL.
                case 0:
                default:
                    type = NORMAL;
                    break;
                case 1:
                    type = TOPIC;
                    break;
                case 2:
                    type = JOIN_TOPIC;
                    break;
                case 3:
                    type = LOAN_GRADE;
                    break;

                case 4:
                    type = ARTICLE;
                    break;

                case 5:
                    type = TWEET_ARTICLE;
                    break;
            }
        }
        return type;
    }
}
