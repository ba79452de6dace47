/*
 * Keeps the app's local SQLite data for tasks (t_tasks), test cases (t_cases), reports (t_report)
 * and push notifications (t_xg_notification), mostly keyed by the user's uin, behind one shared
 * instance. Nearly every method gets the database from getDatabase, runs one statement or query,
 * maps cursor rows onto model objects and closes the database in a finally block. Errors are
 * logged and turned into false, null, 0 or a possibly partial list instead of being thrown. The
 * overloads that take a SQLiteDatabase plus a needClose or closed flag let one open connection be
 * shared, as updateCaseToDB and updateTaskToDB do when they clear a table and reinsert rows inside
 * a single transaction. Many methods are synchronized on the instance, but the case navigation and
 * notification methods are not.
 */
package com.tencent.zb.utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.zb.models.TaskFactory;
import com.tencent.zb.models.TestCase;
import com.tencent.zb.models.TestReport;
import com.tencent.zb.models.TestTask;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.models.XGNotification;
import com.tencent.zb.utils.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TestDBManager {

    public static final String TAG = "TestDBManager";
    /**
     * Set lazily by getInstance. The field is public and non-final, so it can also be assigned
     * directly, and that skips the synchronized null check.
     */
    public static TestDBManager instance;

    /**
     * 获取实例
     */
    public static synchronized TestDBManager getInstance() {
        // getInstance is static synchronized, so concurrent first calls still create only one
        // instance.
        if (instance == null) {
            instance = new TestDBManager();
        }
        return instance;
    }

    /**
     * 清除当前任务用例到数据库
     */
    public synchronized boolean cleanCaseToDB(Context context, TestTask task, TestUser user) {
        // Passing a null database and true makes the full overload open its own connection and
        // close it afterwards.
        return cleanCaseToDB(context, task, user, null, true);
    }

    /**
     * 清除数据库中的测试报告
     */
    public synchronized boolean cleanReportToDB(Context context, TestUser user) {
        // Same delegation as cleanCaseToDB. The full overload deletes every row of t_report
        // whatever the user.
        return cleanReportToDB(context, user, null, true);
    }

    /**
     * 清除数据库中的任务列表
     */
    public synchronized boolean cleanTaskToDB(Context context, TestUser user) {
        // Same delegation. The full overload deletes every row of t_tasks, not just this user's.
        return cleanTaskToDB(context, user, null, true);
    }

    /**
     * 获取用户的任务数量
     */
    public synchronized int countTaskFromDB(Context context, TestUser user) {
        // Stays 0 when the query throws, so 0 can mean either no tasks or a failure.
        int count = 0;
        SQLiteDatabase db = null;
        try {
            db = getDatabase(context);
            Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM t_tasks WHERE uin = ?",
                    new String[]{user.getUin()});
            // COUNT(*) always yields exactly one row, so moveToFirst succeeds and column 0 holds
            // the count.
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
        } catch (Exception e) {
            Log.d(TAG, "Error count task by db", e);
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return count;
    }

    /**
     * 获取默认数据库
     */
    public SQLiteDatabase getDatabase(Context context) {
        // Nothing is cached here; each call asks the helper again, and each caller closes what it
        // gets unless told not to.
        SQLiteDatabase db = TestDBHelper.getInstance(context).getWritableDatabase();
        return db;
    }

    /**
     * 获取用户即将过期且未完成的任务数量
     */
    public synchronized int getExpireTaskCount(Context context, TestUser user) {
        int count = 0;
        SQLiteDatabase db = null;
        try {
            db = getDatabase(context);
            // Milliseconds, divided by 1000 below because end_time is compared in seconds.
            // Example: time 1,000,000,000,000 gives the bounds 1,000,000,000 and 1,000,518,400
            // (518400 = 6 × 86400). A task ending at 1,000,100,000 is counted; one ending exactly
            // at 1,000,000,000 is not.
            long time = System.currentTimeMillis();
            // 时间窗口为 6 天（单位：秒）
            Cursor cursor = db
                    .rawQuery(
                            "SELECT * FROM t_tasks WHERE report_case_count < case_count AND uin = ? AND end_time <= ? AND end_time > ? ",
                            new String[]{user.getUin(),
                                    String.valueOf(time / 1000 + 518400L),
                                    String.valueOf(time / 1000)});
            // The row count is the number of this user's tasks with fewer reported cases than
            // cases whose end falls in the half-open window (now, now + 6 days].
            count = cursor.getCount();
            Log.d(TAG, "Get expire task count from db : " + count);
            cursor.close();
        } catch (Exception e) {
            Log.d(TAG, "Error get task by db", e);
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return count;
    }

    /**
     * 获取指定用例的后一个用例
     */
    public TestCase getNextTestCase(Context context, TestUser user, TestCase preCase) {
        // Not synchronized, and the database is opened outside the try, so an exception from
        // getDatabase reaches the caller instead of becoming null.
        SQLiteDatabase db = getDatabase(context);
        try {
            // The task id comes from user.getTestTask(), not from preCase. ORDER BY id LIMIT 1
            // picks the smallest id greater than preCase's. Example: ids 3, 5, 9 and preCase 5
            // give 9; preCase 9 gives null.
            Cursor cursor = db.rawQuery(
                    "SELECT * FROM t_cases WHERE id > ? AND task = ? AND uin = ? ORDER BY id LIMIT 1",
                    new String[]{String.valueOf(preCase.getId()),
                            String.valueOf(user.getTestTask().getId()), user.getUin()});
            // This column-to-field mapping is repeated in getPrevTestCase and getCasesFromTask, so
            // a schema change must update all three.
            if (cursor.moveToFirst()) {
                TestCase tc = new TestCase();
                tc.setId(cursor.getInt(cursor.getColumnIndex("id")));
                tc.setName(cursor.getString(cursor.getColumnIndex("name")));
                tc.setType(cursor.getInt(cursor.getColumnIndex("type")));
                tc.setScheme(cursor.getString(cursor.getColumnIndex("scheme")));
                tc.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
                tc.setNotice(cursor.getString(cursor.getColumnIndex("notice")));
                tc.setStep(cursor.getString(cursor.getColumnIndex("step")));
                tc.setExpectResult(cursor.getString(cursor.getColumnIndex("expect_result")));
                tc.setIntegral(cursor.getInt(cursor.getColumnIndex("integral")));
                tc.setResult(cursor.getInt(cursor.getColumnIndex("result")));
                tc.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                tc.setDetailImgs(cursor.getString(cursor.getColumnIndex("detailImg")));
                tc.setReportStatus(cursor.getInt((cursor.getColumnIndex("report_status"))));
                // The cursor is closed before the early return; the finally block still closes the
                // database.
                cursor.close();
                Log.d(TAG, "Get next case: " + tc.toString());
                return tc;
            }
            cursor.close();
        } catch (Exception e) {
            Log.d(TAG, "Error get case by db", e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return null;
    }

    /**
     * 获取指定用例的前一个用例
     */
    public TestCase getPrevTestCase(Context context, TestUser user, TestCase curCase) {
        // Mirror of getNextTestCase, with the same unsynchronized, outside-the-try database open.
        SQLiteDatabase db = getDatabase(context);
        try {
            // ORDER BY id DESC LIMIT 1 picks the largest id smaller than curCase's. With ids 3, 5,
            // 9 and curCase 5 the result is 3; curCase 3 yields null.
            Cursor cursor = db.rawQuery(
                    "SELECT * FROM t_cases WHERE id < ? AND task = ? AND uin = ? ORDER BY id DESC LIMIT 1",
                    new String[]{String.valueOf(curCase.getId()),
                            String.valueOf(user.getTestTask().getId()), user.getUin()});
            if (cursor.moveToFirst()) {
                TestCase tc = new TestCase();
                tc.setId(cursor.getInt(cursor.getColumnIndex("id")));
                tc.setName(cursor.getString(cursor.getColumnIndex("name")));
                tc.setType(cursor.getInt(cursor.getColumnIndex("type")));
                tc.setScheme(cursor.getString(cursor.getColumnIndex("scheme")));
                tc.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
                tc.setNotice(cursor.getString(cursor.getColumnIndex("notice")));
                tc.setStep(cursor.getString(cursor.getColumnIndex("step")));
                tc.setExpectResult(cursor.getString(cursor.getColumnIndex("expect_result")));
                tc.setIntegral(cursor.getInt(cursor.getColumnIndex("integral")));
                tc.setResult(cursor.getInt(cursor.getColumnIndex("result")));
                tc.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                tc.setDetailImgs(cursor.getString(cursor.getColumnIndex("detailImg")));
                tc.setReportStatus(cursor.getInt((cursor.getColumnIndex("report_status"))));
                cursor.close();

                return tc;
            }
            cursor.close();
        } catch (Exception e) {
            Log.d(TAG, "Error get case by db", e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return null;
    }

    /**
     * 根据ID获取任务
     */
    public synchronized TestTask getTaskById(Context context, TestUser user, int id) {
        // Returned as null unless a row is mapped. An exception from the query or the mapping is
        // logged, and the method returns whatever task holds at that point.
        TestTask task = null;
        SQLiteDatabase db = null;
        try {
            db = getDatabase(context);
            Cursor cursor = db.rawQuery("SELECT * FROM t_tasks WHERE uin = ? AND id = ?",
                    new String[]{user.getUin(), String.valueOf(id)});
            // The result of moveToFirst is ignored. With no matching row, the outcome depends on
            // how TaskFactory.getTask handles a cursor that is not on a row.
            cursor.moveToFirst();
            task = TaskFactory.getTask(cursor);
            Log.d(TAG, "Get task: " + task.toString());
            cursor.close();
        } catch (Exception e) {
            Log.d(TAG, "Error get task by db", e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return task;
    }

    /**
     * 获取用例列表通过任务
     */
    public synchronized List<TestCase> getCasesFromTask(Context context, TestTask task,
            TestUser user) {
        // Delegates with its own connection, which is closed afterwards.
        return getCasesFromTask(context, task, user, null, true);
    }

    public synchronized LinkedList<TestTask> getTasksFromUser(Context context, TestUser user) {
        // Delegates with its own connection, which is closed afterwards.
        return getTasksFromUser(context, user, null, true);
    }

    public boolean updateTaskInfo(Context context, TestTask task) {
        return true;
    }

    public synchronized boolean insertTaskToDB(Context context, TestTask task, TestUser user) {
        return true;
    }

    /**
     * 插入通知数据到数据库
     */
    public boolean insertXGNotification(Context context, XGNotification xgNotificationData) {
        SQLiteDatabase db = null;
        try {
            db = getDatabase(context);
            // The id column is not filled here, so the new row's id is left to the table
            // definition.
            ContentValues cv = new ContentValues();
            cv.put("msg_id", xgNotificationData.getMsg_id());
            cv.put("title", xgNotificationData.getTitle());
            cv.put("content", xgNotificationData.getContent());
            cv.put("customContent", xgNotificationData.getCustomContent());
            cv.put("activity", xgNotificationData.getActivity());
            cv.put("notificationActionType", xgNotificationData.getNotificationActionType());
            cv.put("update_time", xgNotificationData.getUpdate_time());
            // The row id returned by insert is not inspected, so true only means no exception
            // escaped.
            db.insert("t_xg_notification", null, cv);
        } catch (Exception e) {
            Log.d(TAG, "Error insert xg notification by db", e);
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return true;
    }

    /**
     * 删除一条通知数据
     */
    public boolean deleteXGNotification(Context context, Integer id) {
        SQLiteDatabase db = null;
        try {
            db = getDatabase(context);
            // Returns true even when no row had that id. A null id throws in toString, and the
            // catch turns that into false.
            db.delete("t_xg_notification", "id=?", new String[]{id.toString()});
        } catch (Exception e) {
            Log.d(TAG, "Error delete xg notification by db", e);
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return true;
    }

    public boolean deleteAllXGNotification(Context context) {
        SQLiteDatabase db = null;
        try {
            db = getDatabase(context);
            // An empty where clause makes delete remove every notification row.
            db.delete("t_xg_notification", "", null);
        } catch (Exception e) {
            Log.d(TAG, "Error delete all xg notification by db", e);
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return true;
    }

    public boolean updateXGNotification(Context context, XGNotification xgNotificationData) {
        SQLiteDatabase db = null;
        try {
            db = getDatabase(context);
            ContentValues cv = new ContentValues();
            cv.put("msg_id", xgNotificationData.getMsg_id());
            cv.put("title", xgNotificationData.getTitle());
            cv.put("content", xgNotificationData.getContent());
            cv.put("customContent", xgNotificationData.getCustomContent());
            cv.put("activity", xgNotificationData.getActivity());
            cv.put("notificationActionType", xgNotificationData.getNotificationActionType());
            cv.put("update_time", xgNotificationData.getUpdate_time());
            // Rewrites every column except id for the row matching getId(). Matching no row still
            // returns true.
            db.update("t_xg_notification", cv, "id=?",
                    new String[]{xgNotificationData.getId().toString()});
        } catch (Exception e) {
            Log.d(TAG, "Error update xg notification by db", e);
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return true;
    }

    public XGNotification findXGNotification(Context context, Integer id) {
        SQLiteDatabase db = null;
        try {
            db = getDatabase(context);
            // The single column string holds comma-separated names, so all eight columns are
            // selected. The limit "1" returns at most one row; null means not found or an error.
            Cursor cursor = db.query("t_xg_notification", new String[]{
                    "id,msg_id,title,content,customContent,activity,notificationActionType,update_time"},
                    "id=?", new String[]{id.toString()}, null, null, null, "1");
            if (cursor.moveToFirst()) {
                XGNotification xgNotificationData = new XGNotification(
                        cursor.getInt(cursor.getColumnIndex("id")),
                        cursor.getLong(cursor.getColumnIndex("msg_id")),
                        cursor.getString(cursor.getColumnIndex("title")),
                        cursor.getString(cursor.getColumnIndex("content")),
                        cursor.getString(cursor.getColumnIndex("customContent")),
                        cursor.getString(cursor.getColumnIndex("activity")),
                        cursor.getInt(cursor.getColumnIndex("notificationActionType")),
                        cursor.getString((cursor.getColumnIndex("update_time"))));
                cursor.close();
                return xgNotificationData;
            }
            cursor.close();
        } catch (Exception e) {
            Log.d(TAG, "Error find xg notification by db", e);
            return null;
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return null;
    }

    public int getCount(Context context) {
        SQLiteDatabase db = null;
        int count = 0;
        try {
            db = getDatabase(context);
            // Counts every notification row; there is no per-user filter on this table.
            Cursor cursor = db.rawQuery("select count(*) from t_xg_notification", null);
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
        } catch (Exception e) {
            Log.d(TAG, "Error find xg notification by db", e);
            return 0;
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return count;
    }

    public List<XGNotification> getXGNotificationDataList(Context context) {
        SQLiteDatabase db = null;
        try {
            db = getDatabase(context);
            // Newest first by the stored update_time values. The result is an empty list when the
            // table is empty, but null on an error, so callers must handle both.
            Cursor cursor = db.rawQuery("SELECT * FROM t_xg_notification ORDER BY update_time DESC",
                    new String[]{});
            List<XGNotification> xgNotifications = new ArrayList<XGNotification>();
            while (cursor.moveToNext()) {
                XGNotification xgNotification = new XGNotification(
                        cursor.getInt(cursor.getColumnIndex("id")),
                        cursor.getLong(cursor.getColumnIndex("msg_id")),
                        cursor.getString(cursor.getColumnIndex("title")),
                        cursor.getString(cursor.getColumnIndex("content")),
                        cursor.getString(cursor.getColumnIndex("customContent")),
                        cursor.getString(cursor.getColumnIndex("activity")),
                        cursor.getInt(cursor.getColumnIndex("notificationActionType")),
                        cursor.getString((cursor.getColumnIndex("update_time"))));
                xgNotifications.add(xgNotification);
            }
            cursor.close();
            return xgNotifications;
        } catch (Exception e) {
            Log.d(TAG, "Error find xg notification by db", e);
            return null;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * 分页获取通知数据
     *
     * @param pageIndex 页码
     * @param pageSize 分页大小
     * @param prefix msg_id 过滤前缀
     */
    public List<XGNotification> getXGNotificationData(Context context, int pageIndex, int pageSize,
            String prefix) {
        SQLiteDatabase db = null;
        try {
            db = getDatabase(context);

            // pageIndex is 1-based. Example: pageIndex 3 and pageSize 20 give offset 40 and the
            // limit string "40,20", which covers rows 41 to 60 of the ordered result.
            int offset = (pageIndex - 1) * pageSize;

            Cursor cursor;
            // A null or empty prefix means no filter, so every notification is paged.
            if (prefix == null || "".equals(prefix)) {
                cursor = db.query("t_xg_notification", new String[]{
                        "id,msg_id,title,content,customContent,activity,notificationActionType,update_time"},
                        null, null, null, null, "update_time DESC",
                        String.valueOf(offset) + "," + String.valueOf(pageSize));
            } else {
                // LIKE prefix% matches msg_id values that start with the prefix, so "12" matches
                // 123 and 1200 but not 312. Any % or _ inside the prefix also act as wildcards.
                cursor = db.query("t_xg_notification", new String[]{
                        "id,msg_id,title,content,customContent,activity,notificationActionType,update_time"},
                        "msg_id like ?", new String[]{prefix + "%"}, null, null, "update_time DESC",
                        String.valueOf(offset) + "," + String.valueOf(pageSize));
            }

            // The page is built in update_time order. An error at any point returns null rather
            // than the rows read so far.
            List<XGNotification> xgNotifications = new ArrayList<XGNotification>();
            while (cursor.moveToNext()) {
                XGNotification xgNotification = new XGNotification(
                        cursor.getInt(cursor.getColumnIndex("id")),
                        cursor.getLong(cursor.getColumnIndex("msg_id")),
                        cursor.getString(cursor.getColumnIndex("title")),
                        cursor.getString(cursor.getColumnIndex("content")),
                        cursor.getString(cursor.getColumnIndex("customContent")),
                        cursor.getString(cursor.getColumnIndex("activity")),
                        cursor.getInt(cursor.getColumnIndex("notificationActionType")),
                        cursor.getString((cursor.getColumnIndex("update_time"))));
                xgNotifications.add(xgNotification);
            }
            cursor.close();
            return xgNotifications;
        } catch (Exception e) {
            Log.d(TAG, "Error find xg notification by db", e);
            return null;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    public synchronized boolean insertReportToDB(Context context, TestReport report,
            TestUser user) {
        SQLiteDatabase db = null;
        try {
            db = getDatabase(context);
            // The column values come entirely from report.getArgumenets(); the user argument is
            // not used.
            db.insert("t_report", null, report.getArgumenets());
        } catch (Exception e) {
            Log.d(TAG, "Error insert report by db", e);
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return true;
    }

    /**
     * 删除测试报告
     */
    public boolean deleteReport(Context context, int rid, boolean needClose) {
        SQLiteDatabase db = null;
        try {
            db = getDatabase(context);
            // rid is concatenated into the where clause. The method returns true only when at
            // least one row was deleted; passing false for needClose leaves the connection open.
            int count = db.delete("t_report", "id=" + rid, null);
            return count > 0;
        } catch (Exception e) {
            Log.d(TAG, "Error deleteReport from db", e);
            return false;
        } finally {
            if (db != null && needClose) {
                db.close();
            }
        }
    }

    /**
     * 根据uin获取测试报告
     */
    public synchronized List<TestReport> getReportByUin(Context context, String uin, SQLiteDatabase db, boolean closed) {
        // A null db makes the method open its own connection. The closed flag decides whether the
        // method closes the connection, so a caller can pass false to keep using one it supplied.
        List<TestReport> reports = new LinkedList<TestReport>();
        if (db == null) {
            db = getDatabase(context);
        }
        Log.d(TAG, "getReportByUin:"+String.valueOf(uin));
        try {
            // Reports are filtered by uin and returned in ascending id order.
            Cursor cursor = db.rawQuery("SELECT * FROM t_report WHERE uin = ? ORDER BY id",
                    new String[]{String.valueOf(uin)});
            while (cursor.moveToNext()) {
                TestReport report = new TestReport();
                report.setId(cursor.getInt(cursor.getColumnIndex("id")));
                report.setType(cursor.getInt(cursor.getColumnIndex("type")));
                report.setUin(cursor.getString(cursor.getColumnIndex("uin")));
                report.setCaseId(cursor.getInt(cursor.getColumnIndex("caseId")));
                report.setResult(cursor.getInt(cursor.getColumnIndex("result")));
                report.setStartTime(cursor.getLong(cursor.getColumnIndex("startTime")));
                report.setEndTime(cursor.getLong(cursor.getColumnIndex("endTime")));
                report.setsHandleLog(cursor.getLong(cursor.getColumnIndex("sHandleLog")));
                report.seteHandleLog(cursor.getLong(cursor.getColumnIndex("eHandleLog")));
                report.setFunctions(cursor.getString(cursor.getColumnIndex("functions")));
                report.setEnvInfo(cursor.getString(cursor.getColumnIndex("envInfo")));
                report.setFeedback(cursor.getString(cursor.getColumnIndex("feedback")));
                report.setIsClear(cursor.getInt(cursor.getColumnIndex("isClear")));
                report.setPkgDetail(cursor.getString(cursor.getColumnIndex("pkgDetail")));
                report.setVersion(cursor.getString(cursor.getColumnIndex("version")));
                report.setImei(cursor.getString(cursor.getColumnIndex("imei")));
                report.setMid(cursor.getString(cursor.getColumnIndex("mid")));
                report.setMac(cursor.getString(cursor.getColumnIndex("mac")));
                report.setLogFile(cursor.getString(cursor.getColumnIndex("logFile")));
                // imageFile is stored as a blob and turned back into an object by
                // TestReport.deserialize.
                report.setImageFile(TestReport.deserialize(cursor.getBlob(cursor
                        .getColumnIndex("imageFile"))));
                reports.add(report);
            }
            // An exception while reading rows leaves the reports read so far in the list, so a
            // partial list can be returned without any error signal.
            cursor.close();
        } catch (Exception e) {
            Log.d(TAG, "Error getReportByUin from db", e);
        } finally {
            if (db != null && closed) {
                db.close();
            }
        }
        Log.d(TAG, "Get " + reports.size() + " case");

        return reports;
    }

    public synchronized boolean updateCaseToDB(Context context, List<TestCase> cases,
            TestTask task, TestUser user) {
        SQLiteDatabase db = null;
        try {
            db = getDatabase(context);
            // The transaction starts before the clean, so the delete and all inserts commit
            // together or roll back together.
            db.beginTransaction();
            // 清除原来的用例
            if (cleanCaseToDB(context, task, user, db, false)) {
                for (TestCase tc : cases) {
                    ContentValues cv = new ContentValues();
                    // The case id comes from tc rather than being generated, so ids stay the same
                    // across a refresh. task and uin are copied from the arguments onto every row.
                    cv.put("id", tc.getId());
                    cv.put("task", task.getId());
                    cv.put("type", tc.getType());
                    cv.put("scheme", tc.getScheme());
                    cv.put("uin", user.getUin());
                    cv.put("name", tc.getName());
                    cv.put("desc", tc.getDesc());
                    cv.put("notice", tc.getNotice());
                    cv.put("step", tc.getStep());
                    cv.put("expect_result", tc.getExpectResult());
                    cv.put("integral", tc.getIntegral());
                    cv.put("result", tc.getResult());
                    cv.put("status", tc.getStatus());
                    cv.put("detailImg", tc.getDetailImgs());
                    cv.put("report_status", tc.getReportStatus());
                    db.insert("t_cases", null, cv);
                }
                // The transaction is marked successful only after every case has gone through
                // insert. The early return below still runs finally, where endTransaction without
                // this mark rolls back the delete.
                db.setTransactionSuccessful();
            } else {
                return false;
            }
        } catch (Exception e) {
            Log.d(TAG, "Error update case by db", e);
            return false;
        } finally {
            if (db != null) {
                // endTransaction must come before close; it commits or rolls back according to
                // whether setTransactionSuccessful ran.
                db.endTransaction();
                db.close();
            }
        }

        return true;
    }

    public synchronized boolean updateTaskReportCaseCntToDB(Context context, TestTask task,
            TestUser user) {
        SQLiteDatabase db = null;
        try {
            db = getDatabase(context);
            // The increment happens in SQL, so no count is read into Java first. If no row matches
            // this uin and task id, nothing changes and the method still returns true.
            db.execSQL(
                    "UPDATE t_tasks SET report_case_count = report_case_count + 1  WHERE uin = ? AND id = ?",
                    new String[]{user.getUin(), String.valueOf(task.getId())});
        } catch (Exception e) {
            Log.d(TAG, "Error update task report case count by db", e);
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return true;
    }

    public boolean updateTaskLastUpdateTime(Context context, TestTask task, long time) {
        SQLiteDatabase db = null;
        try {
            db = getDatabase(context);
            // Unlike the other task updates, this one is not restricted by uin, so every row with
            // this task id is updated.
            db.execSQL("UPDATE t_tasks SET last_update_time = ? WHERE id = ?",
                    new String[]{String.valueOf(time), String.valueOf(task.getId())});
        } catch (Exception e) {
            Log.d(TAG, "Error get task by db", e);
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return true;
    }

    public synchronized boolean updateCaseToDB(Context context, TestCase tc, TestTask task,
            TestUser user) {
        SQLiteDatabase db = null;
        try {
            // The null check only guards the log. A null tc then fails at tc.getStatus(), and the
            // catch turns that into false.
            if (tc != null) {
                Log.d(TAG, "update case to db:" + tc.toString());
            }
            db = getDatabase(context);
            // Only status, result and report_status change; the case content written by the list
            // overload stays as it was.
            db.execSQL(
                    "UPDATE t_cases SET status = ?, result = ?, report_status = ?  WHERE task = ? AND uin = ? AND id = ?",
                    new String[]{String.valueOf(tc.getStatus()), String.valueOf(tc.getResult()),
                            String.valueOf(tc.getReportStatus()), String.valueOf(task.getId()),
                            user.getUin(), String.valueOf(tc.getId())});
        } catch (Exception e) {
            Log.d(TAG, "Error update case by db", e);
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return true;
    }

    public synchronized boolean updateTaskProgressToDB(Context context, TestTask task,
            TestUser user) {
        SQLiteDatabase db = null;
        // Logged before the try, so a null task throws out of the method instead of returning
        // false.
        Log.d(TAG, "update task progress, task:" + task.toString());
        try {
            db = getDatabase(context);
            // Overwrites both counters with the task's values, unlike updateTaskReportCaseCntToDB,
            // which increments in place.
            db.execSQL(
                    "UPDATE t_tasks SET case_count = ?, report_case_count = ?  WHERE uin = ? AND id = ?",
                    new String[]{String.valueOf(task.getCaseCnt()),
                            String.valueOf(task.getReportCaseCount()), user.getUin(),
                            String.valueOf(task.getId())});
        } catch (Exception e) {
            Log.d(TAG, "Error update task case count by db", e);
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return true;
    }

    public synchronized boolean cleanCaseToDB(Context context, TestTask task, TestUser user,
            SQLiteDatabase db, boolean needClose) {
        // With a caller's db and needClose false, the connection stays open for the caller, for
        // example inside updateCaseToDB's transaction.
        if (db == null) {
            db = getDatabase(context);
        }
        try {
            // Removes only this task's cases for this uin; other tasks and users keep their rows.
            db.execSQL("DELETE FROM t_cases WHERE task = ? AND uin = ?",
                    new String[]{String.valueOf(task.getId()), user.getUin()});
        } catch (Exception e) {
            Log.d(TAG, "Error clean case by db", e);
            return false;
        } finally {
            if (db != null && needClose) {
                db.close();
            }
        }
        return true;
    }

    public synchronized boolean cleanReportToDB(Context context, TestUser user, SQLiteDatabase db,
            boolean needClose) {
        if (db == null) {
            db = getDatabase(context);
        }
        try {
            // Ignores the user and clears every report in the table.
            db.execSQL("DELETE FROM t_report");
        } catch (Exception e) {
            Log.d(TAG, "Error clean task by db", e);
            return false;
        } finally {
            if (db != null && needClose) {
                db.close();
            }
        }
        return true;
    }

    public synchronized boolean cleanTaskToDB(Context context, TestUser user, SQLiteDatabase db,
            boolean needClose) {
        if (db == null) {
            db = getDatabase(context);
        }
        try {
            // Ignores the user and clears every user's tasks; updateTaskToDB relies on this as its
            // first step.
            db.execSQL("DELETE FROM t_tasks");
        } catch (Exception e) {
            Log.d(TAG, "Error clean task by db", e);
            return false;
        } finally {
            if (db != null && needClose) {
                db.close();
            }
        }
        return true;
    }

    public synchronized List<TestCase> getCasesFromTask(Context context, TestTask task,
            TestUser user, SQLiteDatabase db, boolean needClose) {
        List<TestCase> list = new LinkedList<TestCase>();
        if (db == null) {
            db = getDatabase(context);
        }

        // task.toString() runs before the try, so a null task throws to the caller.
        Log.d(TAG, "get cases from task:" + task.toString());
        try {
            // Ascending id order, the same order that getNextTestCase and getPrevTestCase step
            // through.
            Cursor cursor = db.rawQuery("SELECT * FROM t_cases WHERE task = ? AND uin = ? ORDER BY id",
                    new String[]{String.valueOf(task.getId()), user.getUin()});
            while (cursor.moveToNext()) {
                TestCase tc = new TestCase();
                tc.setId(cursor.getInt(cursor.getColumnIndex("id")));
                tc.setName(cursor.getString(cursor.getColumnIndex("name")));
                tc.setType(cursor.getInt(cursor.getColumnIndex("type")));
                tc.setScheme(cursor.getString(cursor.getColumnIndex("scheme")));
                tc.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
                tc.setNotice(cursor.getString(cursor.getColumnIndex("notice")));
                tc.setStep(cursor.getString(cursor.getColumnIndex("step")));
                tc.setExpectResult(cursor.getString(cursor.getColumnIndex("expect_result")));
                tc.setIntegral(cursor.getInt(cursor.getColumnIndex("integral")));
                tc.setResult(cursor.getInt(cursor.getColumnIndex("result")));
                tc.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                tc.setDetailImgs(cursor.getString(cursor.getColumnIndex("detailImg")));
                tc.setReportStatus(cursor.getInt(cursor.getColumnIndex("report_status")));

                list.add(tc);
            }

            cursor.close();
        } catch (Exception e) {
            // Rows read before a failure stay in the list, and the list is returned as if
            // complete.
            Log.d(TAG, "Error get case by db", e);
        } finally {
            if (db != null && needClose) {
                db.close();
            }
        }
        Log.d(TAG, "Get " + list.size() + " case");

        return list;
    }

    public synchronized LinkedList<TestTask> getTasksFromUser(Context context, TestUser user,
            SQLiteDatabase db, boolean needClose) {
        LinkedList<TestTask> list = new LinkedList<TestTask>();
        if (db == null) {
            db = getDatabase(context);
        }
        try {
            Cursor cursor = db.rawQuery("SELECT * FROM t_tasks WHERE uin = ?",
                    new String[]{user.getUin()});
            while (cursor.moveToNext()) {
                // TaskFactory.getTask maps the cursor's current row; the loop advances the cursor
                // before each call.
                TestTask task = TaskFactory.getTask(cursor);
                Log.d(TAG, "Task: " + task.toString());
                list.add(task);
            }

            cursor.close();
        } catch (Exception e) {
            // On failure the tasks read so far are returned; the caller gets no error signal.
            Log.d(TAG, "Error get task by db", e);
        } finally {
            if (db != null && needClose) {
                db.close();
            }
        }

        return list;
    }

    public synchronized boolean updateTaskToDB(Context context, List<TestTask> tasks,
            TestUser user) {
        SQLiteDatabase db = null;
        try {
            db = getDatabase(context);
            // As in updateCaseToDB, the table is cleared and the given tasks are inserted inside
            // one transaction with needClose false. A failed clean returns false and the finally
            // block rolls the delete back.
            db.beginTransaction();
            if (!cleanTaskToDB(context, user, db, false)) {
                return false;
            }
            // Every row gets the uin of the given user. Because the clean removed all users'
            // tasks, afterwards t_tasks holds only this user's list.
            for (TestTask task : tasks) {
                ContentValues cv = new ContentValues();
                cv.put("id", task.getId());
                cv.put("uin", user.getUin());
                cv.put("executeType", task.getExecuteType());
                cv.put("subType", task.getSubType());
                cv.put("name", task.getName());
                cv.put("desc", task.getDesc());
                cv.put("appid", task.getAppid());
                cv.put("version", task.getVersion());
                cv.put("package_name", task.getPackageName());
                cv.put("task_icon", task.getTaskIcon());
                cv.put("integral", task.getIntegral());
                cv.put("case_count", task.getCaseCnt());
                cv.put("report_case_count", task.getReportCaseCount());
                cv.put("start_time", task.getStartTime());
                cv.put("end_time", task.getEndTime());
                cv.put("web_page_url", task.getWebPageUrl());
                cv.put("sign_user_num", task.getSignUpNum());
                cv.put("status", task.getStatus());
                cv.put("pass_count", task.getPassCount());
                cv.put("fail_count", task.getFailCount());
                cv.put("last_case_id", task.getLastCaseId());
                cv.put("pkg_download_url", task.getPkgDownloadUrl());
                cv.put("pkg_md5", task.getPkgMd5());
                cv.put("pkg_download_type", task.getPkgDownloadType());
                cv.put("act_id", task.getActId());
                db.insert("t_tasks", null, cv);
            }
            // Reached only after all inserts; without it, endTransaction in finally rolls back
            // both the delete and the inserts.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d(TAG, "Error update task by db", e);
            return false;
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
        return true;
    }

}
