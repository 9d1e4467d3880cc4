/*
 * Declares how screens show and hide a WaitingDialogFragment, either at once or after a delay,
 * with optional text given as a string resource id or a string. Each show method returns the
 * dialog so callers can adjust it further.
 */
package com.belnenia.jdialog.base;

import com.belnenia.jdialog.WaitingDialogFragment;

/**
 * 等待对话框的控制接口，由 Activity/Fragment 基类实现。
 * time 为延迟显示的毫秒数，0 或以下立即显示。
 */
public interface DialogControl {

    void hideWaitDialog();

    WaitingDialogFragment showWaitDialog();

    WaitingDialogFragment showWaitDialogDelay();

    WaitingDialogFragment showWaitDialogDelay(int time);

    WaitingDialogFragment showWaitDialog(int resid);

    WaitingDialogFragment showWaitDialog(String text);

    WaitingDialogFragment showWaitDialogDelay(int resId, int time);

    WaitingDialogFragment showWaitDialogDelay(String text, int time);
}
