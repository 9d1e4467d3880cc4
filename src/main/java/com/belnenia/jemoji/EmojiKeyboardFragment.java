/*
 * Shows an emoji grid and a delete key inside a host container and reports taps to an
 * OnEmojiClickListener. mShow is the wanted visibility: showEmojiKeyBoard and hideEmojiKeyBoard
 * set it and apply it to the root view when one exists. onCreateView applies it again, so calls
 * made before the view is created, or before it is recreated, still take effect. The soft-keyboard
 * helpers go through the system InputMethodManager, and hideAllKeyBoard hides both keyboards.
 */
package com.belnenia.jemoji;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.belnenia.laijie.R;

/**
 * 表情键盘：表情网格和一个删除键。放进页面的容器后默认隐藏，
 * 由 showEmojiKeyBoard / hideEmojiKeyBoard 切换，并可顺带收起或弹出系统键盘。
 */
public class EmojiKeyboardFragment extends Fragment {

    /**
     * Null outside the span from onCreateView to onDestroyView; each use checks for that.
     */
    private View mRootView;
    /**
     * Starts false, so a newly created view is hidden until showEmojiKeyBoard is called.
     */
    private boolean mShow;
    private OnEmojiClickListener mListener;

    public void setOnEmojiClickListener(OnEmojiClickListener listener) {
        this.mListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.jemoji_keyboard, container, false);
        GridView grid = (GridView) mRootView.findViewById(R.id.jemoji_grid);
        grid.setAdapter(new EmojiAdapter());
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    // Grid positions equal indexes into Emojicon.ALL, because the adapter shows
                    // that array in order.
                    mListener.onEmojiClick(Emojicon.ALL[position]);
                }
            }
        });
        mRootView.findViewById(R.id.jemoji_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Passes the delete key's view; the listener decides what deleting does.
                    mListener.onDeleteButtonClick(v);
                }
            }
        });
        // Restores the last requested visibility whenever the view is rebuilt.
        mRootView.setVisibility(mShow ? View.VISIBLE : View.GONE);
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRootView = null;
    }

    public void showEmojiKeyBoard() {
        mShow = true;
        if (mRootView != null) {
            mRootView.setVisibility(View.VISIBLE);
        }
    }

    public void hideEmojiKeyBoard() {
        mShow = false;
        if (mRootView != null) {
            mRootView.setVisibility(View.GONE);
        }
    }

    /**
     * 表情键盘是否显示中
     */
    public boolean isShow() {
        return mShow;
    }

    /**
     * 同 isShow
     */
    public boolean getEmojiKeyBoardState() {
        return mShow;
    }

    /**
     * 让输入框获得焦点并弹出系统键盘
     */
    public void showSoftKeyboard(EditText editText) {
        if (editText == null) {
            return;
        }
        // Makes the field focusable first, since requestFocus does nothing on a view that cannot
        // take focus, and the keyboard opens only for a focused view.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT is a soft request that the system may decline.
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * 收起系统键盘
     */
    public void hideSoftKeyboard() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        // Falls back to the decor view when nothing has focus, since it carries the same window
        // token.
        View tokenView = focus != null ? focus : activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(tokenView.getWindowToken(), 0);
        }
    }

    /**
     * 表情键盘和系统键盘都收起
     */
    public void hideAllKeyBoard() {
        hideEmojiKeyBoard();
        hideSoftKeyboard();
    }

    private class EmojiAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return Emojicon.ALL.length;
        }

        @Override
        public Emojicon getItem(int position) {
            return Emojicon.ALL[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Styling is set only when a new TextView is built, because a recycled one already has
            // it.
            TextView tv = (TextView) convertView;
            if (tv == null) {
                tv = new TextView(parent.getContext());
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                // Converts 44 dp to pixels for the current screen, e.g. 132 px at density 3.0.
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, parent.getResources().getDisplayMetrics());
                tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            }
            tv.setText(getItem(position).getValue());
            // Uses the text code, e.g. "[微笑]", as the accessibility description.
            tv.setContentDescription(getItem(position).getName());
            return tv;
        }
    }
}
