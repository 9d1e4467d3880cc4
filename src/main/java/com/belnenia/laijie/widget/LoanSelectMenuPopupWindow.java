/*
 * A drop-down grid popup that lists the option keys for one filter type and reports the key that
 * is tapped. The constructor inflates the grid with the MenuValue's inflater and registers this
 * object as the item-click, touch and dismiss listener. showAsDropDown shows the window below a
 * view, then loads the type, the selected key and the option keys into the adapter. A tap sends
 * the type and the parsed key to the Operator and closes the window, and onDismiss clears the
 * adapter state.
 */
package com.belnenia.laijie.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnenia.laijie.R;
import com.belnenia.laijie.interfaces.contract.LoanSelectMenuContract;

public class LoanSelectMenuPopupWindow implements PopupWindow.OnDismissListener,
		AdapterView.OnItemClickListener, View.OnTouchListener {
	private PopupWindow dropdownWindow;
	private GridView lvMenu;
	private SelectAdapter mAdapter;
	private LoanSelectMenuContract.MenuValue mMenuValue;

	public static LoanSelectMenuPopupWindow instance(
			LoanSelectMenuContract.Operator operator,
			LoanSelectMenuContract.MenuValue menuValue) {
		return new LoanSelectMenuPopupWindow(operator, menuValue);
	}

	public LoanSelectMenuPopupWindow(LoanSelectMenuContract.Operator operator,
			LoanSelectMenuContract.MenuValue menuValue) {
		this.mOperator = operator;
		this.mMenuValue = menuValue;
		View view = menuValue.getInflater().inflate(
				R.layout.popupwindow_loan_select_menut, null);
		view.setOnTouchListener(this);

		lvMenu = (GridView) view.findViewById(R.id.pw_menu);

		// 设置listview的点击事件
		lvMenu.setOnItemClickListener(this);
		mAdapter = new SelectAdapter();
		lvMenu.setAdapter(mAdapter);
		// 实例化
		dropdownWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The window spans the full width and is as tall as its content, over a translucent dark
		// backdrop.
		dropdownWindow.setBackgroundDrawable(new ColorDrawable(Color
				.argb(55, 0, 0, 0)));
		dropdownWindow.setOnDismissListener(this);
	}

	public void showAsDropDown(View parent, int type, int key,
			String[] values, int ActionBarHeight) {

		dropdownWindow.showAsDropDown(parent);
		dropdownWindow.setFocusable(true);
		dropdownWindow.setOutsideTouchable(true);
		// Focus and outside-touch are set after the window is shown, so update is needed to apply
		// them to the open window.
		dropdownWindow.update();

		mAdapter.type = type;
		mAdapter.key = key;
		mAdapter.mData = values;

		mAdapter.notifyDataSetChanged();

	}

	/**
	 * Clearing the data makes getCount return 0, so no stale list or highlight carries over to the
	 * next showing.
	 */
	@Override
	public void onDismiss() {

		mAdapter.type = 0;
		mAdapter.key = 0;
		mAdapter.mData = null;
	}

	private LoanSelectMenuContract.Operator mOperator;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The tapped entry is parsed as an integer key; a non-numeric entry makes Integer.valueOf
		// throw NumberFormatException.
		mOperator.select(mAdapter.type, Integer.valueOf(mAdapter.getItem(position)));

		dropdownWindow.dismiss();
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		// A press lower in the content view than the grid's bottom edge closes the window.
		// Returning false lets the event reach other handlers.
		int height = lvMenu.getBottom();
		int y = (int) ev.getY();
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (y > height) {
				dropdownWindow.dismiss();
			}
		}
		return false;
	}

	/**
	 * Holds the current type, the highlighted key and the option keys. getCount guards a null
	 * list, but getItem indexes the array directly.
	 */
	private class SelectAdapter extends BaseAdapter {
		String[] mData;
		int type, key;

		@Override
		public int getCount() {
			return mData == null ? 0 : mData.length;
		}

		@Override
		public String getItem(int position) {
			return mData[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private class ViewHolder {
			TextView name;
		}

		/**
		 * Convert views are reused through a ViewHolder kept in the tag. Each entry is parsed as a
		 * key and labelled through MenuValue.value, and it is highlighted when it equals key. For
		 * example, with key 12 and entries {"0","6","12"}, only the third cell is drawn blue on
		 * bg_select_line.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mMenuValue.getInflater().inflate(
						R.layout.adapter_loanlist, null);
				holder.name = (TextView) convertView
						.findViewById(R.id.loanlist_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			int num = Integer.valueOf(getItem(position));
			String value = mMenuValue.value(type, num);

			holder.name.setText(value);

			if (num == key) {
				holder.name.setBackgroundResource(R.drawable.bg_select_line);
				holder.name.setTextColor(Color.rgb(0, 153, 204));
			} else {
				holder.name.setBackgroundResource(R.drawable.bg_onclick_line);
				holder.name.setTextColor(Color.rgb(75, 75, 75));
			}
			return convertView;
		}
	}

}
