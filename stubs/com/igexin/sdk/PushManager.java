/* Stand-in for GeTui's com.igexin.sdk.PushManager, written from this app's calls: no push server here. */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.util.Log;

/**
 * Push client without a push server. Alias binds and unbinds are accepted (there is no server to
 * tell). A payload that would come from the server can be handed in with {@link #deliverPayload}:
 * it starts the app's {@link GTIntentService} subclass declared in the manifest, whose
 * onReceiveMessageData gets it.
 */
public class PushManager {

    private static final String TAG = "PushManager";
    private static final PushManager INSTANCE = new PushManager();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Binds the alias; returns true when the request is accepted. */
    public boolean bindAlias(Context context, String alias) {
        GTServiceManager.context = context.getApplicationContext();
        return true;
    }

    /** Unbinds the alias; returns true when the request is accepted. */
    public boolean unBindAlias(Context context, String alias, boolean thisDeviceOnly) {
        GTServiceManager.context = context.getApplicationContext();
        return true;
    }

    /**
     * Test hook (stands in for the push server): starts the app's GTIntentService subclass with the
     * payload as a pass-through message. Returns false if the manifest declares no such service.
     */
    public boolean deliverPayload(Context context, byte[] payload) {
        GTServiceManager.context = context.getApplicationContext();
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
            if (info.services != null) {
                for (ServiceInfo service : info.services) {
                    Class<?> cls = Class.forName(service.name);
                    if (GTIntentService.class.isAssignableFrom(cls)) {
                        Intent intent = new Intent(context, cls);
                        intent.putExtra(GTIntentService.EXTRA_PAYLOAD, payload);
                        context.startService(intent);
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            Log.e(TAG, "cannot find the push intent service", e);
        }
        return false;
    }
}
