/*
 * Operator lets the publish page ask its host to start locating. ITweetViewImp exposes the page's
 * form values as strings and its images as a string array, accepts location text, and answers back
 * presses.
 */
package com.belnenia.laijie.interfaces.contract;

import com.belnenia.laijie.entity.resulte.GradeDetail;

/**
 * 发布动态：页面（ITweetViewImp）与宿主 Activity（Operator）。
 */
public interface TweetPubContract {

    interface Operator {
        void startLocation();
    }

    interface ITweetViewImp {
        void setLocInfo(String information);

        String getContent();

        String getGradeState();

        String getStarNum();

        String getEvaluate();

        String getGradeTime();

        String getGradePrice();

        String getTopic();

        String[] getImages();

        boolean onBack();

        /**
         * There are two overloads for setting the publish type: one pairs it with a top id string,
         * the other with a GradeDetail.
         */
        void tweetPublishType(String type, String topId);

        void tweetPublishType(String type, GradeDetail gradeDetail);
    }
}
