/*
 * Shows each SearchHistory keyword in an adapter_search_history row and registers the delete icon
 * as a child click, so taps on it reach the hosting screen's child-click listener with the row
 * position.
 */
package com.belnenia.laijie.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belnenia.laijie.R;
import com.belnenia.laijie.entity.resulte.SearchHistory;

public class SearchHistoryAdapter extends BaseQuickAdapter<SearchHistory, BaseViewHolder> {
    public SearchHistoryAdapter() {
        super(R.layout.adapter_search_history);
    }

    @Override
    protected void convert(BaseViewHolder helper, SearchHistory item) {
        helper.setText(R.id.search_history_keyword, item.getKeyWord())
                .addOnClickListener(R.id.search_history_del);
    }
}
