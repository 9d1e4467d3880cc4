/*
 * Holds one Rx helper that counts down on the main thread.
 */
package com.belnenia.laijie.utils;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Rx 工具
 */
public class RxUtils {

    /**
     * 倒计时：每秒在主线程发出剩余秒数 countTime, countTime-1, ..., 0，发出 0 后结束。
     * 例如 60 秒验证码：立即发出 60，60 秒后发出 0 并 onCompleted。
     */
    public static Observable<Integer> getCountdownObservable(final int countTime) {
        // A negative count becomes 0, which gives a single 0 and then completion. Example: 3 emits
        // 3, 2, 1, 0 at 0, 1, 2 and 3 seconds, because take keeps time+1 ticks.
        final int time = countTime < 0 ? 0 : countTime;
        return Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(time + 1)
                .map(increaseTime -> time - increaseTime.intValue())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
