/*
 * Reuses the home search-history row layout to list HotTag entries, putting each tag's hotlable
 * into the same keyword TextView, with no child click ids registered.
 */
package com.belnenia.laijie.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belnenia.laijie.R;
import com.belnenia.laijie.entity.resulte.HotTag;

public class SearchHotByHomeAdapter extends BaseQuickAdapter<HotTag, BaseViewHolder> {
    public SearchHotByHomeAdapter() {
        super(R.layout.adapter_search_history_by_home);
    }

    @Override
    protected void convert(BaseViewHolder helper, HotTag item) {
        helper.setText(R.id.search_history_keyword, item.getHotlable());
    }
}
