/*
 * Holds one hot tag as an id and its label text; both are null until set, and the setters return
 * this for chaining.
 */
package com.belnenia.laijie.entity.resulte;

import java.io.Serializable;

public class HotTag implements Serializable {
    private String hotid;
    private String hotlable;

    public String getHotid() {
        return hotid;
    }

    public HotTag setHotid(String hotid) {
        this.hotid = hotid;
        return this;
    }

    public String getHotlable() {
        return hotlable;
    }

    public HotTag setHotlable(String hotlable) {
        this.hotlable = hotlable;
        return this;
    }
}
