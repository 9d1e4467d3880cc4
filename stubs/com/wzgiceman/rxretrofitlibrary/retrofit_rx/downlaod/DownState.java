/* Stand-in for RxRetrofitLibrary's DownState, written from this app's calls. */
package com.wzgiceman.rxretrofitlibrary.retrofit_rx.downlaod;

/**
 * 下载状态
 */
public enum DownState {
    START,
    DOWN,
    ERROR,
    FINISH
}
