/*
 * Holds one dialog entry as a type code plus icon and name resource ids, and is Serializable so it
 * can be passed between screens. The share types use the 0x1001 to 0x1004 range and the menu types
 * use 0x05 to 0x11, so the two sets never collide. The setters return this, so an entry can be
 * built in one chained expression.
 */
package com.belnenia.laijie.ui.dialogs.model;

import java.io.Serializable;

public class Share implements Serializable {

    /**
     * 微信分享
     **/
    public static final int SHARE_TYPE_WEIXIN = 0x1001;
    /**
     * 微信朋友圈分享
     **/
    public static final int SHARE_TYPE_WEIXIN_PENGYOUQUAN = 0x1002;
    /**
     * QQ分享
     **/
    public static final int SHARE_TYPE_QQ = 0x1003;
    /**
     * QQ空间分享
     **/
    public static final int SHARE_TYPE_QQ_QZONE = 0x1004;

    /**
     * 关注按钮
     **/
    public static final int MENU_SHARE_TYPE_FOLLOW_YES = 0x05;
    /**
     * 取消关注按钮
     **/
    public static final int MENU_SHARE_TYPE_FOLLOW_NO = 0x06;
    /**
     * 收藏按钮
     **/
    public static final int MENU_SHARE_TYPE_COLLECTION_YES = 0x07;
    /**
     * 取消收藏
     **/
    public static final int MENU_SHARE_TYPE_COLLECTION_NO = 0x08;
    /**
     * 举报
     **/
    public static final int MENU_SHARE_TYPE_REPORT = 0x09;

    /**
     * These are hexadecimal values: 0x10 is 16 and 0x11 is 17, after 0x09 (9).
     */
    public static final int MENU_SHARE_TYPE_DELETE = 0x10;

    public static final int MENU_SHARE_TYPE_LOAN_ABOUT = 0x11;

    /**
     * All three fields default to 0 when the no-argument constructor is used.
     */
    private int type = 0;
    private int resIcon = 0;
    private int resName = 0;

    public Share() {
    }

    public Share(int type, int resIcon, int resName) {
        this.type = type;
        this.resIcon = resIcon;
        this.resName = resName;
    }

    public int getType() {
        return type;
    }

    public Share setType(int type) {
        this.type = type;
        return this;
    }

    public int getResIcon() {
        return resIcon;
    }

    public Share setResIcon(int resIcon) {
        this.resIcon = resIcon;
        return this;
    }

    public int getResName() {
        return resName;
    }

    public Share setResName(int resName) {
        this.resName = resName;
        return this;
    }
}
