/*
 * Shows a confirm-style dialog with an optional title, an optional message and up to two footer
 * buttons. Callers build it with getInstantiate and setter calls that only store values on the
 * instance, then call show(). When the view is created, initView reads those values once to decide
 * which parts are visible and how the footer is laid out. Button taps are routed by view id to the
 * confirm or cancel listener, which receive the tag and this dialog, and each dismissal is passed
 * on to the dismiss listener.
 */
package com.belnenia.jdialog;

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
import android.widget.TextView;

import com.belnenia.jdialog.base.JDialogInterface;
import com.belnenia.jdialog.utils.DialogHelper;

/**
 * 默认对话框DefaultDialogFragment类，实现View.OnClickListener接口的onClick方法
 */
public class DefaultDialogFragment extends DialogFragment implements View.OnClickListener, JDialogInterface {

    //显示对话框所用的FragmentManager
    private FragmentManager mManager;
    //弹出的Tag标识符
    private String mTag;
    private CharSequence mTitle;
    private CharSequence mContent;
    private CharSequence mCancelTitle;
    private CharSequence mConfirmTitle;
    private JDialogInterface.OnCancelListener onCancelListener;
    private JDialogInterface.OnConfirmListener onConfirmListener;
    private JDialogInterface.OnDismissListener onDismissListener;
    //默认的布局位置
    private int gravity=0x0003;
    //按钮的字体颜色
    private int mCancelColor;
    /**
     * A value of -1 in either color field keeps the layout's text color; the setter overloads
     * without a color store -1.
     */
    private int mConfirmColor;

    /**
     * 获取实例化对象
     *
     * @param fragmentManager
     * @return 默认弹出框
     */
    public static DefaultDialogFragment getInstantiate(FragmentManager fragmentManager) {
        return getInstantiate(fragmentManager, "DefaultDialogFragment");
    }

    /**
     * 按TAG获取实例化对象
     *
     * @param fragmentManager
     * @param tag
     * @return 指定TAG的对话框
     */
    public static DefaultDialogFragment getInstantiate(FragmentManager fragmentManager, String tag) {
        DefaultDialogFragment simpleDialogFragment = new DefaultDialogFragment();
        simpleDialogFragment.mManager = fragmentManager;
        simpleDialogFragment.mTag = tag;
        return simpleDialogFragment;
    }

    /**
     * Any fragment already under mTag is removed in the same transaction, so repeated calls
     * replace the dialog rather than stack copies. Exceptions are swallowed, and then nothing is
     * shown.
     */
    public void show() {
        try {
            //开始事务
            FragmentTransaction ft = mManager.beginTransaction();
            //根据标注符找到fragment
            Fragment oldfragment = mManager.findFragmentByTag(mTag);
            if (oldfragment != null) {
                //移除该fragment
                ft.remove(oldfragment);
            }
            //显示fragment到相应的activity
            show(ft, mTag);
        } catch (Exception e) {

        }
    }

    //设置对话框标注题目
    public DefaultDialogFragment setTitle(CharSequence title) {
        this.mTitle = title;
        return this;
    }

    /**
     * 设置消息
     *
     * @param content
     * @param gravity
     * @return
     */
    public DefaultDialogFragment setMessage(CharSequence content, int gravity) {
        // Gravity is applied in initView only when it differs from the initial 0x0003, so passing
        // 0x0003 leaves the content view's layout gravity in place.
        this.mContent = content;
        this.gravity = gravity;
        return this;
    }

    //设置对话框内容
    public DefaultDialogFragment setMessage(CharSequence content) {
        // Keeps any gravity stored earlier, so a later call with only content does not reset it.
        this.mContent = content;
        return this;
    }

    /**
     * 设置点击外部是否能够取消:false不能取消
     *
     * @param cancelable
     * @return
     */
    public DefaultDialogFragment setCancelabled(boolean cancelable) {
        this.setCancelable(cancelable);
        return this;
    }

    /**
     * 设置确认事件监听
     *
     * @param title
     * @param confirmColor
     * @param onConfirmListener
     * @return
     */
    public DefaultDialogFragment setOnConfirmListener(String title, int confirmColor, JDialogInterface.OnConfirmListener onConfirmListener) {
        this.mConfirmTitle = title;
        this.onConfirmListener = onConfirmListener;
        this.mConfirmColor = confirmColor;
        return this;
    }

    public DefaultDialogFragment setOnConfirmListener(String title, JDialogInterface.OnConfirmListener onConfirmListener) {
        return setOnConfirmListener(title, -1, onConfirmListener);
    }

    /**
     * 设置取消事件监听
     *
     * @param title
     * @param cancelColor
     * @param onCancelListener
     * @return
     */
    public DefaultDialogFragment setOnCancelListener(String title, int cancelColor, JDialogInterface.OnCancelListener onCancelListener) {
        this.mCancelTitle = title;
        this.onCancelListener = onCancelListener;
        this.mCancelColor = cancelColor;
        return this;
    }

    public DefaultDialogFragment setOnCancelListener(String title, JDialogInterface.OnCancelListener onCancelListener) {
        return setOnCancelListener(title, -1, onCancelListener);
    }

    /**
     * 对话框消失监听
     *
     * @param onDismissListener
     * @return
     */
    public DefaultDialogFragment setOnDismissListener(JDialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
        return this;
    }

