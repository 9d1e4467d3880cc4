/*
 * Holds the update information that the update service returns as JSON, which CheckUpdateManager
 * parses into this type with fastjson. Each setter returns this, so values can be chained when
 * built by hand.
 */
package com.belnenia.laijie.ui.upApp;

/**
 * 自定义检查版本更新JSON类型
 */
public class CheckUpApp {

    /**
     * Compared with the installed app's version code, and only a strictly larger value here counts
     * as a new version.
     */
    private int versionCode;//版本号

    private String versionName;//版本名称

    private String downloadUrl;//下载地址

    private String updateLog;//更新内容

    public int getVersionCode() {
        return versionCode;
    }

    public CheckUpApp setVersionCode(int versionCode) {
        this.versionCode = versionCode;
        return this;
    }

    public String getVersionName() {
        return versionName;
    }

    public CheckUpApp setVersionName(String versionName) {
        this.versionName = versionName;
        return this;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public CheckUpApp setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        return this;
    }

    public String getUpdateLog() {
        return updateLog;
    }

    public CheckUpApp setUpdateLog(String updateLog) {
        this.updateLog = updateLog;
        return this;
    }
}
