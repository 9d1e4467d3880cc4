/* Stand-in for Sophix's com.taobao.sophix.SophixManager, written from this app's calls: no hot-fix service here, so no patch is ever loaded. */
package com.taobao.sophix;

import android.content.Context;

import com.taobao.sophix.listener.PatchLoadStatusListener;

/** Hot-fix manager without a patch server: initialize() finds no patch and reports nothing. */
public class SophixManager {

    private static final SophixManager INSTANCE = new SophixManager();

    private SophixManager() {
    }

    public static SophixManager getInstance() {
        return INSTANCE;
    }

    public SophixManager setContext(Context context) {
        return this;
    }

    public SophixManager setAppVersion(String appVersion) {
        return this;
    }

    public SophixManager setAesKey(String aesKey) {
        return this;
    }

    public SophixManager setEnableDebug(boolean enableDebug) {
        return this;
    }

    public SophixManager setPatchLoadStatusStub(PatchLoadStatusListener listener) {
        return this;
    }

    public void initialize() {
    }

    /** No patch is ever stored, so there is nothing to remove. */
    public void cleanPatches() {
    }
}
