/*
 * Shows a loan-cost calculator as a donut chart that splits the borrowed amount into money
 * received, one-off service fee and interest. instantiate places the fragment in its container,
 * and setData then takes a LoanCalculator: it sets the limits, default amount and term, labels and
 * explanation, and draws the chart. After that, two text watchers clamp typed amounts and terms to
 * the calculator's bounds and redraw. The installment picker redraws through selectInstallment.
 * All paths share mCalculator, jMoney, jInstallments, unit and showUnit, and nothing is drawn
 * until setData has stored a calculator.
 */
package com.belnenia.laijie.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.belnenia.jtools.widget.ExpandableTextView;
import com.belnenia.laijie.R;
import com.belnenia.laijie.entity.resulte.LoanCalculator;
import com.belnenia.laijie.interfaces.contract.PieChartContract;
import com.belnenia.laijie.interfaces.contract.SelectInstallmentContract;
import com.belnenia.laijie.ui.base.BaseFragment;
import com.belnenia.laijie.ui.dialogs.SelectInstallmentFragment;
import com.belnenia.laijie.utils.MathMoney;
import com.belnenia.laijie.utils.UIHelper;

import java.util.ArrayList;

/**
 * Acts as the Operator of the installment picker dialog, and as the view that receives a
 * LoanCalculator through setData.
 */
public class PieChartFragment extends BaseFragment implements PieChartContract.IPieChartView, View.OnClickListener, SelectInstallmentContract.Operator {

    EditText etMoney;//输入金额
    TextView lab1;//实际到账
    TextView lab2;//费用
    TextView lab3;//一次性服务费
    TextView tvMoneyRange;//范围
    TextView tvInstallments;//借款期数
    EditText etInstallments;//借款期数
    TextView tvInstallmentsRange;//借款期数范围
    TextView tvRate;//费率
    ExpandableTextView etvExplanation;//小编说明
    private PieChart pieChart;
    /**
     * Amount fed to setPieData; the watcher and setData keep it within greditdown..greditup.
     */
    private float jMoney = 0f;//借款金额
    /**
     * Term count fed to setPieData; set from the term edit box, the picker, or the first datevalue
     * entry.
     */
    private int jInstallments;//借款期数
    private LoanCalculator mCalculator;
    /**
     * Suffix for term labels, also handed to the picker through getUnit; showUnit is the period
     * shown after rates. For example, interestratetype 2 gives unit "个月" and showUnit "月".
     */
    private String unit = "日";
    private String showUnit = "日";
    private MathMoney mMath;

    /**
     * Replaces whatever sits in loandetails_pie_chart; commit only schedules the transaction, so
     * the fragment's views are not created when this returns.
     */
    public static PieChartFragment instantiate(AppCompatActivity context) {
        PieChartFragment fragment = new PieChartFragment();
        FragmentManager manager = context.getSupportFragmentManager();
        FragmentTransaction trans = manager.beginTransaction();
        trans.replace(R.id.loandetails_pie_chart, fragment);//放在布局界面
        trans.commit();//必须要提交
        return fragment;
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_pie_chart;
    }

