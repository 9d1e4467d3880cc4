/* Stand-in for Sophix's com.taobao.sophix.listener.PatchLoadStatusListener, written from this app's calls. */
package com.taobao.sophix.listener;

/** Told how loading a hot-fix patch went. */
public interface PatchLoadStatusListener {

    void onLoad(int mode, int code, String info, int handlePatchVersion);
}
