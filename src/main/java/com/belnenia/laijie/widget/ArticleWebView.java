/*
 * Shows an html fragment as a full page. loadDetailDataAsync installs a client that reports when a
 * page finishes, builds the page off the main thread with wrapHtml, and loads it on the main
 * thread. Every constructor runs init, which turns on JavaScript and hides both scroll bars.
 */
package com.belnenia.laijie.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 资讯正文：把 html 片段包成适配手机宽度的页面后载入，载入完成时回调。
 */
public class ArticleWebView extends WebView {

    public ArticleWebView(Context context) {
        super(context);
        init();
    }

    public ArticleWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ArticleWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
    }

    /**
     * 在后台拼好页面，主线程载入；页面载入完成后执行 finishCallback
     */
    public void loadDetailDataAsync(final String content, final Runnable finishCallback) {
        // Each call replaces the WebViewClient, so only the latest callback runs, and it fires for
        // every page this view finishes loading.
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (finishCallback != null) finishCallback.run();
            }
        });
        // A null content becomes an empty body, and errors in the chain are only printed.
        Observable.just(content == null ? "" : content)
                .map(ArticleWebView::wrapHtml)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(html -> loadDataWithBaseURL(null, html, "text/html", "UTF-8", null),
                        Throwable::printStackTrace);
    }

    private static String wrapHtml(String body) {
        // The viewport meta fits the page to the device width without zoom, and the style caps
        // images at the page width.
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1,user-scalable=no\">"
                + "<style>body{margin:0;padding:0 15px;color:#333;font-size:16px;line-height:1.7;word-wrap:break-word;}"
                + "img{max-width:100%!important;height:auto!important;}</style></head><body>"
                + body + "</body></html>";
    }
}
