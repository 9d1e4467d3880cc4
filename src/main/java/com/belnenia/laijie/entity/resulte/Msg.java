/*
 * Holds one message as three text values: type, content and recordtime. Every field starts null,
 * and each setter returns this, so a new Msg can be filled in a single chained expression.
 */
package com.belnenia.laijie.entity.resulte;

import java.io.Serializable;

public class Msg implements Serializable {
    private String type;
    private String content;
    private String recordtime;

    public String getContent() {
        return content;
    }

    public Msg setContent(String content) {
        this.content = content;
        return this;
    }

    public String getRecordtime() {
        return recordtime;
    }

    public Msg setRecordtime(String recordtime) {
        this.recordtime = recordtime;
        return this;
    }

    public String getType() {
        return type;
    }

    public Msg setType(String type) {
        this.type = type;
        return this;
    }
}
