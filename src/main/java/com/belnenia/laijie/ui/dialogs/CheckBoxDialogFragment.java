/*
 * A confirm dialog with a checkbox, built by chaining setters on an instance from getInstantiate
 * and then calling show(). The setters only store the title, message, initial checkbox state,
 * button texts, colors and listeners in fields. initView reads these fields when the view is
 * created, so they must be set before show. The checkbox state is kept in mIsChecked and passed to
 * the confirm listener together with the tag and the dialog itself, while the cancel and dismiss
 * listeners receive the tag. A button with a listener leaves dismissing to that listener; a button
 * without one dismisses the dialog.
 */
package com.belnenia.laijie.ui.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belnenia.jdialog.base.JDialogInterface;
import com.belnenia.jdialog.utils.DialogHelper;
import com.belnenia.laijie.R;
import com.belnenia.laijie.interfaces.OnCheckConfirmListener;

public class CheckBoxDialogFragment extends DialogFragment implements View.OnClickListener, JDialogInterface, CompoundButton.OnCheckedChangeListener {

    /**
     * 提示框管理器
     */
    private FragmentManager mManager;
    /**
     * 标记
     */
    private String mTag;
    /**
     * 提示title
     */
    private CharSequence mTitle;
    /**
     * 提示内容
     */
    private CharSequence mContent;
    /**
     * 取消文字
     */
    private CharSequence mCancelTitle;
    /**
     * 取消文字颜色值
     */
    private int mCancelColor;
    /**
     * 确认文字
     */
    private CharSequence mConfirmTitle;
    /**
     * 确认文字颜色值
     */
    private int mConfirmColor;
    /**
     * 点击确认监听器
     */
    private OnCheckConfirmListener mOnConfirmListener;
    /**
     * 点击取消监听器
     */
    private JDialogInterface.OnCancelListener mOnCancelListener;

    /**
     * Starts checked. setMessage overrides this, and once the dialog is shown onCheckedChanged
     * keeps it in step with the checkbox.
     */
    private boolean mIsChecked = true;

    /**
     * 弹框消失的监听
     */
    private JDialogInterface.OnDismissListener mOnDismissListener;

    ///////////////////////////////////////////////////////////////////////////
    //      通过链式构造,获取实力
    ///////////////////////////////////////////////////////////////////////////
    public static CheckBoxDialogFragment getInstantiate(FragmentManager fragmentManager) {
        // Uses a fixed default tag, so dialogs created through this overload replace one another
        // on show.
        return getInstantiate(fragmentManager, "DefaultDialogFragment");
    }

    public static CheckBoxDialogFragment getInstantiate(FragmentManager fragmentManager, String tag) {
        CheckBoxDialogFragment fragment = new CheckBoxDialogFragment();
        // Both values are kept for show, which finds and replaces any fragment with the same tag,
        // and for every listener call, which reports the tag.
        fragment.mManager = fragmentManager;
        fragment.mTag = tag;
        return fragment;
    }

    /**
     * 开始显示
     */
    public void show() {
        // 获得FragmentTransaction 对象
        FragmentTransaction ft = mManager.beginTransaction();
        // 先将这个tag对于的Fragment清除掉
        Fragment oldfragment = mManager.findFragmentByTag(mTag);
        // Removing the old fragment in the same transaction as the show keeps at most one dialog
        // per tag.
        if (oldfragment != null) {
            ft.remove(oldfragment);
        }
        // 显示这个Dialog
        show(ft, mTag);
    }



    public CheckBoxDialogFragment setTitle(CharSequence mTitle) {
        this.mTitle = mTitle;
        return this;
    }

    /**
     * Sets both the message text and the checkbox's initial state in one call.
     */
    public CheckBoxDialogFragment setMessage(boolean isChecked, CharSequence mContent) {
        this.mContent = mContent;
        mIsChecked = isChecked;
        return this;
    }

    /**
     * Wraps setCancelable so it can be chained.
     */
    public CheckBoxDialogFragment setCancelabled(boolean isCancelable) {
        setCancelable(isCancelable);
        return this;
    }


    public CheckBoxDialogFragment setOnConfirmListener(String title, int color, OnCheckConfirmListener onConfirmListener) {
        this.mConfirmTitle = title;
        this.mOnConfirmListener = onConfirmListener;
        this.mConfirmColor = color;
        return this;
    }

    public CheckBoxDialogFragment setOnConfirmListener(String title, OnCheckConfirmListener onConfirmListener) {
        // -1 means keep the layout's text color, because initView only applies a color other than
        // -1.
        return setOnConfirmListener(title, -1, onConfirmListener);
    }

    public CheckBoxDialogFragment setOnCancelListener(String title, int color, JDialogInterface.OnCancelListener onCancelListener) {
        this.mCancelTitle = title;
        this.mOnCancelListener = onCancelListener;
        this.mCancelColor = color;
        return this;
    }

    public CheckBoxDialogFragment setOnCancelListener(String title, JDialogInterface.OnCancelListener onCancelListener) {
        // Also uses -1, so the cancel text keeps the layout's color.
        return setOnCancelListener(title, -1, onCancelListener);
    }

    public CheckBoxDialogFragment setOnDismissListener(JDialogInterface.OnDismissListener onDismissListener) {
        this.mOnDismissListener = onDismissListener;
        return this;
    }

