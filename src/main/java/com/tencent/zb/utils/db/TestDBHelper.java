/*
 * Creates and versions the app's local SQLite database, zb.db, which holds task, case, report and
 * push-message tables. Callers share one helper through getInstance. The Android framework calls
 * onCreate when the file is new, and onUpgrade or onDowngrade when the stored version differs from
 * DB_VERSION. Every upgrade drops all four tables and rebuilds them through onCreate, so stored
 * rows never survive a version change.
 */
package com.tencent.zb.utils.db;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.zb.utils.Log;

/**
 * 数据库操作类
 */
public class TestDBHelper extends SQLiteOpenHelper
{
    /**
     * debug tag
     */
    public static final String TAG = "TestDBHelper";

    /**
     * DB version
     */
    public final static int DB_VERSION = 30;

    /**
     * DB Name
     */
    public final static String DB_NAME = "zb.db";


    /**
     * 任务表名
     */
    public final static String TABLE_TEST_TASKS = "t_tasks";

    /**
     * 用例表名
     */
    public final static String TABLE_TEST_CASES = "t_cases";

    /**
     * 测试报告表明
     */
    public final static String TABLE_TEST_REPORT = "t_report";

    /**
     * 消息表明
     */
    public final static String TABLE_TEST_XG_MESSAGE= "t_xg_notification";

    /**
     * 配置信息表名
     */
    public final static String TABLE_TEST_CONFIG = "t_config";


    /**
     * 实例
     */
    public static TestDBHelper instance;

