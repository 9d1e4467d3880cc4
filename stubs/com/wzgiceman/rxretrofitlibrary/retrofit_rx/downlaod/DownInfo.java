/* Stand-in for RxRetrofitLibrary's DownInfo, written from this app's calls. */
package com.wzgiceman.rxretrofitlibrary.retrofit_rx.downlaod;

import com.wzgiceman.rxretrofitlibrary.retrofit_rx.listener.HttpDownOnNextListener;

/**
 * One download: where from, where to, its state and its listener.
 */
public class DownInfo {
    private long id;
    private String url;
    private String savePath;
    private DownState state;
    private HttpDownOnNextListener<DownInfo> listener;

    public DownInfo(String url, HttpDownOnNextListener<DownInfo> listener) {
        this.url = url;
        this.listener = listener;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public DownState getState() {
        return state;
    }

    public void setState(DownState state) {
        this.state = state;
    }

    public HttpDownOnNextListener<DownInfo> getListener() {
        return listener;
    }
}
