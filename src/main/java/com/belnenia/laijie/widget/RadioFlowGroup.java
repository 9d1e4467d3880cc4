/*
 * Keeps a single selected child by id. A click, a child checked in the layout and a setSelected
 * call all run the same loop, which marks the matching child selected and checked and clears the
 * rest. Only a click that changes the selection reaches the listener. mSelectedId also lets
 * children added later pick up the current selection.
 */
package com.belnenia.laijie.widget;

import android.content.Context;
import android.support.annotation.IdRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import com.belnenia.jtools.widget.FlowLayout;

/**
 * 流式排列的单选组：子 View 从左到右排列、放不下时换行；点击子 View 选中它（其余取消），
 * 选中项改变时回调 {@link OnSelectedChangeListener}。子 View 为 Checkable（如 RadioButton）时
 * 同步 checked 状态，布局中 checked 的子 View 作为初始选中项。
 */
public class RadioFlowGroup extends FlowLayout implements View.OnClickListener {
    private int mSelectedId = View.NO_ID;
    private OnSelectedChangeListener mListener;

    public RadioFlowGroup(Context context) {
        super(context);
    }

    public RadioFlowGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.setOnClickListener(this);
        // onViewAdded runs once the child is already in the group, so setSelected's loop includes
        // it; a later checked child takes the selection from an earlier one.
        if (child instanceof Checkable && ((Checkable) child).isChecked()) {
            setSelected(child.getId());
        } else {
            child.setSelected(child.getId() != View.NO_ID && child.getId() == mSelectedId);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == mSelectedId) {
            // 再次点击已选中项：保持选中
            setSelected(id);
            return;
        }
        setSelected(id);
        if (mListener != null) {
            mListener.onSelectedChanged(this, id, true);
        }
    }

    /**
     * 选中 id 对应的子 View（不回调监听器）
     */
    public void setSelected(@IdRes int id) {
        // This takes an int id, so it overloads View.setSelected(boolean) rather than replacing
        // it.
        mSelectedId = id;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean selected = child.getId() == id;
            child.setSelected(selected);
            if (child instanceof Checkable) {
                ((Checkable) child).setChecked(selected);
            }
        }
    }

    public void setOnSelectedChangeListener(OnSelectedChangeListener listener) {
        this.mListener = listener;
    }

    /**
     * 选中项改变
     */
    public interface OnSelectedChangeListener {
        void onSelectedChanged(RadioFlowGroup radioFlowGroup, @IdRes int id, boolean isSelected);
    }
}
