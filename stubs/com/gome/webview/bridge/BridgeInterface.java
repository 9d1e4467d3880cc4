/* Stand-in for the GOME WebView bridge's com.gome.webview.bridge.BridgeInterface, written from this app's calls. */
package com.gome.webview.bridge;

import android.app.Activity;
import android.content.Intent;

/** The screen hosting the bridge: handlers use it to start screens for a result. */
public interface BridgeInterface {

    /** Starts intent for a result; the host passes that result to handler.onActivityResult. */
    void startActivityForResult(BridgeHandler handler, Intent intent, int requestCode);

    Activity getActivity();
}
