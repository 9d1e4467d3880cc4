/* Stand-in for the GOME WebView bridge's com.gome.webview.bridge.WebViewBridge, written from this app's calls. */
package com.gome.webview.bridge;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Named handlers the page can call. bindWebView adds a JavaScript object named
 * {@link #JS_NAME} to the WebView; the page calls
 * {@code WebViewBridge.callHandler(name, data, callbackName)}; the handler registered under name
 * runs on the main thread, and its answer is passed to the page's global function callbackName
 * (if given) as one string argument.
 */
public class WebViewBridge {

    /** Name of the JavaScript object added to the page. */
    public static final String JS_NAME = "WebViewBridge";

    private final BridgeInterface bridgeInterface;
    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final BridgeHandler defaultHandler = new DefaultHandler();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WebView webView;

    public WebViewBridge(BridgeInterface bridgeInterface) {
        this.bridgeInterface = bridgeInterface;
    }

    public void registerHandler(String name, BridgeHandler handler) {
        handlers.put(name, handler);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void bindWebView(WebView webView) {
        this.webView = webView;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JsObject(), JS_NAME);
    }

    /** What the page sees as window.WebViewBridge. */
    private class JsObject {

        @JavascriptInterface
        public void callHandler(String name, String data, String callbackName) {
            mainHandler.post(() -> {
                BridgeHandler handler = handlers.get(name);
                if (handler == null) {
                    handler = defaultHandler;
                }
                handler.handler(data, answer -> mainHandler.post(() -> respond(callbackName, answer)), bridgeInterface);
            });
        }
    }

    private void respond(String callbackName, String answer) {
        if (webView == null || TextUtils.isEmpty(callbackName)) {
            return;
        }
        webView.evaluateJavascript("window[" + JSONObject.quote(callbackName) + "] && window["
                + JSONObject.quote(callbackName) + "](" + JSONObject.quote(answer == null ? "" : answer) + ");", null);
    }
}
