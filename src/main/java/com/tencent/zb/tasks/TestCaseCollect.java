/*
 * Estimates how many bytes a test-case report will upload, then starts the upload. The constructor
 * loads the stored user, task and case. doInBackground reads the product config and totals image
 * and attachment sizes into fields that onPostExecute reads later on the UI thread. If the device
 * is on mobile data and the estimate rounds to at least 1 KB, the user must confirm before a
 * TestCaseCollectToServer task is started. Otherwise that task is started at once.
 */
package com.tencent.zb.tasks;

import android.content.DialogInterface;
import android.os.AsyncTask;

import com.tencent.zb.BaseActivity;
import com.tencent.zb.TestApplication;
import com.tencent.zb.models.AppConfig;
import com.tencent.zb.models.TestCase;
import com.tencent.zb.models.TestTask;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.FileUtil;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.SharedPreferencesUtils;
import com.tencent.zb.widget.AlertDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TestCaseCollect extends AsyncTask<TestCase, Integer, Integer> {
	private static final String TAG = "TestCaseCollect";
	private TestTask mTestTask;
	private TestCase mTestCase;
	private TestUser mUser;
	BaseActivity mActivity;
	private AppConfig mConfig;
	HashMap mImages;
	String mFeedback;
	String mUploadAttachment;
	int mImgCompress = 0; // 0:Do not Compress; 1: Do Compress
	/**
	 * Passed unchanged to TestCaseCollectToServer. Both upload paths use 1.
	 */
	int mPostType = 1;
	/**
	 * Byte totals that doInBackground accumulates and onPostExecute reads to decide whether to
	 * prompt.
	 */
	private double imgSize = 0;
	private double attachmentSize = 0;
	private double totalSize = 0;

	public TestCaseCollect(BaseActivity activity, String feedback,
			HashMap images, String upladAttachment) {
		Log.d(TAG, "images: " + images + ", upladAttachment: "
				+ upladAttachment);

		mActivity = activity;
		Log.d(TAG, "get user from share");
		// Reads the user saved under "mUser" in the "zb" preferences. The task and case used later
		// come from this object.
		mUser = (TestUser) new SharedPreferencesUtils(mActivity, "zb")
				.getObject("mUser", null);
		mTestTask = mUser.getTestTask();
		mTestCase = mUser.getTestCase();
		Log.d(TAG, "case info: " + mTestCase.toString());

		mFeedback = feedback;
		mImages = images;
		mUploadAttachment = upladAttachment;

		if (mImages != null)
			Log.d(TAG, "images: " + mImages.toString());
		if (mUploadAttachment != null)
			Log.d(TAG, "upladAttachment: " + mUploadAttachment.toString());
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mActivity.showProgress();
	}

	@Override
	protected Integer doInBackground(TestCase... params) {
		int result = 0;

		try {
			if (mUser == null) {
				Log.d(TAG, "user is null");
			}
			if (mTestTask != null) {
				Log.d(TAG, "get product config from config map, product: "
						+ mTestTask.getPackageName() + ", version: "
						+ mTestTask.getVersion());
			}
			// The config is looked up by package name and version. Its image-compression flag
			// decides how large images are counted.
			mConfig = ((TestApplication) mActivity.getApplication())
					.getProductConfig(mTestTask.getPackageName(),
							mTestTask.getVersion());
			Log.d(TAG, "get config from server: " + mConfig.toString());
			mImgCompress = mConfig.getImgCompress();

			if (mImages != null) {
				// Compute image size
				Log.d(TAG, "image count:" + mImages.size());
				Iterator ie = mImages.entrySet().iterator();
				while (ie.hasNext()) {
					Map.Entry entry = (Map.Entry) ie.next();
					String image = (String) entry.getValue();
					Log.d(TAG, "image:" + image + ", exists:"
							+ FileUtil.isFileExist(image));
					if (image != null && FileUtil.isFileExist(image)) {
						File file = new File(image);
						double size = file.length();
						Log.d(TAG, "org file size:" + size + "byte");
						// With compression on, each image is counted at no more than 102400 bytes.
						// A 300000-byte image adds 102400 with compression on and 300000 with it
						// off, and a 50000-byte image adds 50000 either way. Null or missing paths
						// add nothing.
						if ((size <= 102400.0)
								|| (mImgCompress == 0)) {
							imgSize += size;
						} else {
							imgSize += 102400.0;
						}
					}
				}
			}

			if (mUploadAttachment != null
					&& FileUtil.isFileExist(mUploadAttachment)) {
				// 计算附件大小
				Log.d(TAG, "start computer attachment size");
				File logFile = new File(mUploadAttachment);
				// The attachment is always counted at its full length, without the image cap.
				attachmentSize = logFile.length();
			}

			// Compute total size
			totalSize = imgSize + attachmentSize;
		} catch (Exception e) {
			// onPostExecute checks the result code, and the upload does not start on an error.
			result = -1005;
			// Any failure here gives -1005, so onPostExecute returns without uploading.
			Log.e(TAG, "report collect error", e);
		}

		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);

		try {
			Log.d(TAG, "Task result: " + result);
			mActivity.closeProgress(false);
			// A nonzero result only closes the progress indicator. No message is shown and nothing
			// is sent.
			if (result != 0) {
				return;
			}

			// Bytes are converted to KB and rounded. 400 bytes gives round(0.39) = 0, so there is
			// no prompt, while 600 bytes gives 1 and prompts. On any other network status the
			// upload starts without asking.
			if (DeviceUtil.is3gStatus(mActivity)
					&& (Math.round(totalSize / 1024) > 0)) {
				// Display dialog for confirmation
				if (!mActivity.isFinishing()) {
					// The dialog is skipped if the activity is finishing, and then nothing is
					// uploaded. The size shows as a double, so 1 KB appears as "1.0".
					AlertDialog dialog = new AlertDialog.Builder(mActivity)
							.setTitle("网络连接提示")
							.setMessage(
									"当前网络无WI-FI,此次上报大约产生"
											+ (double) Math.round(totalSize / 1024)
											+ "kb流量。是否继续提交？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											// Only the positive button starts the upload. The
											// negative button has no listener, so it just closes
											// the dialog.
											mPostType = 1;
											new TestCaseCollectToServer(
													mActivity, mFeedback,
													mImages, mUploadAttachment,
													mImgCompress, mPostType)
													.execute();
										}
									}).setNegativeButton("否", null).create();
					dialog.show();
				}
			} else {
				// Do Post directly
				new TestCaseCollectToServer(mActivity, mFeedback, mImages,
						mUploadAttachment, mImgCompress, mPostType).execute();
			}
		} catch (Exception e) {
			// Errors here are only logged. The user sees no message.
			Log.d(TAG, "report collect to server error:" + e.toString());
		}
	}
}
