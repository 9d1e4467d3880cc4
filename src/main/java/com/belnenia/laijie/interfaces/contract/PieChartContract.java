/*
 * Single-method view interface that receives a LoanCalculator result to draw.
 */
package com.belnenia.laijie.interfaces.contract;

import com.belnenia.laijie.entity.resulte.LoanCalculator;

/**
 * 贷款计算器图表。
 */
public interface PieChartContract {

    interface IPieChartView {
        void setData(LoanCalculator calculator);
    }
}
