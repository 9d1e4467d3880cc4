/*
 * Shows a modal waiting dialog with an optional line of text, either right away or after a delay.
 * getInstantiate stores the fragment manager and tag that show() later uses, and a main-thread
 * Handler runs the delayed show. mShowing records whether a show was committed and not yet closed;
 * show, dismiss and onDismiss keep it current. Repeated show calls therefore only refresh the
 * text, and a dismiss before any show only cancels the pending one.
 */
package com.belnenia.jdialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnenia.jdialog.base.JDialogInterface;

/**
 * 等待(加载中)对话框：一个转圈和一行可选的文字。
 * 可以延迟显示，延迟期间 dismiss 会取消这次显示；没显示过时 dismiss 什么也不做。
 */
public class WaitingDialogFragment extends DialogFragment implements JDialogInterface {

    private FragmentManager mManager;
    private String mTag;
    /**
     * Kept here because the view may not exist yet; updateTitle copies it into mTitleView once the
     * view is created.
     */
    private CharSequence mTitle;
    private TextView mTitleView;
    private JDialogInterface.OnDismissListener onDismissListener;
    /**
     * 已提交显示且还没关闭
     */
    private boolean mShowing;
    /**
     * Bound to the main looper, so a delayed show runs on the UI thread whichever thread posted
     * it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mShowRunnable = new Runnable() {
        @Override
        public void run() {
            show();
        }
    };

    public static WaitingDialogFragment getInstantiate(FragmentManager fragmentManager) {
        // Uses a fixed default tag, so dialogs created through this overload replace one another
        // on show.
        return getInstantiate(fragmentManager, "WaitingDialogFragment");
    }

    public static WaitingDialogFragment getInstantiate(FragmentManager fragmentManager, String tag) {
        WaitingDialogFragment dialogFragment = new WaitingDialogFragment();
        // show() needs both the manager and the tag set here.
        dialogFragment.mManager = fragmentManager;
        dialogFragment.mTag = tag;
        return dialogFragment;
    }

    /**
     * 立即显示；已在显示时只更新文字。
     */
    public void show() {
        // Cancels any pending delayed show, so it cannot fire after this immediate one.
        mHandler.removeCallbacks(mShowRunnable);
        if (mShowing) {
            updateTitle();
            return;
        }
        try {
            FragmentTransaction ft = mManager.beginTransaction();
            Fragment oldfragment = mManager.findFragmentByTag(mTag);
            // Removes another fragment already under the same tag in the same transaction, so only
            // one dialog holds the tag.
            if (oldfragment != null && oldfragment != this) {
                ft.remove(oldfragment);
            }
            // DialogFragment.show commits the transaction. If it throws, the exception is caught
            // and mShowing stays false.
            show(ft, mTag);
            mShowing = true;
        } catch (Exception e) {

        }
    }

    /**
     * 延迟 time 毫秒后显示
     */
    public void show(int time) {
        mHandler.removeCallbacks(mShowRunnable);
        // A zero or negative delay, or a dialog already up, shows at once. Otherwise a pending
        // show is replaced: show(500) followed by show(200) shows once, 200 ms after the second
        // call.
        if (time <= 0 || mShowing) {
            show();
        } else {
            mHandler.postDelayed(mShowRunnable, time);
        }
    }

    public WaitingDialogFragment setTitle(CharSequence title) {
        this.mTitle = title;
        // Works before or after the view exists; if there is no view yet, onCreateView applies the
        // text.
        updateTitle();
        return this;
    }

    /**
     * 设置点击外部/返回键是否能够取消:false不能取消
     */
    public WaitingDialogFragment setCancelabled(boolean cancelable) {
        // DialogFragment.setCancelable covers both the back key and touches outside the dialog.
        this.setCancelable(cancelable);
        return this;
    }

    public WaitingDialogFragment setOnDismissListener(JDialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
        return this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Alert_Dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_waiting, container, false);
        mTitleView = (TextView) view.findViewById(R.id.dialog_waiting_title);
        updateTitle();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so updateTitle does not write to a destroyed view.
        mTitleView = null;
    }

    private void updateTitle() {
        if (mTitleView != null) {
            mTitleView.setText(mTitle);
            // Null or empty text hides the line, so only the spinner shows.
            mTitleView.setVisibility(TextUtils.isEmpty(mTitle) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * 取消尚未到时的延迟显示，并关闭已显示的对话框。允许在状态保存之后调用。
     */
    @Override
    public void dismiss() {
        mHandler.removeCallbacks(mShowRunnable);
        // When nothing was shown, only the pending show above is cancelled.
        if (!mShowing) {
            return;
        }
        // Cleared before the manager check, so a later show() can commit again even when the
        // dismissal itself is skipped.
        mShowing = false;
        // 还在等待提交的显示也会被移除；页面已销毁时对话框随之销毁，不再提交
        FragmentManager manager = getFragmentManager();
        if (manager != null && !manager.isDestroyed()) {
            super.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Also runs when the dialog closes by back key or outside touch, which bypass dismiss(),
        // so mShowing stays accurate.
        mShowing = false;
        if (onDismissListener != null) {
            // The listener receives the tag given to getInstantiate.
            onDismissListener.onDismiss(mTag);
        }
    }
}
