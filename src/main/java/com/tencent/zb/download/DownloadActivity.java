/*
 * Shows a download or update screen for a file URL passed in the launching intent's extras, and
 * hands the transfer to the system DownloadManager with the user's login values sent as a Cookie
 * header. A tap on the update button, or an immediately extra equal to 1, calls doDownload, which
 * enqueues the request and stores its id in mDownloadId. A DownloadObserver watches the downloads
 * content provider and posts a percentage to mHandler, which moves the progress bar. A
 * DownloadReceiver waits for the completion broadcast for that id, then opens the saved file or
 * reports the failure reason. onDestroy unregisters whatever is still registered.
 */
package com.tencent.zb.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.tencent.zb.AppSettings;
import com.tencent.zb.BaseActivity;
import com.tencent.zb.R;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.UserUtil;
import com.tencent.zb.utils.http.HttpRequest;
import com.tencent.zb.widget.AlertDialog;

import java.io.File;

@SuppressLint("NewApi")
public class DownloadActivity extends BaseActivity {

	public static final String TAG = "DownloadActivity";
	public Activity mActivity;
	public DownloadManager mDownloadManager;
	public DownloadReceiver mReceiver;
	public DownloadObserver mDownloadObserver;
	/**
	 * Id returned by DownloadManager.enqueue; -1 means nothing is queued, and both the cancel
	 * button and the completion receiver check for it.
	 */
	public long mDownloadId = -1;
	public View mContentLayout;
	public View mProgressLayout;
	public Button mUpdateBtn;
	public Button mCancelBtn;
	public Button mCloseBtn;
	public int mUpdateType = 0;// 0: 下载 其他: 更新, 2: 不可取消
	/**
	 * Required extra; it is trimmed and passed through HttpRequest.serverUrl before it becomes the
	 * request URI.
	 */
	public String mDownloadUrl = "";
	public String mSTitle = "";
	public String mSContent = "";
	/**
	 * Name of the file created under the public Downloads directory.
	 */
	public String mSFileName = "";
	public int immediately;//是否需要立刻下载
	public TestUser mUser;
	/**
	 * Sent as the Cookie header of the download request when it is non-empty.
	 */
	public String mSCookie = "";
	
