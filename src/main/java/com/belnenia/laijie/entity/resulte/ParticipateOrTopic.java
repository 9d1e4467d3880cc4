/*
 * Holds a topic's id, title and image URL. All three start null, and each setter returns this, so
 * the object can be filled by chained calls after the no-arg constructor.
 */
package com.belnenia.laijie.entity.resulte;

import java.io.Serializable;

public class ParticipateOrTopic implements Serializable {
    private String topicid;
    private String topictitle;
    private String imgurl;

    /**
     * Leaves all fields null, since none has a default.
     */
    public ParticipateOrTopic() {
    }

    public String getTopicid() {
        return topicid;
    }

    public ParticipateOrTopic setTopicid(String topicid) {
        this.topicid = topicid;
        return this;
    }

    public String getTopictitle() {
        return topictitle;
    }

    public ParticipateOrTopic setTopictitle(String topictitle) {
        this.topictitle = topictitle;
        return this;
    }

    public String getImgurl() {
        return imgurl;
    }

    public ParticipateOrTopic setImgurl(String imgurl) {
        this.imgurl = imgurl;
        return this;
    }
}
