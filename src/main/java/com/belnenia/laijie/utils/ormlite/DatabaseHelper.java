/*
 * Provides an OrmLite SQLite open helper for belnenia_laijie.db at schema version 5, shared as one
 * instance through getHelper. onCreate builds the MessageSystem, SearchHistory and
 * SearchHistoryByHome tables. onUpgrade picks its steps by the stored old version alone. getDao
 * caches one Dao per entity class simple name, so DataBaseManager.createDao and MessageSystemDao
 * reuse the same Dao objects across calls.
 */
package com.belnenia.laijie.utils.ormlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.entity.resulte.MessageSystem;
import com.belnenia.laijie.entity.resulte.SearchHistory;
import com.belnenia.laijie.entity.resulte.SearchHistoryByHome;

import java.sql.SQLException;
import java.util.HashMap;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper{

    /**
     * 数据库名称
     */
    public static final String DATABASENAME = "belnenia_laijie.db";

    /**
     * 数据库版本号
     */
    public static final int version = 5;

    /**
     * The single shared helper, assigned only inside getHelper.
     */
    private static DatabaseHelper instance;

    /**
     * 用来存放操作的Dao的集合
     * map的key为类名
     */
    private HashMap<String,Dao> daos = new HashMap<>();


    /**
     * Passes a null cursor factory. When the stored version is lower than version, Android calls
     * onUpgrade with the stored value as oldVersion.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASENAME, null, version);
    }

    /**
     * 创建表
     * @param database
     * @param connectionSource
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // Tables are created in order. If one createTable throws, the later tables are skipped,
        // and the error is only printed and logged, so onCreate still returns normally.
        try{
            TableUtils.createTable(connectionSource, MessageSystem.class);
            TableUtils.createTable(connectionSource, SearchHistory.class);
            TableUtils.createTable(connectionSource,SearchHistoryByHome.class);
            KLog.w("创建数据库....................");
        }catch (SQLException e){
            e.printStackTrace();
            KLog.e(e.getMessage()+"");
        }


    }


    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        KLog.w("oldVersion="+oldVersion);
        KLog.w("newVersion="+newVersion);
        // Every case ends in break, so each old version runs its own complete set of steps to
        // reach version 5 rather than falling through. For example, old version 2 drops and
        // recreates MessageSystem, losing its rows, and then creates SearchHistoryByHome. An old
        // version that matches no case changes nothing.
        switch (oldVersion) {
            case 1:
                try {
                    TableUtils.createTable(connectionSource, SearchHistory.class);
                    // Passing true to dropTable ignores errors, so a missing table does not stop
                    // the recreate steps that follow.
                    TableUtils.dropTable(connectionSource, MessageSystem.class, true);
                    TableUtils.createTable(connectionSource, MessageSystem.class);
                    TableUtils.createTable(connectionSource, SearchHistoryByHome.class);
                } catch (SQLException e) {
                    e.printStackTrace();
                    KLog.e(e);
                }
                break;
            case 2:
                try {
                    TableUtils.dropTable(connectionSource, MessageSystem.class, true);
                    TableUtils.createTable(connectionSource, MessageSystem.class);
                    TableUtils.createTable(connectionSource, SearchHistoryByHome.class);
                } catch (SQLException e) {
                    e.printStackTrace();
                    KLog.e(e);
                }
                break;
            case 3: {
                // Version 3 keeps existing message rows and only adds a text column. The raw SQL
                // names the table SystemMessage directly, so it depends on the table name that
                // MessageSystem is mapped to.
                String sql = "alter table SystemMessage add isReader text";
                try {
                    KLog.w("alter table SystemMessage add isReader text");
                    // Goes through the caching getDao below, so this Dao is also stored in daos.
                    getDao(MessageSystem.class).executeRawNoArgs(sql);
                    TableUtils.createTable(connectionSource, SearchHistoryByHome.class);
                } catch (SQLException e) {
                    e.printStackTrace();
                    KLog.e(e.getMessage());
                }
                break;
            }
            case 4:
                try {
                    KLog.w("创建数据库............4........");
                    // A version 4 database already has every table except SearchHistoryByHome.
                    TableUtils.createTable(connectionSource, SearchHistoryByHome.class);
                } catch (SQLException e) {
                    e.printStackTrace();
                    KLog.e(e.getMessage()+"");
                }
                break;

        }
    }

    /**
     * 单例获取该Helper
     *
     * @param context
     * @return
     */
    public static synchronized DatabaseHelper getHelper(Context context) {
        // The context is converted before the check, so the shared instance holds the application
        // context and not the caller's.
        context = context.getApplicationContext();
        // Only the first call builds the helper. Later calls return the same instance and ignore
        // the context they pass.
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null)
                    instance = new DatabaseHelper(context);
            }
        }
        return instance;
    }

    @Override
    public synchronized Dao getDao(Class clazz) throws SQLException {
        Dao dao = null;
        // The cache key is the simple name, so two entity classes with the same simple name in
        // different packages would share one entry.
        String className = clazz.getSimpleName();

        if (daos.containsKey(className)) {
            dao = daos.get(className);
        }
        // Covers both a missing key and a stored null. The Dao from OrmLite is then stored for
        // later calls.
        if (dao == null) {
            dao = super.getDao(clazz);
            daos.put(className, dao);
        }
        return dao;
    }

    @Override
    public void close() {
        // Closes the underlying OrmLite connection source. The cached Dao objects stay in daos.
        super.close();

        for (String key : daos.keySet()) {
            Dao dao = daos.get(key);
        }
    }
}
