/*
 * Operator supplies the unit, the key and the option strings for the dialog, and receives the
 * chosen string back.
 */
package com.belnenia.laijie.interfaces.contract;

/**
 * 选择期限弹框的数据来源与结果回调。
 */
public interface SelectInstallmentContract {

    interface Operator {
        String getUnit();

        String getKey();

        String[] getSelectData();

        void selectInstallment(String select);
    }
}
