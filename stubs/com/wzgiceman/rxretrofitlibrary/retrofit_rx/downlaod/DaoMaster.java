/* Stand-in for RxRetrofitLibrary's DaoMaster (its generated database entry point), written from this app's calls. */
package com.wzgiceman.rxretrofitlibrary.retrofit_rx.downlaod;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Entry point on an open database.
 */
public class DaoMaster {
    private final SQLiteDatabase db;

    public DaoMaster(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * A session works on the database this master was opened on.
     */
    public SQLiteDatabase newSession() {
        return db;
    }

    /**
     * Opens (creating if needed) the named database file of the app. It leaves the file's schema
     * version alone, so a file shared with another helper keeps that helper's version.
     */
    public static class DevOpenHelper {
        private final Context context;
        private final String name;
        private SQLiteDatabase db;

        public DevOpenHelper(Context context, String name) {
            this.context = context;
            this.name = name;
        }

        public synchronized SQLiteDatabase getWritableDatabase() {
            if (db == null || !db.isOpen()) {
                db = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
            }
            return db;
        }

        public SQLiteDatabase getReadableDatabase() {
            return getWritableDatabase();
        }
    }
}
