/*
 * Groups search results into three lists: platforms, users and articles. Each starts as an empty
 * ArrayList, so the getters return non-null lists until a setter replaces them. Setters return
 * this for chaining.
 */
package com.belnenia.laijie.entity.resulte;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchHomeAllHead implements Serializable {
    private List<LoanPlatform> platformlist = new ArrayList<>();
    private List<User> userlist = new ArrayList<>();
    private List<Article> informationlist = new ArrayList<>();

    public List<LoanPlatform> getPlatformlist() {
        return platformlist;
    }

    /**
     * Stores the argument as given, null included, so passing null here makes getPlatformlist
     * return null.
     */
    public SearchHomeAllHead setPlatformlist(List<LoanPlatform> platformlist) {
        this.platformlist = platformlist;
        return this;
    }

    public List<User> getUserlist() {
        return userlist;
    }

    public SearchHomeAllHead setUserlist(List<User> userlist) {
        this.userlist = userlist;
        return this;
    }

    public List<Article> getInformationlist() {
        return informationlist;
    }

    public SearchHomeAllHead setInformationlist(List<Article> informationlist) {
        this.informationlist = informationlist;
        return this;
    }
}
