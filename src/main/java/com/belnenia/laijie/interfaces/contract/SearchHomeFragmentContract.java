/*
 * Each result page implements searchByKey. The host's Operator receives the index of the page to
 * switch to.
 */
package com.belnenia.laijie.interfaces.contract;

/**
 * 首页搜索的各个结果页：按关键字搜索；Operator 由宿主页面实现，用于切换结果页。
 */
public interface SearchHomeFragmentContract {

    void searchByKey(String key);

    interface Operator {
        void onPageChange(int index);
    }
}
