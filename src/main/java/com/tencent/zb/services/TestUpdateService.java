/*
 * Downloads an update package in a started service and shows its progress in one status-bar
 * notification. onStartCommand prepares the target file through FileUtil, posts the notification
 * with createNotification, then calls startUpdate, which runs downloadUpdateFile on a new thread.
 * The download writes the file and moves the notification's progress bar in 5 percent steps,
 * sharing mBuilder, notificationManager and notification_id with the other methods. When it ends,
 * the thread posts DOWN_OK or DOWN_ERROR to a Handler, which rewrites the same notification and,
 * on success, opens the package installer for the file.
 */
package com.tencent.zb.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.tencent.zb.R;
import com.tencent.zb.utils.FileUtil;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.http.HttpRequest;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 软件更新
 */

public class TestUpdateService extends Service {
    /**
     * Values of Message.what sent from the download thread to the handler in startUpdate.
     */
    public static final int       DOWN_OK     = 1;
    public static final int       DOWN_ERROR  = 0;

    public String                 appName;

    // 通知栏
    public NotificationManager    notificationManager;
    public Notification           notification;
    public Intent                 updateIntent;
    public PendingIntent          pendingIntent;
    /**
     * Every notify call in this class passes this id, so each update replaces the one notification
     * instead of adding another.
     */
    public int                    notification_id = 1;
    public static final String    TAG             = "TestUpdateService";
    /**
     * Sixty seconds in milliseconds, used for both the connect timeout and the read timeout.
     */
    public static final int       TIMEOUT         = 1000 * 60;                       // 超时

    /**
     * Built in createNotification and then used by the download loop and by the handler, so
     * createNotification has to run before either of them.
     */
    public NotificationCompat.Builder mBuilder;
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    /**
     * 创建通知
     */
    public void createNotification() {
        // 创建一个NotificationManager的引用
        notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setContentTitle("开始下载:zb.apk");
        mBuilder.setContentText("Download in progress");
        mBuilder.setSmallIcon(R.drawable.notifybig);

        // Shows the notification at once, before any bytes arrive, so the user sees that the
        // download has begun.
        notificationManager.notify(notification_id, mBuilder.build());
        Log.d(TAG, "notification load end!");
    }

    /**
     * 下载更新包
     */
    public long downloadUpdateFile(String _url, String _saveFile)
            throws Exception {
        // The relative path is turned into a full address by HttpRequest.serverUrl before the
        // connection opens.
        URL url = new URL(HttpRequest.serverUrl(_url));
        Log.d(TAG, "begin download:" + _url);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        // Total size reported by the server, used as the base for the percent computed in the
        // loop.
        int resultLen = conn.getContentLength();

        int readLen = 0;
        int downLen = 0;
        // Only a 404 status becomes an exception here; other status codes go on to getInputStream.
        if (conn.getResponseCode() == 404) {
            throw new Exception("fail!");
        }
        InputStream is = conn.getInputStream();

        OutputStream os = null;
        try {
            // Passing false truncates any earlier content of the file instead of appending to it.
            os = new FileOutputStream(_saveFile, false);
            byte buffer[] = new byte[1024];
            int percent_progress = 0;
            while ((readLen = is.read(buffer)) != -1) {
                os.write(buffer, 0, readLen);
                downLen += readLen;
                // 每++upLoadLen大于5%,即发送一次通知且刷新一次ui
                if (percent_progress == 0
                        || (downLen * 100) / resultLen - 5 >= percent_progress) {
                    // The first chunk always passes because percent_progress starts at 0. After
                    // that the bar moves 5 points only when the downloaded share is at least 5
                    // points ahead of it. For example, with 1000 bytes in total and 120 read, 12 -
                    // 5 = 7 >= 5, so the bar goes from 5 to 10. Because it grows by at most 5 per
                    // chunk, the bar can trail the real share.
                    percent_progress += 5;
                    mBuilder.setProgress(100, percent_progress, false);
                    notificationManager.notify(notification_id, mBuilder.build());
                }
            }
        } finally {
            // The nested finally makes disconnect run even if closing a stream throws.
            try {
                if (os != null) {
                    os.close();
                }
                is.close();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        // Number of bytes actually read. The caller reports success only when this is above zero.
        return downLen;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The file is prepared before the notification and the download, because both the download
        // thread and the handler read FileUtil.updateFile.
        appName = "zb";

        // 创建下载文件
        FileUtil.createApkFile(appName);
        Log.d(TAG, "File update created:" + FileUtil.updateFile.toString());

        // 创建通知
        createNotification();

        // 下载
        startUpdate();

        // Returns the default start mode. The download keeps running on its own thread after this
        // returns.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 启动更新
     */
    public void startUpdate() {
        // The handler is bound to the thread that calls startUpdate. Reached from onStartCommand,
        // that is the main thread, so the notification and activity calls below run there.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case DOWN_ERROR: // 下载失败
                        mBuilder.setContentText("下载失败！");
                        mBuilder.setProgress(0, 0, false);
                        notificationManager.notify(notification_id, mBuilder.build());
                        break;
                    case DOWN_OK: // 下载完成
                        Log.d(TAG, "download OK:");
                        // The downloaded file is offered to the package installer in two ways: as
                        // the notification's tap action and by starting the activity at once.
                        Uri uri = Uri.fromFile(FileUtil.updateFile);
                        Intent killintent = new Intent(Intent.ACTION_VIEW);
                        killintent.setDataAndType(uri,
                                "application/vnd.android.package-archive");
                        pendingIntent = PendingIntent.getActivity(
                                TestUpdateService.this, 0, killintent, 0);
                        mBuilder.setContentText("下载完成，点击安装");
                        mBuilder.setProgress(0, 0, false);
                        mBuilder.setContentIntent(TestUpdateService.this.pendingIntent);
                        notificationManager.notify(notification_id, mBuilder.build());
                        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from
                        // a service context.
                        killintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(killintent);
                        break;
                }
            }
        };
        // One Message is shared and sent at most once, as either DOWN_OK or DOWN_ERROR. If the
        // download returns zero bytes without an exception, nothing is sent and the notification
        // keeps its last state.
        final Message message = new Message();

        new Thread(new Runnable() {
            public void run() {
                try {
                    long downloadSize = downloadUpdateFile(
                            "https://crowdtest.example/index.php/checkCrowdTestPkgDownload",
                            FileUtil.updateFile.toString());
                    if (downloadSize > 0) {
                        // 下载成功
                        message.what = DOWN_OK;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    message.what = DOWN_ERROR;
                    handler.sendMessage(message);
                }
            }
        }).start();
    }
}
