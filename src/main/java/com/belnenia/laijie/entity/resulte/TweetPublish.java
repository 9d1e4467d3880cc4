/*
 * Collects the values of a post (topic, content, images, and the score, money and reviewTime
 * strings). Its setters return this, so all fields can be set in one chain.
 */
package com.belnenia.laijie.entity.resulte;

/**
 * Unlike the other classes here, it doesn't implement Serializable, so Java serialization of an
 * instance throws NotSerializableException.
 */
public class TweetPublish
{
    private String topic = "";
    private String content = "";
    /**
     * images starts null while every other field starts as an empty string, so check getImages
     * before use.
     */
    private String images[] = null;
    private String score = "";
    private String money = "";
    private String reviewTime = "";

    public String getTopic()
    {
        return topic;
    }

    public TweetPublish setTopic(String topic)
    {
        this.topic = topic;
        return this;
    }

    public String getContent()
    {
        return content;
    }

    public TweetPublish setContent(String content)
    {
        this.content = content;
        return this;
    }

    public String[] getImages()
    {
        return images;
    }

    public TweetPublish setImages(String[] images)
    {
        this.images = images;
        return this;
    }

    public String getScore()
    {
        return score;
    }

    public TweetPublish setScore(String score)
    {
        this.score = score;
        return this;
    }

    public String getMoney()
    {
        return money;
    }

    public TweetPublish setMoney(String money)
    {
        this.money = money;
        return this;
    }

    public String getReviewTime()
    {
        return reviewTime;
    }

    public TweetPublish setReviewTime(String reviewTime)
    {
        this.reviewTime = reviewTime;
        return this;
    }
}
