/*
 * SQLiteOpenHelper for the jh_user.db database shared by UserDao and AnalysisEventDao. Before the
 * superclass is constructed, getMyDatabaseName moves a copy found under external storage into the
 * app's database path. onCreate builds the old user table, userNew and AnalysisEvent. Then, until
 * the is_db_synsed preference is set, the constructor makes sure userNew exists and copies the old
 * user rows into it.
 */
package com.velvonex.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.velvonex.core.common.bean.SdkInfo;
import com.velvonex.core.utils.LogUtil;
import com.velvonex.core.utils.PreferenceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class DbHelper extends SQLiteOpenHelper {
    private static String TAG = SQLiteOpenHelper.class.getName();
    /**
     * Passed to the superclass as the schema version; a file stored with a different version is
     * routed to onUpgrade or onDowngrade.
     */
    private static final int DB_VERSION = 2;

    public static final String DB_NAME = "jh_user.db";
    public static final String TABLE_NAME_USER_OLD = "user";
    public static final String TABLE_NAME_USER = "userNew";
    /**
     * Same columns as the userNew statement in onCreate. "if not exists" makes running it after
     * onCreate harmless.
     */
    public static final String CREATE_NEW_TABLE_USE = "create table if not exists " + DbHelper.TABLE_NAME_USER + "(id INTEGER PRIMARY KEY AUTOINCREMENT,user_account varchar(32) not null , password varchar(32) not null,time int not null, auto_token TEXT not null);";
    /**
     * Computed once at class load from the external storage directory and SdkInfo's package name,
     * so later changes to either are not seen.
     */
    public static final String VELVONEX_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".velvonex" + File.separator + SdkInfo.getInstance().getPackageName();
    public static final String DB_SDCARD_PATH = VELVONEX_PATH + File.separator + DB_NAME;
    public static final String TABLE_NAME_ANALYSIS_EVENT = "AnalysisEvent";

    DbHelper(Context context) {
        // getMyDatabaseName runs before the superclass constructor, so the external copy is moved
        // in before this helper can open or create the private file.
        super(context, getMyDatabaseName(context), null, DB_VERSION);
        LogUtil.d(TAG, "DbHelper");
        createNewTableUser(context);
    }

    private void createNewTableUser(Context context) {
        // The lock on the class keeps two DbHelper constructions (each DAO builds one) from both
        // running the migration before the flag is written.
        synchronized (DbHelper.class) {
            if (!PreferenceUtil.getBoolean(context, "is_db_synsed", false)) {
                LogUtil.d(TAG,"createNewTableUser");
                // Opening for write creates the file if needed and runs onCreate first on a fresh
                // database, so the old user table exists but is empty when copied.
                SQLiteDatabase db = getWritableDatabase();
                db.execSQL(CREATE_NEW_TABLE_USE);
                // When the old user table exists, copyOldUserTable closes this database handle
                // itself.
                UserDao.copyOldUserTable(db);
                // The flag is written only after the copy, so if an earlier step throws, the
                // migration runs again on the next construction.
                PreferenceUtil.putBoolean(context, "is_db_synsed", true);
            }
        }
    }

    /**
     * 数据库放在应用私有目录; 旧版本放在 sdcard 上的数据库搬到这里.
     */
    private static String getMyDatabaseName(Context context) {
        // The external file is copied only when the private file is missing and the external one
        // exists, so an existing private database is never overwritten.
        File file = context.getDatabasePath(DB_NAME);
        File sdcardFile = new File(DB_SDCARD_PATH);
        if (!file.exists() && sdcardFile.exists()) {
            // On a fresh install the databases directory may not exist yet.
            file.getParentFile().mkdirs();
            try (InputStream in = new FileInputStream(sdcardFile); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[4096];
                int length;
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
                // The external file is deleted only after the whole copy finished without an
                // IOException.
                sdcardFile.delete();
            } catch (IOException e) {
                LogUtil.e(e.toString());
                // Removes a partial copy, so the next start finds no private file and retries from
                // the external one.
                file.delete();
            }
        }
        return file.getPath();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "create table if not exists " + TABLE_NAME_USER_OLD + "(id INTEGER PRIMARY KEY AUTOINCREMENT,user_account varchar(32) not null , password varchar(32) not null,time int not null);";
        db.execSQL(sql);
        LogUtil.d("DbHelper  onCreate");
        sql = "create table if not exists " + TABLE_NAME_USER + "(id INTEGER PRIMARY KEY AUTOINCREMENT,user_account varchar(32) not null , password varchar(32) not null,time int not null, auto_token TEXT not null);";
        db.execSQL(sql);
        // isUploader is declared bit(1); AnalysisEventDao stores 0 or 1 in it and queries by those
        // values.
        sql = "create table if not exists " + TABLE_NAME_ANALYSIS_EVENT + " (id INTEGER PRIMARY KEY AUTOINCREMENT,createTime int not null , event varchar(64) not null, userName varchar(64) not null , isUploader bit(1) not null);";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.d("DbHelper  onUpgrade-->oldVersion:" + oldVersion + "-->newVersion:" + newVersion);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private void resetDb(SQLiteDatabase db) {
        String drp_table = "drop table if exists " + TABLE_NAME_USER_OLD;
        db.execSQL(drp_table);
        db.execSQL(CREATE_NEW_TABLE_USE);
    }
}
