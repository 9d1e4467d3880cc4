/* Stand-in for RxRetrofitLibrary's HttpDownOnNextListener, written from this app's calls. */
package com.wzgiceman.rxretrofitlibrary.retrofit_rx.listener;

/**
 * 下载回调，全部在主线程
 */
public interface HttpDownOnNextListener<T> {
    /** 下载完成，交回下载信息 */
    void onNext(T t);

    /** 开始下载 */
    void onStart();

    /** 完成下载（在 onNext 之后） */
    void onComplete();

    /**
     * 下载进度
     *
     * @param readLength  已下载字节数
     * @param countLength 总字节数，未知时为 -1
     */
    void updateProgress(long readLength, long countLength);

    /** 下载失败 */
    void onError(Throwable e);
}
