/* Stand-in for the GOME WebView bridge's com.gome.webview.bridge.BridgeHandler, written from this app's calls. */
package com.gome.webview.bridge;

import android.content.Intent;

/** Handles one named call from the page. */
public interface BridgeHandler {

    /**
     * @param data            what the page sent
     * @param function        answers the page
     * @param bridgeInterface the hosting screen
     */
    void handler(String data, CallBackFunction function, BridgeInterface bridgeInterface);

    /** The result of a screen this handler started through the BridgeInterface. */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
