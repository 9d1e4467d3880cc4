/*
 * Holds six strings (dynamicid, platformid, state, messageurl, shareurl, topicid) with chainable
 * setters, and implements Serializable. None of them has a default, so each getter returns null
 * until its setter runs. Null-check before comparing a value or using a URL.
 */
package com.belnenia.laijie.entity.resulte;

import java.io.Serializable;

public class TweetPubResult implements Serializable
{
    /**
     * Unlike the same-named fields in Tweet, which start as empty strings, these start null.
     */
    private String dynamicid;
    private String platformid;
    private String state;
    private String messageurl;
    private String shareurl;
    private String topicid;

    public String getTopicid()
    {
        return topicid;
    }

    public TweetPubResult setTopicid(String topicid)
    {
        this.topicid = topicid;
        return this;
    }

    public String getDynamicid()
    {
        return dynamicid;
    }

    public TweetPubResult setDynamicid(String dynamicid)
    {
        this.dynamicid = dynamicid;
        return this;
    }

    public String getPlatformid()
    {
        return platformid;
    }

    public TweetPubResult setPlatformid(String platformid)
    {
        this.platformid = platformid;
        return this;
    }

    public String getState()
    {
        return state;
    }

    public TweetPubResult setState(String state)
    {
        this.state = state;
        return this;
    }

    public String getMessageurl()
    {
        return messageurl;
    }

    public TweetPubResult setMessageurl(String messageurl)
    {
        this.messageurl = messageurl;
        return this;
    }

    public String getShareurl()
    {
        return shareurl;
    }

    public TweetPubResult setShareurl(String shareurl)
    {
        this.shareurl = shareurl;
        return this;
    }
}
