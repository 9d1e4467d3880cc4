/*
 * Declares int error-code constants, some as small decimals, one negative and the rest as
 * hexadecimal literals, plus the marker annotation CodeEp, which is kept only in source and
 * declares no elements.
 */
package com.wzgiceman.rxretrofitlibrary.retrofit_rx.exception;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 错误信息定义类
 *
 */
public class CodeException {

    /**
     * 错误码
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CodeEp{
    }

    /**
     * 1表示code码1
     **/
    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;

    /**
     * http请求错误
     */
    public static final int CODE_404 = 0x404;
    /**
     * Hexadecimal literal, so the value is 0x405 = 1029, not 405; CODE_404 likewise equals 1028.
     */
    public static final int CODE_405 = 0x405;

    /**
     * 未知错误
     */
    public static final int CODE_UNKNOW = -1;
    public static final int CODE_0 = 0;

    public static final int CODE_3 = 3;
    public static final int CODE_4 = 4;
    public static final int CODE_5 = 5;

    /**
     * Also hexadecimal: 0x101 equals 257, so these values stay distinct from the decimal codes 0
     * to 5.
     */
    public static final int CODE_101 = 0x101;
    public static final int CODE_102 = 0x102;
    public static final int CODE_103 = 0x103;

    public static final int CODE_105 = 0x105;
    public static final int CODE_106 = 0x106;

    /**
     * 0x201 = 513 and 0x202 = 514.
     */
    public static final int CODE_201 = 0x201;
    public static final int CODE_202 = 0x202;

}
