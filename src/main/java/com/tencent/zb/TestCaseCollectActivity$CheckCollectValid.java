/*
 * Background check that the chosen media meets the server's collection rules before the feedback
 * upload starts. onPreExecute shows the progress indicator, and doInBackground builds one JSON
 * entry per file and posts the batch through TaskHttpRequest.checkCollectValid. onPostExecute then
 * either shows the server's message in a dialog or starts TestCaseCollect with the feedback text,
 * the images and the attachment. The progress indicator is closed on both branches.
 */
package com.tencent.zb;

import android.os.AsyncTask;

import com.tencent.zb.models.ImageInfo;
import com.tencent.zb.models.TestCase;
import com.tencent.zb.models.VideoAudioInfo;
import com.tencent.zb.tasks.TestCaseCollect;
import com.tencent.zb.utils.FileUtil;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.MediaFileUtil;
import com.tencent.zb.utils.StringUtil;
import com.tencent.zb.utils.http.TaskHttpRequest;
import com.tencent.zb.widget.AlertDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestCaseCollectActivity$CheckCollectValid extends AsyncTask<Void, Void, Integer> {
    private static final String TAG = "CheckCollectValid";
    /**
     * Message from the last server response, shown in the invalid-data dialog; it stays empty if
     * the request fails before the field is read.
     */
    private String checkValidMsg = "";
    final TestCaseCollectActivity activity;
    /**
     * Attachment path captured when the task is created; clearing it in onPostExecute changes only
     * this copy, not the activity's field.
     */
    private String mUploadAttachment;

    public TestCaseCollectActivity$CheckCollectValid(TestCaseCollectActivity activity, String uploadAttachement) {
        this.activity = activity;
        this.mUploadAttachment = uploadAttachement;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.activity.showProgress();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // Any exception below, such as a null attachment path reaching new File or a response
        // without "result" or "msg", yields -1, which onPostExecute treats as rejected data.
        int result = -1;
        try {
            JSONArray batchArray = new JSONArray();
            // Subtype 300 sends one entry per stored screenshot; every other subtype sends a
            // single entry for the one attachment.
            if (this.activity.mTask.getSubType() == 300) {
                // Every stored path is sent, whatever slot tag its key holds, so gaps in the keys
                // are allowed.
                for (Object imgValue : this.activity.mImages.values()) {
                    String imgPath = (String) imgValue;
                    HashMap params1 = new HashMap();
                    File file = new File(imgPath);
                    String md5 = FileUtil.getFileMD5(file);
                    Log.d(TAG, "file md5: " + md5);
                    ImageInfo imageInfo = MediaFileUtil.getImageInfo(imgPath);
                    Log.d(TAG, "image info: " + imageInfo.toString());
                    double fileSize = (double) file.length();
                    // 1.048576E7 is 10 × 1024 × 1024 bytes; a larger file is only logged here, and
                    // its entry is still added to the batch.
                    if (fileSize > 1.048576E7d) {
                        Log.d(TAG, "upload file is too big");
                    }
                    Map<String, String> map1 = StringUtil.obj2Map(imageInfo);
                    map1.put("md5", md5);
                    // fileSize is a double, so a 2048-byte file is sent as "2048.0".
                    map1.put("fileSize", String.valueOf(fileSize));
                    map1.put("taskId", String.valueOf(this.activity.mTask.getId()));
                    JSONObject jsonObj = new JSONObject();
                    for (Map.Entry<String, String> entry : map1.entrySet()) {
                        if (!jsonObj.has(entry.getKey())) {
                            jsonObj.put(entry.getKey(), entry.getValue());
                        }
                    }
                    batchArray.put(jsonObj);
                }
            } else {
                // If the attachment is neither an image nor video or audio, this map stays empty
                // and the entry carries only md5, fileSize and taskId.
                Map localFile = new HashMap();
                File file = new File(this.mUploadAttachment);
                String md5 = FileUtil.getFileMD5(file);
                Log.d(TAG, "file md5: " + md5);
                if (MediaFileUtil.isImageFileType(this.mUploadAttachment)) {
                    ImageInfo imageInfo = MediaFileUtil.getImageInfo(this.mUploadAttachment);
                    Log.d(TAG, "image info: " + imageInfo.toString());
                    localFile = StringUtil.obj2Map(imageInfo);
                }
                // Audio files also go through getVideoInfo, so video and audio entries share one
                // field set.
                if (MediaFileUtil.isVideoFileType(this.mUploadAttachment) || MediaFileUtil.isAudioFileType(this.mUploadAttachment)) {
                    VideoAudioInfo videoInfo = MediaFileUtil.getVideoInfo(this.mUploadAttachment);
                    Log.d(TAG, "video info: " + videoInfo.toString());
                    localFile = StringUtil.obj2Map(videoInfo);
                }
                double fileSize = (double) file.length();
                if (fileSize > 1.048576E7d) {
                    Log.d(TAG, "upload file is too big");
                }
                localFile.put("md5", md5);
                localFile.put("fileSize", String.valueOf(fileSize));
                localFile.put("taskId", String.valueOf(this.activity.mTask.getId()));
                JSONObject jsonObj = new JSONObject();
                for (Object obj : localFile.entrySet()) {
                    if (!jsonObj.has((String) ((Map.Entry) obj).getKey())) {
                        jsonObj.put((String) ((Map.Entry) obj).getKey(), ((Map.Entry) obj).getValue());
                    }
                }
                batchArray.put(jsonObj);
            }
            JSONObject batchObj = new JSONObject();
            // Request body shape: {"batchMedia": [entry, ...]}. The response's "result" decides
            // the outcome, and only 0 counts as passed.
            batchObj.put("batchMedia", batchArray);
            JSONObject jobj = TaskHttpRequest.checkCollectValid(this.activity.mUser, batchObj);
            Log.d(TAG, "CheckCollectValid:" + jobj);
            result = jobj.getInt("result");
            this.checkValidMsg = jobj.getString("msg");
        } catch (Exception e) {
            result = -1;
            Log.d(TAG, "check version error:" + e.toString());
        }
        return Integer.valueOf(result);
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (result.intValue() != 0) {
            this.mUploadAttachment = "";
            Log.d(TAG, "choose attachment: " + this.mUploadAttachment);
            new AlertDialog.Builder(this.activity.mActivity).setTitle("数据不合格").setMessage("数据不合格。" + "\n" + this.checkValidMsg).setPositiveButton("确定", new TestCaseCollectActivity$CheckCollectValid$1(this)).create().show();
        } else {
            TestCaseCollect collect = new TestCaseCollect((BaseActivity) this.activity.mActivity, this.activity.mEditFeedBack.getText().toString().trim(), this.activity.mImages, this.mUploadAttachment);
            collect.execute(new TestCase[0]);
            // The upload gets a limit of 300000 ms (5 minutes) through taskSetTimeout.
            this.activity.taskSetTimeout(this.activity.mActivity, collect, 300000);
            Log.d(TAG, "feedback success, start to update report status:" + this.activity.mTestCase.getReportStatus());
            // After a passed check the report status becomes 10, unless it is already 30, which is
            // left unchanged.
            if (this.activity.mTestCase.getReportStatus() != 30) {
                this.activity.mTestCase.setReportStatus(10);
            }
        }
        // Runs on both branches, so the progress shown in onPreExecute is closed whichever way the
        // check went.
        this.activity.closeProgress(true);
    }
}
