/* Stand-in for RxRetrofitLibrary's HttpManager, written from this app's calls. */
package com.wzgiceman.rxretrofitlibrary.retrofit_rx.http;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.RxLifecycle;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseApi;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseResultEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.RxRetrofitApp;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.exception.ApiException;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.exception.CodeException;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.http.cookie.CookieResulte;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.listener.HttpOnNextListener;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.utils.CookieDbUtil;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Sends one BaseApi and reports to the listener on the main thread:
 * onStart, then onNext or onError (onCache first when the request failed and a kept answer
 * exists), then onFinish. Nothing is reported after the api is unsubscribed or the bound
 * lifecycle ends.
 */
public class HttpManager {
    /** Shared connection pool and threads; each request gets its own timeouts on top. */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final HttpOnNextListener listener;

    public HttpManager(HttpOnNextListener listener) {
        this.listener = listener;
    }

    /**
     * Lifecycle the request is bound to. By default it is never cut.
     */
    public <T> LifecycleTransformer<T> bindUntilEvent() {
        return RxLifecycle.bind(Observable.never());
    }

    /**
     * 处理 http 请求
     */
    public void doHttpDeal(final BaseApi api) {
        final String method = api.getMethod();
        final CookieResulte kept = api.isCache() ? CookieDbUtil.getInstance().queryCookieBy(api.getUrl()) : null;
        // Within cookieNetWorkTime seconds the kept answer is the answer, and no request is sent.
        final boolean fresh = kept != null
                && System.currentTimeMillis() - kept.getTime() < api.getCookieNetWorkTime() * 1000L;
        Observable<String> source = fresh
                ? Observable.just(kept.getResulte())
                : api.getObservable(retrofit(api)).subscribeOn(Schedulers.io());

        api.setSubscription(source
                .flatMap(json -> {
                    BaseResultEntity<String> entity = parse(json);
                    if (api.isIntercept() && entity.getCode() != CodeException.CODE_1) {
                        return Observable.error(new ApiException(entity.getCode(), entity.getMessage(), entity.getResult()));
                    }
                    if (api.isCache() && !fresh && entity.getCode() == CodeException.CODE_1) {
                        CookieDbUtil.getInstance().saveCookie(new CookieResulte(api.getUrl(), json, System.currentTimeMillis()));
                    }
                    return Observable.just(entity);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<BaseResultEntity<String>>bindUntilEvent())
                .subscribe(new Subscriber<BaseResultEntity<String>>() {
                    private boolean answered;

                    @Override
                    public void onStart() {
                        listener.onStart(method);
                    }

                    @Override
                    public void onNext(BaseResultEntity<String> entity) {
                        answered = true;
                        listener.onNext(entity, method);
                    }

                    @Override
                    public void onError(Throwable e) {
                        answered = true;
                        ApiException error = toApiException(e);
                        // No answer from the server: hand on the kept one before the error.
                        if (kept != null && error.getCode() == CodeException.CODE_UNKNOW) {
                            listener.onCache(parse(kept.getResulte()), method);
                        }
                        listener.onError(error, method);
                        listener.onFinish(method);
                    }

                    @Override
                    public void onCompleted() {
                        // Completion without an answer means the lifecycle cut the request.
                        if (answered) {
                            listener.onFinish(method);
                        }
                    }
                }));
    }

    private static Retrofit retrofit(final BaseApi api) {
        OkHttpClient client = CLIENT.newBuilder()
                .connectTimeout(api.getConnectionTime(), TimeUnit.SECONDS)
                .readTimeout(api.getConnectionTime(), TimeUnit.SECONDS)
                .writeTimeout(api.getWriteTime(), TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    Request.Builder request = chain.request().newBuilder();
                    for (Map.Entry<String, String> header : api.getHeaders().entrySet()) {
                        request.header(header.getKey(), header.getValue());
                    }
                    return chain.proceed(request.build());
                })
                .build();
        return new Retrofit.Builder()
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(RxRetrofitApp.getBaseUrl())
                .build();
    }

    /**
     * Envelope JSON to entity; result keeps the raw JSON text of the server's result.
     */
    private static BaseResultEntity<String> parse(String json) {
        BaseResultEntity<String> entity = JSON.parseObject(json, new TypeReference<BaseResultEntity<String>>() {
        });
        entity.setData(json);
        return entity;
    }

    private static ApiException toApiException(Throwable e) {
        if (e instanceof ApiException) {
            return (ApiException) e;
        } else if (e instanceof HttpException) {
            return new ApiException(CodeException.CODE_UNKNOW, "服务器错误(" + ((HttpException) e).code() + ")", e);
        } else if (e instanceof IOException) {
            return new ApiException(CodeException.CODE_UNKNOW, "网络连接失败，请检查网络", e);
        }
        // An unreadable answer, or an exception thrown by a listener callback.
        Log.w("HttpManager", "request failed", e);
        return new ApiException(CodeException.CODE_UNKNOW, "数据解析错误", e);
    }
}
