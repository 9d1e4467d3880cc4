/*
 * Callbacks shared by the hot-review header and the review list: item changes by id, network
 * errors per method, and the empty state.
 */
package com.belnenia.laijie.interfaces.contract;

/**
 * 平台点评：热门点评头部与点评列表互相通知。
 */
public interface LoanCommentContract {
    /**
     * type 1 点赞，2 删除
     */
    void notifyCommentSetChanged(int type, String dynamicId);

    void noNetworkError(String method);

    void commentEmpty(boolean isEmpty);
}