    @Override
    protected void initView() {
        mMath = MathMoney.getInstance(2);
        etMoney = (EditText) findView(R.id.piechart_money);
        tvMoneyRange = (TextView) findView(R.id.piechart_money_range);
        tvInstallments = (TextView) findView(R.id.piechart_installments);
        etInstallments = (EditText) findView(R.id.piechart_installments_et);
        tvInstallmentsRange = (TextView) findView(R.id.piechart_installments_range);
        tvRate = (TextView) findView(R.id.piechart_interest_rate);
        etvExplanation = (ExpandableTextView) findView(R.id.expand_text_view);
        lab1 = (TextView) findView(R.id.piechart_lab1);
        lab2 = (TextView) findView(R.id.piechart_lab2);
        lab3 = (TextView) findView(R.id.piechart_lab3);
        tvInstallments.setOnClickListener(this);
        pieChart = (PieChart) findView(R.id.piechart_piechart);
        // The chart is display-only, with touch and rotation off and no entry labels or legend.
        // Slices are drawn as shares of their sum, and the amounts themselves appear in lab1..lab3
        // and the centre text.
        pieChart.setHoleColor(Color.TRANSPARENT);
        pieChart.setDrawCenterText(true);
        pieChart.setDrawHoleEnabled(true);
        pieChart.setRotationEnabled(false);
        pieChart.setDrawEntryLabels(false);
        // An empty description text keeps the chart's corner description from showing.
        Description description = new Description();//右下方的描述
        description.setText("");
        pieChart.setDescription(description);//设置描述
        pieChart.setEntryLabelColor(Color.BLACK);
        pieChart.setTouchEnabled(false);
        pieChart.setUsePercentValues(true);
        pieChart.setHoleRadius(50f);
        Legend legend = pieChart.getLegend();//图例
        legend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_CENTER);
        legend.setYEntrySpace(10);
        legend.setEnabled(false);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        etMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Input is ignored until setData has stored a calculator.
                if (mCalculator != null) {
                    long money;
                    // Empty text counts as 0 and is clamped up to the lower bound. Text that Long
                    // cannot parse becomes Long.MAX_VALUE and is clamped to the upper bound.
                    // Example with bounds 500..5000: "12000" gives jMoney 5000 and red text.
                    if (TextUtils.isEmpty(s.toString())) {
                        money = 0;
                    } else {
                        try {
                            money = Long.parseLong(s.toString());
                        } catch (NumberFormatException e) {
                            money = Long.MAX_VALUE;
                        }
                    }
                    // Only jMoney is clamped; the typed text stays as entered, and the red colour
                    // marks it as out of range.
                    if (money < mCalculator.getGreditdown()) {
                        jMoney = mCalculator.getGreditdown();
                        etMoney.setTextColor(Color.RED);
                    } else if (money > mCalculator.getGreditup()) {
                        jMoney = mCalculator.getGreditup();
                        etMoney.setTextColor(Color.RED);
                    } else {
                        jMoney = money;
                        etMoney.setTextColor(Color.rgb(75, 75, 75));
                    }
                    setPieData();
                }
            }
        });
        etInstallments.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same clamping as the amount watcher, using timedown..timeup. The int cast is
                // reached only for values inside those int bounds.
                if (mCalculator != null) {
                    long money;
                    if (TextUtils.isEmpty(s.toString())) {
                        money = 0;
                    } else {
                        try {
                            money = Long.parseLong(s.toString());
                        } catch (NumberFormatException e) {
                            money = Long.MAX_VALUE;
                        }
                    }
                    if (money < mCalculator.getTimedown()) {
                        jInstallments = mCalculator.getTimedown();
                        etInstallments.setTextColor(Color.RED);
                    } else if (money > mCalculator.getTimeup()) {
                        jInstallments = mCalculator.getTimeup();
                        etInstallments.setTextColor(Color.RED);
                    } else {
                        jInstallments = (int) money;
                        etInstallments.setTextColor(Color.rgb(75, 75, 75));
                    }
                    setPieData();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.piechart_installments) {
            //选择借款期数
            SelectInstallmentFragment.instantiate(getFragmentManager(), this);
        }
    }

    /**
     * 设置饼状图里的数据分布
     */
    public void setPieData() {
        // Each MathMoney result is a string that may contain grouping commas, which are stripped
        // before parsing, e.g. "1,234.5" becomes 1234.5. Order matters: the service fee and
        // interest are computed first, because the received amount and the total repayment take
        // them as inputs.
        if (mCalculator != null) {
            float jsMoney = Float.valueOf(mMath.getSMoney(String.valueOf(jMoney), mCalculator.getFee()).replace(",", ""));
            float jiMoney = Float.valueOf(mMath.getInterest(mCalculator.getInterestratetype(), mCalculator.getTimetype(), String.valueOf(jMoney), mCalculator.getInterestrate(), jInstallments).replace(",", ""));
            float jgMoney = Float.valueOf(mMath.getMoney(mCalculator.getInteresttype(), String.valueOf(jMoney), String.valueOf(jsMoney), Integer.valueOf(mCalculator.getInterestratestate()), String.valueOf(jiMoney)).replace(",", ""));
            float jtMoney = Float.valueOf(mMath.repayment(String.valueOf(jiMoney), String.valueOf(jsMoney), String.valueOf(jMoney), Integer.valueOf(mCalculator.getInterestratestate())).replace(",", ""));
            // Slice order is received amount, service fee, interest, and the colours below follow
            // the same index order.
            ArrayList<PieEntry> yValue = new ArrayList<PieEntry>();
            yValue.add(0, new PieEntry(jgMoney));
            yValue.add(1, new PieEntry(jsMoney));
            yValue.add(2, new PieEntry(jiMoney));

            PieDataSet pieDataSet = new PieDataSet(yValue, "");
            pieDataSet.setSliceSpace(0);
            ArrayList<Integer> colors = new ArrayList<Integer>();
            colors.add(Color.argb(255, 239, 201, 76));
            colors.add(Color.argb(255, 226, 105, 63));
            colors.add(Color.argb(255, 51, 77, 92));
            pieDataSet.setColors(colors);
            PieData pieData = new PieData(pieDataSet);
            // Values are hidden on the slices because the labels and centre text show them.
            pieData.setDrawValues(false);
            lab1.setText("实际到账金额:" + jgMoney + "元");
            // Interestratestate "1" labels the fee as deducted up front; the same flag drives
            // getMoney and repayment above.
            String s = mCalculator.getInterestratestate().equals("1") ? "先扣费用:" : "费用:";
            lab2.setText(s + jiMoney + "元(" + mCalculator.getInterestrate() + "%/" + showUnit + ")");
            lab3.setText("一次性服务费:" + jsMoney + "元(" + mCalculator.getFee() + "%)");
            pieChart.setCenterText("还款总金:\n" + jtMoney + "元");
            pieChart.setData(pieData);
            pieChart.setVisibility(View.VISIBLE);
            // invalidate makes the chart redraw with the new data.
            pieChart.invalidate();
        }
    }

    @Override
    public void setData(LoanCalculator calculator) {
        // A null calculator leaves the previous calculator and all fields as they were.
        if (calculator != null) {
            mCalculator = calculator;
            // Free typing of the term is allowed only when interestratetype is 1 and timetype is
            // 2; otherwise the term comes from the picker label.
            if (mCalculator.getInterestratetype() == 1 && mCalculator.getTimetype() == 2) {
                tvInstallments.setVisibility(View.GONE);
                etInstallments.setVisibility(View.VISIBLE);
            } else {
                etInstallments.setVisibility(View.GONE);
                tvInstallments.setVisibility(View.VISIBLE);
            }
            String strMoney, greditdown;
            // Equal bounds show one number (1000–1000 gives "1000"); otherwise a span such as
            // "500-5000" is shown.
            if (mCalculator.getGreditup() == mCalculator.getGreditdown()) {
                strMoney = String.valueOf(mCalculator.getGreditdown());
            } else {
                strMoney = mCalculator.getGreditdown() + "-" + mCalculator.getGreditup();
            }
            greditdown = String.valueOf(mCalculator.getGreditdown());
            // mCalculator is already set, so this setText fires the amount watcher, which sets
            // jMoney and calls setPieData with the current term. The final setPieData at the end
            // of this method redraws with settled values. setSelection puts the caret after the
            // text.
            etMoney.setText(greditdown);
            int greditdownCount = greditdown.length();
            etMoney.setSelection(greditdownCount);
            tvMoneyRange.setText(strMoney);
            jMoney = mCalculator.getGreditdown();

            String strTime, timeDown;
            if (mCalculator.getTimedown() == mCalculator.getTimeup()) {
                strTime = String.valueOf(mCalculator.getTimedown());
            } else {
                strTime = mCalculator.getTimedown() + "-" + mCalculator.getTimeup();
            }
            // An interestratetype other than 1..3 adds no suffix and keeps the previous unit and
            // showUnit.
            if (mCalculator.getInterestratetype() == 1) {
                if (mCalculator.getTimetype() == 1) {
                    strTime = strTime + "周";
                    unit = "周";
                } else {
                    strTime = strTime + "日";
                    unit = "日";
                }
                showUnit = "日";
            } else if (mCalculator.getInterestratetype() == 2) {
                strTime = strTime + "个月";
                unit = "个月";
                showUnit = "月";
            } else if (mCalculator.getInterestratetype() == 3) {
                strTime = strTime + "周";
                unit = "周";
                showUnit = "周";
            }
            timeDown = String.valueOf(mCalculator.getTimedown());
            // This also fires the term watcher, which sets jInstallments to timedown; the block
            // below overrides it when the picker label is the visible control.
            etInstallments.setText(timeDown);
            int timeDownCount = timeDown.length();
            etInstallments.setSelection(timeDownCount);
            // The first entry of the list is the default installment shown on the picker label,
            // and the chart uses it while the picker is shown.
            if (mCalculator.getDatevalue() != null && mCalculator.getDatevalue().length > 0) {
                // The first datevalue entry must be numeric for Integer.valueOf.
                tvInstallments.setText(mCalculator.getDatevalue()[0] + unit);
                if (tvInstallments.getVisibility() == View.VISIBLE)
                    jInstallments = Integer.valueOf(mCalculator.getDatevalue()[0]);
            }
            tvInstallmentsRange.setText(strTime);

            String strInstall;
            // The rates are compared as strings, so only identical text gives a single value.
            if (mCalculator.getInterestrate().equals(mCalculator.getInterestrateup())) {
                strInstall = mCalculator.getInterestrate() + "%";
            } else {
                strInstall = mCalculator.getInterestrate() + "-" + mCalculator.getInterestrateup() + "%";
            }
            tvRate.setText("费率:" + strInstall + "/" + showUnit);

            etvExplanation.setText(UIHelper.getInterestDescription(mCalculator.getComputeexplain(), mCalculator.getInterestratestate().equals("1"), mCalculator.getOverDueexplain()));
            // Redraws once more after every field above has been set.
            setPieData();
        }
    }

    @Override
    public String getUnit() {
        return unit;
    }

    @Override
    public String getKey() {
        // Returns the current term as text, e.g. 30 gives "30".
        return String.valueOf(jInstallments);
    }

    @Override
    public String[] getSelectData() {
        // Returns null until setData has stored a calculator.
        return mCalculator == null ? null : mCalculator.getDatevalue();
    }


    @Override
    public void selectInstallment(String select) {
        // The selected entry must parse as an int; the label and the chart then follow it.
        jInstallments = Integer.valueOf(select);
        tvInstallments.setText(jInstallments + unit);
        setPieData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the chart's cache and data and drops the reference once the fragment is
        // destroyed.
        pieChart.destroyDrawingCache();
        pieChart.clear();
        pieChart = null;
    }
}
