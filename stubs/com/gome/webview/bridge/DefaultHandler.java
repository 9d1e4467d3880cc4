/* Stand-in for the GOME WebView bridge's com.gome.webview.bridge.DefaultHandler, written from this app's calls. */
package com.gome.webview.bridge;

import android.content.Intent;

/**
 * A handler that answers the page with an empty string and ignores activity results. The bridge
 * uses it for names nobody registered; subclasses override what they need.
 */
public class DefaultHandler implements BridgeHandler {

    @Override
    public void handler(String data, CallBackFunction function, BridgeInterface bridgeInterface) {
        if (function != null) {
            function.onCallBack("");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
