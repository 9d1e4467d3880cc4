package com.belnenia.laijie.interfaces;

/**
 * 底部导航中再次点击当前 tab 时回调给该 tab 的 fragment。
 */
public interface OnTabReselectListener {
    void onTabReselect();
}