	public TextView mTitle;
	public TextView mContent;
	public TextView mDisContent;
	public NumberProgressBar mProgress = null;
	/**
	 * Receives the progress percentage as Message.what from DownloadObserver, which also uses this
	 * handler to deliver its onChange callbacks.
	 */
	public Handler mHandler;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download);
		mActivity = this;
		Bundle args = getIntent().getExtras();
		// Extras are read from getExtras, so the launching intent must carry a bundle; updateType
		// defaults to 0, which selects the download wording.
		mUpdateType = args.getInt("updateType", 0);
		mDownloadUrl = args.getString("downloadUrl");
		mSTitle = args.getString("title");
		mSContent = args.getString("content");
		mSFileName = args.getString("fileName");
		
		mUser = UserUtil.getUser(mActivity);
		mSCookie = "uin="+mUser.getUin()+"; skey="+mUser.getPSKey();
		// This second assignment is the value the request sends: the user's uin, openid and access
		// token taken from UserUtil.
		mSCookie = "uin="+mUser.getUin()+"; useopenid=1; appid=YOUR_APP_ID; openid="+mUser.getOpenId()+
					"; access_token="+mUser.getAccessToken();

		immediately = args.getInt("immediately", 0);
		Log.d(TAG, "mDownloadUrl:" + mDownloadUrl +", updateType:" + mUpdateType +", mSTitle:" +
				mSTitle  + ", mSContent:" + mSContent + ", immediately: " + immediately);
		// An empty URL triggers the parent's back handling, and onCreate still runs to its end.
		if(mDownloadUrl.equals("")){
			super.onBackPressed();
		}
		mContentLayout = findViewById(R.id.upgrade_content_layout);
		mProgressLayout = findViewById(R.id.upgrade_process_layout);

		mTitle = (TextView)findViewById(R.id.upgrade_title);
		mTitle.setText(mSTitle);
		mContent = (TextView)findViewById(R.id.upgrade_content);
		mContent.setText(mSContent);
		mDisContent = (TextView)findViewById(R.id.upgrade_content_2);
		mDisContent.setText("下载中，请稍候...");
		String mSBtnText = "";
		// Any non-zero type uses the update wording, e.g. type 2 gives the buttons 立即更新 and 暂不更新.
		if(mUpdateType != 0) mSBtnText = "更新";
	    else  mSBtnText = "下载";
	    
		mUpdateBtn = (Button)findViewById(R.id.upgrade_do);
	    mUpdateBtn.setText("立即"+mSBtnText);
	    
	    mCancelBtn = (Button)findViewById(R.id.cancel);
	    mCancelBtn.setText("暂不" + mSBtnText);
	    
	    mCancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				// Uses the parent's back handling because onKeyDown below swallows the back key. A
				// queued download is also removed from DownloadManager so that it stops.
				DownloadActivity.super.onBackPressed();
				if (mDownloadId != -1) {
					mDownloadManager.remove(mDownloadId);
					mDownloadId = -1;
				}
			}
		});
	    mUpdateBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				// Swaps the description for the in-progress message before doDownload switches to
				// the progress layout.
				mContent.setVisibility(View.GONE);
				mDisContent.setVisibility(View.VISIBLE);
				mCancelBtn.setText("取消下载");
				mUpdateBtn.setText("立即下载");
				doDownload();
			}
		});
    

	    // Type 2 is a forced update: the cancel button stays visible but disabled, and
	    // showProgress later makes it visible without enabling it.
	    if (mUpdateType == 2) {
	    	//不允许取消
	    	mCancelBtn.setEnabled(false);
	    } else {
	    	mCancelBtn.setVisibility(View.VISIBLE);
	    	mCancelBtn.setText("暂不" + mSBtnText);
	    }
	    mCloseBtn = (Button)findViewById(R.id.upgrade_close);
	    mCloseBtn.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(final View v) {
				DownloadActivity.super.onBackPressed();
			}
		});

	    mProgress = (NumberProgressBar)findViewById(R.id.pBar);
	    mProgress.setProgress(0);

		// The bar takes msg.what directly, so it shows whatever integer percentage
		// DownloadObserver computed. Returning false lets the handler's own handleMessage run as
		// well.
		mHandler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(final Message msg) {
				Log.d(TAG, "process data reveive:" + msg.what);
				mProgress.setProgress((msg.what));
				return false;
			}
		});
		// With immediately equal to 1, the same steps as the update button run without waiting for
		// a tap; otherwise the description stays visible.
		if(immediately == 1){
			// 立刻开始下载
			mContent.setVisibility(View.GONE);
			mDisContent.setVisibility(View.VISIBLE);
			mCancelBtn.setText("取消下载");
			mUpdateBtn.setText("立即下载");
			doDownload();
		}else{
			mContent.setVisibility(View.VISIBLE);
			mDisContent.setVisibility(View.GONE);
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each registration is dropped only if it is still set. The receiver clears mReceiver
		// itself after it handles its completion, so it is not unregistered twice. Errors here are
		// logged rather than thrown.
		try {
			if (mReceiver != null) {
					unregisterReceiver(mReceiver);
					mReceiver = null;
			}
			if (mDownloadObserver != null) {
				getContentResolver().unregisterContentObserver(mDownloadObserver);
				mDownloadObserver = null;
			}
		} catch (Exception e) {
			Log.d(TAG, "destroy error:"+e.toString());
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Consuming the back key leaves the buttons, and the paths that call finish or the
		// parent's onBackPressed, as the ways off this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//禁用返回键
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void showProgress() {
		// The update button is disabled so that a second tap cannot enqueue another request.
		mContentLayout.setVisibility(View.GONE);
		mProgressLayout.setVisibility(View.VISIBLE);
		mUpdateBtn.setEnabled(false);
		mCancelBtn.setVisibility(View.VISIBLE);
	}
	@SuppressLint("NewApi")
	private void doDownload() {
		showProgress();
		try {
			// A missing card only shows a notice; the request is still built below.
			boolean sdCardExist = DeviceUtil.hasSDCard();
			if (sdCardExist) {
				Log.d(TAG, "sd exists");
			} else {
				new AlertDialog.Builder(DownloadActivity.this)
				.setTitle("下载设置") 
				.setMessage("SD卡不存在，请插入SD卡!")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						dialog.dismiss();
					}
				})
				.create()
				.show();
			}
			
			// mkdirs makes sure the public Downloads directory exists before DownloadManager
			// writes into it.
			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			dir.mkdirs();
			
			mDownloadManager = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(HttpRequest.serverUrl(mDownloadUrl.trim())));
			if(!"".equals(mSCookie) && mSCookie != null){
				request.addRequestHeader("Cookie", mSCookie);
				Log.d(TAG, "download cookie added");
			}
			
			// Keeps the system notification visible while the transfer runs, on API 11 and above.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
			{
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
			} 
			// Reads the enabled state of the system downloads provider package. If it is disabled
			// in any of the three listed ways, nothing is enqueued and the user is offered the
			// provider's settings page. A missing package makes this call throw, and the catch
			// below handles it.
			int state = getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
			if(state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER){
				// download disabled
				new AlertDialog.Builder(DownloadActivity.this)
				.setTitle("下载设置") 
				.setMessage("手机未开启下载器，是否现在开启？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						dialog.dismiss();
						Log.d(TAG, "start download manager");
						try {
							// Opens the provider's app-details page; devices without that screen
							// fall back to the full application list.
							Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS"); 
							String packageName = "com.android.providers.downloads";
							intent.setData(Uri.parse("package:" + packageName)); 
							startActivity(intent);
						} catch (ActivityNotFoundException e) { 
							Intent intent = new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS"); 
							startActivity(intent); 
						}
					}
				})
				.setNegativeButton("取消", null)
				.create()
				.show();
				// Reverses showProgress so the user can try again after enabling the provider.
				mContentLayout.setVisibility(View.VISIBLE);
				mProgressLayout.setVisibility(View.GONE);
				mUpdateBtn.setEnabled(true);
			}
			else{
				//生效
				request
		        .setVisibleInDownloadsUi(false)//不在系统下载中显示
		        .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE|DownloadManager.Request.NETWORK_WIFI)//在3G或WIFI网络下下载
		        .setAllowedOverRoaming(false)//漫游网络不允许下载
		        .setTitle(mSTitle); 
				// Places the file at Downloads/mSFileName. The chain above hides it from the
				// Downloads app and allows it on mobile or Wi-Fi but not while roaming.
				request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, mSFileName);
				Log.d(TAG, "start to download file, mDownloadUrl:" + mDownloadUrl +", updateType:" + mUpdateType +", mSTitle:" +
						mSTitle + ", mSContent:" + mSContent + ", immediately: " + immediately
						+ ", mSFileName:" + mSFileName);
				// The returned id ties together the cancel button, the observer's query filter and
				// the receiver's completion check.
				mDownloadId = mDownloadManager.enqueue(request);
				//设置监听器
				mDownloadObserver = new DownloadObserver(mDownloadId);
				getContentResolver().registerContentObserver(Uri.parse("content://downloads/"), true, mDownloadObserver);
				//注册broadcast
				registerBroadcast();
				Log.d(TAG, "download file id: " + mDownloadId);
			}

		} catch (Exception e) {
			// Any failure while building or enqueuing the request shows a toast and leaves through
			// the parent's back handling.
			Log.d(TAG, "download error:"+e.toString());
			Toast.makeText(mActivity, "下载到sd卡异常，请检查手机下载设置或者sd卡设置！", Toast.LENGTH_LONG).show();
			//系统下载器异常、sd卡不可用等等
			DownloadActivity.super.onBackPressed();
		}
	}
	/**
	 * 注册broadcast
	 */
    public void registerBroadcast() {
    	// Listens for both the completion broadcast and the notification-click broadcast.
    	mReceiver = new DownloadReceiver();
    	IntentFilter filter = new IntentFilter();
    	filter.addAction("android.intent.action.DOWNLOAD_COMPLETE");//download complete
    	filter.addAction("android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED");//download click
    	registerReceiver(mReceiver, filter);
    }
    
    /**
     * Dispatches on the broadcast action: a completion for mDownloadId is resolved by querying
     * DownloadManager for its status, and a notification click removes the clicked downloads.
     */
    public class DownloadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			Log.d(TAG, "download action: " + intent.getAction());
			String action = "";
			try {
				action = intent.getAction();
				if ("android.intent.action.DOWNLOAD_COMPLETE".equals(action)) {
					//下载完成
					if (mDownloadId == -1) {
						return;
					}
					Log.d(TAG, "Receive download complete");
					long completeDownloadId = 0;
					try {
						// Falls back to 0 when the extra is absent.
						completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
					} catch (Exception e) {
						return;
					}
				
					// Broadcasts for other downloads are skipped here and leave the receiver
					// registered.
					if (mDownloadId == completeDownloadId) {
						Log.d(TAG, "Receive download reference: " + completeDownloadId);
						DownloadManager.Query query =new DownloadManager.Query();
						query.setFilterById(completeDownloadId);
						Cursor c = null;
						try{
							c = mDownloadManager.query(query);
							// An empty cursor means the row is gone, e.g. after cancel; only a log
							// line results.
							if(null != c && c.moveToFirst()){
								int statusIdx = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
								int status = c.getInt(statusIdx);
								int reason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
								Log.d(TAG, "statusIdx is :" + statusIdx);
								Log.d(TAG, "status is : " + status);
								Log.d(TAG, "download COLUMN_REASON:" + c.getColumnIndex(DownloadManager.COLUMN_REASON));
								Log.d(TAG, "download reason :" + reason);
								Log.d(TAG, "download COLUMN_TOTAL_SIZE_BYTES:" + c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
								Log.d(TAG, "download ERROR_CANNOT_RESUME:1008");

								Log.d(TAG, "download COLUMN_BYTES_DOWNLOADED_SO_FAR:" + c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
								// The status read from the row decides the outcome. Paused and
								// failed reasons are mapped to text, success opens the file, and
								// pending or running only log.
								switch(status){
								case DownloadManager.STATUS_PAUSED:
									String strPaused = "";
									switch(reason){
									case DownloadManager.PAUSED_QUEUED_FOR_WIFI:
										strPaused = "PAUSED_QUEUED_FOR_WIFI";
										break;
									case DownloadManager.PAUSED_UNKNOWN:
										strPaused = "PAUSED_UNKNOWN";
										break;
									case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
										strPaused = "PAUSED_WAITING_FOR_NETWORK";
										break;
									case DownloadManager.PAUSED_WAITING_TO_RETRY:
										strPaused = "PAUSED_WAITING_TO_RETRY";
										break;
								}
								Log.d(TAG, "download paused : " + DownloadManager.STATUS_PAUSED);
								Toast.makeText(mActivity, "下载暂停，原因：" + strPaused, Toast.LENGTH_LONG).show();
									break;
								case DownloadManager.STATUS_PENDING:
									Log.d(TAG, "download pending.");
									break;
								case DownloadManager.STATUS_RUNNING:
									Log.d(TAG, "download running.");
									break;
								case DownloadManager.STATUS_SUCCESSFUL:
									String filename = "";
									// Above API 23 the path comes from COLUMN_LOCAL_URI, since
									// COLUMN_LOCAL_FILENAME is deprecated from API 24; older
									// versions read the filename column directly.
									if (Build.VERSION.SDK_INT>23) {
										String uri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
										if (uri!=null) {
											filename = Uri.parse(uri).getPath();
										}
									} else {
										filename = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
									}
									if(filename != null && !"".equals(filename)){
										String uri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
										filename = Uri.parse(uri).getPath();
									}
									Log.d(TAG, "Receive filename: " + filename);
									if(filename != null && !"".equals(filename)){
										Log.d(TAG, "download success, start to install");
										Toast.makeText(mActivity, "文件下载完成，保存位置："+filename, Toast.LENGTH_LONG).show();
										// The saved file goes to DeviceUtil.openFile and the
										// screen finishes. An empty name instead keeps the screen
										// open and shows code 1001.
										DeviceUtil.openFile(mActivity, new File(filename));
										DownloadActivity.this.finish();
									}else {
										Log.d(TAG, "download error");
										Toast.makeText(mActivity, "下载失败，code：1001", Toast.LENGTH_LONG).show();
									}
									break;	
								case DownloadManager.STATUS_FAILED:
									String strFailed = "";
									// Each known reason maps to a message, any other code is shown
									// as a number, and the screen finishes either way.
									switch(reason){
									case DownloadManager.ERROR_CANNOT_RESUME:
										strFailed = "无法恢复下载，请重新下载！";
										break;
									case DownloadManager.ERROR_DEVICE_NOT_FOUND:
										strFailed = "下载失败：设备未找到！";
										break;
									case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
										strFailed = "下载失败：文件已经存在！";
										break;
									case DownloadManager.ERROR_FILE_ERROR:
										strFailed = "下载失败：写文件失败！";
										break;
									case DownloadManager.ERROR_HTTP_DATA_ERROR:
										strFailed = "下载失败：HTTP请求失败！";
										break;
									case DownloadManager.ERROR_INSUFFICIENT_SPACE:
										strFailed = "下载失败：磁盘空间不足，请清理磁盘后重试！";
										break;
									case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
										strFailed = "下载失败：请求太频繁！";
										break;
									case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
										strFailed = "下载失败：处理HTTP返回失败！";
										break;
									case DownloadManager.ERROR_UNKNOWN:
										strFailed = "下载失败：ERROR_UNKNOWN";
										break;
									default:
										strFailed = "download error, error code:" + reason;
										break;
								}
								Log.d(TAG, "Receive status : " + status);
								Log.d(TAG, "Receive status : " + DownloadManager.STATUS_FAILED);
								Toast.makeText(mActivity, strFailed, Toast.LENGTH_LONG).show();
										DownloadActivity.this.finish();
									break;	
								default:
									Log.d(TAG, "Receive status : " + status);
									Log.d(TAG, "error reason : " + reason);
									Toast.makeText(mActivity, "download error, error code:" + reason, Toast.LENGTH_LONG).show();
									break;
								}
							}else {
								Log.d(TAG, "move to first is null");
							}
						}finally{
							if(c != null)
								c.close();
							// Runs for every matching completion, whatever its status, so no later
							// broadcasts arrive. Clearing mReceiver keeps onDestroy from
							// unregistering it again.
							unregisterReceiver(this);
							mReceiver = null;
						}
					}
				}else if ("android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED".equals(action)) {
					//点击，取消下载
					Log.d(TAG, "ACTION_NOTIFICATION_CLICKED");
					// Removes every id listed in the click extra, which cancels those downloads.
					long[] extraDownloadIds = intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
					mDownloadManager.remove(extraDownloadIds);
					Toast.makeText(mActivity, "下载已取消", Toast.LENGTH_LONG).show();
				}else{
					Log.d(TAG, "ACTION: " + intent.getAction());
				}
			} catch (Exception e) {
				// Errors are only logged, so a failed lookup leaves the screen as it is.
				Log.e(TAG, "DownloadReceiver error:" + e.toString());
			}
			
		}
    	
    }
    
    /**
     * 
     *监听下载进度
     *
     */
    public class DownloadObserver extends ContentObserver {
        /**
         * Id used to filter the query on every change notification.
         */
        public long downid;

        public DownloadObserver(final long downid) {
            // Passing mHandler makes onChange run on the looper of the thread that created it in
            // onCreate, so the views can be touched directly.
            super(mHandler);
            this.downid =downid;
        }

        @Override
        public void onChange(final boolean selfChange) {
            super.onChange(selfChange);
            Log.d("onChangeId",String.valueOf(downid));
            try{
	            DownloadManager.Query query =new DownloadManager.Query();
	            query.setFilterById(downid);
	            DownloadManager dm = (DownloadManager)mActivity.getSystemService(DOWNLOAD_SERVICE);
                Cursor c = dm.query(query);
                try{
	                // The id filter yields at most one row, and each row posts one progress
	                // message.
	                while(c.moveToNext()){
		                 double mDownload_so_far = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))*1.0;
		                 double mDownload_all = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))*1.0;
		                 Log.d(TAG, "mDownload_so_far:" + mDownload_so_far+ ";mDownload_all:" + mDownload_all);
		                 // A zero or unknown total is replaced by 0.01 so the division never
		                 // divides by zero. With 512 of 2048 bytes done, the percent is 25 and the
		                 // bar receives 25.
		                 if(mDownload_all <= 0)
		                	 mDownload_all = 0.01;
		                 double mDownload_percent = 100*mDownload_so_far/mDownload_all;
		                 Log.d(TAG, "so_far:" + mDownload_so_far + ";all:" + mDownload_all+";processbar send:"+String.valueOf(mDownload_percent));
		                 // The cast truncates, e.g. 33.9 becomes 33.
		                 mHandler.sendEmptyMessage((int) mDownload_percent);
	                }
                }catch(Exception e){
                	 Log.d(TAG,"download process bar exception:"+e.toString());
                	 // On a cursor error the bar is reset to 0 and hidden, and it stays hidden for
                	 // later changes.
                	 mHandler.sendEmptyMessage(0);
                	 mProgress.setVisibility(View.GONE);
                }finally{
                	if(c != null)
                		c.close();
                }
            }catch(Exception e){
            	 Log.d(TAG,"download error:"+e.toString());
            	 // The same fallback applies when building the query or getting DownloadManager
            	 // fails.
            	 mHandler.sendEmptyMessage(0);
            	 mProgress.setVisibility(View.GONE);
            }
        }
    }

}
