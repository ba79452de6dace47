/*
 * Shows an upgrade dialog for the app's own package, then downloads and installs the new APK.
 * Static helpers fetch the server package description through TaskHttpRequest and store it in the
 * shared static appPackage. They also cache local and server version numbers in static fields,
 * where -1 or the empty string means not yet read. onCreate needs appPackage to have been set by
 * one of those helpers first. The update button enqueues a DownloadManager request and keeps its
 * id in mDownloadId, and the inner receiver matches completion broadcasts against that id, then
 * launches the package installer or shows an error.
 */
package com.tencent.zb;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.zb.models.AppPackage;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.http.TaskHttpRequest;

import java.io.File;

import org.json.JSONObject;

public class UpgradeActivity extends BaseActivity {

    public static final String TAG = "UpdateActivity";

    public TextView mTitle, mContent;

    public Button mUpdateBtn, mCancelBtn;

    public Button mCloseBtn;

    public View mContentLayout;

    public View mProgressLayout;

    /**
     * Sent as the type query parameter of the download URL; doUpdate sets it to 2 before building
     * the URL.
     */
    public int mInternalExternalType;

    public UpgradeReceiver mReceiver;

    /**
     * Id of the enqueued download, or -1 when none is in progress; the cancel button and the
     * receiver both test this sentinel.
     */
    public long mDownloadId = -1L;

    /**
     * Copied from the updateType intent extra; the value 2 hides the cancel button.
     */
    public int mUpdateType = 0;

    public DownloadManager mDownloadManager;

    /**
     * Last package description parsed from the server, shared by every instance and replaced by
     * each successful fetch in the static helpers; onCreate backs out at once while it is null.
     */
    public static AppPackage appPackage;

    /**
     * Process-wide caches: -1 and the empty string mean not read yet, so a read that fails or is
     * skipped is tried again on the next call.
     */
    public static int localBigVersion = -1;

    public static int localSmallVersion = -1;

    public static String localBigVersionName = "";

    public static String localVersionName = "";

    public static int serverBigVersion = -1;

    public static int serverSmallVersion = -1;

    public static String serverVersionName = "";

    /**
     * Fetches the server package description, stores it in appPackage and returns
     * appPackage.versionNameCompare against the installed version name. The result stays 0 when
     * the reply's result field is not 0, or when the request, parsing or comparison throws,
     * because the exception is only logged. The local int serverVersionName hides the static
     * String field of the same name, so that field is not written here.
     */
    public static int compareVersionName(Context context, boolean checkImmediately) {
        int serverVersionName = 0;
        try {
            JSONObject jsonObject = TaskHttpRequest.getPkgVersionFromRemote();
            if (jsonObject.getInt("result") == 0) {
                Log.d(TAG, "getPkgVersionFromRemote:" + jsonObject.toString());

                localVersionName = DeviceUtil.getVersionName(context);
                JSONObject data = jsonObject.getJSONObject("data");
                appPackage = AppPackage.deserialize(data);

                serverVersionName = appPackage.versionNameCompare(localVersionName, checkImmediately);
                Log.d(TAG, "versionNameCompare: " + serverVersionName);
            }

        } catch (Exception e) {
            Log.e(TAG, "GetPkgVersionFromRemote fail", e);
        }
        Log.d(TAG, "server version name : " + serverVersionName);
        return serverVersionName;
    }

