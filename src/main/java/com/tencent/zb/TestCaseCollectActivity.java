/*
 * Feedback screen for a test case. The user attaches either up to six screenshots (task subtype
 * 300) or one file (other subtypes), adds optional text and submits. onCreate restores the user,
 * task and case from the "zb" preferences and wires the listeners, and picker results come back to
 * onActivityResult, which fills mImages, mSelectImgList and mUploadAttachment. The feedback button
 * stamps the end run time and starts CheckCollectValid, which starts the upload once the check
 * passes. The numbered listener classes read and change these package-visible fields directly.
 */
package com.tencent.zb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ipaulpro.afilechooser.a.a;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tencent.zb.models.TestCase;
import com.tencent.zb.models.TestTask;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.ArtworkUtils;
import com.tencent.zb.utils.FileUtil;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.MediaFileUtil;
import com.tencent.zb.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * UseSparseArrays is suppressed for the Integer-keyed mImages map, and InflateParams for the
 * inflate calls that pass a null parent.
 */
@SuppressLint({ "UseSparseArrays", "NewApi", "InflateParams" })
public class TestCaseCollectActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "TestCaseCollectActivity";
	
	Activity mActivity;
	private TextView mTextView4;
	EditText mEditFeedBack;
	ImageButton mAddImageButton;
	// Screenshot paths keyed by the Integer tag of the slot they occupy in mLayBugImage; its size
	// is also the position where the next image is placed.
	HashMap mImages;
	private DisplayImageOptions mOptions;
	ImageButton mThumbDel;
	TestUser mUser;
	TestTask mTask;
	TestCase mTestCase;
	private Button mBtnFeedBack;
	private ImageView mBack;
	public long getEndRunTime() {
		return mUser.getTestCase().getEndRunTime();
	}

	public long getStartRunTime() {
		return mUser.getTestCase().getStartRunTime();
	}
	
	// Writes the time into the user's current test case, binds the case back to the user and
	// stores the user on the TestApplication instance.
	public void setEndRunTime(long times) {
		TestCase testcase = mUser.getTestCase();
		testcase.setEndRunTime(times);
		mUser.bindCase(testcase);
		
		if (mUser != null) {
			TestApplication testApp = (TestApplication) mActivity.getApplication();
			testApp.setUser(mUser);
		}
		
	}

	// Same steps as setEndRunTime, for the start time.
	public void setStartRunTime(long times) {
		TestCase testcase = mUser.getTestCase();
		testcase.setStartRunTime(times);
		mUser.bindCase(testcase);
		
		if (mUser != null) {
			TestApplication testApp = (TestApplication) mActivity.getApplication();
			testApp.setUser(mUser);
		}
	}
	
	// Time of the last accepted add-screenshot tap, in elapsedRealtime milliseconds, used by the
	// one-second tap filter in TestCaseCollectActivity$3.
	long mLastClickTime;
	
	private static final int REQUEST_IMAGE_CHOOSER = 1234;
	private static final int REQUEST_CODE_FILE_CHOOSE = 6384;

	private LinearLayout mImageTitleLayout;

	private RelativeLayout mVideoAudioLayout;
	ImageView mVideoAudioImageView;
	ImageView mVideoAudioPlay;
	
	private TextView mAttachmentTextView;
	private LinearLayout mAttachmentTitleLayout;
	private LinearLayout mAttachmentLayout;
	private ImageButton mAddAttachment;
	
	// Row of screenshot slots; each child's tag must parse as an integer, because slot keys are
	// read from it.
	LinearLayout mLayBugImage;
	// Path of the single attachment: null until a file is chosen, and "" after the preview's
	// delete icon is tapped.
	String mUploadAttachment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate.");
		
		mActivity = this;
		// set content view
		setContentView(R.layout.zb_view_testcase_collect_layout1);
		
		try {

			// get init param and init
			SharedPreferencesUtils share = new SharedPreferencesUtils(this, "zb");
			// If getObject yields null, the next line throws a NullPointerException; the catch
			// below logs it, and the rest of the view wiring is skipped.
			mUser = (TestUser) share.getObject("mUser", null);
			
			mTask = mUser.getTestTask();
			Log.d(TAG, "task in TestCaseActivity:" + mTask.toString());
			
			mTestCase = mUser.getTestCase();
			if (mTestCase == null)
				Log.d(TAG, "test case is null");

			mImageTitleLayout = (LinearLayout)this.findViewById(R.id.laySubImages);
			mLayBugImage = (LinearLayout)this.findViewById(R.id.layBugImage);

			mTextView4 = (TextView)this.findViewById(R.id.textView4);
			// Picks the attachment prompt text: one for subtype 301, one for 302 and a general one
			// otherwise.
			if(mTask.getSubType() == 301){
				mTextView4.setText("添加视频（只支持上传一个文件，且不超过10M）：");
			}else if (mTask.getSubType() == 302){
				mTextView4.setText("添加音频（只支持上传一个文件，且不超过10M）：");
			}else{
				mTextView4.setText("添加附件（只支持上传一个文件，且不超过10M）：");
			}
			mVideoAudioLayout = (RelativeLayout)this.findViewById(R.id.layVideoAudio);
			mVideoAudioPlay = (ImageView)this.findViewById(R.id.imgViewPlay);
			mVideoAudioPlay.setVisibility(View.GONE);
			
			mAttachmentTitleLayout = (LinearLayout)this.findViewById(R.id.laySubAttTitle);
			mAttachmentLayout = (LinearLayout)this.findViewById(R.id.laySubAtt);
			
			// Attachment
			mAddAttachment = (ImageButton)this.findViewById(R.id.ibtAddAttachment);
			mAddAttachment.setOnClickListener(new TestCaseCollectActivity$1(this));
			
			mAttachmentTextView = (TextView)this.findViewById(R.id.tvAttachment);
			mVideoAudioImageView = (ImageView)this.findViewById(R.id.imgViewVideoAudio);
			mThumbDel = (ImageButton) this.findViewById(R.id.ibBugDetailDelImage);
			mThumbDel.setVisibility(View.GONE);
			mThumbDel.setOnClickListener(new TestCaseCollectActivity$2(this));
			
			mEditFeedBack = (EditText)this.findViewById(R.id.editFeedBack);
			mEditFeedBack.setHint(Html.fromHtml("<small>其它附加信息~</small>"));
	
			mImages = new HashMap();
			
			// Thumbnails are cached on disk only, subsampled by an integer factor, rotated per
			// their EXIF data and decoded as RGB_565 at 2 bytes per pixel.
			mOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ac_as) // resource or drawable
			.showImageForEmptyUri(R.drawable.ac_as) // resource or drawable
			.showImageOnFail(R.drawable.ac_as) // resource or drawable
			.cacheInMemory(false)
			.cacheOnDisk(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
			
			mAddImageButton = (ImageButton)this.findViewById(R.id.ibtAddImage);
			mAddImageButton.setOnClickListener(new TestCaseCollectActivity$3(this));
			
			// Subtype 300 shows only the screenshot section; every other subtype shows only the
			// single-attachment section.
			if (mTask.getSubType() == 300){
				//show image layout and hide attachment.
				mImageTitleLayout.setVisibility(View.VISIBLE);
				mLayBugImage.setVisibility(View.VISIBLE);

				mAttachmentTitleLayout.setVisibility(View.GONE);
				mAttachmentLayout.setVisibility(View.GONE);
			}else{
				//show attachment layout and hide image layout.
				mImageTitleLayout.setVisibility(View.GONE);
				mLayBugImage.setVisibility(View.GONE);

				mAttachmentTitleLayout.setVisibility(View.VISIBLE);
				mAttachmentLayout.setVisibility(View.VISIBLE);
				
			}
			
			//提交反馈
			mBtnFeedBack = ((Button) findViewById(R.id.tc_btn_feedback));
			mBtnFeedBack.setOnClickListener(this);
			((Button) findViewById(R.id.btDownTask)).setOnClickListener(this);

			mBack = (ImageView)this.findViewById(R.id.imgBack);
			mBack.setOnClickListener(new TestCaseCollectActivity$4(this));
			
		} catch (Exception e) {
			Log.e(TAG, "feedback view init error: " + e.toString());
		}

	}
	
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy.");
		
		// Closes any progress indicator still open, for example one left by a CheckCollectValid
		// that is still running when the screen is destroyed.
		closeProgress(true);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause.");
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.d(TAG, "onRestoreInstanceState");
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d(TAG, "onSaveInstanceState.");
	}
	
	private void clearImages(){
		//remove images from Hashmap, remove all images from screen, and add add-image-button.
		mImages.clear();
		// Every child except the last is emptied rather than removed, so the slot containers keep
		// their positions and tags for the rebuild in onActivityResult; for example, 7 children
		// give 6 emptied slots.
		int imageCount = mLayBugImage.getChildCount() - 1;
		for(int i=0; i < imageCount; i++){
			((ViewGroup)mLayBugImage.getChildAt(i)).removeAllViews();
		}	
		
		mAddImageButton.setBackgroundResource(R.drawable.add_image_a);
	}
	
	// Selected screenshot paths in the order they were added; the pager opened from a thumbnail
	// uses this order. It stays null until the first image result arrives.
	ArrayList mSelectImgList;
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		String imgPath;

		LinearLayout.LayoutParams params;
		View childView;
		switch (requestCode) {
			case REQUEST_IMAGE_CHOOSER:
				// The returned list is treated as the complete selection, so the row is cleared
				// and rebuilt from it.
				if(resultCode != RESULT_OK) return;
				
				try {
					List<String> temp = data.getStringArrayListExtra("imageSelected");
					clearImages();
					
					mSelectImgList = new ArrayList();
					
					for (int i = 0; i < temp.size(); i++){
						Log.i("Value of select image " + i + " is:", temp.get(i));
						
						imgPath = (String) temp.get(i);
						// Null paths, and paths that a.a rejects, are skipped without taking a
						// slot.
						if(imgPath == null) continue;
						
						if (a.a(imgPath)){
							// add or replace image
							mLayBugImage.setVisibility(View.VISIBLE);
							childView = LayoutInflater.from(this).inflate(R.layout.zb_view_testcase_collect_image, null, false);
							
							//Setup each item layout params and append it to pictures linear layout
							params = new LinearLayout.LayoutParams(
			                		(int)1,
			                		LinearLayout.LayoutParams.MATCH_PARENT,
			                		0.25f);

			                params.gravity = Gravity.LEFT;
			                params.leftMargin = 10;
			                params.rightMargin = 10;
			                childView.setLayoutParams(params);

							ImageView imageView = (ImageView)childView.findViewById(R.id.imgViewBugDetailImage);
							ImageLoader.getInstance().displayImage("file:/" + imgPath, imageView, mOptions, new TestCaseCollectActivity$8(this, imageView, imgPath));
							
							imageView.setTag(imgPath);
							
							//when image be added,view and add image button also be add in layBugImage.
							int count = mImages.size();
							// count is the number of images already placed, so the new image goes
							// to position count and takes the tag of the slot there. If the
							// selection has more images than slots, getChildAt returns null, and
							// the exception is caught below while the images placed so far stay.
							childView.setTag(mLayBugImage.getChildAt(count).getTag());
							int tag = Integer.parseInt(mLayBugImage.getChildAt(count).getTag().toString());
							Log.d(TAG, "layBugImage child tag:" + tag);
							mImages.put(tag,  imgPath);
							
							mSelectImgList.add(imgPath);

		                	ImageButton bDelImage = (ImageButton)childView.findViewById(R.id.ibBugDetailDelImage);
		                	bDelImage.setBackgroundResource(R.drawable.del_image);
							//delete image from hashmap and remove from image layout,add add_image button
							bDelImage.setOnClickListener(new TestCaseCollectActivity$9(this, bDelImage));
							int tmpImageIndex = count;
							// Position 5 means the sixth image fills the row, so the add button
							// shows its disabled background; TestCaseCollectActivity$3 still
							// refuses a seventh by counting mImages.
							if (tmpImageIndex == 5) {
								mAddImageButton.setBackgroundResource(R.drawable.add_image_disable);
								Log.d(TAG, "remove button.");
							}
							//remove the placeholder view at this position
							mLayBugImage.removeViewAt(tmpImageIndex);
							//add one image.
							Log.d(TAG, "add a image and remove tmpImage:" + String.valueOf(tmpImageIndex));
							mLayBugImage.addView(childView, tmpImageIndex);
						}
					}
					
				} catch (Exception e) {
					Log.d(TAG, "choose image error:" + e.toString());
				}
				return;
			case REQUEST_CODE_FILE_CHOOSE:
				// A cancelled pick or a result without data leaves the current attachment
				// untouched.
				if (resultCode != RESULT_OK) return;
				if (data == null) return;
				
				try {
					final Uri uri = data.getData();
					
					Log.i(TAG, "Uri = " + uri.toString());
					try {
						// Get the file path from the URI
						mUploadAttachment = a.a(mActivity, uri);
						Log.d(TAG, "file tpye: " + MediaFileUtil.getFileType(mUploadAttachment));
						
						// The preview depends on the file type: a video gets a frame thumbnail and
						// a play icon, audio gets its artwork, an image is loaded asynchronously,
						// and any other file is shown as its path text.
						if (MediaFileUtil.isVideoFileType(mUploadAttachment)){
							mVideoAudioLayout.setVisibility(View.VISIBLE);
							mVideoAudioImageView.setVisibility(View.VISIBLE);
							mAttachmentTextView.setVisibility(View.GONE);
							
							Bitmap thumbVideo = FileUtil.getVideoThumbnail(mUploadAttachment);
							
							mVideoAudioImageView.setImageBitmap(thumbVideo);
							mThumbDel.setVisibility(View.VISIBLE);
							mVideoAudioPlay.setVisibility(View.VISIBLE);
							//Jump to play video.
							if (thumbVideo != null && !"".equals(thumbVideo)) {
								mVideoAudioImageView.setOnClickListener(new TestCaseCollectActivity$5(this));
							}
						}else if (MediaFileUtil.isAudioFileType(mUploadAttachment)){
							mVideoAudioLayout.setVisibility(View.VISIBLE);
							mVideoAudioImageView.setVisibility(View.VISIBLE);
							mVideoAudioPlay.setVisibility(View.VISIBLE);
							mAttachmentTextView.setVisibility(View.GONE);
							
							Bitmap thumbAudio = ArtworkUtils.getArtImageArtwork(this, mUploadAttachment);
							mVideoAudioImageView.setImageBitmap(thumbAudio);
							mThumbDel.setVisibility(View.VISIBLE);
							//Jump to play audio.
							if (thumbAudio != null && !"".equals(thumbAudio)) {
								mVideoAudioImageView.setOnClickListener(new TestCaseCollectActivity$6(this));
							}
						}else if (MediaFileUtil.isImageFileType(mUploadAttachment)){
							mVideoAudioLayout.setVisibility(View.VISIBLE);
							mVideoAudioImageView.setVisibility(View.VISIBLE);
							mAttachmentTextView.setVisibility(View.GONE);
							mVideoAudioPlay.setVisibility(View.GONE);
							
							// For an image preview, the delete icon and the tap handler are set by
							// TestCaseCollectActivity$7 once loading succeeds, not here.
							ImageLoader.getInstance().displayImage("file:/" + mUploadAttachment, mVideoAudioImageView, mOptions, new TestCaseCollectActivity$7(this));
						}else{
							//Only for other file type(not media).
							mVideoAudioLayout.setVisibility(View.GONE);
							mVideoAudioPlay.setVisibility(View.GONE);
							mThumbDel.setVisibility(View.GONE);
							mVideoAudioImageView.setVisibility(View.GONE);
							mAttachmentTextView.setVisibility(View.VISIBLE);
							mAttachmentTextView.setText(mUploadAttachment);

						}
					}
					catch (Exception e){
						Log.e("FileSelectorTestActivity", "File select error", e);
					}
				}
				catch (Exception e){
					Log.d(TAG, "choose image error:" + e.toString());
				}
				
				return;
		}
	}

	public void onClick(View view){
		switch (view.getId()) {
		case R.id.tc_btn_delete:
			mBtnFeedBack.clearFocus();
			break;
		case R.id.tc_btn_feedback:// feedback
			Log.d(TAG, "start to feedback");
			// The end time is stamped before the check starts, so it records the submit tap even
			// if the data is rejected.
			setEndRunTime(System.currentTimeMillis());
			// The task keeps the attachment path as it is now; picking another file while the task
			// runs does not change what it checks.
			new TestCaseCollectActivity$CheckCollectValid(this, mUploadAttachment).execute();
			break;
		case R.id.btDownTask:
			testEnd();
			break;
		default:
			mBtnFeedBack.clearFocus();
			break;
		}
	}

}
