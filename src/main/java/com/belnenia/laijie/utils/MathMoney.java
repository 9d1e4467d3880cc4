/*
 * Computes loan amounts with BigDecimal from strings that may contain thousands separators, and
 * formats each result with a NumberFormat. Each call strips commas before parsing, so output from
 * a format call can be fed back in. Call getInstance first, because it is what sets format.
 */
package com.belnenia.laijie.utils;

import java.math.BigDecimal;
import java.text.NumberFormat;

public class MathMoney {
	private NumberFormat format;
	/**
	 * newValue is the maximum number of fraction digits in every result.
	 */
	public static MathMoney getInstance(int newValue){
		MathMoney mm = new MathMoney();
		mm.format = NumberFormat.getInstance();
		mm.format.setMaximumFractionDigits(newValue);
		return mm;
	}

	/**
	 * 服务费
	 * @param money
	 * @param sRates
	 * @return
	 */
	public String getSMoney(String money,String sRates) {
		// The rate is a percentage: "1.5" becomes 0.015, and dividing by 100 always terminates.
		// For example, getSMoney("10,000", "1.5") formats 150.
		BigDecimal rate = new BigDecimal(sRates.replace(",","")).divide(new BigDecimal(100));
		BigDecimal b = new BigDecimal(money.replace(",",""));
		return format.format(b.multiply(rate));
	}
	/**
	 * 得到收款金额
	 * @param interestType
	 * @param money
	 * @param sMoney
	 * @param interestrateState
	 * @param iMoney
	 * @return
	 */
	public String getMoney(int interestType, String money, String sMoney, int interestrateState, String iMoney) {
		BigDecimal b;
		// When interestType is 1, the service fee is taken out of the principal.
		if (interestType == 1) {
			b = new BigDecimal(money.replace(",","")).subtract(new BigDecimal(sMoney.replace(",","")));
		} else {
			b = new BigDecimal(money.replace(",",""));
		}

		// When interestrateState is 1, the interest is also deducted up front.
		if (interestrateState == 1) {
			b = b.subtract(new BigDecimal(iMoney.replace(",","")));
		}
		return format.format(b);
	}
	/**
	 * 获得利息
	 * @param interestRateType 利息方式
	 * @param timeType 	期限类型
	 * @param money		本金
	 * @param interestRate	利率
	 * @param date		期限数
	 * @return
	 */
	public String getInterest(int interestRateType, int timeType, String money, String interestRate, int date) {
		BigDecimal rate = new BigDecimal(interestRate.replace(",","")).divide(new BigDecimal(100));
		int number = date;
		// When both types are 1, the period count is multiplied by 7. For example, money 1000,
		// rate "0.1" and date 2 give 1000 × 0.001 × 14 = 14.
		if (interestRateType == 1 && timeType == 1) {
			number = date * 7;
		}
		BigDecimal b=new BigDecimal(money.replace(",",""));
		BigDecimal iEstValue = b.multiply(rate).multiply(new BigDecimal(number));
		return format.format(iEstValue);
	}
	public String repayment(String interest,String smoney,String money,int interestrateState){
		// When interestrateState is 1 the interest was already deducted in getMoney, so only the
		// principal is repaid.
		if(interestrateState==1){
			return format.format(new BigDecimal(money.replace(",","")));
		}else{
			return format.format(new BigDecimal(interest.replace(",","")).add(new BigDecimal(money.replace(",",""))));
		}
	}

}
