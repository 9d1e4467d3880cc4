package com.belnenia.laijie.entity.resulte;

import com.j256.ormlite.table.DatabaseTable;

/**
 * 首页搜索（SearchHomeActivity）的历史关键字，由 ORMLite 保存在表 "SearchHistoryByHome"，列与
 * {@link SearchHistory} 相同。
 */
@DatabaseTable(tableName = "SearchHistoryByHome")
public class SearchHistoryByHome extends SearchHistory {
}
