/*
 * Stores accounts in the userNew table as account, password, auto_token and last-use time, and
 * answers lookups on them. The singleton's constructor registers a DbHelper with DbManager and
 * makes sure a placeholder row with account "cur" exists; AnalysisEventDao reads that row's
 * password column. Instance methods open the database through DbManager and close it before
 * returning, and the two listing methods leave out the placeholder and blank accounts. The static
 * helpers work on a handle passed in by DbHelper during its one-time migration.
 */
package com.velvonex.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velvonex.core.common.bean.UserInfo;
import com.velvonex.core.utils.LogUtil;
import com.velvonex.core.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class UserDao {
    /**
     * Account name of the placeholder row. findAll and findAllByTimeOrder skip it.
     */
    public static final String CUR_ACCOUNT = "cur";
    private static UserDao sInstance;

    private UserDao(Context context) {
        LogUtil.d("SQLiteOpenHelper", "UserDao");
        // DbManager has to be initialized before findUserAccount and add, because both reach the
        // database through it.
        DbManager.initializeInstance(new DbHelper(context));
        if (!findUserAccount(CUR_ACCOUNT)) {
            // The placeholder gets empty strings because every column in userNew is declared not
            // null.
            add(CUR_ACCOUNT, "", "");
        }
    }

    public static synchronized UserDao getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UserDao(context);
        }
        return sInstance;
    }

    /**
     * Stores an empty auto_token.
     */
    public  boolean add(String userAccount, String password) {
        return add( userAccount,  password, "");
    }


    /**
     * userNew has no unique constraint on user_account, so adding an existing account creates a
     * second row. Lookups then read whichever matching row the cursor returns first.
     */
    public boolean add(String userAccount, String password, String autoToken) {
        SQLiteDatabase db = DbManager.getInstance().openDatabase();
        ContentValues values = new ContentValues();
        values.put("user_account", userAccount);
        values.put("password", password);
        values.put("auto_token", autoToken);
        values.put("time", TimeUtil.unixTime());
        long rowid = db.insert(DbHelper.TABLE_NAME_USER, null, values);
        values.clear();
        DbManager.getInstance().closeDatabase();
        return rowid != -1;
    }

    /**
     * Removes every row for the account and returns true if at least one existed.
     */
    public boolean delete(String userAccount) {
        SQLiteDatabase db = DbManager.getInstance().openDatabase();
        int rownumber = db.delete(DbHelper.TABLE_NAME_USER, "user_account=?", new String[]{userAccount});
        DbManager.getInstance().closeDatabase();
        return rownumber != 0;
    }

    /**
     * Refreshes time, the column findAllByTimeOrder sorts by, newest first.
     */
    public boolean updateTime(String userAccount) {
        SQLiteDatabase db = DbManager.getInstance().openDatabase();
        ContentValues values = new ContentValues();
        values.put("time", TimeUtil.unixTime());
        int rownumber = db.update(DbHelper.TABLE_NAME_USER, values, "user_account=?", new String[]{userAccount});
        values.clear();
        DbManager.getInstance().closeDatabase();
        return rownumber != 0;
    }

    /**
     * Updates the account if present, otherwise inserts it, always through the singleton rather
     * than this instance. The update path overwrites password, token and time together.
     */
    public void savePassword(Context context, String password, String autoToken, String userAccount) {
        UserDao userDao = UserDao.getInstance(context);
        if (userDao.findUserAccount(userAccount)) {
            userDao.update(userAccount, password, autoToken);
        } else {
            userDao.add(userAccount, password, autoToken);
        }
    }

    /**
     * This overload resets the stored token to an empty string.
     */
    public boolean update(String userAccount, String password) {
        return update( userAccount,  password, "");
    }

    /**
     * Returns false when no row matches; it never inserts.
     */
    public boolean update(String userAccount, String password, String token) {
        SQLiteDatabase db = DbManager.getInstance().openDatabase();
        ContentValues values = new ContentValues();
        values.put("password", password);
        values.put("auto_token", token);
        values.put("time", TimeUtil.unixTime());
        int rownumber = db.update(DbHelper.TABLE_NAME_USER, values, "user_account=?", new String[]{userAccount});
        values.clear();
        DbManager.getInstance().closeDatabase();
        return rownumber != 0;
    }

    /**
     * Selects the password column only to test whether any row exists for the account.
     */
    public boolean findUserAccount(String userAccount) {
        boolean result;
        SQLiteDatabase db = DbManager.getInstance().openDatabase();
        Cursor cursor = db.query(DbHelper.TABLE_NAME_USER, new String[]{"password"}, "user_account=?", new String[]{userAccount}, null, null, null);
        if (cursor.moveToNext()) {
            cursor.close();
            DbManager.getInstance().closeDatabase();
            result = true ;
        } else {
            cursor.close();
            DbManager.getInstance().closeDatabase();
            result = false ;
        }
        return result;
    }

    /**
     * Returns "" when the account has no row.
     */
    public String findPassword(String userAccount) {
        String password = "";
        SQLiteDatabase db = DbManager.getInstance().openDatabase();
        Cursor cursor = db.query(DbHelper.TABLE_NAME_USER, new String[]{"password"}, "user_account=?", new String[]{userAccount}, null, null, null);
        if (cursor.moveToNext()) {
            password = cursor.getString(0);
        }
        cursor.close();
        DbManager.getInstance().closeDatabase();
        return password;
    }

    public String findToken(String userAccount) {
        String token = "";
        SQLiteDatabase db = DbManager.getInstance().openDatabase();
        Cursor cursor = db.query(DbHelper.TABLE_NAME_USER, new String[]{"auto_token"}, "user_account=?", new String[]{userAccount}, null, null, null);
        if (cursor.moveToNext()) {
            token = cursor.getString(0);
        }
        cursor.close();
        DbManager.getInstance().closeDatabase();
        return token;
    }

    public List<UserInfo> findAll() {
        List<UserInfo> userInfos = new ArrayList<>();
        SQLiteDatabase db = DbManager.getInstance().openDatabase();
        Cursor cursor = db.query(DbHelper.TABLE_NAME_USER, new String[]{"user_account", "password","auto_token"}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            // user_account is not null, so getString(0) cannot be null here. Placeholder and blank
            // accounts are skipped.
            if (!cursor.getString(0).equals(CUR_ACCOUNT) && !cursor.getString(0).equals("")) {
                UserInfo userInfo = new UserInfo();
                userInfo.setUserAccount(cursor.getString(0));
                userInfo.setPassword(cursor.getString(1));
                userInfo.setAutoToken(cursor.getString(2));
                userInfos.add(userInfo);
            }
        }
        cursor.close();
        DbManager.getInstance().closeDatabase();
        return userInfos;
    }

    public List<UserInfo> findAllByTimeOrder() {
        List<UserInfo> userInfos = new ArrayList<>();
        SQLiteDatabase db = DbManager.getInstance().openDatabase();
        // Ordered by time descending, so the most recently added, updated or touched accounts come
        // first.
        Cursor cursor = db.query(DbHelper.TABLE_NAME_USER, new String[]{"user_account", "password","auto_token"}, null, null, null, null, "time desc");
        while (cursor.moveToNext()) {
            if (!cursor.getString(0).equals(CUR_ACCOUNT) && !cursor.getString(0).equals("")) {
                UserInfo userInfo = new UserInfo();
                userInfo.setUserAccount(cursor.getString(0));
                userInfo.setPassword(cursor.getString(1));
                userInfo.setAutoToken(cursor.getString(2));
                userInfos.add(userInfo);
            }
        }
        cursor.close();
        DbManager.getInstance().closeDatabase();
        return userInfos;
    }

    /**
     * Copies each old user row into userNew, newest first. Accounts already in userNew have their
     * password overwritten; either way, the token is reset to "" and time is set to now. The old
     * table is then emptied and the given handle closed.
     */
    public static void copyOldUserTable(SQLiteDatabase db) {
        if (findTableExist(db)) {
            Cursor cursor = db.query(DbHelper.TABLE_NAME_USER_OLD, new String[]{"user_account", "password"}, null, null, null, null, "time desc");
            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                if (!findUserAccount(db, cursor.getString(0))) {
                    values.put("user_account", cursor.getString(0));
                    values.put("password", cursor.getString(1));
                    values.put("auto_token", "");
                    values.put("time", TimeUtil.unixTime());
                    db.insert(DbHelper.TABLE_NAME_USER, null, values);
                } else {
                    values.put("password", cursor.getString(1));
                    values.put("auto_token", "");
                    values.put("time", TimeUtil.unixTime());
                    db.update(DbHelper.TABLE_NAME_USER, values, "user_account=?", new String[]{cursor.getString(0)});
                }
                values.clear();
            }
            cursor.close();
            // The old table is emptied rather than dropped, so findTableExist still finds it
            // later, but a rerun copies nothing.
            db.execSQL("delete from "+DbHelper.TABLE_NAME_USER_OLD);
            db.close();
        }
    }

    /**
     * Works on the given handle without DbManager, because DbHelper's constructor calls into here
     * before UserDao passes that helper to DbManager.initializeInstance.
     */
    private static boolean findUserAccount(SQLiteDatabase db, String userAccount) {
        boolean result;
        Cursor cursor = db.query(DbHelper.TABLE_NAME_USER, new String[]{"password"}, "user_account=?", new String[]{userAccount}, null, null, null);
        if (cursor.moveToNext()) {
            cursor.close();
            result = true ;
        } else {
            cursor.close();
            result = false ;
        }
        return result;
    }

    private static boolean findTableExist(SQLiteDatabase db) {
        boolean result = false ;
        // The literal 'user' matches TABLE_NAME_USER_OLD. count(*) always returns one row, so the
        // result depends only on whether the count is above zero.
        String sql = "select count(*) as c from sqlite_master where type ='table' and name ='user'";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToNext()) {
            int count = cursor.getInt(0);
            if (count > 0) {
                result = true ;
            }
        }
        cursor.close();
        return result;
    }
}
