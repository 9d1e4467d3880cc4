/*
 * Describes one button of a button group, which takes its icon either from a remote image address
 * or from a local resource id.
 */
package com.belnenia.laijie.entity.resulte;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 组数据
 */
public class EightView implements Serializable {

    private String groupbuttonid = "";//ID
    private String groupbuttonname = "";//名字
    private String imgurl = "";//icon Url
    private int buttontype;
    /**
     * Set only through the two-argument constructor; otherwise it stays 0.
     */
    private int resId = 0;

    public EightView() {
    }

    /**
     * Builds a locally defined button: imgurl stays "", so isResId reports true and resId supplies
     * the icon.
     */
    public EightView(String groupButtonName, int resId) {
        this.groupbuttonname = groupButtonName;
        this.resId = resId;
    }

    public String getGroupbuttonid() {
        return groupbuttonid;
    }

    public void setGroupbuttonid(String groupbuttonid) {
        this.groupbuttonid = groupbuttonid;
    }

    public String getGroupbuttonname() {
        return groupbuttonname;
    }

    public void setGroupbuttonname(String groupbuttonname) {
        this.groupbuttonname = groupbuttonname;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public int getButtontype() {
        return buttontype;
    }

    public void setButtontype(int buttontype) {
        this.buttontype = buttontype;
    }

    public int getResId() {
        return resId;
    }

    /**
     * True when imgurl is null or empty, as after the two-argument constructor; an entry whose
     * imgurl holds any text gives false.
     */
    public boolean isResId() {
        return TextUtils.isEmpty(imgurl);
    }
}
