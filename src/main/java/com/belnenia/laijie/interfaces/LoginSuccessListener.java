/*
 * Single no-argument callback that fires once user data has been saved.
 */
package com.belnenia.laijie.interfaces;

/**
 * 用户信息保存完成（AppContext.setUser / setUserOld / setUserIdToken）后在主线程回调。
 */
public interface LoginSuccessListener {
    void success();
}
