/*
 * Callback from an emoji keyboard for a chosen emoji or a delete press.
 */
package com.belnenia.jemoji;

import android.view.View;

/**
 * 表情键盘的点击：选中一个表情，或点了删除键
 */
public interface OnEmojiClickListener {

    void onEmojiClick(Emojicon emojicon);

    void onDeleteButtonClick(View v);
}
