/*
 * Binds AlertMenu items to rows of the bottom menu list through BaseQuickAdapter, giving each row
 * its title and an optional text color and size.
 */
package com.belnenia.jdialog.adapter;

import android.widget.TextView;

import com.belnenia.jdialog.R;
import com.belnenia.jdialog.model.AlertMenu;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * 底部菜单的列表适配器，每项一行文字，颜色和字号取自 AlertMenu(-1 为布局默认)。
 */
public class AlertAdapter extends BaseQuickAdapter<AlertMenu, BaseViewHolder> {

    /**
     * 与 dialog_bottom_menu_item 布局里的 textColor/textSize 相同。
     */
    private static final int DEFAULT_COLOR = 0xFF333333;
    private static final float DEFAULT_FONT = 16f;

    public AlertAdapter() {
        super(R.layout.dialog_bottom_menu_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, AlertMenu item) {
        TextView tv = helper.getView(R.id.dialog_menu_item);
        tv.setText(item.getTitle());
        // 行会被复用，所以没有指定时要恢复布局里的默认颜色和字号
        tv.setTextColor(item.getColor() != -1 ? item.getColor() : DEFAULT_COLOR);
        // setTextSize(float) reads the value in sp, so a font of 18 means 18 sp, and -1 falls back
        // to 16 sp.
        tv.setTextSize(item.getFont() != -1 ? item.getFont() : DEFAULT_FONT);
    }
}
