/* Stand-in for RxRetrofitLibrary's BaseApi, written from this app's calls. */
package com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api;

import com.wzgiceman.rxretrofitlibrary.retrofit_rx.RxRetrofitApp;

import java.util.Collections;
import java.util.Map;

import retrofit2.Retrofit;
import rx.Observable;
import rx.Subscription;

/**
 * One request: its method name (handed back to every listener callback), its settings and the
 * Retrofit call it makes.
 */
public abstract class BaseApi {
    /** 方法名，回调时用来区分请求 */
    private String method;
    /** 是否缓存结果 */
    private boolean cache = false;
    /** 是否拦截 code != 1 的结果并转成 ApiException */
    private boolean intercept = true;
    /** 连接（及读取）超时，秒 */
    private int connectionTime = 10;
    /** 写入超时，秒 */
    private int writeTime = 10;
    /** 有网时缓存的有效时间，秒：在这段时间内直接用缓存作答，不发请求 */
    private int cookieNetWorkTime = 0;
    private Subscription subscription;

    /**
     * 设置参数
     *
     * @return 返回原始 JSON 的 Observable
     */
    public abstract Observable<String> getObservable(Retrofit retrofit);

    /**
     * Headers added to every HTTP request of this api. None by default.
     */
    public Map<String, String> getHeaders() {
        return Collections.emptyMap();
    }

    public String getMethod() {
        return method;
    }

    public BaseApi setMethod(String method) {
        this.method = method;
        return this;
    }

    public boolean isMethod(String method) {
        return this.method == null ? method == null : this.method.equals(method);
    }

    /**
     * 缓存的键：baseUrl + 方法名
     */
    public String getUrl() {
        return RxRetrofitApp.getBaseUrl() + (method == null ? "" : method);
    }

    public boolean isCache() {
        return cache;
    }

    public BaseApi setCache(boolean cache) {
        this.cache = cache;
        return this;
    }

    public int getCookieNetWorkTime() {
        return cookieNetWorkTime;
    }

    public BaseApi setCookieNetWorkTime(int cookieNetWorkTime) {
        this.cookieNetWorkTime = cookieNetWorkTime;
        return this;
    }

    public boolean isIntercept() {
        return intercept;
    }

    public BaseApi setIntercept(boolean intercept) {
        this.intercept = intercept;
        return this;
    }

    public int getConnectionTime() {
        return connectionTime;
    }

    public BaseApi setConnectionTime(int connectionTime) {
        this.connectionTime = connectionTime;
        return this;
    }

    public int getWriteTime() {
        return writeTime;
    }

    public BaseApi setWriteTime(int writeTime) {
        this.writeTime = writeTime;
        return this;
    }

    /**
     * Kept by HttpManager so that unsubscriber() can cut the running request.
     */
    public void setSubscription(Subscription subscription) {
        this.subscription = subscription;
    }

    /**
     * 取消当前请求：之后不再有任何回调
     */
    public void unsubscriber() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }
}
