/*
 * Shows a menu sheet pinned to the bottom of the screen, with a list of AlertMenu items, an
 * optional message row and an optional cancel row. A builder chain from newInstantiate stores the
 * menus, texts, styles and listeners on the instance, and show() attaches it under its tag.
 * onCreateView then builds the rows in initView and stretches the window across the screen width.
 * Item taps go to the item listener, taps on the cancel or message row go to the cancel listener,
 * and each dismissal is reported to the dismiss listener with the tag.
 */
package com.belnenia.jdialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.belnenia.jdialog.adapter.AlertAdapter;
import com.belnenia.jdialog.base.JDialogInterface;
import com.belnenia.jdialog.model.AlertMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹窗对话框
 */

public class BottomMenuDialogFragment extends DialogFragment implements BaseQuickAdapter.OnItemClickListener, JDialogInterface, View.OnClickListener {

    private FragmentManager mManager;
    private String mTag;
    private AlertMenu mCancelMenu;
    private AlertMenu mMessageMenu;
    private JDialogInterface.OnDismissListener onDismissListener;
    private List<AlertMenu> mAlertMenus;
    private JDialogInterface.OnItemClickListener onItemClickListener;
    private JDialogInterface.OnCancelListener onCancelListener;

    /**
     * 获取实例化对象
     *
     * @param fragmentManager
     * @return
     */
    public static BottomMenuDialogFragment newInstantiate(FragmentManager fragmentManager) {
        return newInstantiate(fragmentManager, "BottomMenuDialogFragment");
    }

    /**
     * 按TAG获取实例化对象
     *
     * @param fragmentManager
     * @param tag
     * @return
     */
    public static BottomMenuDialogFragment newInstantiate(FragmentManager fragmentManager, String tag) {
        BottomMenuDialogFragment menuDialogFragment = new BottomMenuDialogFragment();
        menuDialogFragment.mManager = fragmentManager;
        menuDialogFragment.mTag = tag;
        // Starts with an empty list, so a sheet shown without setOnItemClickListener renders no
        // menu rows.
        menuDialogFragment.mAlertMenus = new ArrayList<>();
        return menuDialogFragment;
    }

    /**
     * An existing fragment under mTag is removed in the same transaction that shows this one, so
     * calls replace rather than stack; failures are swallowed.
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
     * 菜单点击事件
     *
     * @param alertMenus
     * @param onItemClickListener
     * @return
     */
    public BottomMenuDialogFragment setOnItemClickListener(List<AlertMenu> alertMenus, JDialogInterface.OnItemClickListener onItemClickListener) {
        // Replaces the menu list rather than appending to it, so the list passed last is the one
        // rendered.
        this.mAlertMenus = alertMenus;
        this.onItemClickListener = onItemClickListener;
        return this;
    }

    /**
     * 设置取消监听
     *
     * @param title
     * @param color
     * @param textSize
     * @param onCancelListener
     * @return
     */
    public BottomMenuDialogFragment setOnCancelListener(CharSequence title, int color, float textSize, JDialogInterface.OnCancelListener onCancelListener) {
        // The cancel row appears only after one of the setOnCancelListener overloads has run,
        // because initView shows it only for a non-null mCancelMenu.
        this.mCancelMenu = new AlertMenu(title, color, textSize);
        this.onCancelListener = onCancelListener;
        return this;
    }

    public BottomMenuDialogFragment setOnCancelListener(JDialogInterface.OnCancelListener onCancelListener) {
        // Passing -1 for color and size keeps the layout's own styling, and the null title is
        // shown as "取消".
        return setOnCancelListener(null, -1, -1, onCancelListener);
    }

    /**
     * 设置底部标题
     *
     * @param content
     * @param color
     * @param fontSize
     * @return
     */
    public BottomMenuDialogFragment setMessage(CharSequence content, int color, float fontSize) {
        mMessageMenu = new AlertMenu(content, color, fontSize);
        return this;
    }

    public BottomMenuDialogFragment setMessage(CharSequence content) {
        return setMessage(content, -1, -1);
    }

    public BottomMenuDialogFragment setOnDismissListener(JDialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
        return this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BottomMenuDialogFragment.STYLE_NO_TITLE, R.style.MenuDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_bottom_menu, container, false);
        initView(view);
        // Window settings are applied after the view is built: bottom gravity, zero decor padding
        // and MATCH_PARENT width let the sheet span the screen edge to edge, with its height
        // following the content.
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        return view;
    }

    /**
     * 初始视图
     *
     * @param view
     */
    public void initView(View view) {
        if (mCancelMenu != null) {
            // 取消文案
            TextView tvCancel = (TextView) view.findViewById(R.id.dialog_cancel);
            // An empty or null title falls back to "取消"; color and size are applied only when they
            // are not -1.
            tvCancel.setText(TextUtils.isEmpty(mCancelMenu.getTitle()) ? "取消" : mCancelMenu.getTitle());
            if (mCancelMenu.getColor() != -1) {
                tvCancel.setTextColor(mCancelMenu.getColor());
            }
            if (mCancelMenu.getFont() != -1) {
                tvCancel.setTextSize(mCancelMenu.getFont());
            }
            tvCancel.setOnClickListener(this);
            tvCancel.setVisibility(View.VISIBLE);
        }
        if (mMessageMenu != null) {
            TextView tvMessage = (TextView) view.findViewById(R.id.dialog_message);
            tvMessage.setText(mMessageMenu.getTitle());
            if (mMessageMenu.getColor() != -1) {
                tvMessage.setTextColor(mMessageMenu.getColor());
            }
            if (mMessageMenu.getFont() != -1) {
                tvMessage.setTextSize(mMessageMenu.getFont());
            }
            // The message row shares this click handler with the cancel row, and onClick does not
            // check which view was tapped, so tapping the message behaves exactly like tapping
            // cancel.
            tvMessage.setOnClickListener(this);
            tvMessage.setVisibility(View.VISIBLE);
        }

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        AlertAdapter adapter = new AlertAdapter();
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        // Data is set after the adapter is attached; the position passed to onItemClick indexes
        // into this same list.
        adapter.setNewData(mAlertMenus);
    }

    @Override
    public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
        // The listener is responsible for dismissing the sheet; without a listener, a tap just
        // closes it.
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(mTag, i, this);
        } else {
            dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        if (onCancelListener != null) {
            onCancelListener.onCancel(mTag, this);
        } else {
            dismiss();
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
        // Runs for every dismissal path, including the dismiss calls in the cancel and item
        // handlers, and reports only the tag.
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(mTag);
        }
    }
}
