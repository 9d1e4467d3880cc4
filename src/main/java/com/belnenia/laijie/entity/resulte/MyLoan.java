/*
 * Holds one loan record tied to a platform: the record and platform ids, the platform name, logo
 * and note, the loan result, an apply URL and a record time. Every field starts non-null, the text
 * fields as "" and speciallink as "0". A getter therefore returns null only after its setter has
 * been handed null. Each setter returns this for chaining.
 */
package com.belnenia.laijie.entity.resulte;

import java.io.Serializable;

public class MyLoan implements Serializable {
    /**
     * The empty-string defaults let callers use the getters without null checks, as long as no
     * setter receives null.
     */
    private String recordid = "";
    private String platformid = "";
    private String platformname = "";
    private String platformlogo = "";
    private String loanresult = "";
    private String applyurl = "";
    private String recordtime = "";
    private String platformnote = "";
    /**
     * Defaults to "0" rather than "" like the other fields. Nothing in this class reads or
     * interprets it beyond returning it.
     */
    private String speciallink="0";

    public String getRecordid() {
        return recordid;
    }

    public MyLoan setRecordid(String recordid) {
        this.recordid = recordid;
        return this;
    }

    public String getPlatformid() {
        return platformid;
    }

    public MyLoan setPlatformid(String platformid) {
        this.platformid = platformid;
        return this;
    }

    public String getPlatformname() {
        return platformname;
    }

    public MyLoan setPlatformname(String platformname) {
        this.platformname = platformname;
        return this;
    }

    public String getPlatformlogo() {
        return platformlogo;
    }

    public MyLoan setPlatformlogo(String platformlogo) {
        this.platformlogo = platformlogo;
        return this;
    }

    public String getLoanresult() {
        return loanresult;
    }

    public MyLoan setLoanresult(String loanresult) {
        this.loanresult = loanresult;
        return this;
    }

    public String getApplyurl() {
        return applyurl;
    }

    public MyLoan setApplyurl(String applyurl) {
        this.applyurl = applyurl;
        return this;
    }

    public String getRecordtime() {
        return recordtime;
    }

    public MyLoan setRecordtime(String recordtime) {
        this.recordtime = recordtime;
        return this;
    }

    public String getPlatformnote() {
        return platformnote;
    }

    public MyLoan setPlatformnote(String platformnote) {
        this.platformnote = platformnote;
        return this;
    }

    public String getSpeciallink() {
        return speciallink;
    }

    public MyLoan setSpeciallink(String speciallink) {
        this.speciallink = speciallink;
        return this;
    }
}
