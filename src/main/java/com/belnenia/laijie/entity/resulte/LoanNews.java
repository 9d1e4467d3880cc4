package com.belnenia.laijie.entity.resulte;

import java.io.Serializable;

/**
 * 贷款动态
 *
 */
public class LoanNews implements Serializable {
    /**
     * Both fields are null until given through the constructor or setters; the setters return this
     * so calls can chain.
     */
    private String activitytitle,activityrule;

    public LoanNews() {
    }

    public LoanNews(String activitytitle, String activityrule) {
        this.activitytitle = activitytitle;
        this.activityrule = activityrule;
    }

    public String getActivitytitle() {
        return activitytitle;
    }

    public LoanNews setActivitytitle(String activitytitle) {
        this.activitytitle = activitytitle;
        return this;
    }

    public String getActivityrule() {
        return activityrule;
    }

    public LoanNews setActivityrule(String activityrule) {
        this.activityrule = activityrule;
        return this;
    }
}
