/*
 * Wraps a feedback submission: the feedback text and phone number, set through the two-argument
 * constructor or the chainable setters, are passed unchanged to the first POST service when
 * getObservable runs.
 */
package com.belnenia.laijie.entity.api;

import com.belnenia.laijie.entity.HttpPostServiceA;
import com.belnenia.laijie.entity.base.BelneNiaApi;

import retrofit2.Retrofit;

import rx.Observable;

public class FeedbackApi extends BelneNiaApi {
    /**
     * 反馈内容
     */
    private String feedback;
    /**
     * 手机号
     */
    private String phone;

    /**
     * The no-argument form turns caching off, while the two-argument form below turns it on, so
     * the choice of constructor alone decides this flag.
     */
    public FeedbackApi() {
        setCache(false);
    }

    public FeedbackApi(String feedback, String phone) {
        this.feedback = feedback;
        this.phone = phone;
        setCache(true);
    }

    public String getFeedback() {
        return feedback;
    }

    public FeedbackApi setFeedback(String feedback) {
        this.feedback = feedback;
        return this;
    }

    public String getPhone() {
        return phone;
    }

    public FeedbackApi setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        HttpPostServiceA postService = retrofit.create(HttpPostServiceA.class);
        return postService.sendFeedback(feedback, phone);
    }
}
