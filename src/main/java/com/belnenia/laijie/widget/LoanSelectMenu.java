/*
 * A filter bar that shows three labels, for loan amount, instalment count and loan group, and
 * turns numeric keys into display text for them. Construction loads eleven string arrays from
 * resources and then inflates the layout. getValues picks the option array for a filter type (0
 * amount, 1 instalments, 2 group) and a group index. The popup returned by getPopupWindow calls
 * back into value and getInflater through the MenuValue contract, and passes each chosen key to
 * the operator given to setSelectListener. setText then shows the text for a selected key, and
 * picking a group resets the other two labels to their default captions.
 */
package com.belnenia.laijie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belnenia.jtools.utils.StringUtils;
import com.belnenia.laijie.R;
import com.belnenia.laijie.interfaces.contract.LoanSelectMenuContract;

public class LoanSelectMenu extends FrameLayout implements
		LoanSelectMenuContract.MenuValue {

	/**
	 * Bound in initView from the inflated layout and null before it runs: tList shows the group,
	 * tMoney the amount and tInstallments the instalment count.
	 */
	public TextView tList, tMoney, tInstallments;
	private LayoutInflater mInflater;
	/**
	 * Option arrays loaded once in init. Each entry must be a numeric string, because the popup
	 * adapter parses every entry with Integer.valueOf. listTotal serves type 2, and the others
	 * pair a money list with an instalment list.
	 */
	private String[] listTotal, listAllMoney, listAllInstallments,
			listStudentMoney, listStudentInstallments, listIndividualMoney,
			listIndividualInstallments, listMicroLoanMoney,
			listMicroLoanInstallments, listSmallMoney,
			listSmallInstallments;
	private LoanSelectMenuPopupWindow popupWindow;

	public LoanSelectMenu(Context context) {
		this(context, null);
	}

	public LoanSelectMenu(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LoanSelectMenu(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/**
	 * defStyleRes is ignored and the call goes through the three-argument constructor, so init
	 * still runs exactly once.
	 */
	public LoanSelectMenu(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		this(context, attrs, defStyleAttr);
	}

	/**
	 * The arrays are loaded before inflating, so getValues can be called as soon as construction
	 * ends.
	 */
	private void init(Context context) {
		listTotal = getResources().getStringArray(R.array.eight_all);

		listAllMoney = getResources().getStringArray(R.array.eight_all_money);

		listAllInstallments = getResources().getStringArray(
				R.array.eight_all_installments);

		listStudentMoney = getResources().getStringArray(
				R.array.eight_student_money);

		listStudentInstallments = getResources().getStringArray(
				R.array.eight_student_installments);

		listIndividualMoney = getResources().getStringArray(
				R.array.eight_individual_money);

		listIndividualInstallments = getResources().getStringArray(
				R.array.eight_individual_installments);

		listMicroLoanMoney = getResources().getStringArray(
				R.array.eight_microloan_money);

		listMicroLoanInstallments = getResources().getStringArray(
				R.array.eight_microloan_installments);

		listSmallMoney = getResources().getStringArray(
				R.array.eight_smallloan_money);

		listSmallInstallments = getResources().getStringArray(
				R.array.eight_smallloan_installments);

		initView(context);
	}

	/**
	 * Inflating with attachToRoot true adds the layout under this frame, which lets findViewById
	 * on this view reach the three labels.
	 */
	private void initView(Context context) {
		mInflater = LayoutInflater.from(context);
		mInflater.inflate(R.layout.custom_loan_list_menu, this, true);

		tMoney = (TextView) findViewById(R.id.loanlist_money);
		tInstallments = (TextView) findViewById(R.id.loanlist_installments);
		tList = (TextView) findViewById(R.id.loanlist_group);
	}

	public TextView gettMoney() {
		return tMoney;
	}

	// menu select one
	private LoanSelectMenuContract.Operator mOperator;

	public void selectOne(boolean isShowMenu, final int type, int key,
			String[] values) {
	}

	/**
	 * Type 0 sets the amount label and type 1 the instalment label; a key of 0 (all) there shows
	 * the default caption instead of the loan_all text from value. Type 2 resets amount and
	 * instalments to their captions and writes the group name. For example, setText(1, 12) shows
	 * 12 followed by loan_time_limit, while setText(1, 0) shows loan_installments.
	 */
	public void setText(int type, int key) {
		if (type == 0) {
			tMoney.setText(value(type, key));
			if (key == 0) {
				tMoney.setText(getResources().getString(R.string.loan_money));
			}
		} else if (type == 1) {
			tInstallments.setText(value(type, key));
			if (key == 0) {
				tInstallments.setText(getResources().getString(
						R.string.loan_installments));
			}
		} else if (type == 2) {
			tMoney.setText(getResources().getString(R.string.loan_money));
			tInstallments.setText(getResources().getString(
					R.string.loan_installments));
			tList.setText(value(type, key));
		}
	}

	@Override
	public String value(int type, int key) {
		String value = "";

		if (type == 0) {
			if (key == 0)
				value = getResources().getString(R.string.loan_all);
			else
				value = StringUtils.friendly_number(key);

		} else if (type == 1) {
			if (key == 0)
				value = getResources().getString(R.string.loan_all);
			else if (key == 1)
				value = getResources().getString(R.string.loan_one);
			else
				value = String.format("%s%s", key, getResources().getString(R.string.loan_time_limit));

		} else if (type == 2) {
			switch (key) {
			case 0:
				value = getResources().getString(R.string.loan_group);
				break;
			case 1:
				value = getResources().getString(R.string.home_eight_student);
				break;
			case 2:
				value = getResources().getString(R.string.home_eight_job);
				break;
			case 3:
				value = getResources().getString(R.string.home_eight_individual);
				break;
			case 4:
				value = getResources().getString(R.string.home_eight_enterprise);
				break;
			case 5:
				value = getResources().getString(R.string.home_eight_credit);
				break;
			case 6:
				value = getResources().getString(R.string.home_eight_microloan);
				break;
			case 7:
				value = getResources().getString(R.string.home_eight_smallloan);
				break;
			case 8:
				value = getResources()
						.getString(R.string.home_eight_largeloan);
				break;
			default:
				break;
			}
		}

		return value;
	}

	@Override
	public LayoutInflater getInflater() {
		return mInflater;
	}

	/**
	 * Several groups share arrays: groups 1, 2 and 5 use the student lists, and groups 3, 4 and 8
	 * use the individual lists. Type 2 ignores the group and returns listTotal. An unknown type or
	 * group returns null, which the popup adapter counts as zero items.
	 */
	public String[] getValues(int type, int group) {
		String[] values = null;
		if (type == 0) {
			switch (group) {
			case 0:// 全部
				values = listAllMoney;
				break;
			case 1:// 校园闪贷
				values = listStudentMoney;
				break;
			case 2:// 职业贷款
				values = listStudentMoney;
				break;
			case 3:// 个人贷款
				values = listIndividualMoney;
				break;
			case 4:// 企业贷款
				values = listIndividualMoney;
				break;
			case 5:// 信用贷款
				values = listStudentMoney;
				break;
			case 6:// 小额贷款
				values = listMicroLoanMoney;
				break;
			case 7:// 网络小贷
				values = listSmallMoney;
				break;
			case 8:// 大额贷款
				values = listIndividualMoney;
				break;

			default:
				break;
			}

		} else if (type == 1) {
			switch (group) {
			case 0:// 全部
				values = listAllInstallments;
				break;
			case 1:// 校园闪贷
				values = listStudentInstallments;
				break;
			case 2:// 职业贷款
				values = listStudentInstallments;
				break;
			case 3:// 个人贷款
				values = listIndividualInstallments;
				break;
			case 4:// 企业贷款
				values = listIndividualInstallments;
				break;
			case 5:// 信用贷款
				values = listStudentInstallments;
				break;
			case 6:// 小额贷款
				values = listMicroLoanInstallments;
				break;
			case 7:// 网络小贷
				values = listSmallInstallments;
				break;
			case 8:// 大额贷款
				values = listIndividualInstallments;
				break;

			default:
				break;
			}
		} else if (type == 2) {
			values = listTotal;
		}

		return values;
	}

	/**
	 * A new popup is built when none exists or while mOperator is null, so every call before
	 * setSelectListener creates a fresh instance. Once an operator is set, the popup built with it
	 * is reused; setting a different operator later does not rebuild that popup.
	 */
	public LoanSelectMenuPopupWindow getPopupWindow() {
		if (popupWindow == null || mOperator == null) {
			popupWindow = LoanSelectMenuPopupWindow.instance(mOperator, this);
		}
		return popupWindow;
	}

	public void setSelectListener(LoanSelectMenuContract.Operator operator) {
		this.mOperator = operator;
	}

}
