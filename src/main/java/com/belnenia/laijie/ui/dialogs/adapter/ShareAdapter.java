/*
 * Binds each Share menu entry to one row of the adapter_share layout, which shows the entry's icon
 * and its name, both taken from the entry's resource ids.
 */
package com.belnenia.laijie.ui.dialogs.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belnenia.laijie.R;
import com.belnenia.laijie.ui.dialogs.model.Share;

import java.util.ArrayList;

public class ShareAdapter extends BaseQuickAdapter<Share, BaseViewHolder> {

    public ShareAdapter() {
        super(R.layout.adapter_share);
        // The adapter starts with an empty list, so its data can be read or added to before any
        // entries are set.
        mData = new ArrayList<>();
    }

    @Override
    protected void convert(BaseViewHolder helper, Share item) {
        // Both values are resource ids, so a Share left at its default of 0 has no icon or name to
        // show.
        helper.setImageResource(R.id.share_icon, item.getResIcon());
        helper.setText(R.id.share_name, item.getResName());
    }
}
