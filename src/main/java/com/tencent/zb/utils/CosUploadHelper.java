/*
 * Uploads local files to object storage with temporary credentials and reports each result to a
 * listener on the main thread. The constructor builds the service config from AppSettings and
 * starts initCosService, which fetches credentials through CosHttpRequest in the background and
 * then creates mCosService on the main thread. uploadFile derives an object key with createNetUrl
 * and submits the task to mCosService. Its success and failure callbacks post MAIN_CALL_BACK
 * messages to mMainHandler, which unpacks them and calls OnUploadListener.onUploadResult.
 */
package com.tencent.zb.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.tencent.zb.AppSettings;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.cos.LocalSessionCredentialProvider;
import com.tencent.zb.utils.http.CosHttpRequest;

import d.k.c.a.b_2;
import d.k.c.a.c_2;
import d.k.c.a.j.a_2;
import d.k.c.a.k.c.g_2;
import d.k.c.a.k.c.h_2;

import java.io.File;
import java.io.Serializable;

import org.json.JSONObject;

public class CosUploadHelper implements Serializable {
    public final static String TAG = "CosUploadHelper";

    /**
     * The what values handled by mMainHandler: MAIN_CALL_BACK delivers a result to the listener,
     * and UPLOAD_AGAIN restarts an upload from a Bundle.
     */
    public final static int MAIN_CALL_BACK = 1;
    public final static int MAIN_PROCESS = 2;
    public final static int UPLOAD_AGAIN = 3;

    public Context mContext;
    public OnUploadListener mListerner;
    public Handler mMainHandler;
    public b_2 mCosService;
    public TestUser mUser;
    /**
     * Built once in the constructor and reused both to create mCosService and to form result URLs
     * in uploadFile.
     */
    public c_2 mCosXmlServiceConfig;

    /**
     * ret is 0 on success and -1 on any failure; for failures, path, fileType and cosUrl arrive as
     * empty strings.
     */
    public interface OnUploadListener {
        public void onUploadResult(int ret, String path, String fileType, String cosUrl);
    }

