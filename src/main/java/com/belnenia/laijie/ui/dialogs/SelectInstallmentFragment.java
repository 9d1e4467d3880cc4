/*
 * Shows a list dialog of installment choices taken from an Operator and reports the tapped value
 * back to it. instantiate removes any fragment already held under the tag "selectinstallment" and
 * shows the new one in the same transaction. The adapter asks the operator for getSelectData,
 * getUnit and getKey on every call, so the operator's current values decide the rows, their labels
 * and which row is highlighted. The operator is kept only in a field, which is why onCreate closes
 * an instance that has none.
 */
package com.belnenia.laijie.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnenia.laijie.R;
import com.belnenia.laijie.interfaces.contract.SelectInstallmentContract;

public class SelectInstallmentFragment extends android.support.v4.app.DialogFragment {

    private SelectInstallmentContract.Operator mOperator;

    private DialogAdapter mAdapter;

    public static void instantiate(FragmentManager manager, SelectInstallmentContract.Operator operator) {
        SelectInstallmentFragment selecttimeView = new SelectInstallmentFragment();
        selecttimeView.mOperator = operator;
        FragmentTransaction ft = manager.beginTransaction();
        Fragment oldfragment = manager.findFragmentByTag("selectinstallment");
        if (null != oldfragment) {
            ft.remove(oldfragment);
        }
        selecttimeView.show(ft, "selectinstallment");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system, it has no operator to list or answer, so it closes unshown.
        if (mOperator == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reuses an existing adapter if the dialog is created again for the same fragment
        // instance.
        if (mAdapter == null)
            mAdapter = new DialogAdapter();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setAdapter(mAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Passes the raw value at the tapped position, e.g. data {"3", "6"} and a tap on
                // the second row sends "6".
                mOperator.selectInstallment(mAdapter.getItem(i));
            }
        });
        return builder.create();
    }

    private class DialogAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null array gives zero rows instead of an exception.
            return mOperator.getSelectData() == null ? 0 : mOperator.getSelectData().length;
        }

        @Override
        public String getItem(int i) {
            return mOperator.getSelectData()[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            SelectViewHolder holder;

            if (view == null) {
                holder = new SelectViewHolder();
                view = LayoutInflater.from(getContext()).inflate(R.layout.adapter_select_installment, null);
                holder.name = (TextView) view.findViewById(R.id.name);
                view.setTag(holder);
            } else
                holder = (SelectViewHolder) view.getTag();
            // The label is the value followed by the unit, e.g. "6" plus unit "X" shows "6X".
            holder.name.setText(getItem(i) + mOperator.getUnit());
            // Rows are recycled, so the normal background is set again on every bind; without
            // this, a recycled highlighted row would keep its shadow.
            holder.name.setBackgroundResource(R.drawable.bg_onclick);
            // Only the row whose value equals getKey() is shaded, e.g. key "6" marks the "6" row.
            if (getItem(i).equals(mOperator.getKey()))
                holder.name.setBackgroundResource(R.color.bg_shadow);
            return view;
        }

        private class SelectViewHolder {
            TextView name;
        }
    }
}
