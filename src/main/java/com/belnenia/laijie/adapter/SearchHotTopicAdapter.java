/*
 * Lists topic titles in adapter_search_hot_topic rows, highlighting keyWord in each title when it
 * is non-empty and otherwise showing the plain title. isShowLine toggles the bottom divider for
 * every row alike, not per position. Both values are read on each bind, so changes made through
 * the chaining setters appear only after the list is bound again.
 */
package com.belnenia.laijie.adapter;

import android.text.TextUtils;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belnenia.jemoji.InputHelper;
import com.belnenia.laijie.R;
import com.belnenia.laijie.entity.resulte.MyTopic;

public class SearchHotTopicAdapter extends BaseQuickAdapter<MyTopic, BaseViewHolder> {

    private boolean isShowLine = false;
    private String keyWord;

    public SearchHotTopicAdapter(String keyWord, boolean isShowLine) {
        super(R.layout.adapter_search_hot_topic);
        this.keyWord = keyWord;
        this.isShowLine = isShowLine;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public SearchHotTopicAdapter setKeyWord(String keyWord) {
        this.keyWord = keyWord;
        return this;
    }

    public boolean isShowLine() {
        return isShowLine;
    }

    public SearchHotTopicAdapter setShowLine(boolean showLine) {
        isShowLine = showLine;
        return this;
    }

    @Override
    protected void convert(BaseViewHolder helper, MyTopic item) {
        // A null or empty keyWord, for example after setKeyWord(null), falls back to the plain,
        // unhighlighted title.
        if (TextUtils.isEmpty(keyWord)) {
            helper.setText(R.id.search_history_keyword, item.getTopictitle());
        } else {
            InputHelper.setRemindContent((TextView) helper.getView(R.id.search_history_keyword), keyWord, item.getTopictitle());
        }
        // 是否需要底部的下划线
        helper.setVisible(R.id.line, isShowLine);
    }
}
