/*
 * Queues analytics event strings in the AnalysisEvent table, hands out small batches of
 * not-yet-uploaded rows, and then flags or deletes them. A singleton built from a Context
 * registers a DbHelper with DbManager in its constructor, so getInstance must be called before any
 * other method. Each database method opens the database through DbManager and closes it before
 * returning. Rows are inserted with isUploader 0 and markIsUploader sets it to 1. get10Record
 * removes flagged rows once the whole table holds more than 500 rows.
 */
package com.velvonex.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velvonex.core.common.bean.AnalysisEventBean;
import com.velvonex.core.utils.LogUtil;
import com.velvonex.core.utils.PreferenceUtil;
import com.velvonex.core.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class AnalysisEventDao {
    private static AnalysisEventDao sInstance;
    /**
     * Read only by add, to check the is_login preference and to reach UserDao.
     */
    private Context mContext;

    private AnalysisEventDao(Context context) {
        LogUtil.d("SQLiteOpenHelper", "AnalysisEventDao");
        mContext = context;
        // Building a DbHelper also runs its one-time userNew migration while the is_db_synsed
        // preference is unset, so the first getInstance call can write to the database.
        DbManager.initializeInstance(new DbHelper(context));
    }

    /**
     * Synchronized so two threads cannot both see null and each construct and register a separate
     * DbHelper.
     */
    public static synchronized AnalysisEventDao getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AnalysisEventDao(context);
        }
        return sInstance;
    }

    public boolean add(String event) {
        boolean result = false;
        SQLiteDatabase db = DbManager.getInstance().openDatabase();
        ContentValues values = new ContentValues();
        values.put("createTime", TimeUtil.unixTime());
        values.put("event", event);
        values.put("isUploader", 0);
        // When logged in, userName takes the password column of the "cur" row in userNew, as
        // returned by UserDao.findPassword. Otherwise it is an empty string, because the column is
        // declared not null.
        if (PreferenceUtil.getBoolean(mContext, "is_login")) {
            String userName = UserDao.getInstance(mContext).findPassword(UserDao.CUR_ACCOUNT);
            values.put("userName", userName);
        } else {
            values.put("userName", "");
        }
        // insert reports failure by returning -1 rather than throwing. The database is closed
        // before that result is checked.
        long rowid = db.insert(DbHelper.TABLE_NAME_ANALYSIS_EVENT, null, values);
        values.clear();
        DbManager.getInstance().closeDatabase();
        if (rowid == -1) {
            LogUtil.e("db AnalysisEvent add " + event + " failed");
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Runs one update per bean, keyed by id, with no transaction around the loop. A bean whose id
     * matches no row is logged and the loop continues. An empty list opens and closes the database
     * without changing anything.
     */
    public void markIsUploader(List<AnalysisEventBean> lists) {
        LogUtil.d("markIsUploader :" + lists);
        SQLiteDatabase db = DbManager.getInstance().openDatabase();
        ContentValues values = new ContentValues();
        values.put("isUploader", 1);
        for (AnalysisEventBean bean : lists) {
            long rownumber = db.update(DbHelper.TABLE_NAME_ANALYSIS_EVENT, values, "id=?", new String[]{bean.getId()});
            if (rownumber == 0) {
                LogUtil.e("db AnalysisEvent markIsUploader " + bean.toString() + " failed");
            }
        }
        values.clear();
        DbManager.getInstance().closeDatabase();
    }

    public boolean deleteLast(String event) {
        boolean result;
        SQLiteDatabase db = DbManager.getInstance().openDatabase();
        // An aggregate with no GROUP BY yields exactly one row, so the loop runs once and time
        // holds the newest createTime for this event.
        Cursor cursor = db.query(DbHelper.TABLE_NAME_ANALYSIS_EVENT, new String[]{"max(createTime)"}, "event=?", new String[]{event}, null, null, null);
        String time = null;
        while (cursor.moveToNext()) {
            time = cursor.getString(0);
        }
        // Every row carrying both this event and that newest time is deleted, so two events logged
        // with the same createTime go together. The method returns true when at least one row
        // went.
        int rownumber = db.delete(DbHelper.TABLE_NAME_ANALYSIS_EVENT, "event=? and createTime=?", new String[]{event, time});
        cursor.close();
        DbManager.getInstance().closeDatabase();
        if (rownumber == 0) {
            LogUtil.e("db AnalysisEvent delete Last " + event + " failed");
            result =  false;
        } else {
            result =  true;
        }
        return result;
    }

    /**
     * Returns up to ten rows with isUploader 0, or null when getCount finds none. No ORDER BY is
     * given, so SQLite picks which ten. After that, a table with 503 rows (say 498 pending and 5
     * flagged) loses its 5 flagged rows, while one with exactly 500 keeps them.
     */
    public List<AnalysisEventBean> get10Record() {
        List<AnalysisEventBean> list = null;
        if (getCount() > 0) {
            list = new ArrayList<>();
            SQLiteDatabase db = DbManager.getInstance().openDatabase();
            // "limit 10" is appended to the selection string, producing WHERE isUploader=? limit
            // 10, with ? bound to "0".
            Cursor cursor = db.query(DbHelper.TABLE_NAME_ANALYSIS_EVENT, new String[]{"id", "createTime", "event", "userName"}, "isUploader=? limit 10", new String[]{"0"}, null, null, null);
            while (cursor.moveToNext()) {
                AnalysisEventBean analysisEventBean = new AnalysisEventBean();
                analysisEventBean.setId(cursor.getString(0));
                analysisEventBean.setCreate_time(cursor.getLong(1));
                analysisEventBean.setEvent(cursor.getString(2));
                analysisEventBean.setUser_name(cursor.getString(3));
                LogUtil.d(analysisEventBean.toString());
                list.add(analysisEventBean);
            }
            cursor.close();
            DbManager.getInstance().closeDatabase();
        }
        // Runs after the batch connection is closed, and also when the list is null, since it
        // depends only on the total row count.
        if (getAllCount() > 500) {
            deleteIsUploader();
        }
        return list;
    }

    /**
     * Matches rows by createTime, event and userName rather than id. It stops at the first bean
     * that matches nothing, closing the database and returning false; deletions made before that
     * point stay. An empty list returns true.
     */
    public Boolean deleteRecord(List<AnalysisEventBean> lists) {
        LogUtil.d("deleteRecord :" + lists);
        SQLiteDatabase db = DbManager.getInstance().openDatabase();
        for (AnalysisEventBean bean : lists) {
            int rownumber = db.delete(DbHelper.TABLE_NAME_ANALYSIS_EVENT, "createTime=? and event=? and userName=?", new String[]{String.valueOf(bean.getCreate_time()), bean.getEvent(), bean.getUser_name()});
            if (rownumber == 0) {
                LogUtil.e("AnalysisEvent deleteRecord failed");
                DbManager.getInstance().closeDatabase();
                return false;
            }
        }
        DbManager.getInstance().closeDatabase();
        return true;
    }

    /**
     * Deletes every row flagged uploaded and returns false only when there were none.
     */
    private Boolean deleteIsUploader() {
        LogUtil.d("deleteIsUploader :");
        SQLiteDatabase db = DbManager.getInstance().openDatabase();
        int rownumber = db.delete(DbHelper.TABLE_NAME_ANALYSIS_EVENT, "isUploader=?", new String[]{"1"});
        if (rownumber == 0) {
            LogUtil.e("AnalysisEvent deleteRecord failed");
            DbManager.getInstance().closeDatabase();
            return false;
        }
        DbManager.getInstance().closeDatabase();
        return true;
    }

    /**
     * count(*) always yields one row, so moveToFirst succeeds even on an empty table and count is
     * 0.
     */
    private int getAllCount() {
        SQLiteDatabase db = DbManager.getInstance().openDatabase();
        Cursor cursor = db.rawQuery("select count(*) from " + DbHelper.TABLE_NAME_ANALYSIS_EVENT, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        DbManager.getInstance().closeDatabase();
        LogUtil.d("getAllCount " + count);
        return count;
    }

    /**
     * Counts only pending rows (isUploader = 0). get10Record uses it to decide whether to return
     * null.
     */
    private int getCount() {
        SQLiteDatabase db = DbManager.getInstance().openDatabase();
        Cursor cursor = db.rawQuery("select count(*) from " + DbHelper.TABLE_NAME_ANALYSIS_EVENT + " where isUploader = 0", null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        DbManager.getInstance().closeDatabase();
        LogUtil.d("getCount " + count);
        return count;
    }
}
