/*
 * One callback that tells the host whether to show the clear button, along with a type number.
 */
package com.belnenia.laijie.interfaces;

/**
 * 我的贷款页面：子页面告知是否显示“清空”按钮。
 */
public interface MyLoanListener {
    void showOrHideClean(boolean show, int type);
}