    @SuppressLint("NewApi")
    private void doUpdate() {
        // Disables the update button first, so a second tap cannot enqueue another download while
        // this one runs.
        showProgress();
        // 下载apk目录初始化
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Creates the public Downloads directory if it is absent, because
        // setDestinationInExternalPublicDir below writes into it.
        dir.mkdirs();

        mInternalExternalType = 2;
        String url = "https://tasks.example/index.php/checkCrowdTestPkgDownload?type="
                + mInternalExternalType;

        mDownloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

        // VISIBILITY_VISIBLE keeps the system notification shown while the download runs; this
        // setter exists only from Honeycomb on.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        }
        // The download is hidden from the Downloads app and may use Wi-Fi or mobile data, but not
        // while roaming.
        request.setVisibleInDownloadsUi(false)
                .setAllowedNetworkTypes(
                        DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false).setTitle(getString(R.string.update_notification_title));

        // Fixed file name CrowdTest.apk in the public Downloads directory; the receiver later
        // reads the actual path back from the download's row.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                "CrowdTest.apk");
        // UpgradeReceiver compares EXTRA_DOWNLOAD_ID against the returned id.
        mDownloadId = mDownloadManager.enqueue(request);
        Log.d(TAG, "Upgrade file id: " + mDownloadId);
    }

    /**
     * Returns the first dot-separated part of the installed version name and caches it in
     * localBigVersion. Example: 3.5.12 splits into three parts, so the result is 3. A name with
     * fewer than three parts, such as 3.5, leaves the value at -1, and the next call parses again.
     */
    public static int getLocalBigVersion(Context ctx) {
        if (localBigVersion == -1) {
            localVersionName = DeviceUtil.getVersionName(ctx);
            // 按 . 分段，取第一段作为大版本
            String[] versionNames = localVersionName.split("\\.");
            if (versionNames.length > 2) {
                localBigVersion = Integer.valueOf(versionNames[0]);
            }
        }
        Log.d(TAG, "local big version : " + localBigVersion);
        return localBigVersion;
    }

    /**
     * Returns the second dot-separated part of the installed version name, cached the same way.
     * Example: 3.5.12 gives 5, while 3.5 has only two parts and leaves -1.
     */
    public static int getLocalSmallVersion(Context ctx) {
        if (localSmallVersion == -1) {
            localVersionName = DeviceUtil.getVersionName(ctx);
            // 按 . 分段，取第二段作为小版本
            String[] versionNames = localVersionName.split("\\.");
            if (versionNames.length > 2) {
                localSmallVersion = Integer.valueOf(versionNames[1]);
            }
        }
        Log.d(TAG, "local small version : " + localSmallVersion);
        return localSmallVersion;
    }

    /**
     * Builds big.small from the installed version name and caches the string; it also fills
     * localBigVersion and localSmallVersion. Example: 3.5.12 gives 3.5. A two-part name, when
     * neither number has been read, yields -1.-1, which is then cached because it is not empty.
     */
    public static String getLocalBigVersionName(Context ctx) {
        if ("".equals(localBigVersionName) || null == localBigVersionName) {
            localVersionName = DeviceUtil.getVersionName(ctx);
            // 按 . 分段，取前两段作为大版本和小版本
            String[] versionNames = localVersionName.split("\\.");
            if (versionNames.length > 2) {
                localBigVersion = Integer.valueOf(versionNames[0]);
                localSmallVersion = Integer.valueOf(versionNames[1]);
            }
            localBigVersionName = String.valueOf(localBigVersion) + "." + String.valueOf(localSmallVersion);
            Log.d(TAG, "version name : " + localVersionName);
            Log.d(TAG, "local big version name : " + localBigVersionName);
        }
        Log.d(TAG, "local big version name : " + localBigVersionName);
        return localBigVersionName;
    }

