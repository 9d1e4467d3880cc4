/*
 * Operator receives a menu pick as type and position. MenuValue maps a type and key to display
 * text and supplies an inflater.
 */
package com.belnenia.laijie.interfaces.contract;

import android.view.LayoutInflater;

/**
 * 贷款筛选菜单：type 0 金额，1 期限，2 分类。
 */
public interface LoanSelectMenuContract {

    interface Operator {
        void select(int type, int position);
    }

    interface MenuValue {
        String value(int type, int key);

        LayoutInflater getInflater();
    }
}
