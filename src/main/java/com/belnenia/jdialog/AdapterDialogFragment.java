/*
 * Shows a list dialog that passes each tap to a caller-supplied listener together with the
 * dialog's tag. A builder chain starting at getInstantiate stores the FragmentManager, tag, items,
 * preselected position, optional custom adapter and listener on the instance, and show() then
 * attaches it. When the view is created, initView reads those fields to fill the ListView. Without
 * a custom adapter, the inner RadioAdapter renders the string items and highlights the row at the
 * stored position.
 */
package com.belnenia.jdialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnenia.jdialog.base.DialogAdapter;
import com.belnenia.jdialog.base.JDialogInterface;
import com.belnenia.jdialog.utils.DialogHelper;

import java.util.List;

/**
 * 列表选择对话框
 */

public class AdapterDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener, JDialogInterface {

    private FragmentManager mManager;
    private String mTag;
    private JDialogInterface.OnItemClickListener onItemClickListener;
    /**
     * Row to highlight and scroll to; setContent without a position stores -1, which matches no
     * row, and taps never change it.
     */
    private int mPositions;
    private List<String> mDatas;
    private DialogAdapter mAdapter;

    public static AdapterDialogFragment getInstantiate(FragmentManager fragmentManager) {
        return getInstantiate(fragmentManager, "RadioAdapterDialogFragment");
    }

    public static AdapterDialogFragment getInstantiate(FragmentManager fragmentManager, String tag) {
        AdapterDialogFragment dialogFragment = new AdapterDialogFragment();
        dialogFragment.mManager = fragmentManager;
        dialogFragment.mTag = tag;
        return dialogFragment;
    }

    /**
     * Any fragment already registered under the same tag is removed in the same transaction, so
     * repeated calls replace the dialog instead of stacking copies. An exception from the
     * transaction is swallowed and nothing is shown.
     */
    public void show() {
        try {
            FragmentTransaction ft = mManager.beginTransaction();
            Fragment oldfragment = mManager.findFragmentByTag(mTag);
            if (oldfragment != null) {
                ft.remove(oldfragment);
            }
            show(ft, mTag);
        } catch (Exception e) {

        }
    }

    /**
     *  设置点击外部是否能够取消:false不能取消
     *
     * @param cancelable
     * @return
     */
    public AdapterDialogFragment setCancelabled(boolean cancelable) {
        this.setCancelable(cancelable);
        return this;
    }

    public AdapterDialogFragment setOnItemClickListener(JDialogInterface.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        return this;
    }

    public AdapterDialogFragment setAdapter(DialogAdapter adapter) {
        this.mAdapter = adapter;
        return this;
    }

    /**
     * 设置内容
     *
     * @param datas
     * @param positions
     * @return
     */
    public AdapterDialogFragment setContent(List<String> datas, int positions) {
        this.mDatas = datas;
        this.mPositions = positions;
        return this;
    }

    /**
     * 设置内容
     *
     * @param datas
     * @param positions
     * @return
     */
    public AdapterDialogFragment setContent(String[] datas, int positions) {
        return setContent(DialogHelper.toArrayList(datas), positions);
    }

    public AdapterDialogFragment setContent(List<String> datas) {
        return setContent(datas, -1);
    }

    public AdapterDialogFragment setContent(String[] datas) {
        return setContent(DialogHelper.toArrayList(datas), -1);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Alert_Dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_adapter, container, false);
        initView(view);
        return view;
    }

    /**
     * 初始视图
     *
     * @param view
     */
    public void initView(View view) {
        ListView mListView = (ListView) view.findViewById(R.id.dialog_listview);
        mListView.setOnItemClickListener(this);
        // A custom adapter takes precedence, and then the stored items and position are not used
        // here.
        if (mAdapter != null) {
            mListView.setAdapter(mAdapter);
        } else {
            mListView.setAdapter(new RadioAdapter());
            // Scrolls only for positions from 0 up to the item count. With no items the bound is
            // 0, so position 0 still passes: mPositions 0 with mDatas null calls setSelection(0).
            if (mPositions >= 0 && mPositions <= (mDatas != null ? mDatas.size() : 0)) {
                mListView.setSelection(mPositions);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // With a listener set, the dialog stays open and closing it is up to the listener, which
        // gets the tag, the tapped position and this dialog; without a listener a tap just
        // dismisses.
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(mTag, position ,this);
        } else {
            dismiss();
        }
    }

    @Override
    public void dismissAllowingStateLoss() {
        // Skips the dismissal when the fragment is detached or its activity is finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            super.dismissAllowingStateLoss();
        }
    }

    /**
     * 单选adpter
     */
    private class RadioAdapter extends DialogAdapter<String> {

        public RadioAdapter() {
            // Takes the items as they are when initView builds this adapter, so setContent has to
            // run before the view is created.
            setDatas(mDatas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Inflates a row only when no recycled view is given, and caches its TextView in the
            // view tag so recycled rows skip findViewById.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_adapter_item_radio, null);
                viewHolder.tv = (TextView) convertView.findViewById(R.id.dialog_adapter_textview);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tv.setText(getItem(position));
            // The background is set on every bind, not only for the selected row, because a
            // recycled view may still carry the pressed background from another position.
            if (position == mPositions) {
                viewHolder.tv.setBackgroundResource(R.drawable.dialog_item_click_pressed);
            } else {
                viewHolder.tv.setBackgroundResource(R.drawable.dialog_item_click);
            }
            return convertView;
        }

        private class ViewHolder {
            TextView tv;
        }
    }
}