    /**
     * 创建
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Alert_Dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_default, container, false);
        initView(view);
        return view;
    }

    /**
     * 初始视图
     *
     * @param view
     */
    public void initView(View view) {
        //设置标题
        if (!TextUtils.isEmpty(mTitle)) {
            // Title and content go through DialogHelper.stringToSpanned before display; an empty
            // or null value hides its view entirely.
            TextView title = (TextView) view.findViewById(R.id.dialog_title);
            title.setText(DialogHelper.stringToSpanned(mTitle));
            title.setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.dialog_title).setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(mContent)) {
            TextView content = (TextView) view.findViewById(R.id.dialog_content);
            if(gravity!=0x0003){content.setGravity(gravity);}
            content.setText(DialogHelper.stringToSpanned(mContent));
            content.setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.dialog_content).setVisibility(View.GONE);
        }

        // The footer has four layouts, chosen by which button titles are non-empty: both buttons
        // with the divider line between them, cancel only, confirm only, or no footer. A listener
        // whose title is empty therefore never gets a button.
        if (!TextUtils.isEmpty(mCancelTitle) && !TextUtils.isEmpty(mConfirmTitle)) {
            view.findViewById(R.id.dialog_footer).setVisibility(View.VISIBLE);
            view.findViewById(R.id.dialog_line).setVisibility(View.VISIBLE);
            //取消
            TextView cancelTitle = (TextView) view.findViewById(R.id.dialog_cancel);
            // In the two-button layout each button gets its own background, whereas a lone button
            // in the branches below gets the default background.
            cancelTitle.setBackgroundResource(R.drawable.dialog_bottom_cancel_white);
            cancelTitle.setText(DialogHelper.stringToSpanned(mCancelTitle));
            cancelTitle.setVisibility(View.VISIBLE);
            cancelTitle.setOnClickListener(this);
            if (mCancelColor != -1) {
                cancelTitle.setTextColor(mCancelColor);
            }
            //确认
            TextView confirmTitle = (TextView) view.findViewById(R.id.dialog_confirm);
            confirmTitle.setBackgroundResource(R.drawable.dialog_button_confirm_white);
            confirmTitle.setText(DialogHelper.stringToSpanned(mConfirmTitle));
            confirmTitle.setVisibility(View.VISIBLE);
            confirmTitle.setOnClickListener(this);
            if (mConfirmColor != -1) {
                confirmTitle.setTextColor(mConfirmColor);
            }

        } else if (!TextUtils.isEmpty(mCancelTitle)) {
            // With only the cancel title set, the confirm button and divider are hidden so cancel
            // stands alone in the footer.
            view.findViewById(R.id.dialog_confirm).setVisibility(View.GONE);
            view.findViewById(R.id.dialog_line).setVisibility(View.GONE);
            view.findViewById(R.id.dialog_footer).setVisibility(View.VISIBLE);
            TextView cancelTitle = (TextView) view.findViewById(R.id.dialog_cancel);
            cancelTitle.setBackgroundResource(R.drawable.dialog_button_default_white);
            cancelTitle.setText(DialogHelper.stringToSpanned(mCancelTitle));
            cancelTitle.setVisibility(View.VISIBLE);
            cancelTitle.setOnClickListener(this);
            if (mCancelColor != -1) {
                cancelTitle.setTextColor(mCancelColor);
            }

        } else if (!TextUtils.isEmpty(mConfirmTitle)) {
            // Mirror of the cancel-only case, for a lone confirm button.
            view.findViewById(R.id.dialog_cancel).setVisibility(View.GONE);
            view.findViewById(R.id.dialog_line).setVisibility(View.GONE);
            view.findViewById(R.id.dialog_footer).setVisibility(View.VISIBLE);
            TextView confirmTitle = (TextView) view.findViewById(R.id.dialog_confirm);
            confirmTitle.setBackgroundResource(R.drawable.dialog_button_default_white);
            confirmTitle.setText(DialogHelper.stringToSpanned(mConfirmTitle));
            confirmTitle.setVisibility(View.VISIBLE);
            confirmTitle.setOnClickListener(this);
            if (mConfirmColor != -1) {
                confirmTitle.setTextColor(mConfirmColor);
            }

        } else {
            // With no titles the whole footer is hidden, and neither button gets a click listener.
            view.findViewById(R.id.dialog_cancel).setVisibility(View.GONE);
            view.findViewById(R.id.dialog_confirm).setVisibility(View.GONE);
            view.findViewById(R.id.dialog_footer).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Routes by view id because both buttons share this listener. Each listener gets the tag
        // and this dialog and must dismiss it itself, while a missing listener just dismisses.
        int resID = v.getId();
        if (R.id.dialog_confirm == resID) {
            if (onConfirmListener != null) {
                onConfirmListener.onConfirm(mTag, this);
            } else {
                dismiss();
            }
        } else if (R.id.dialog_cancel == resID) {
            if (onCancelListener != null) {
                onCancelListener.onCancel(mTag, this);
            } else {
                dismiss();
            }
        }
    }

    @Override
    public void dismissAllowingStateLoss() {
        // Skips the dismissal when the fragment is detached or the activity is finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            super.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Calls the dismiss listener after the framework's own handling, on every dismissal path,
        // with only the tag.
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(mTag);
        }
    }

}
