/*
 * Fills each adapter_search_history_by_home row with a SearchHistoryByHome keyword; no child click
 * ids are registered, so a row reports only clicks on the row as a whole.
 */
package com.belnenia.laijie.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belnenia.laijie.R;
import com.belnenia.laijie.entity.resulte.SearchHistoryByHome;

public class SearchHistoryByHomeAdapter extends BaseQuickAdapter<SearchHistoryByHome, BaseViewHolder> {
    public SearchHistoryByHomeAdapter() {
        super(R.layout.adapter_search_history_by_home);
    }

    @Override
    protected void convert(BaseViewHolder helper, SearchHistoryByHome item) {
        helper.setText(R.id.search_history_keyword, item.getKeyWord());
    }
}