    public CosUploadHelper(Context context, TestUser user, OnUploadListener listerner) {
        this.mContext = context;
        this.mListerner = listerner;
        this.mUser = user;
        // Bound to the main looper, so listener callbacks and UPLOAD_AGAIN uploads run on the UI
        // thread whatever thread posts the message.
        this.mMainHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

            @Override
            public boolean handleMessage(Message constructMsg)
            {
                Log.d(TAG, "handle message, msg: " + constructMsg.toString());
                switch (constructMsg.what) {
                    case MAIN_CALL_BACK : {
                        if (mListerner != null) {
                            try {
                                String filePath = "";
                                String fileType = "";
                                String url = "";
                                // Only success messages carry a JSONObject; failure messages carry
                                // a String, so these fields stay empty for them.
                                if (constructMsg.obj instanceof JSONObject) {
                                    JSONObject callBackData = (JSONObject) constructMsg.obj;
                                    if (callBackData.has("path")) {
                                        filePath = (String) callBackData.get("path");
                                    }
                                    if (callBackData.has("fileType")) {
                                        fileType = (String) callBackData.get("fileType");
                                    }
                                    if (callBackData.has("url")) {
                                        url = (String) callBackData.get("url");
                                    }
                                }
                                // arg1 is the result code set by the sender, 0 or -1.
                                mListerner.onUploadResult(constructMsg.arg1, filePath, fileType, url);
                            } catch (Exception e) {
                                Log.e(TAG, "upload file error: " + e.toString());
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                    case UPLOAD_AGAIN: {
                        // UPLOAD_AGAIN expects obj to be a Bundle with path and fileType keys;
                        // missing keys default to empty strings. As the last case, it needs no
                        // break.
                        Bundle data = (Bundle) constructMsg.obj;
                        String filePath = data.getString("path", "");
                        String fileType = data.getString("fileType", "");
                        uploadFile(filePath, fileType);
                    }
                }
                // Returning false lets the Handler's own handleMessage run as well, which does
                // nothing for this plain Handler.
                return false;
            }
        });

        // The service config comes from AppSettings.CosAppID and AppSettings.CosRegion.
        c_2.a_2 builder = new c_2.a_2();
        builder.a(AppSettings.CosAppID, AppSettings.CosRegion);
        builder.a(true);
        mCosXmlServiceConfig = builder.a();
        // Credentials arrive asynchronously, and mCosService stays null until onPostExecute
        // succeeds. An upload before then throws inside uploadFile, and the listener gets a
        // failure result (-1).
        new initCosService().execute();
    }

    /**
     * One-shot credential fetch: the network call runs in doInBackground off the main thread, the
     * service is created in onPostExecute on the main thread, and these fields carry the values
     * between the two.
     */
    public class initCosService extends AsyncTask<Void, Void, Boolean> {
        public String sessionToken = "";
        public String tmpSecretId = "";
        public String tmpSecretKey = "";
        public long expiredTime = 0;

        /**
         * 运行在UI线程中
         */
        @Override
        public void onPreExecute() {
            Log.d(TAG, "onPreExecute");
            super.onPreExecute();
        }

        /**
         * 后台执行
         */
        @Override
        public Boolean doInBackground(Void... arg0)
        {
            Log.d(TAG, "get cos secret from server start");
            try {
                JSONObject secret = CosHttpRequest.getCosSignFromRemote(mUser);
                if (secret != null) {
                    int result = secret.getInt("result");
                    // Only result 0 fills the credentials. Otherwise the task reports failure.
                    if (result == 0) {
                        JSONObject data = secret.getJSONObject("data");
                        // Missing or null fields become empty strings, and a missing expiredTime
                        // becomes 1.
                        sessionToken = data.has("sessionToken") && !data.isNull("sessionToken") ? data.getString("sessionToken") : "";
                        tmpSecretId = data.has("tmpSecretId") && !data.isNull("tmpSecretId") ? data.getString("tmpSecretId") : "";
                        tmpSecretKey = data.has("tmpSecretKey") && !data.isNull("tmpSecretKey") ? data.getString("tmpSecretKey") : "";
                        expiredTime = data.has("expiredTime") && !data.isNull("expiredTime") ? data.getLong("expiredTime") : 1;
                    } else {
                        Log.d(TAG, "get cos secret failed, result: " + result);
                        return false;
                    }
                } else {
                    Log.d(TAG, "get cos secret is null.");
                    return false;
                }
            } catch (Exception e) {
                Log.e(TAG, "get cos secret from server error", e);
                return false;
            }
            return true;
        }

        /**
         * 运行在UI线程中
         */
        @Override
        public void onPostExecute(Boolean ret) {
            super.onPostExecute(ret);
            // On failure nothing retries, so mCosService keeps its previous value.
            if (ret) {
                try {
                    Log.d(TAG, "get cos secret from server success, start to init cos service");
                    mCosService = new b_2(mContext, mCosXmlServiceConfig, new LocalSessionCredentialProvider(
                            tmpSecretId, tmpSecretKey, sessionToken, expiredTime));
                } catch (Exception e) {
                    Log.e(TAG, "init cos service error: " + e.toString());
                }
            }
        }
    }

    /**
     * Builds the object key as /fileType/uin/millis_name. For example, fileType image, uin 1001
     * and path " /sdcard/a.png " give /image/1001/<current millis>_a.png; trimming keeps stray
     * spaces out of the file name.
     */
    private String createNetUrl(String fileType, String filePath) {
        File uploadFile = new File(filePath.trim());
        return "/" + fileType + "/" + mUser.getUin() + "/" + System.currentTimeMillis() + "_" + uploadFile.getName();
    }

    public c_2 getCosXmlServiceConfig() {
        return mCosXmlServiceConfig;
    }

    public void uploadFile(final String filePath, final String fileType)
    {
        Log.d(TAG, "upload file do upload path:" + filePath);
        try {
            // The key is computed once and captured by the success callback, so the reported URL
            // names the uploaded object even though the key contains the current time.
            final String outDate = createNetUrl(fileType, filePath);

            h_2 cosxmlTask = new h_2(
                    AppSettings.CosBucket, outDate, filePath);

            cosxmlTask.a(new a_2() {
                @Override
                public void onProgress(long progress, long max) {
                }
            });

            cosxmlTask.a(600L, null, null);

            // Both callbacks report through mMainHandler instead of calling the listener, so the
            // listener runs on the main looper.
            mCosService.a(cosxmlTask, new d.k.c.a.j.b_2() {
                @Override
                public void onSuccess(d.k.c.a.k.a_2 request, d.k.c.a.k.b_2 result) {

                    String url = null;
                    try {
                        g_2 head = new g_2(AppSettings.CosBucket , outDate);
                        head.a(600L, null, null);

                        url = "https://" + request.a(mCosXmlServiceConfig, true)
                                + request.a(mCosXmlServiceConfig);

                        Log.d(TAG, "upload file do upload sucess, url:" + url);

                        JSONObject callBackData = new JSONObject();
                        callBackData.put("url", url);
                        callBackData.put("path", filePath);
                        callBackData.put("fileType", fileType);

                        Message constructMsg = new Message();
                        constructMsg.what = MAIN_CALL_BACK;
                        // arg1 0 marks success.
                        constructMsg.arg1 = 0;
                        constructMsg.obj = callBackData;
                        mMainHandler.sendMessage(constructMsg);
                    } catch (Exception e) {
                        Log.e(TAG, "upload file error: " + e.toString());
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail(d.k.c.a.k.a_2 request,
                                   d.k.c.a.i.a_2 clientException, d.k.c.a.i.b_2 serviceException) {
                    StringBuilder errorMsg = new StringBuilder();
                    // The client exception message is preferred; the service exception is used
                    // only when there is no client exception.
                    if (clientException != null) {
                        errorMsg.append(clientException.getMessage());
                    } else {
                        errorMsg.append(serviceException.toString());
                    }

                    Log.w(TAG, "uploadCover do upload fail, msg:" + errorMsg.toString());

                    Message constructMsg = new Message();
                    constructMsg.what = MAIN_CALL_BACK;
                    constructMsg.arg1 = -1;
                    // A String obj makes the handler pass empty path, fileType and url along with
                    // ret -1.
                    constructMsg.obj = errorMsg.toString();
                    mMainHandler.sendMessage(constructMsg);
                }
            });

        } catch (Exception e) {
            // Errors thrown while building or submitting the task are reported the same way as
            // upload failures, with ret -1 and the exception text as obj.
            Log.e(TAG, "upload file to cos error", e);
            Message constructMsg = new Message();
            constructMsg.what = MAIN_CALL_BACK;
            constructMsg.arg1 = -1;
            constructMsg.obj = e.toString();
            mMainHandler.sendMessage(constructMsg);
        }
    }

    @Override
    public String toString() {
        return "CosUploadHelper{" +
                "mContext=" + mContext +
                ", mListerner=" + mListerner +
                ", mMainHandler=" + mMainHandler +
                ", mCosService=" + mCosService +
                ", mUser=" + mUser +
                ", mCosXmlServiceConfig=" + mCosXmlServiceConfig +
                '}';
    }
}
