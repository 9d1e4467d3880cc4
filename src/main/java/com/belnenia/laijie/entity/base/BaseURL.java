package com.belnenia.laijie.entity.base;

import com.belnenia.laijie.utils.JSPUtil;

/**
 * Server addresses. API_URL comes from the System property "laijie.api.url", or, once the Me tab's
 * LAN switch has stored "isLAN" true, from "laijie.api.lan.url" (by default the same); both point
 * at this machine by default. It is read when the app's process starts, so a switch takes effect
 * after a restart. Every page the app opens lives on the same server.
 */
public class BaseURL {
    private static final String WAN_URL = System.getProperty("laijie.api.url", "http://127.0.0.1:18080/");
    public static final String API_URL = withSlash(JSPUtil.getBoolean("isLAN") ? System.getProperty("laijie.api.lan.url", WAN_URL) : WAN_URL);

    private static String withSlash(String url) {
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * A page path handed out by the server (with or without a leading "/") on API_URL; full
     * http(s) addresses stay as they are.
     */
    public static String vip(String url) {
        if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return API_URL + (url.startsWith("/") ? url.substring(1) : url);
    }

    public static String getAbsoluteApiUrl(String url) {
        return vip(url);
    }

    /**
     * An image path of the server on API_URL; full addresses, local files ("/...") and empty
     * values stay as they are.
     */
    public static String getAbsoluteImageApiUrl(String url) {
        if (url == null || url.isEmpty() || url.startsWith("/") || url.contains("://")) {
            return url;
        }
        return API_URL + url;
    }

    /** 分享链接 */
    public static String getTweetShareUrl(String shareUrl) {
        return vip(shareUrl);
    }

    /** 个人主页分享链接 */
    public static String getPersonalShareUrl(String laijieNum) {
        return API_URL + "page/share/user?laijienum=" + laijieNum;
    }

    /**
     * 举报页
     *
     * @param type 1 动态，2 评论
     */
    public static String getReportUrl(int type, String id) {
        return API_URL + "page/report?type=" + type + "&id=" + id;
    }

    /** 举报用户 */
    public static String getReportUserUrl(String laijieNum) {
        return getReportUrl(3, laijieNum);
    }

    /** 申诉页 */
    public static String getAppealUrl() {
        return API_URL + "page/appeal";
    }

    /** 注册协议 */
    public static String getRegistrationAgreemen() {
        return API_URL + "page/agreement";
    }

    /** 如何发布动态 */
    public static String howToPubTweet() {
        return API_URL + "page/how-to-pub";
    }

    /** 动态删除原因 */
    public static String getTweetDynamicDelCauseUrl() {
        return API_URL + "page/dynamic-del-cause";
    }

    /** 动态审核失败原因 */
    public static String getTweetDynamicFailedCauseUrl() {
        return API_URL + "page/dynamic-failed-cause";
    }

    /** 话题删除原因 */
    public static String getTweetTopicDelCauseUrl() {
        return API_URL + "page/topic-del-cause";
    }
}
