/*
 * Holds one system push message, both as a row of the ORMLite table SystemMessage and as a
 * Serializable value held in memory. Only fields annotated with DatabaseField are stored. The
 * fields from recordtime down to buttonname live only on the object and are not restored when a
 * row is reloaded. The getuiid column is the primary key, so saving a second message with the same
 * getuiid targets the same row. Setters for the unstored fields and for isReader return this so
 * calls can be chained, while the other stored-field setters return void.
 */
package com.belnenia.laijie.entity.resulte;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Maps the class to the SystemMessage table, with one row per saved instance.
 */
@DatabaseTable(tableName = "SystemMessage")
public class MessageSystem implements Serializable {
    /**
     * Read flag stored as text. It starts null, and getIsReader reports any null or empty value as
     * "0".
     */
    @DatabaseField(columnName = "isReader")
    private String isReader;
    /**
     * Primary key, which must be non-null and unique. With useGetSet, ORMLite reads and writes
     * this column through getGetuiid and setGetuiid rather than the field directly, so those two
     * methods must keep their names and plain get/set behavior.
     */
    @DatabaseField(canBeNull = false, columnName = "getuiid", id = true, unique = true, useGetSet = true)
    private String getuiid;
    /**
     * The column is spelled pushtitile while the field is pushtitle, so raw queries or column
     * lookups must use the column spelling.
     */
    @DatabaseField(columnName = "pushtitile")
    private String pushtitle = "";
    @DatabaseField(columnName = "pushcontent")
    private String pushcontent = "";
    /**
     * Defaults to 1 for messages built in code. A value loaded from the table replaces it.
     */
    @DatabaseField(columnName = "operation")
    private int operation = 1;
    @DatabaseField(columnName = "interfacelink")
    private String interfacelink = "";
    @DatabaseField(columnName = "pushtime")
    private String pushtime = "";
    @DatabaseField(columnName = "messageimg")
    private String messageimg = "";
    @DatabaseField(columnName = "messagetype")
    private String messagetype = "";
    @DatabaseField(columnName = "platformname")
    private String platformname = "";
    @DatabaseField(columnName = "platformlogo")
    private String platformlogo = "";
    @DatabaseField(columnName = "platformid")
    private String platformid = "";
    @DatabaseField(columnName = "timebegin")
    private String timebegin = "";
    @DatabaseField(columnName = "timeend")
    private String timeend = "";
    @DatabaseField(columnName = "applyurl")
    private String applyurl = "";

    /**
     * The fields from here on carry no DatabaseField annotation, so ORMLite neither stores nor
     * restores them. After a query they hold only their initializers: null, or "0" for
     * messageflag.
     */
    private String recordtime;
    private String uuid;
    private String laijienum;
    private String content;
    private String messageid;
    private String messagecontent;
    private String messageflag = "0";
    private String messageurl;
    private String buttonname;

    /**
     * Normalizes the read flag: null or "" becomes "0", and any other stored text, such as "1", is
     * returned unchanged.
     */
    public String getIsReader() {
        return TextUtils.isEmpty(isReader)?"0":isReader;
    }

    public MessageSystem setIsReader(String isReader) {
        this.isReader = isReader;
        return this;
    }

    /**
     * ORMLite builds objects from query results through this no-arg constructor, so it has to stay
     * public and parameterless.
     */
    public MessageSystem() {
    }

    public String getGetuiid() {
        return getuiid;
    }

    public void setGetuiid(String getuiid) {
        this.getuiid = getuiid;
    }

    public String getPushtitle() {
        return pushtitle;
    }

    public void setPushtitle(String pushtitle) {
        this.pushtitle = pushtitle;
    }

    public String getPushcontent() {
        return pushcontent;
    }

    public void setPushcontent(String pushcontent) {
        this.pushcontent = pushcontent;
    }

    public int getOperation() {
        return operation;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

    public String getInterfacelink() {
        return interfacelink;
    }

    public void setInterfacelink(String interfacelink) {
        this.interfacelink = interfacelink;
    }

    public String getPushtime() {
        return pushtime;
    }

    public void setPushtime(String pushtime) {
        this.pushtime = pushtime;
    }

    public String getMessageimg() {
        return messageimg;
    }

    public void setMessageimg(String messageimg) {
        this.messageimg = messageimg;
    }

    public String getMessagetype() {
        return messagetype;
    }

    public void setMessagetype(String messagetype) {
        this.messagetype = messagetype;
    }

    public String getPlatformname() {
        return platformname;
    }

    public void setPlatformname(String platformname) {
        this.platformname = platformname;
    }

    public String getPlatformlogo() {
        return platformlogo;
    }

    public void setPlatformlogo(String platformlogo) {
        this.platformlogo = platformlogo;
    }

    public String getPlatformid() {
        return platformid;
    }

    public void setPlatformid(String platformid) {
        this.platformid = platformid;
    }

    public String getTimebegin() {
        return timebegin;
    }

    public void setTimebegin(String timebegin) {
        this.timebegin = timebegin;
    }

    public String getTimeend() {
        return timeend;
    }

    public void setTimeend(String timeend) {
        this.timeend = timeend;
    }

    public String getApplyurl() {
        return applyurl;
    }

    public void setApplyurl(String applyurl) {
        this.applyurl = applyurl;
    }

    public String getMessageid() {
        return messageid;
    }

    public MessageSystem setMessageid(String messageid) {
        this.messageid = messageid;
        return this;
    }

    public String getMessagecontent() {
        return messagecontent;
    }

    public MessageSystem setMessagecontent(String messagecontent) {
        this.messagecontent = messagecontent;
        return this;
    }

    public String getRecordtime() {
        return recordtime;
    }

    public MessageSystem setRecordtime(String recordtime) {
        this.recordtime = recordtime;
        return this;
    }

    public String getUuid() {
        return uuid;
    }

    public MessageSystem setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    public String getContent() {
        return content;
    }

    public MessageSystem setContent(String content) {
        this.content = content;
        return this;
    }

    public String getMessageflag() {
        return messageflag;
    }

    public MessageSystem setMessageflag(String messageflag) {
        this.messageflag = messageflag;
        return this;
    }

    public String getLaijienum() {
        return laijienum;
    }

    public MessageSystem setLaijienum(String laijienum) {
        this.laijienum = laijienum;
        return this;
    }

    public String getMessageurl() {
        return messageurl;
    }

    public MessageSystem setMessageurl(String messageurl) {
        this.messageurl = messageurl;
        return this;
    }

    public String getButtonname() {
        return buttonname;
    }

    public MessageSystem setButtonname(String buttonname) {
        this.buttonname = buttonname;
        return this;
    }
}
