/*
 * Reads and writes pushed system messages through an OrmLite Dao keyed by a String id. The
 * constructor fetches the shared DatabaseHelper and its cached MessageSystem Dao once, and every
 * method then works through that one Dao. SQLException never escapes: insert logs it, deleteAll
 * only prints it, the boolean methods return false, and the page query returns null.
 */
package com.belnenia.laijie.utils.ormlite;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.entity.resulte.MessageSystem;

import java.sql.SQLException;
import java.util.List;

public class MessageSystemDao {

    private DatabaseHelper helper;
    /**
     * Stays null if getDao throws in the constructor. Every later call that uses it then fails
     * with a NullPointerException instead of an SQLException.
     */
    private Dao<MessageSystem, String> systemMessagesDaoOpe;

    public MessageSystemDao(Context context) {
        helper = DatabaseHelper.getHelper(context);
        try {
            systemMessagesDaoOpe = helper.getDao(MessageSystem.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * 插入单个
     */
    public void insert(MessageSystem msg) {
        // A null message is skipped without any log entry.
        if (msg != null) {
            try {
                KLog.w("id="+msg.getGetuiid()+";"+msg.getPushtime()+";"+msg.getPushcontent());
                // Inserts a new row. If the database rejects it, the error is only logged and the
                // message is dropped.
                systemMessagesDaoOpe.create(msg);
            } catch (SQLException e) {
                KLog.e(e);
            }
        }
    }

    public void insert(List<MessageSystem> msgs) {
        // Each element goes through insert on its own with no transaction, so one failure does not
        // stop the rest, and null elements are skipped. A null list throws.
        for (MessageSystem msg:msgs){
            insert(msg);
        }
    }
    /**
     * 删除所有
     */
    public void deleteAll() {
        try {
            // The delete has no where clause, so it removes every row in the table.
            systemMessagesDaoOpe.deleteBuilder().delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据id删除
     */
    public boolean deleteById(String id) {
        try {
            // The deleted-row count is ignored, so true is returned even when no row had that id.
            systemMessagesDaoOpe.deleteById(id);
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    //<----------------------------------业务方法---------------------------------------->

    /**
     * 查询数据 (按照推送时间排序)
     *
     * @param position 偏移量
     * @param type     类型
     * @return
     */

    public List<MessageSystem> getMessageSystemData(long position, String type) {
        List<MessageSystem> messageSystems = null;
        try {
            QueryBuilder<MessageSystem, String> queryBuilder = systemMessagesDaoOpe.queryBuilder();
            // position is a page index with 20 rows per page. For example, position 2 skips 40
            // rows and returns rows 41 to 60.
            queryBuilder.offset(position * 20);
            queryBuilder.limit((long) 20);
            // Sorts by pushtime descending, so the newest messages come first, and keeps only rows
            // whose messagetype equals type. A failure returns null, while a page with no matches
            // comes back as an empty list.
            messageSystems = queryBuilder.orderBy("pushtime", false)
                    .where()
                    .eq("messagetype",type)
                    .query()
                    ;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return messageSystems;
    }


    /**
     * 清空某一分类的消息
     *
     * @param type   消息类型  1  平台推荐  其他  活动
     * @return
     */
    public boolean delAll(String type) {

        try {
            // type is dereferenced here, so a null type throws outside the catch. Type "1" logs
            // the platform-recommendation label, and any other value logs the activity label.
            KLog.w(type.equals("1")?"清空平台推荐":"清空活动");
            DeleteBuilder deleteBuilder = systemMessagesDaoOpe.deleteBuilder();
            // Only rows of the given type are removed. The method returns true whatever number of
            // rows was deleted.
            deleteBuilder.where().eq("messagetype", type);
            deleteBuilder.delete();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * 根据ID设置已读
     *
     * @param id
     * @return
     */
    public boolean setReader(String id) {
        try {
            UpdateBuilder<MessageSystem, String> updateBuilder = systemMessagesDaoOpe.updateBuilder();

            // Sets isReader to the string "1" on rows whose getuiid column equals id. It returns
            // true even if no row matched.
            updateBuilder.updateColumnValue("isReader", "1");//更新读状态
            updateBuilder.where().eq("getuiid", id);
            updateBuilder.update();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }
}
