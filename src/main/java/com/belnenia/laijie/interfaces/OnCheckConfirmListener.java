/*
 * Single confirm callback that delivers the checked state, a tag and the dialog handle in one
 * call. There is no separate cancel method.
 */
package com.belnenia.laijie.interfaces;

import com.belnenia.jdialog.base.JDialogInterface;

/**
 * CheckBoxDialogFragment 确认按钮回调：勾选状态、弹框标记和弹框本身（由监听者自行关闭）。
 */
public interface OnCheckConfirmListener {
    void onCheckConfirm(boolean isChecked, String tag, JDialogInterface dialog);
}
