/*
 * Sends a loan-platform feedback entry made of a loan value and a phone number through the first
 * POST service; the method key comes from the caller, and the two values are filled in through
 * chainable setters before getObservable runs.
 */
package com.belnenia.laijie.entity.api;

import com.belnenia.laijie.entity.HttpPostServiceA;
import com.belnenia.laijie.entity.base.BelneNiaApi;

import retrofit2.Retrofit;

import rx.Observable;

public class FeedBackLoanApi extends BelneNiaApi {
    public static final String FEED_BACK_LOAN = "setFeedbackPlatform";
    private String phone;
    private String loan;

    public FeedBackLoanApi(String method) {
        setMethod(method);
    }

    public String getPhone() {
        return phone;
    }

    public FeedBackLoanApi setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public String getLoan() {
        return loan;
    }

    public FeedBackLoanApi setLoan(String loan) {
        this.loan = loan;
        return this;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        HttpPostServiceA httpPostServiceA = retrofit.create(HttpPostServiceA.class);
        // Loan is passed first and phone second, the reverse of the setter order.
        return httpPostServiceA.setFeedbackPlatform(loan, phone);
    }
}
