/*
 * Decides what happens when a user opens a test task, and keeps each task's status in step with
 * the package installed on the device. The code sets status 2 once the end time has passed, 0 when
 * a package still has to be downloaded or installed, and 1 when testing can start. resetTaskStatus
 * chooses among these by the task's package download type, using the installed version, the MD5 or
 * a version comparison. gotoTaskDetail and updateTaskPackageInfo both call it. Every call binds
 * the task to the user and saves the user through UserUtil, so the stored user carries the last
 * evaluated task.
 */
package com.tencent.zb.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.tencent.zb.activity.task.TaskDetailActivity;
import com.tencent.zb.models.TaskPackage;
import com.tencent.zb.models.TestApp;
import com.tencent.zb.models.TestTask;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.synctask.DownloadPackage;
import com.tencent.zb.synctask.GotoTask;
import com.tencent.zb.webview.SafeWebActivity;
import com.tencent.zb.widget.AlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TaskUtil {
    public static final String TAG = "TaskUtil";

    /**
     * Routes by signup status. With signup status 1, sub types 2 and 101 are re-evaluated and
     * handled here, and other sub types are handed to GotoTask. Any other signup status binds the
     * task to the user, saves the user and opens TaskDetailActivity. Any exception is logged and
     * swallowed, so the caller sees no error; this includes the one a null task throws at the
     * first log line.
     */
    public static void gotoTaskDetail(final Activity mActivity, TestUser mUser, final TestTask mTask) {
        try {
            Log.d(TAG, "task info: " + mTask.toString());
            if (mTask.getSignupStatus() == 1) {
                if (mTask.getSubType() == 2 || mTask.getSubType() == 101) {
                    // The status must be recomputed before the branches below read it; this call
                    // also saves the user with the task bound.
                    resetTaskStatus(mActivity, mUser, mTask);
                    //长期有效，每次需重新检查是否需要下载安装包
                    if (mTask.getStatus() == 2) {
                        new AlertDialog.Builder(mActivity).setTitle(
                                "提示").setMessage("对不起，这个任务已过期！").setPositiveButton(
                                "确定", null).create().show();
                    } else if (mTask.getStatus() == 0) {
                        // Showing a dialog on an activity that is finishing would fail, so in that
                        // case the download prompt is skipped.
                        if (!mActivity.isFinishing()) {
                            new AlertDialog.Builder(mActivity).setTitle(
                                    "提示").setMessage("请先下载并安装测试程序，再进行测试").setPositiveButton(
                                    "下载", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // The download starts only when the user taps the
                                            // button, long after gotoTaskDetail has returned.
                                            new DownloadPackage(mActivity, mUser, mTask).execute();
                                        }
                                    }).setNegativeButton("取消", null).create().show();
                        }
                    } else { //可以进入测试
                        // Any status other than 0 and 2 opens the task's web page, passing title,
                        // URL, the login flag and the task id as extras.
                        Intent intent = new Intent(mActivity, SafeWebActivity.class);
                        Bundle b = new Bundle();
                        b.putString("title", mTask.getName());
                        b.putString("url", mTask.getWebPageUrl());
                        b.putBoolean("need_login_state", true);
                        b.putInt("taskId", mTask.getId());
                        intent.putExtras(b);
                        mActivity.startActivity(intent);
                    }
                } else {
                    Log.d(TAG, "will goto task: " + mTask.toString());
                    new GotoTask(mActivity, mUser, mTask).execute();
                }
            } else {
                // The user is saved with the task bound before the detail screen starts, so the
                // stored user already holds this task when that screen opens.
                mUser.bindTask(mTask);
                UserUtil.setUser(mActivity, mUser);
                Intent intent = new Intent(mActivity, TaskDetailActivity.class);
                Bundle b = new Bundle();
                intent.putExtras(b);
                mActivity.startActivity(intent);
            }
        } catch (Exception e) {
            Log.d(TAG, "goto task error:" + e.toString());
        }
    }

    /**
     * Copies the package fields of a freshly fetched TaskPackage into the task and then
     * re-evaluates its status, which also saves the user with the updated task.
     */
    public static void updateTaskPackageInfo(final Activity activity, TestTask task, TestUser user, TaskPackage taskpack) {
        Log.d(TAG, "updateTaskPackageInfo post start!");
        //更新任务安装包下载信息
        task.setPkgDownloadUrl(taskpack.getPkgName());
        task.setPkgMd5(taskpack.getPkgMd5());
        task.setPkgDownloadType(taskpack.getPkgDownloadType());
        task.setVersion(taskpack.getVersion());
        resetTaskStatus(activity, user, task);
    }

    public static boolean jumpTaskDetailOrCaseList(Context context, TestUser mUser, TestTask task) {
        return true;
    }

    public static boolean checkDownloadPkg(final Context context, TestUser user, TestTask task) {
        return true;
    }

    /**
     * True when the sub type is 100 or 101, or when the end time is at or after a fixed cutoff
     * timestamp; false otherwise.
     */
    public static boolean isLongTerm(TestTask task) {
        boolean r = false;
        Log.d(TAG, "check is long term");
        if (task.getSubType() == 100 || task.getSubType() == 101) {
            r = true;
        } else if (task.getEndTime() >= DatetimeUtil.StringToTimestamp("2060-12-31 23:59:59")) {
            return true;
        }
        return r;
    }

    /**
     * Besides answering, this marks an expired task with status 2, and a task that has not expired
     * keeps its status. For example, an end time of 1000 against a clock of 1500000 ms (1500 s)
     * counts as expired, but an end time equal to the current second does not.
     */
    public static boolean isTaskExpried(TestTask task) {
        boolean r = false;
        Log.d(TAG, "check task is expried");
        if (task.getEndTime() < System.currentTimeMillis() / 1000) {
            Log.d(TAG, "task has expired.");
            task.setStatus(2);
            r = true;
        }
        return r;
    }

    //重设任务为可以进行状态（已完后，下载状态，已过期）
    public static void resetTaskStatus(Context context, TestUser user, TestTask task) {
        Log.d(TAG, "start to reset task status: " + task.toString());
        // currentTimeMillis is divided by 1000 so the clock is compared with the end time in
        // seconds.
        if (task.getEndTime() < System.currentTimeMillis() / 1000) {
            Log.d(TAG, "task has expired.");
            task.setStatus(2);
        } else {
            String md5;
            if (task.getPkgDownloadType() == 0) { //无需下载安装包
                Log.d(TAG, "pkg download type is no need download");
                task.setStatus(1);
            } else if (task.getPkgDownloadType() == 1) {
                Log.d(TAG, "pkg download type is download product");
                String version = PackageUtil.getPackageVersion(context, task.getPackageName());
                Log.d(TAG, "pkg download type is download product, version is: " + version);
                // An empty or null version from PackageUtil is taken as not installed; any
                // non-empty version, old or new, counts as ready.
                if (version == null || "".equals(version)) {//未安装
                    task.setStatus(0);
                } else {
                    task.setStatus(1);
                }
            } else { //else using md5 to check
                //更新任务状态，如果在本地已经存在，则已可以测试
                ApplicationInfo ai = PackageUtil.getAppInfo(context, task.getPackageName());
                md5 = PackageUtil.getPackageMd5(ai);
                Log.d(TAG, "app info, package md5: " + md5 + ", task md5: " + task.getPkgMd5());
                if (task.getPkgDownloadType() == 3 || task.getPkgDownloadType() == 2) {
                    // Type 3 uses the MD5 only when one was read from the device; an exact match
                    // with the task's MD5 gives status 1, and any difference gives 0.
                    if (task.getPkgDownloadType() == 3 && (md5 != null && !"".equals(md5))) {
                        if (task.getPkgMd5().equals(md5)) {
                            task.setStatus(1);
                        } else {
                            task.setStatus(0);
                        }
                    } else if (task.getPkgDownloadType() == 2 ||
                            (md5 == null || "".equals(md5))) { //按安装包版本判断下载状态
                        resetTaskStatusByVersion(context, task);
                    }
                }
            }
        }
        // Because the user is saved here, callers never need to persist it themselves after a
        // reset.
        user.bindTask(task);
        UserUtil.setUser(context, user);
        Log.d(TAG, "reset taskStatus:" + task.getStatus() + ", task type:" + task.getSubType()
                + ", pkg download type: " + task.getPkgDownloadType());
    }

    /**
     * Works from the TestApp record PackageUtil finds for the task's package. Sub types 2 and 101
     * are simply ready. For other sub types the version fields are filled from that record, and
     * status is then set by expiry, the download type, the MD5 for type 3, or, for the remaining
     * types, by package presence, task type and app.equals(task). Unlike resetTaskStatus, it
     * neither binds the task nor saves the user.
     */
    public static void resetTaskStatus_del(Context context, TestTask task) {
        if (task.getSubType() == 2 || task.getSubType() == 101) {
            Log.d(TAG, "task is qs or check in tpye.");
            task.setStatus(1);
        } else {
            List<TestTask> alllTasks = new ArrayList<TestTask>();
            alllTasks.add(task);
            boolean fullversion = true;
            // A single-element list is passed, so the lookup covers only this task's package.
            HashMap<String, TestApp> testPackages = PackageUtil.getLocalTestPackageOfTasks(
                    context, alllTasks, fullversion);
            String ver = null;
            String taskVer = null;
            TestApp app = null;

            if (testPackages != null && testPackages.containsKey(task.getPackageName())) {
                app = testPackages.get(task.getPackageName());
            }
            if (app != null) {
                Log.d(TAG, "find app:" + app.toString());
                ver = app.getRealVersion();
                taskVer = app.getFullVersion();
            }
            Log.d(TAG, "start to reset package download status, pkg download type: " + task.getPkgDownloadType());
            //设置安装包显示版本信息
            task.setPackageDetail(taskVer);
            task.setRealVersion(ver);
            // The version fields are already written before this check, so an expired task still
            // carries them; the early return skips the final log.
            if (task.getEndTime() < System.currentTimeMillis() / 1000) {
                Log.d(TAG, "task has expired.");
                task.setStatus(2);
                return;
            } else if (task.getPkgDownloadType() == 0) {
                Log.d(TAG, "pkg download type is no need download");
                //无需下载
                task.setStatus(1);
            } else if (task.getPkgDownloadType() == 1) {
                Log.d(TAG, "pkg download type is download product");
                if (app != null) {
                    task.setStatus(1);
                } else {
                    task.setStatus(0);
                }
            } else if (task.getPkgDownloadType() == 3) {
                Log.d(TAG, "pkg download type is download md5");
                //通过md5校验判断是否下载
                ApplicationInfo ai = PackageUtil.getAppInfo(context, task.getPackageName());
                Log.d(TAG, "appinfo: " + ai);
                String md5 = PackageUtil.getPackageMd5(ai);
                Log.d(TAG, "app info, package md5: " + md5);
                if (task.getPkgMd5().equals(md5)) {
                    task.setStatus(1);
                } else {
                    task.setStatus(0);
                }
            } else {
                if (app == null) {
                    Log.d(TAG, "package not exists:" + task.getPackageName());
                    //package not install
                    task.setStatus(0);
                } else if (task.getSubType() != app.getTaskType()) {
                    Log.d(TAG, "package type is defrent, package exists:" + app.getTaskType() + ", need package type:" + task.getSubType());
                    if (task.getSubType() == 0) {
                        //指定版本安装包，类型不正确，需要重新下载
                        task.setStatus(0);
                    } else { //不是指定版本包，不关心版本匹配
                        if (app.equals(task)) { //同版本判断
                            Log.d(TAG, "package type exists:" + app.getTaskType() + ", but need noinstrument package, and ver matching.");
                            //同一个插桩或渠道包，不需要重新下载
                            task.setStatus(1);
                        } else {
                            Log.d(TAG, "package type exists:" + app.getTaskType() + ", but need noinstrument package, and ver not matching.");
                            task.setStatus(0);
                        }
                    }
                } else if (app.equals(task)) {
                    //类型一致且是同版本
                    Log.d(TAG, "package type exists:" + app.getTaskType() + ", need same type package, and ver matching.");
                    task.setStatus(1);
                    //设置安装包显示版本信息
                    task.setPackageDetail(taskVer);
                    task.setRealVersion(ver);
                } else {
                    Log.d(TAG, "package type exists:" + app.getTaskType() + ", need same type package, but ver not matching.");
                    //类型一致，但是版本不匹配
                    task.setStatus(0);
                }
            }

            Log.d(TAG, "reset taskStatus:" + task.getStatus() + ", task type:" + task.getSubType()
                    + ", pkg download type: " + task.getPkgDownloadType());
        }
    }

    /**
     * A missing or empty local version gives status 0. Otherwise a negative result from
     * StringUtil.compare(local, task) gives 0, and zero or positive gives 1.
     */
    public static void resetTaskStatusByVersion(Context context, TestTask task) {
        String localVersion = PackageUtil.getPackageVersion(context, task.getPackageName());
        String taskVersion = task.getVersion();
        Log.d(TAG, "compare version, local version: " + localVersion + ", taskVersion: " + taskVersion);
        if ("".equals(localVersion) || localVersion == null) {
            task.setStatus(0);
        } else {
            int r = StringUtil.compare(localVersion, taskVersion);
            if (r < 0) {
                task.setStatus(0);
            } else {
                task.setStatus(1);
            }
        }
    }
}
