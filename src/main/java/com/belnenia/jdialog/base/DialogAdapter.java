/*
 * Base list adapter for dialogs that holds a replaceable item list; subclasses supply getView and
 * read items through getItem.
 */
package com.belnenia.jdialog.base;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表对话框的适配器基类，子类只需实现 getView。
 */
public abstract class DialogAdapter<T> extends BaseAdapter {

    private List<T> mDatas;

    public void setDatas(List<T> datas) {
        // Stores the caller's list itself, then notifyDataSetChanged makes the list redraw.
        this.mDatas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so nothing shows before setDatas is called.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