    /**
     * Fetches the package description and caches its big version. While the fetch fails or the
     * reply's result is not 0, the value stays -1 and every call repeats the request. A successful
     * fetch also replaces appPackage.
     */
    public static int getServiceBigVersion() {
        if (serverBigVersion == -1) {
            try {
                JSONObject jsonObject = TaskHttpRequest.getPkgVersionFromRemote();
                if (jsonObject.getInt("result") == 0) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    appPackage = AppPackage.deserialize(data);
                    serverBigVersion = appPackage.getBigVersion();
                    Log.d(TAG, "serverBigVersion: " + serverBigVersion);
                }
            } catch (Exception e) {
                Log.e(TAG, "GetPkgVersionFromRemote fail", e);
            }
        }
        Log.d(TAG, "server big version : " + serverBigVersion);
        return serverBigVersion;
    }

    /**
     * Same pattern as getServiceBigVersion but for the small version, with its own request. The
     * two caches are filled independently, so each may trigger a fetch.
     */
    public static int getServiceSmallVersion() {
        if (serverSmallVersion == -1) {
            try {
                JSONObject jsonObject = TaskHttpRequest.getPkgVersionFromRemote();
                if (jsonObject.getInt("result") == 0) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    appPackage = AppPackage.deserialize(data);
                    serverSmallVersion = appPackage.getSmallVersion();
                    Log.d(TAG, "serverSmallVersion: " + serverSmallVersion);
                }
            } catch (Exception e) {
                Log.e(TAG, "GetPkgVersionFromRemote fail", e);
            }
        }
        Log.d(TAG, "server small version : " + serverSmallVersion);
        return serverSmallVersion;
    }

    /**
     * Reverses showProgress after a cancelled download, so the user can start the update again.
     */
    private void hideProgress() {
        mContentLayout.setVisibility(View.VISIBLE);
        mProgressLayout.setVisibility(View.GONE);
        mUpdateBtn.setEnabled(true);
    }

    /**
     * Logs, then delegates to compareVersionName and returns its value unchanged, including 0 on
     * failure.
     */
    public static int isNeedUpdate(Context context, boolean checkImmediately) {
        Log.d(TAG, "Check Update...");
        return compareVersionName(context, checkImmediately);
    }

    /**
     * Switches the dialog into an error state: err appears under the warning title and the update
     * and cancel row is hidden. Only the close button remains, and it calls onBackPressed.
     */
    private void showError(String err) {
        mContentLayout.setVisibility(View.VISIBLE);
        mProgressLayout.setVisibility(View.GONE);
        mTitle.setText(R.string.warn);
        mContent.setText(err);
        findViewById(R.id.upgrade_err).setVisibility(View.VISIBLE);
        findViewById(R.id.upgrade_btns).setVisibility(View.GONE);
        findViewById(R.id.upgrade_close).setVisibility(View.VISIBLE);
    }

    /**
     * Opens the system package installer on the downloaded file and ends this activity with
     * RESULT_CANCELED. A null or empty path returns without action. Any exception from building or
     * starting the intent is logged and a toast is shown, and the activity stays open.
     */
    public void doInstall(String filePath) {
        try {
            if (filePath == null || "".equals(filePath)) {
                return;
            }
            Log.d(TAG, "Start install package: " + filePath);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // FLAG_ACTIVITY_NEW_TASK starts the installer in its own task, apart from this
            // activity, which finishes right after.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(new File(filePath)),
                    "application/vnd.android.package-archive");
            startActivity(intent);
            setResult(RESULT_CANCELED);
            finish();
        } catch (Exception e) {
            Log.d(TAG, "install error:" + e.toString());
            Toast.makeText(this, "安装失败!", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upgrade);
        // Without a package description there is nothing to show, so the activity backs out before
        // any view or receiver is set up; mReceiver then stays null, which onDestroy checks.
        if (appPackage == null) {
            onBackPressed();
            return;
        }
        Log.d(TAG, "appPackage:" + appPackage.toString());
        mContentLayout = findViewById(R.id.upgrade_content_layout);
        mProgressLayout = findViewById(R.id.upgrade_process_layout);
        mTitle = (TextView) findViewById(R.id.upgrade_title);
        mTitle.setText(appPackage.getNewVersion(this));

        mContent = (TextView) findViewById(R.id.upgrade_content);
        mContent.setText(appPackage.getVersionDesc());

        mUpdateBtn = (Button) findViewById(R.id.upgrade_do);
        mUpdateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doUpdate();
            }
        });

        // getExtras() must be non-null here, so the activity has to be started with an extras
        // bundle.
        mUpdateType = this.getIntent().getExtras().getInt("updateType", 0);
        mCancelBtn = (Button) findViewById(R.id.cancel);
        if (mUpdateType == 2) {
            mCancelBtn.setVisibility(View.GONE);
        } else {
            mCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // During a download, cancel removes it and resets the sentinel, so a later
                    // completion broadcast for it is ignored; otherwise cancel leaves the dialog.
                    if (mDownloadId != -1L) {
                        mDownloadManager.remove(mDownloadId);
                        mDownloadId = -1L;
                        hideProgress();
                    } else {
                        onBackPressed();
                    }
                }
            });
        }

        mCloseBtn = (Button) findViewById(R.id.upgrade_close);
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        setTypeFace(R.id.root);

        // Registered after the views exist, because onReceive calls showError and doInstall, which
        // touch them; onDestroy unregisters it.
        mReceiver = new UpgradeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        registerReceiver(mReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so the dialog cannot be dismissed with it; the cancel and
        // close buttons call onBackPressed directly instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void showProgress() {
        mContentLayout.setVisibility(View.GONE);
        mProgressLayout.setVisibility(View.VISIBLE);
        mUpdateBtn.setEnabled(false);
    }

    /**
     * Receives the system download broadcasts but acts on completion only when the id matches
     * mDownloadId, so other downloads are ignored.
     */
    public class UpgradeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent
                    .getAction())) {// 下载完成
                // No download was started, or it was cancelled.
                if (mDownloadId == -1L) {
                    return;
                }

                Log.d(TAG, "Receive download complete");

                long ref;
                try {
                    // A missing extra yields 0, which then goes through the same id comparison
                    // below.
                    ref = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L);
                } catch (Exception e) {
                    return;
                }
                if (mDownloadId == ref) {
                    Log.d(TAG, "Receive download reference: " + ref);

                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(ref);
                    Cursor cursor = null;
                    try {
                        cursor = mDownloadManager.query(query);
                        String filename = "";

                        // An empty cursor, for example when the download row was removed, skips
                        // all handling and leaves the progress view showing.
                        if (cursor != null && cursor.moveToFirst()) {
                            int statusIdx = cursor
                                    .getColumnIndex(DownloadManager.COLUMN_STATUS);
                            int status = cursor.getInt(statusIdx);
                            int reason = cursor.getInt(cursor
                                    .getColumnIndex(DownloadManager.COLUMN_REASON));
                            Log.d(TAG, "statusIdx is :" + statusIdx);
                            Log.d(TAG, "status is : " + status);

                            Log.d(TAG, "download COLUMN_REASON:" + cursor
                                    .getColumnIndex(DownloadManager.COLUMN_REASON));
                            Log.d(TAG, "download reason :" + reason);
                            Log.d(TAG, "download COLUMN_TOTAL_SIZE_BYTES:" + cursor
                                    .getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                            Log.d(TAG, "download ERROR_CANNOT_RESUME:" + DownloadManager.ERROR_CANNOT_RESUME);
                            Log.d(TAG, "download COLUMN_BYTES_DOWNLOADED_SO_FAR:" + cursor
                                    .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));

                            switch (status) {
                                case DownloadManager.STATUS_FAILED:
                                    String err;

                                    // Each known DownloadManager failure reason maps to a message;
                                    // any other code falls to a generic text that includes the
                                    // number.
                                    switch (reason) {
                                        case DownloadManager.ERROR_FILE_ERROR:
                                            err = "下载失败：写文件失败！";
                                            break;
                                        case DownloadManager.ERROR_CANNOT_RESUME:
                                            err = "无法恢复下载，请重新下载！";
                                            break;
                                        case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                                            err = "下载失败：设备未找到！";
                                            break;
                                        case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                                            err = "下载失败：文件已经存在！";
                                            break;
                                        case DownloadManager.ERROR_HTTP_DATA_ERROR:
                                            err = "下载失败：HTTP请求失败！";
                                            break;
                                        case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                                            err = "下载失败：磁盘空间不足，请清理磁盘后重试！";
                                            break;
                                        case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                                            err = "下载失败：请求太频繁！";
                                            break;
                                        case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
                                            err = "下载失败：处理HTTP返回失败！";
                                            break;
                                        case DownloadManager.ERROR_UNKNOWN:
                                            err = "下载失败：ERROR_UNKNOWN";
                                            break;
                                        default:
                                            err = "download error, error code:"
                                                    + reason;
                                            break;
                                    }
                                    Log.d(TAG, "Receive status : " + status);
                                    Log.d(TAG, "Receive status : "
                                            + DownloadManager.STATUS_FAILED);
                                    showError(err);
                                    break;
                                case DownloadManager.STATUS_PAUSED:
                                    String reason_detail = "";
                                    // Reasons outside these four leave reason_detail empty, so the
                                    // message ends right after the colon.
                                    switch (reason) {
                                        case DownloadManager.PAUSED_QUEUED_FOR_WIFI:
                                            reason_detail = "PAUSED_QUEUED_FOR_WIFI";
                                            break;
                                        case DownloadManager.PAUSED_UNKNOWN:
                                            reason_detail = "PAUSED_UNKNOWN";
                                            break;
                                        case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
                                            reason_detail = "PAUSED_WAITING_FOR_NETWORK";
                                            break;
                                        case DownloadManager.PAUSED_WAITING_TO_RETRY:
                                            reason_detail = "PAUSED_WAITING_TO_RETRY";
                                            break;
                                    }

                                    Log.d(TAG, "download paused : "
                                            + DownloadManager.STATUS_PAUSED);
                                    showError("下载暂停，原因：" + reason_detail);
                                    break;
                                // Pending and running states only log, and the progress view
                                // stays.
                                case DownloadManager.STATUS_PENDING:
                                    Log.d(TAG, "download pending.");
                                    break;
                                case DownloadManager.STATUS_RUNNING:
                                    Log.d(TAG, "download running.");
                                    break;
                                case DownloadManager.STATUS_SUCCESSFUL:
                                    // COLUMN_LOCAL_FILENAME is deprecated from API 24, so there
                                    // the path comes from the local URI.
                                    if (Build.VERSION.SDK_INT > 23) {
                                        String fileUri = cursor
                                                .getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                                        if (fileUri != null) {
                                            filename = Uri.parse(fileUri).getPath();
                                        }
                                    } else {
                                        filename = cursor.getString(cursor
                                                .getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                                    }
                                    if (filename != null && !"".equals(filename)) {
                                        filename = Uri.parse(cursor.getString(cursor
                                                .getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)))
                                                .getPath();
                                    }
                                    Log.d(TAG, "Receive filename: " + filename);
                                    if (filename != null && !"".equals(filename)) {
                                        doInstall(filename);
                                    } else {
                                        showError("更新失败, code: 1001");
                                    }
                                    break;
                                default:
                                    Log.d(TAG, "Receive status : " + status);
                                    Log.d(TAG, "error reason : " + reason);
                                    showError("download error, error code:" + reason);
                                    break;
                            }
                        }
                    } finally {
                        // Closed in finally, so the cursor is released after every branch,
                        // including thrown exceptions.
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            } else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())) {
                // 下载过程中点击通知栏，取消下载任务
                Log.d(TAG, "ACTION_NOTIFICATION_CLICKED");
                // Removes every download listed in the click extra, which cancels it, then leaves
                // the dialog.
                long[] ids = intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
                mDownloadManager.remove(ids);
                onBackPressed();
                Toast.makeText(UpgradeActivity.this, "下载已取消", Toast.LENGTH_LONG).show();
            }
        }
    }
}
