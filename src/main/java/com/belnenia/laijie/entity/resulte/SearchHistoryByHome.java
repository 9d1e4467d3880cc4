package com.belnenia.laijie.entity.resulte;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 首页搜索（SearchHomeActivity）的历史关键字，由 ORMLite 保存在表 "SearchHistoryByHome"。
 * DataBaseManager 按列 "keyword" 查找，按 "create_time" 倒序取前 10 条，按主键 sid 删除。
 */
@DatabaseTable(tableName = "SearchHistoryByHome")
public class SearchHistoryByHome implements Serializable {
    @DatabaseField(columnName = "sid", generatedId = true)
    private long sid;
    @DatabaseField(columnName = "keyword")
    private String keyWord;
    /**
     * yyyy-MM-dd HH:mm:ss，文字顺序即时间顺序
     */
    @DatabaseField(columnName = "create_time")
    private String createTime;

    public long getSid() {
        return sid;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
