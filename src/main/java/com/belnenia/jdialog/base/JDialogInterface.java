/*
 * Lets dialog callbacks close the dialog that fired them without knowing its class; each listener
 * also receives the dialog's tag, so one listener can serve several dialogs.
 */
package com.belnenia.jdialog.base;

/**
 * 对话框公共接口：各对话框实现它，监听回调里拿到它来关闭对话框。
 */
public interface JDialogInterface {

    void dismiss();

    /**
     * 列表/菜单项点击。tag 是对话框的 TAG，position 是被点击的项的位置。
     */
    interface OnItemClickListener {
        void onItemClick(String tag, int position, JDialogInterface dialog);
    }

    interface OnCancelListener {
        void onCancel(String tag, JDialogInterface dialog);
    }

    interface OnConfirmListener {
        void onConfirm(String tag, JDialogInterface dialog);
    }

    /**
     * 对话框消失时回调，不论是怎样关闭的。
     */
    interface OnDismissListener {
        void onDismiss(String tag);
    }
}