    /**
     * 构造函数
     * 
     * @param context application context
     */
    public TestDBHelper(Context context)
    {
        // The null factory makes SQLite use its default cursors. The framework compares DB_VERSION
        // with the version stored in the file to choose between onCreate, onUpgrade and
        // onDowngrade.
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * 获取数据库操作类对象
     *
     * @param context app context
     * @return 数据库操作类对象
     */
    public static synchronized TestDBHelper getInstance(Context context)
    {
        // The helper is created lazily inside a synchronized method, so concurrent first calls
        // still build only one. The context from the first call is the one used, and later
        // contexts are ignored. The constructor is public, so instances made with new bypass this
        // shared one.
        if (instance == null)
        {
            instance = new TestDBHelper(context);
        }
        return instance;
    }


    /**
     * Runs when zb.db is new, and is also reused by onUpgrade and onDowngrade. Every statement
     * uses IF NOT EXISTS, so running it again on a database that still has its tables changes
     * nothing. t_tasks and t_cases declare id without PRIMARY KEY, so the schema itself accepts
     * repeated ids there. The INTEGER PRIMARY KEY id of t_report and the autoincrement id of the
     * message table are unique.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        Log.i(TAG, "On create db");

        // create task table
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_TEST_TASKS
                + "(id INTEGER, uin VARCHAR(32) NOT NULL, executeType INTEGER NOT NULL, subType INTEGER NOT NULL," +
                " name VARCHAR(32) NOT NULL, desc VARCHAR(255) NOT NULL, appid VARCHAR(32) NOT NULL," +
                " version VARCHAR(32) NOT NULL, package_name VARCHAR(32) NOT NULL, task_icon VARCHAR(32) NOT NULL DEFAULT ''," +
                " integral INTEGER NOT NULL DEFAULT 0, case_count INTEGER NOT NULL DEFAULT 0," +
                " log_path VARCHAR(255) NOT NULL DEFAULT '', report_case_count INTEGER NOT NULL DEFAULT 0," +
                " start_time INTEGER NOT NULL, end_time INTEGER NOT NULL, web_page_url VARCHAR(255) NOT NULL DEFAULT ''," +
                " sign_user_num INTEGER NOT NULL DEFAULT 0, status INTEGER NOT NULL DEFAULT 0," +
                " pass_count INTEGER NOT NULL DEFAULT 0, fail_count INTEGER NOT NULL DEFAULT 0," +
                " last_case_id INTEGER NOT NULL DEFAULT 0, last_update_time INTEGER DEFAULT 0," +
                " pkg_download_url VARCHAR(255) NOT NULL DEFAULT ''," +
                " pkg_md5 VARCHAR(255) NOT NULL DEFAULT ''," +
                " pkg_download_type INTEGER DEFAULT 0," +
                " act_id INTEGER NOT NULL DEFAULT 0"+//活动id
                ");");

        // create cases table
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_TEST_CASES
                + "(id INTEGER, uin VARCHAR(32) NOT NULL, task INTEGER NOT NULL, name VARCHAR(200) NOT NULL," +
                " type INTEGER NOT NULL, scheme VARCHAR(255) NOT NULL," +
                " desc VARCHAR(255) NOT NULL, notice TEXT NOT NULL, step TEXT NOT NULL," +
                " expect_result TEXT NOT NULL, detailImg TEXT NOT NULL," +
                " integral INTEGER NOT NULL DEFAULT 0, result INTEGER NOT NULL," +
                " status INTEGER NOT NULL, report_status INTEGER NOT NULL," +
                " log_path VARCHAR(255) NOT NULL DEFAULT ''," +
                " last_update_time INTEGER DEFAULT 0" +
                ");");
        
        // create report item table
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_TEST_REPORT
                + "(id INTEGER PRIMARY KEY, uin VARCHAR(32) NOT NULL, caseId INTEGER NOT NULL, result INTEGER NOT NULL," +
                " startTime INTEGER DEFAULT 0, endTime INTEGER DEFAULT 0, sHandleLog INTEGER DEFAULT 0, eHandleLog INTEGER DEFAULT 0,"+
                " functions TEXT NOT NULL DEFAULT '', envInfo TEXT NOT NULL DEFAULT ''," +
                " feedback TEXT NOT NULL DEFAULT ''," +
                " isClear INTEGER NOT NULL DEFAULT 0," +
                " version VARCHAR(255) NOT NULL DEFAULT ''," +
                " imei VARCHAR(255) NOT NULL DEFAULT ''," +
                " mid VARCHAR(255) NOT NULL DEFAULT ''," +
                " mac VARCHAR(255) NOT NULL DEFAULT ''," +
                " type INTEGER NOT NULL," + //0任务包 1商品类
                " pkgDetail VARCHAR(255) NOT NULL DEFAULT ''," +
                "logFile TEXT," +
                "imageFile BLOB" +
                ");");

        // Push message table. update_time is stored as text of up to 16 characters, not as an
        // integer like the time columns of the other tables.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_TEST_XG_MESSAGE
                + "(id integer primary key autoincrement,"//主键
                + "msg_id varchar(64),"//信鸽消息id
                + "title varchar(128),"//消息的title
                + "activity varchar(256),"//消息所在的页面
                + "notificationActionType varchar(512),"//通知动作..
                + "content text,"//消息的内容
                + "customContent text,"//自定义内容
                + "update_time varchar(16));");
    }

    
    /**
     * TargetApi(11) marks this override for API 11 and up, the level where SQLiteOpenHelper gained
     * onDowngrade.
     */
    @TargetApi(11)
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // A new version of 0 only reruns onCreate, which leaves existing tables untouched because
        // of IF NOT EXISTS.
        if (newVersion == 0)
            onCreate(db);
        else {
            // When the stored version is higher, the call goes to the base class, whose default in
            // the Android SDK throws an SQLiteException and stops the open. Otherwise the tables
            // are rebuilt through onUpgrade, and the base class is then called as well.
            if (oldVersion > newVersion) {
                super.onDowngrade(db, oldVersion, newVersion);
            } else {
                onUpgrade(db, oldVersion, newVersion);
            }
            super.onDowngrade(db, oldVersion, newVersion);
        }
    }

    /**
     * Any older stored version lands here, for example 29 against DB_VERSION 30. Tables are
     * dropped rather than altered, so all cached tasks, cases, reports and messages are lost and
     * must be fetched again. A new table must be added to this drop list too; otherwise the old
     * table survives, and onCreate's IF NOT EXISTS keeps its old columns.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Log.i(TAG, "On upgrade db");

        db.execSQL(" DROP TABLE IF EXISTS " + TABLE_TEST_TASKS + ";");
        db.execSQL(" DROP TABLE IF EXISTS " + TABLE_TEST_CASES + ";");
        db.execSQL(" DROP TABLE IF EXISTS " + TABLE_TEST_REPORT + ";");
        db.execSQL(" DROP TABLE IF EXISTS " + TABLE_TEST_XG_MESSAGE + ";");
        onCreate(db);
    }
}
