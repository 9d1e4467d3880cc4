/*
 * Holds the limits and rates that a loan calculator works from: amount and term bounds, term unit
 * options, interest mode and type, rate strings, a fee and two explanation texts. Values are
 * stored and returned as given. The only exception is the rate state getter, which rewrites its
 * own field.
 */
package com.belnenia.laijie.entity.resulte;

import android.text.TextUtils;

import java.io.Serializable;

public class LoanCalculator implements Serializable {
    private int greditup;//最大金额
    private int greditdown;//最小金额
    private int timeup;//最长时间
    private int timedown;//最短时间
    private int timetype;//还款期限方式
    /**
     * getDatevalue returns this array itself, not a copy, so changes a caller makes to the array
     * show up here too.
     */
    private String[] datevalue;//还款期限单位
    private int interesttype;//计息方式
    private int interestratetype;//计息类型
    /**
     * Rates and fee are text starting at "0"; the int fields start at 0, and datevalue and
     * interestratestate start as null.
     */
    private String interestrate = "0";
    private String interestrateup = "0";
    private String interestratestate;//为空时按 "0" 处理
    private String fee = "0";//居间费
    private String computeexplain = "";//计算说明
    private String overdueexplain = "";//逾期说明

    public int getGreditup() {
        return greditup;
    }

    public void setGreditup(int greditup) {
        this.greditup = greditup;
    }

    public int getGreditdown() {
        return greditdown;
    }

    public void setGreditdown(int greditdown) {
        this.greditdown = greditdown;
    }

    public int getTimeup() {
        return timeup;
    }

    public void setTimeup(int timeup) {
        this.timeup = timeup;
    }

    public int getTimedown() {
        return timedown;
    }

    public void setTimedown(int timedown) {
        this.timedown = timedown;
    }

    public int getInteresttype() {
        return interesttype;
    }

    public void setInteresttype(int interesttype) {
        this.interesttype = interesttype;
    }

    public String getInterestratestate() {
        // A null or empty value is replaced with "0" in the field itself before returning, so
        // later reads and any later serialization see "0" as well. A non-empty value such as "2"
        // is returned untouched.
        if (TextUtils.isEmpty(interestratestate))
            return interestratestate = "0";
        return interestratestate;
    }

    public void setInterestratestate(String interestratestate) {
        this.interestratestate = interestratestate;
    }

    public String getOverdueexplain() {
        return overdueexplain;
    }

    public void setOverdueexplain(String overdueexplain) {
        this.overdueexplain = overdueexplain;
    }

    public String getInterestrate() {
        return interestrate;
    }

    public void setInterestrate(String interestrate) {
        this.interestrate = interestrate;
    }

    public String getInterestrateup() {
        return interestrateup;
    }

    public void setInterestrateup(String interestrateup) {
        this.interestrateup = interestrateup;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public int getInterestratetype() {
        return interestratetype;
    }

    public void setInterestratetype(int interestratetype) {
        this.interestratetype = interestratetype;
    }

    public String getComputeexplain() {
        return computeexplain;
    }

    public void setComputeexplain(String computeexplain) {
        this.computeexplain = computeexplain;
    }

    /**
     * A second getter and setter pair for the same overdueexplain field, so reading through either
     * name gives whatever was last set through either name.
     */
    public String getOverDueexplain() {
        return overdueexplain;
    }

    public void setOverDueexplain(String overDueexplain) {
        this.overdueexplain = overDueexplain;
    }

    public int getTimetype() {
        return timetype;
    }

    public void setTimetype(int timetype) {
        this.timetype = timetype;
    }

    public String[] getDatevalue() {
        return datevalue;
    }

    public void setDatevalue(String[] datevalue) {
        this.datevalue = datevalue;
    }
}
