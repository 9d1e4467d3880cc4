/* Stand-in for RxRetrofitLibrary's CookieResulte, written from this app's calls. */
package com.wzgiceman.rxretrofitlibrary.retrofit_rx.http.cookie;

/**
 * One kept answer: the whole envelope JSON of the last successful request to url, and when it came.
 */
public class CookieResulte {
    private String url;
    private String resulte;
    private long time;

    public CookieResulte(String url, String resulte, long time) {
        this.url = url;
        this.resulte = resulte;
        this.time = time;
    }

    public String getUrl() {
        return url;
    }

    public String getResulte() {
        return resulte;
    }

    public long getTime() {
        return time;
    }
}
