/*
 * Keeps one lazily created instance that opens a DaoMaster.DevOpenHelper on "belnenia_laijie.db",
 * the same file name DatabaseHelper uses, with the application context from AppContext. The two
 * private accessors rebuild the helper if it is null and then hand out a readable or writable
 * SQLiteDatabase. saveMessage wraps the writable database in a DaoMaster and opens a new session
 * from it.
 */
package com.belnenia.laijie.utils.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.belnenia.laijie.AppContext;
import com.belnenia.laijie.entity.resulte.MessageSystem;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.downlaod.DaoMaster;

/**
 * 系统消息推送  操作消息的增删改查
 */
public class MessageSystemUtil {
    private static MessageSystemUtil db;
    private Context context;
    private DaoMaster.DevOpenHelper openHelper;
    private static final String dbName = "belnenia_laijie.db";

    public MessageSystemUtil() {
        context = AppContext.context();
        openHelper = new DaoMaster.DevOpenHelper(context,dbName);
    }

    /**
     * Builds the instance on the first call and returns that same object on every later call.
     */
    public static MessageSystemUtil getInstance() {
        if (db == null) {
            db = new MessageSystemUtil();
        }
        return db;
    }

    private SQLiteDatabase getReadableDatabase() {
        if (openHelper == null) {
            openHelper = new DaoMaster.DevOpenHelper(context,dbName);
        }
        SQLiteDatabase db = openHelper.getReadableDatabase();
        return db;
    }

    private SQLiteDatabase getWritableDatabase() {
        if (openHelper == null) {
            openHelper = new DaoMaster.DevOpenHelper(context,dbName);
        }
        SQLiteDatabase db = openHelper.getWritableDatabase();
        return db;
    }

    /**
     * 收到一条消息时  直接将消息存储到本地
     *
     * @param message
     */
    public void saveMessage(MessageSystem message) {
       // Each call asks the helper for the writable database and wraps it in a new DaoMaster, so
       // no DaoMaster or session is kept between calls.
       DaoMaster daoMaster=new DaoMaster(getWritableDatabase());
        daoMaster.newSession();
    }

    /**
     * 更新某条消息
     */
    public void updateMessage(){
    }

    /**
     * 删除某条消息/全部消息
     *
     */
    public void deleteMessage(){

    }
}