    ///////////////////////////////////////////////////////////////////////////
    //      Fragment start
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the title bar; the look comes from the Alert_Dialog style and the inflated
        // layout.
        setStyle(STYLE_NO_TITLE, R.style.Alert_Dialog);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_check_box, container, false);
        // The fields are bound to views only here, so setter calls made after the view exists do
        // not change what is shown.
        initView(view);
        return view;
    }

    public void initView(View view) {
        // 标题
        if (!TextUtils.isEmpty(mTitle)) {
            TextView title = (TextView) view.findViewById(R.id.dialog_title);
            title.setText(DialogHelper.stringToSpanned(mTitle));
            title.setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.dialog_title).setVisibility(View.GONE);
        }

        CheckBox mCheckBox = (CheckBox) view.findViewById(R.id.dialog_checkbox);
        // The initial state is applied before the listener is attached, so setting it does not
        // trigger onCheckedChanged.
        mCheckBox.setChecked(mIsChecked);
        mCheckBox.setOnCheckedChangeListener(this);

        if (!TextUtils.isEmpty(mContent)) {
            TextView content = (TextView) view.findViewById(R.id.dialog_content);
            content.setText(DialogHelper.stringToSpanned(mContent));
            content.setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.dialog_content).setVisibility(View.GONE);
        }

        // There are four footer layouts. Both texts give two buttons with split backgrounds and a
        // divider. A single text gives that button alone, with the default background and no
        // divider. Neither text hides the footer.
        if (!TextUtils.isEmpty(mCancelTitle) && !TextUtils.isEmpty(mConfirmTitle)) {
            view.findViewById(R.id.dialog_footer).setVisibility(View.VISIBLE);
            view.findViewById(R.id.dialog_line).setVisibility(View.VISIBLE);
            TextView cancelTitle = (TextView) view.findViewById(R.id.dialog_cancel);
            cancelTitle.setBackgroundResource(R.drawable.dialog_bottom_cancel_white);
            cancelTitle.setText(DialogHelper.stringToSpanned(mCancelTitle));
            cancelTitle.setVisibility(View.VISIBLE);
            cancelTitle.setOnClickListener(this);
            // -1 is the no-color marker stored by the shorter listener setters.
            if (mCancelColor != -1)
                cancelTitle.setTextColor(mCancelColor);

            TextView confirmTitle = (TextView) view.findViewById(R.id.dialog_confirm);
            confirmTitle.setBackgroundResource(R.drawable.dialog_button_confirm_white);
            confirmTitle.setText(DialogHelper.stringToSpanned(mConfirmTitle));
            confirmTitle.setVisibility(View.VISIBLE);
            confirmTitle.setOnClickListener(this);
            if (mConfirmColor != -1)
                confirmTitle.setTextColor(mConfirmColor);
        } else if (!TextUtils.isEmpty(mCancelTitle)) {
            // Only a cancel text: the confirm button and divider are hidden, and the cancel button
            // takes the full-width background.
            view.findViewById(R.id.dialog_confirm).setVisibility(View.GONE);
            view.findViewById(R.id.dialog_line).setVisibility(View.GONE);
            view.findViewById(R.id.dialog_footer).setVisibility(View.VISIBLE);
            TextView cancelTitle = (TextView) view.findViewById(R.id.dialog_cancel);
            cancelTitle.setBackgroundResource(R.drawable.dialog_button_default_white);
            cancelTitle.setText(DialogHelper.stringToSpanned(mCancelTitle));
            cancelTitle.setVisibility(View.VISIBLE);
            cancelTitle.setOnClickListener(this);
            if (mCancelColor != -1)
                cancelTitle.setTextColor(mCancelColor);
        } else if (!TextUtils.isEmpty(mConfirmTitle)) {
            // Only a confirm text: the same layout, with the confirm button alone.
            view.findViewById(R.id.dialog_cancel).setVisibility(View.GONE);
            view.findViewById(R.id.dialog_line).setVisibility(View.GONE);
            view.findViewById(R.id.dialog_footer).setVisibility(View.VISIBLE);
            TextView confirmTitle = (TextView) view.findViewById(R.id.dialog_confirm);
            confirmTitle.setBackgroundResource(R.drawable.dialog_button_default_white);
            confirmTitle.setText(DialogHelper.stringToSpanned(mConfirmTitle));
            confirmTitle.setVisibility(View.VISIBLE);
            confirmTitle.setOnClickListener(this);
            if (mConfirmColor != -1)
                confirmTitle.setTextColor(mConfirmColor);
        } else {
            // No button texts: the whole footer is hidden, so closing is left to cancelling or to
            // code.
            view.findViewById(R.id.dialog_cancel).setVisibility(View.GONE);
            view.findViewById(R.id.dialog_confirm).setVisibility(View.GONE);
            view.findViewById(R.id.dialog_footer).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int resID = v.getId();
        if (R.id.dialog_confirm == resID) {
            // With a listener, the dialog stays open until the listener dismisses it. The listener
            // gets the current checkbox state, for example false if the user unticked a box that
            // started checked.
            if (mOnConfirmListener != null)
                mOnConfirmListener.onCheckConfirm(mIsChecked, mTag, this);
            else
                dismiss();
        } else if (R.id.dialog_cancel == resID) {
            // The same rule applies to cancel: a listener takes over dismissing, otherwise the
            // dialog closes itself.
            if (mOnCancelListener != null)
                mOnCancelListener.onCancel(mTag, this);
            else
                dismiss();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Records each toggle so the confirm button reports the user's last choice.
        mIsChecked = isChecked;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on each dismissal, whether from a button path or from cancelling, and reports the
        // tag.
        if (mOnDismissListener != null)
            mOnDismissListener.onDismiss(mTag);
    }
}
