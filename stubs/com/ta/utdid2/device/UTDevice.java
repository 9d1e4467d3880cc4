/* Stand-in for Alibaba's com.ta.utdid2.device.UTDevice, written from this app's calls. */
package com.ta.utdid2.device;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** A device id made once and kept in the app's SharedPreferences, so it stays the same across starts. */
public final class UTDevice {

    private static final String PREFS = "utdid";
    private static final String KEY = "utdid";

    private UTDevice() {
    }

    public static synchronized String getUtdid(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = sp.getString(KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY, id).commit();
        }
        return id;
    }
}
