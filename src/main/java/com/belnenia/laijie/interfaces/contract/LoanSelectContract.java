/*
 * A view refresh hook, plus an Operator that exposes the current money, installment and group
 * filter values as ints.
 */
package com.belnenia.laijie.interfaces.contract;

/**
 * 贷款产品列表与筛选条件。
 */
public interface LoanSelectContract {

    interface IView {
        void onRefreshing();
    }

    interface Operator {
        int getMoney();

        int getInstallments();

        int getGroup();
    }
}
