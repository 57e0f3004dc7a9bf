/*
 * Hands out one shared SQLiteDatabase from a single helper and counts how many callers hold it.
 * initializeInstance must run before getInstance, and each openDatabase should be paired with one
 * closeDatabase.
 */
package com.velvonex.core.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * UserDao 与 AnalysisEventDao 共用一个数据库, 按打开次数计数, 最后一次关闭时才关闭数据库
 */
public class DbManager {
    private static DbManager sInstance;
    private static SQLiteOpenHelper sOpenHelper;

    private int mOpenCounter;
    private SQLiteDatabase mDatabase;

    /**
     * Only the first call stores a helper; later calls keep the original.
     */
    public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
        if (sInstance == null) {
            sInstance = new DbManager();
            sOpenHelper = helper;
        }
    }

    public static synchronized DbManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException(DbManager.class.getSimpleName()
                    + " is not initialized, call initializeInstance(..) method first.");
        }
        return sInstance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        mOpenCounter++;
        // Only the first holder opens the database; later holders get the same object, e.g. three
        // opens and two closes leave it open.
        if (mOpenCounter == 1) {
            mDatabase = sOpenHelper.getWritableDatabase();
        }
        return mDatabase;
    }

    public synchronized void closeDatabase() {
        mOpenCounter--;
        if (mOpenCounter == 0) {
            mDatabase.close();
        }
    }
}
