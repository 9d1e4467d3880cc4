/*
 * Shows the update changelog with a cancel and a confirm button. Message, URL and APK name are set
 * through chained setters before show. Without a confirm listener, confirming opens
 * UpAppDialogFragment with the same URL and APK name to perform the download, then closes this
 * dialog. Like the download dialog, it cannot be cancelled by back press or outside touch, so only
 * its buttons close it.
 */
package com.belnenia.laijie.ui.upApp;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnenia.jdialog.base.JDialogInterface;
import com.belnenia.jdialog.utils.DialogHelper;
import com.belnenia.laijie.R;
import com.trello.rxlifecycle.components.support.RxDialogFragment;

/**
 * 自定义版本更新日志Dialog
 */
public class UpAppLogDialogFragment extends RxDialogFragment implements View.OnClickListener, JDialogInterface {

    private String mMessage;
    private String mTag;
    private FragmentManager mManager;
    private OnConfirmListener mOnConfirmListener;
    private OnDismissListener mOnDismissListener;
    private OnCancelListener mOnCancelListener;
    private String mUrl;
    private String mApkName;

    public static UpAppLogDialogFragment getInstantiate(FragmentManager fragmentManager) {
        return getInstantiate(fragmentManager, "UpAppLogDialogFragment");
    }

    public static UpAppLogDialogFragment getInstantiate(FragmentManager fragmentManager, String tag) {
        UpAppLogDialogFragment fragment = new UpAppLogDialogFragment();
        fragment.mManager = fragmentManager;
        fragment.mTag = tag;
        return fragment;
    }

    /**
     * Any fragment with the same tag is removed in the transaction that shows this one.
     */
    public void show() {
        FragmentTransaction ft = mManager.beginTransaction();
        Fragment oldfragment = mManager.findFragmentByTag(mTag);
        if (oldfragment != null) {
            ft.remove(oldfragment);
        }
        show(ft, mTag);
    }

    public UpAppLogDialogFragment setMessage(String message) {
        mMessage = message;
        return this;
    }

    public UpAppLogDialogFragment setUrl(String url) {
        mUrl = url;
        return this;
    }

    public UpAppLogDialogFragment setApkName(String apkName) {
        mApkName = apkName;
        return this;
    }

    public UpAppLogDialogFragment setOnConfirmListener(OnConfirmListener onConfirmListener) {
        mOnConfirmListener = onConfirmListener;
        return this;
    }

    public UpAppLogDialogFragment setOnCancelListener(OnCancelListener onCancelListener) {
        mOnCancelListener = onCancelListener;
        return this;
    }

    public UpAppLogDialogFragment setOnDismissListener(OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
        return this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.Alert_Dialog);
        // Back and outside touches are ignored, so the user must choose cancel or confirm.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_up_app_log, container, false);
        initView(view);
        return view;
    }


    public void initView(View view) {
        // The cancel view closes the dialog directly.
        view.findViewById(R.id.dialog_cancel).setOnClickListener(v -> dismiss());
        TextView tvContent = (TextView) view.findViewById(R.id.dialog_content);
        // A scrolling movement method lets a long changelog scroll inside the text view.
        tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        // A null message becomes empty text. Newlines are turned into <br> before conversion to
        // styled text, so the log's line breaks survive.
        tvContent.setText(DialogHelper.stringToSpanned(mMessage == null ? "" : mMessage.replace("\n", "<br>")));
        view.findViewById(R.id.dialog_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_confirm:
                // A confirm listener takes over the action and leaves this dialog open.
                if (mOnConfirmListener != null) {
                    mOnConfirmListener.onConfirm(mTag, this);
                } else {
                    // The download dialog goes into the same fragment manager. Because its default
                    // tag equals this dialog's, its show transaction removes this fragment, and
                    // dismiss then finishes the dialog side.
                    UpAppDialogFragment.getInstantiate(getFragmentManager())
                            .setUrl(mUrl)
                            .setApkName(mApkName)
                            .show();
                    dismiss();
                }
                break;
            case R.id.dialog_cancel:
                // A cancel listener, when present, decides what happens instead of closing.
                if (mOnCancelListener != null) {
                    mOnCancelListener.onCancel(mTag, this);
                } else {
                    dismiss();
                }
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The super call runs first so the dismissal completes before the listener is notified
        // with this dialog's tag.
        super.onDismiss(dialog);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(mTag);
        }
    }
}
