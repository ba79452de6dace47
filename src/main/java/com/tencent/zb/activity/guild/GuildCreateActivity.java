/*
 * Collects a guild name, a declaration and one square badge image, uploads the image as soon as it
 * is picked, then posts the guild to the server. The picker's result arrives in onActivityResult,
 * and images not yet uploaded are sent through CosUploadHelper. Its onUploadResult callback
 * records each remote URL in mUploadedImgUrl, keyed by the image's original path. Confirm
 * validates both text fields and runs SyncPostGuildInfo, which fills the shared guild object,
 * joins the stored URLs into the badge and reports success or the server message in a dialog. The
 * grid adapter shares mUploadedImgList and mUploadedImgUrl with these callbacks and is reset after
 * each change.
 */
package com.tencent.zb.activity.guild;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.tencent.zb.AppSettings;
import com.tencent.zb.BaseActivity;
import com.tencent.zb.R;
import com.tencent.zb.adapters.feedback.GridImageAdapter;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.models.guild.Guild;
import com.tencent.zb.utils.CosUploadHelper;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.UserUtil;
import com.tencent.zb.utils.http.GuildHttpRequest;
import com.tencent.zb.widget.AlertDialog;
import com.tencent.zb.widget.FullyGridLayoutManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class GuildCreateActivity extends BaseActivity implements View.OnClickListener, CosUploadHelper.OnUploadListener {
	public static final String TAG = "CreateGuildActivity";
	/**
	 * Request code that ties the picker launched from the add-picture tile to the
	 * CHOOSE_REQUEST_IMG branch of onActivityResult.
	 */
	public static final int CHOOSE_REQUEST_IMG = 6688;
	public EditText mDeclaration;
	public TextView mGuildCancel;
	public TextView mGuildConfirm;
	public EditText mGuildName;
	/**
	 * Maps an original image path to its remote URL for each upload that succeeded and is still
	 * selected. Entries are dropped when a new pick no longer contains their path, and
	 * SyncPostGuildInfo builds the badge from the values.
	 */
	public HashMap<String, String> mUploadedImgUrl = new HashMap<>();
	/**
	 * Latest picker result; onUploadResult matches finished uploads against its compressed paths,
	 * so it must still hold the images whose uploads are in flight.
	 */
	public List<LocalMedia> mSelectImgList = new ArrayList<>();
	/**
	 * Selected images whose upload has finished; shown in the grid, used for previews and handed
	 * back to the picker as the preselection.
	 */
	public List<LocalMedia> mUploadedImgList = new ArrayList<>();
	public FullyGridLayoutManager mManagerImg;
	public RecyclerView mRecyclerImgView;
	public GridImageAdapter mImgAdapter;
	public TestUser mUser;
	public Guild guild;
	public SwipeBackLayout mSwipeBackLayout;
	public String mImageUrl;
	public Activity mActivity;
	public DisplayImageOptions options;
	public CosUploadHelper mCosUploadHelper;

	/**
	 * Grid capacity given to the adapter; the picker's own limit is set separately to 1 in
	 * onAddPicClick.
	 */
	public int mMaxSelectNum = 1;

	public GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {
		@Override
		public void onAddPicClick() {
			// Opens a gallery limited to one image, cropped to a 1:1 aspect and compressed; the
			// compressed file is the one uploaded later. Passing mUploadedImgList keeps the
			// already uploaded image ticked when the picker reopens.
			PictureSelector.create(GuildCreateActivity.this)
					.openGallery(PictureMimeType.ofImage())
					.maxSelectNum(1)
					.minSelectNum(1)
					.imageSpanCount(4)
					.selectionMode(2)
					.previewImage(true)
					.previewVideo(true)
					.enablePreviewAudio(true)
					.isCamera(true)
					.isZoomAnim(true)
					.enableCrop(true)
					.compress(true)
					.synOrAsy(true)
					.glideOverride(160, 160)
					.withAspectRatio(1, 1)
					.hideBottomControls(false)
					.isGif(true)
					.freeStyleCropEnabled(false)
					.circleDimmedLayer(false)
					.showCropFrame(true)
					.showCropGrid(true)
					.openClickSound(false)
					.selectionMedia(mUploadedImgList)
					.isDragFrame(false)
					.minimumCompressSize(100)
					.forResult(CHOOSE_REQUEST_IMG);
		}
	};

	/**
	 * Posts the form off the UI thread, between showProgress and closeProgress; responseMsg
	 * carries the server's msg from doInBackground to onPostExecute on failure.
	 */
	public class SyncPostGuildInfo extends AsyncTask<Void, Void, Boolean> {
		public String responseMsg = "";

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		public Boolean doInBackground(Void... params) {
			Log.d(TAG, "SyncPostGuildInfo start");
			try {
				String declaration = mDeclaration.getText().toString().trim();
				String guildName = mGuildName.getText().toString().trim();
				Log.d(TAG, "delaration is:" + declaration);
				Log.d(TAG, "guildName is:" + guildName);

				// Long.parseLong throws if the uin is not numeric, which lands in the catch below
				// and reports failure.
				guild.setCreateUin(Long.parseLong(mUser.getUin()));
				guild.setCreateNick(mUser.getNick());
				guild.setName(guildName);
				guild.setDeclaration(declaration);
				mImageUrl = "";
				// join the uploaded image urls with ';'
				for (Iterator<String> it = mUploadedImgUrl.keySet().iterator(); it.hasNext();) {
					String key = it.next();
					String file = mUploadedImgUrl.get(key);
					mImageUrl = mImageUrl + file + ";";
				}

				mImageUrl = mImageUrl.toString().trim();
				// Removes the separator left after the last URL: entries a and b give "a;b;",
				// trimmed to "a;b". With no upload the badge stays empty.
				int len = mImageUrl.length();
				if (mImageUrl != null && len > 0 && ";".equals(mImageUrl.substring(len-1, len))) {
					mImageUrl = mImageUrl.substring(0, len-1);
				}
				guild.setBadge(mImageUrl);

				JSONObject obj = GuildHttpRequest
						.createGuild(mUser, guild);
				// A result of 0 means success; any other value fails and keeps the server's msg
				// for the dialog. A missing key or request error throws and also returns false,
				// with responseMsg still empty.
				int result = obj.getInt("result");
				
				Log.d(TAG, "create guild result: " + result);
				if (result == 0) {
					Log.d(TAG, "create guild success");
					return true;
				} else {
					responseMsg = obj.getString("msg");
					return false;
				}
			} catch (Exception e) {
				Log.e(TAG, "create guild content is unknow", e);
				return false;
			}
		}

		@Override
		public void onPostExecute(final Boolean result) {
			super.onPostExecute(result);
			String message;
			if (result) {
				Log.d(TAG, "create guild success");
				message = "创建公会成功！";
			} else {
				Log.d(TAG, "create guild failed");
				message = "创建公会失败！" + responseMsg;
			}
			// Only a successful create closes the screen, and only after the user taps the button;
			// on failure the form stays filled for another try.
			new AlertDialog.Builder(mActivity).setTitle("创建公会").setMessage(
					message).setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (result) {
								GuildCreateActivity.this.onBackPressed();
							}
						}
					}).create().show();
			closeProgress();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "on create");
		mActivity = this;
		setContentView(R.layout.guild_create);

		mGuildName = (EditText) findViewById(R.id.guild_name);
		mGuildName.setHint(Html.fromHtml("<small>公会名称可以包含字母和中文(长度不能超过20个字符)</small>"));
		mDeclaration = (EditText) findViewById(R.id.declaration);
		mDeclaration.setHint(Html.fromHtml("<small>公会宣言可以包含字母和中文(长度不能超过100个字符)"));

		mUser = UserUtil.getUser(mActivity);

		mGuildCancel = (TextView) findViewById(R.id.guild_create_cancle);
		mGuildCancel.setOnClickListener(this);

		mGuildConfirm = (TextView) findViewById(R.id.guild_create_confirm);
		mGuildConfirm.setOnClickListener(this);
		mSwipeBackLayout = this.getSwipeBackLayout();
		mSwipeBackLayout.setEnableGesture(true);
		mSwipeBackLayout.setEdgeSize(250);
		mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);

		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.showImageOnLoading(R.drawable.loading);
		builder.showImageForEmptyUri(R.drawable.loading);
		builder.showImageOnFail(R.drawable.loading);
		builder.cacheInMemory(true);
		builder.cacheOnDisk(true);
		builder.considerExifParams(true);
		builder.bitmapConfig(Bitmap.Config.RGB_565);
		options = builder.build();

		// One Guild instance is reused by every submit; SyncPostGuildInfo overwrites its fields
		// each time.
		guild = new Guild();

		// The field is still null on a fresh instance, so a helper is built here with this
		// activity as the listener that receives onUploadResult.
		if (mCosUploadHelper == null || mCosUploadHelper.getCosXmlServiceConfig() == null) {
			Log.d(TAG, "cosUploadHelper is null, create new one");
			mCosUploadHelper = new CosUploadHelper(mActivity, mUser, GuildCreateActivity.this);
		}

		mManagerImg = new FullyGridLayoutManager(mActivity, 4, 1, false);
		mRecyclerImgView = (RecyclerView) findViewById(R.id.recyclerGuildImg);
		mRecyclerImgView.setLayoutManager(mManagerImg);
		mImgAdapter = new GridImageAdapter(mActivity, onAddPicClickListener);
		// Starts from the empty selection list; after picks and uploads the adapter is pointed at
		// mUploadedImgList instead.
		mImgAdapter.setList(mSelectImgList, mUploadedImgUrl);
		mImgAdapter.setSelectMax(mMaxSelectNum);
		mRecyclerImgView.setAdapter(mImgAdapter);
		mImgAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position, View v) {
				// The position indexes mUploadedImgList, so nothing is previewed until an upload
				// has finished.
				if (mUploadedImgList.size() > 0) {
					LocalMedia media = mUploadedImgList.get(position);
					String pictureType = media.getPictureType();
					// pictureToVideo maps the stored picture type to the 1, 2 or 3 cases below;
					// any other value is ignored.
					int mediaType = PictureMimeType.pictureToVideo(pictureType);
					switch (mediaType) {
						case 1:
							//预览图片
							PictureSelector.create(mActivity)
									.externalPicturePreview(position, mUploadedImgList);
							break;
						case 2:
							//预览视频
							PictureSelector.create(mActivity)
									.externalPictureVideo(media.getPath());
							break;
						case 3:
							//预览音频
							PictureSelector.create(mActivity)
									.externalPictureAudio(media.getPath());
							break;
						default:
							break;
					}
				}
			}
		});
	}

	/**
	 * Checks the trimmed name first, then the declaration, showing a toast for the first empty one
	 * and returning false. The lengths mentioned in the hints are not enforced here.
	 */
	private boolean checkParamValid() {
		String declaration = mDeclaration.getText().toString().trim();
		String guildName = mGuildName.getText().toString().trim();

		if ("".equals(guildName) || null == guildName) {
			Toast.makeText(mActivity.getApplicationContext(), "请填写公会名称！",
					Toast.LENGTH_SHORT).show();
			return false;
		}
		if ("".equals(declaration) || null == declaration) {
			Toast.makeText(mActivity.getApplicationContext(), "请填写公会宣言！",
					Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "on destroy");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "on pause");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "on resume");
		DeviceUtil.checkNetwork(mActivity);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.guild_create_cancle:
			onBackPressed();
			break;
		case R.id.guild_create_confirm:
			if (checkParamValid()) {
				// Nothing is posted unless both fields pass; the running task and the value 60000
				// go to the base class's taskSetTimeout.
				AsyncTask task = new SyncPostGuildInfo().execute();
				taskSetTimeout(mActivity, task, 60000);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		switch (requestCode){
			case CHOOSE_REQUEST_IMG:
				if (Activity.RESULT_OK == resultCode){
					try {
						// Rebuilds the uploaded list from scratch: earlier URLs survive only for
						// paths still selected, so deselected images are forgotten and reselected
						// ones skip a second upload.
						mUploadedImgList = new ArrayList<>();
						mSelectImgList = PictureSelector.obtainMultipleResult(data);
						// Iterator.remove is used because removing through the map during keySet
						// iteration would throw ConcurrentModificationException.
						for (Iterator<String> it = mUploadedImgUrl.keySet().iterator(); it.hasNext();) {
							String key = it.next();
							boolean kept = false;
							for (LocalMedia selected : mSelectImgList) {
								if (key.equals(selected.getPath())) {
									kept = true;
								}
							}
							if (!kept) {
								it.remove();
							}
						}
						for (LocalMedia image : mSelectImgList) {
							Log.i(TAG, "image: " + image.getPath());
							Log.i(TAG, "image compressed: " + image.getCompressPath());
							// Already uploaded images are shown at once; others are uploaded by
							// compressed path and appear when onUploadResult fires. Any exception
							// in this loop is only logged.
							if (mUploadedImgUrl.containsKey(image.getPath()) ) {
								mUploadedImgList.add(image);
								mImgAdapter.setList(mUploadedImgList, mUploadedImgUrl);
								mImgAdapter.notifyDataSetChanged();
							} else {
								mCosUploadHelper.uploadFile(image.getCompressPath(), AppSettings.CosFileTypeguildGuild);
							}
						}
					}catch (Exception e){
						Log.d(TAG, "choose media error:"+e.toString());
					}
				}
				break;
			default:
				break;
		}


	}

	@Override
	public void onUploadResult(int result, String filePath, String fileType, String url) {
		// Only result 0 is success, and other file types are ignored. The callback names the file
		// by compressed path, so matching uses getCompressPath while the map key stays the
		// original path.
		if (result == 0) {
			if (AppSettings.CosFileTypeguildGuild.equals(fileType)) {
				for (int i=0; i < mSelectImgList.size(); i++) {
					LocalMedia image = mSelectImgList.get(i);
					if (image.getCompressPath().equals(filePath)) {
						mUploadedImgList.add(image);
						mUploadedImgUrl.put(image.getPath(), url);
					}
				}
				mImgAdapter.setList(mUploadedImgList, mUploadedImgUrl);
				mImgAdapter.notifyDataSetChanged();
			}
		} else {
			// A failed upload leaves the image out of both the grid and the URL map, so it is not
			// part of the badge.
			Toast.makeText(this, "上传图片失败！", Toast.LENGTH_SHORT).show();
		}
	}
}
