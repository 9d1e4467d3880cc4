/*
 * Serializable review label that holds a label name and a label type string, each read and written
 * through plain accessors.
 */
package com.belnenia.laijie.entity.resulte;

import java.io.Serializable;

/**
 * 平台点评标签（getPlatformLabel）：标签名与标签类型，类型用于按标签查询点评。
 */
public class CommentLabel implements Serializable {
    private String labelname;
    private String labeltype;

    public String getLabelname() {
        return labelname;
    }

    /**
     * Setters return this, so both fields can be set in one chained expression.
     */
    public CommentLabel setLabelname(String labelname) {
        this.labelname = labelname;
        return this;
    }

    public String getLabeltype() {
        return labeltype;
    }

    public CommentLabel setLabeltype(String labeltype) {
        this.labeltype = labeltype;
        return this;
    }
}
