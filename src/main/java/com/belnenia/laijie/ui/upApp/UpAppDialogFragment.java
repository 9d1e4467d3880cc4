/*
 * Downloads the new APK and lets the user install it once the download finishes. It works as
 * follows. The caller sets the URL and APK name before show. onCreateView inflates the layout and
 * starts the download at once through HttpDownManager. The download listener drives the ring
 * progress bar and reveals the install button on completion. Because the dialog is not cancelable
 * and the install button stays hidden until completion, it closes only on an invalid URL, a
 * download error, or the install click. A confirm listener, if set, replaces the default
 * install-and-dismiss behaviour.
 */
package com.belnenia.laijie.ui.upApp;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnenia.jdialog.base.JDialogInterface;
import com.belnenia.jtools.utils.TDevice;
import com.belnenia.jtools.utils.ToastUtils;
import com.belnenia.jtools.widget.RingProgressBar;
import com.belnenia.laijie.AppConfig;
import com.belnenia.laijie.R;
import com.trello.rxlifecycle.components.support.RxDialogFragment;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.downlaod.DownInfo;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.downlaod.DownState;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.downlaod.HttpDownManager;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.listener.HttpDownOnNextListener;

import java.io.File;
import java.math.BigDecimal;

/**
 * 自定义下载新版本Dialog
 */
public class UpAppDialogFragment extends RxDialogFragment implements View.OnClickListener, JDialogInterface {

    private RingProgressBar mRProgressBar;
    private TextView btInstallation;
    private String mTag;
    private FragmentManager mManager;
    private OnConfirmListener mOnConfirmListener;
    private OnDismissListener mOnDismissListener;
    private String mUrl;
    private String mApkName;
    /**
     * Created only when the URL is valid. installApk reads the saved file path from it.
     */
    private DownInfo mDownInfo;

    public static UpAppDialogFragment getInstantiate(FragmentManager fragmentManager) {
        // The default tag is the same string the changelog dialog uses. Opening this dialog from
        // there therefore removes the changelog fragment in the same transaction.
        return getInstantiate(fragmentManager, "UpAppLogDialogFragment");
    }

    public static UpAppDialogFragment getInstantiate(FragmentManager fragmentManager, String tag) {
        UpAppDialogFragment fragment = new UpAppDialogFragment();
        fragment.mManager = fragmentManager;
        fragment.mTag = tag;
        return fragment;
    }

    /**
     * Any fragment already registered under the same tag is removed in the transaction that adds
     * this one, so two dialogs with one tag never stack.
     */
    public void show() {
        FragmentTransaction ft = mManager.beginTransaction();
        Fragment oldfragment = mManager.findFragmentByTag(mTag);
        if (oldfragment != null) {
            ft.remove(oldfragment);
        }
        show(ft, mTag);
    }

    public UpAppDialogFragment setUrl(String url) {
        mUrl = url;
        return this;
    }

    public UpAppDialogFragment setApkName(String apkName) {
        mApkName = apkName;
        return this;
    }

    public UpAppDialogFragment setOnConfirmListener(OnConfirmListener onConfirmListener) {
        mOnConfirmListener = onConfirmListener;
        return this;
    }

    public UpAppDialogFragment setOnDismissListener(OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
        return this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.Alert_Dialog);
        // Back presses and outside touches are ignored, so the user cannot leave mid-download.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_up_app, container, false);
        initView(view);
        // initView must run first because the download callbacks write to the progress bar and the
        // install button.
        initData();
        return view;
    }


    public void initView(View view) {
        mRProgressBar = (RingProgressBar) view.findViewById(R.id.dialog_progress);
        btInstallation = (TextView) view.findViewById(R.id.dialog_confirm);
        btInstallation.setOnClickListener(this);
        // The button is hidden until onComplete makes it visible, so installation cannot start on
        // a partial file.
        btInstallation.setVisibility(View.GONE);

    }


    private void initData() {
        HttpDownManager manager = HttpDownManager.getInstance();
        if (TextUtils.isEmpty(mUrl) || !(mUrl.startsWith("http://") || mUrl.startsWith("https://"))) {
            ToastUtils.showLongToast("链接失效，请稍后再试...");
            // Dialog mode is turned off before dismissing, so no dialog window is shown for a
            // fragment that is being discarded during view creation.
            setShowsDialog(false);
            dismiss();
        } else {
            //开始下载
            mDownInfo = new DownInfo(mUrl, getDownListener());
            // The file is saved under AppConfig.DEFAULT_SAVE_FILE_PATH, and the name falls back to
            // "laijie.apk" when no APK name was given.
            mDownInfo.setSavePath(AppConfig.DEFAULT_SAVE_FILE_PATH + (TextUtils.isEmpty(mApkName) ? "laijie.apk" : mApkName));
            // Every download from this dialog uses the same id, 0.
            mDownInfo.setId(0L);
            mDownInfo.setState(DownState.START);
            manager.startDown(mDownInfo);
        }

    }

    /**
     * 下载回调
     */
    private HttpDownOnNextListener<DownInfo> getDownListener() {
        return new HttpDownOnNextListener<DownInfo>() {
            @Override
            public void onNext(DownInfo downInfo) {

            }

            @Override
            public void onStart() {
            }

            @Override
            public void onComplete() {
                // The bar is forced to 100 on completion, because the last progress update may
                // round down below it.
                mRProgressBar.setProgress(100);
                btInstallation.setVisibility(View.VISIBLE);
            }

            @Override
            public void updateProgress(long readLength, long countLength) {
                BigDecimal bigReadLength = new BigDecimal(String.valueOf(readLength));
                // A total length of zero or less is replaced by 1, because BigDecimal division by
                // zero throws.
                BigDecimal bigCountLength = new BigDecimal(String.valueOf(countLength <= 0 ? 1 : countLength));
                // Dividing at scale 10 with half-up rounding, then multiplying by 100 and
                // truncating, gives whole percent. For example, 512 of 2048 bytes gives 0.25,
                // which becomes progress 25.
                int progress = bigReadLength.divide(bigCountLength, 10, BigDecimal.ROUND_HALF_UP)
                        .multiply(new BigDecimal("100")).intValue();
                mRProgressBar.setProgress(progress);
            }

            @Override
            public void onError(Throwable e) {
                // A failed download closes the dialog, because the user has no other way out of a
                // non-cancelable dialog.
                dismiss();
                ToastUtils.showLongToast("下载失败，请稍后再试！");
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_confirm:
                // A confirm listener takes over fully and the dialog stays open. Without one, the
                // file is installed and the dialog closes.
                if (mOnConfirmListener != null) {
                    mOnConfirmListener.onConfirm(mTag, this);
                } else {
                    installApk();
                    dismiss();
                }
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The super call runs first so the framework finishes dismissal before the listener is
        // told the tag.
        super.onDismiss(dialog);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(mTag);
        }
    }

    public void installApk() {
        // Installation silently does nothing if the saved file no longer exists.
        File apkfile = new File(mDownInfo.getSavePath());
        if (apkfile.exists()) {
            // The package name is passed as the third argument to TDevice.installAPK.
            TDevice.installAPK(getActivity(), apkfile, "com.belnenia.laijie");
        }
    }
}
