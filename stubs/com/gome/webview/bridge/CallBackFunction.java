/* Stand-in for the GOME WebView bridge's com.gome.webview.bridge.CallBackFunction, written from this app's calls. */
package com.gome.webview.bridge;

/** Sends a handler's answer back to the page. */
public interface CallBackFunction {

    void onCallBack(String data);
}
