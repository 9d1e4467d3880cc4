/*
 * Holds search results as a list of MyTopic and a list of Tweet, both starting empty.
 */
package com.belnenia.laijie.entity.resulte;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchTopicDynamic implements Serializable {
    ArrayList<MyTopic> topicList = new ArrayList<>();
    ArrayList<Tweet> dynamicList = new ArrayList<>();

    public ArrayList<MyTopic> getTopicList() {
        return topicList;
    }

    public void setTopicList(ArrayList<MyTopic> topicList) {
        // A null argument is ignored and the current list is kept, so getTopicList never returns
        // null. setDynamicList applies the same guard.
        if (topicList != null)
            this.topicList = topicList;
    }

    public ArrayList<Tweet> getDynamicList() {
        return dynamicList;
    }

    public void setDynamicList(ArrayList<Tweet> dynamicList) {
        if (dynamicList != null)
            this.dynamicList = dynamicList;
    }
}
