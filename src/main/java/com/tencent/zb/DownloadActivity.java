/*
 * Shows an update or download prompt built from intent extras, then downloads one file through the
 * system DownloadManager and hands the finished file to DeviceUtil.openFile. onCreate reads the
 * extras, wires the buttons, creates the main-thread Handler and registers DownloadReceiver before
 * any download can start. doDownload enqueues the request, stores its id in mLastId and registers
 * a DownloadObserver. The observer turns DownloadManager byte counts into 0–99 progress messages
 * for the Handler. The receiver reacts to the completion broadcast for mLastId by opening the file
 * or reporting the pause or failure reason, then unregisters itself. An mLastId of -1 means
 * nothing is enqueued, and both the cancel button and the receiver rely on that.
 */
package com.tencent.zb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.Log;
import com.tencent.zb.widget.AlertDialog;
import com.tencent.zb.widget.SaundProgressBar;

import java.io.File;

/**
 * The hardware back key is swallowed in onKeyDown, so the screen is left only through code that
 * calls onBackPressed or finish.
 */
@SuppressLint("NewApi")
public class DownloadActivity extends BaseActivity{
	
	private static final String TAG = "DownloadActivity";
	
	/**
	 * Chooses the verb on the buttons: 0 gives 下载 and any other value gives 更新. A value of 2 also
	 * disables the cancel button.
	 */
	private int mUpdateType = 0;
	/**
	 * Replaced by the intent extra in onCreate, which leaves the activity when that extra is
	 * empty.
	 */
	private String mDownloadUrl = "";
	private String mSTitle = "";
	private String mSContent = "";
	/**
	 * Used as the file name under the public Downloads directory; no package lookup is done with
	 * it.
	 */
	private String mSPackageName = "";
	/**
	 * Sent as a Cookie request header only when it is non-empty.
	 */
	private String mSCookie = "";
	/**
	 * Holds the id returned by DownloadManager.enqueue, or -1 when nothing is enqueued. The cancel
	 * button resets it to -1 after removing the download, which makes DownloadReceiver ignore a
	 * later completion broadcast for that id.
	 */
	long mLastId = -1;
	/**
	 * Assigned in doDownload; the cancel button uses it only after enqueue has set mLastId.
	 */
	DownloadManager mDownloadManager;
	SaundProgressBar mProgress = null;
	/**
	 * Created in onCreate on the main looper. doDownload passes it to the observer, so it must
	 * exist before the first download starts.
	 */
	private Handler mHandler;
	private DownloadObserver mDownloadObserver;
	Activity mActivity;
	private Button mCloseBtn;
	private TextView mTitle;
	Button mUpdateBtn;
	Button mCancelBtn;
	TextView mContent;
	TextView mDisContent;
	View mContentLayout;
	View mProgressLayout;
	private DownloadReceiver mReceiver;
	private int immediately; //1为立即下载，0为app确认框显示，默认0
	
	/**
	 * 下载
	 */
	@SuppressLint("NewApi")
	final void doDownload(){
		
		// Switches to the progress view first and disables the update button, so a second tap
		// can't enqueue a second download while this one runs.
		showProgress();
		
		
		try{
			// 如果当前应用存在sdcard
			if(DeviceUtil.hasSDCard()){
				Log.d(TAG, "sd exists:");
			}else{
				new AlertDialog.Builder(this).setTitle("下载设置")
				.setMessage("SD卡不存在，请插入SD卡!")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).create().show();
				hideProgress();
				return;
			}
		
			// setDestinationInExternalPublicDir throws IllegalStateException if the directory is
			// missing and can't be created. Creating it here first avoids that, and any such
			// exception still reaches the generic catch below.
			Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
			mDownloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mDownloadUrl));
			
			if(!"".equals(mSCookie) && mSCookie != null)
			    request.addRequestHeader("Cookie", mSCookie);
			
			// 显示系统自带的下载通知
			if (Build.VERSION.SDK_INT >= 11) {
	            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
	        }
			
			// DownloadManager is served by this package, and enqueue can't work while the user has
			// it disabled. All three disabled states are therefore caught before the rest of the
			// request is built.
			int stat = getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");

	        if(stat == getPackageManager().COMPONENT_ENABLED_STATE_DISABLED
	    		|| stat == getPackageManager().COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED
	    		|| stat == getPackageManager().COMPONENT_ENABLED_STATE_DISABLED_USER){
	        	
	        	new AlertDialog.Builder(this)
	    		.setTitle("下载设置")
	    		.setMessage("手机未开启下载器，是否现在开启？")
	    		.setPositiveButton("确定", new DialogInterface.OnClickListener(){
	    			@Override
	    			public void onClick(DialogInterface dialog, int which) {
	    				dialog.dismiss();
	    				Log.d(TAG, "start download manager");
	    				try { 
	    	                // Opens the download provider's app-details page so the user can
	    	                // re-enable it. Devices without that screen fall back to the full list
	    	                // of apps.
	    	                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS); 
	    	                Uri uri = Uri.parse("package:" + "com.android.providers.downloads"); 
	    	                intent.setData(uri); 
	    	                startActivity(intent); 
	    	            } catch (ActivityNotFoundException e) { 
	    	                Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);   
	    	                startActivity(intent); 
	    	            }
	    			}
	    		})
	    		.setNegativeButton("取消", null)
	    		.create().show();
	        	// The dialog does not block, so the progress view is reset immediately rather than
	        	// when a dialog button is pressed.
	        	hideProgress();
	        	
	        	return;
	        }
			
			// 把文件保存到手机的download文件夹中
			request.setVisibleInDownloadsUi(false)
			   .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI)
			   .setAllowedOverRoaming(false)
			   .setTitle(mSTitle);
			// The file name is mSPackageName itself, with no extension added.
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, mSPackageName);
			// enqueue returns at once. Progress arrives through the observer and completion
			// through DownloadReceiver, and both are keyed on this id.
			mLastId = mDownloadManager.enqueue(request);
		
			mDownloadObserver = new DownloadObserver(this, mHandler, this, mLastId);
			// With notifyForDescendants set to true, a change to any download row fires onChange;
			// the observer narrows this to mLastId by querying with setFilterById. Its callbacks
			// run on mHandler's main looper.
			getContentResolver().registerContentObserver(Uri.parse("content://downloads/"), true, mDownloadObserver);                       
			Log.d(TAG, "Upgrade file id: "+ mLastId);
		} catch (SecurityException e) {
			//需要写磁盘权限
			Log.d(TAG, "download error:"+e.toString());
			Toast.makeText(mActivity, "下载到sd卡异常，请检查sd卡！", Toast.LENGTH_LONG).show();
			// onBackPressed is called explicitly because onKeyDown swallows the back key itself.
			onBackPressed();
		} catch (Exception e) {
			Log.d(TAG, "download error:"+e.toString());
			Toast.makeText(mActivity, "下载到sd卡异常，请检查手机下载设置或者sd卡设置！", Toast.LENGTH_LONG).show();
			onBackPressed();
		}
	}
	
	/**
	 * Reverses showProgress, except that the cancel button stays visible.
	 */
	private void hideProgress() {
		mContentLayout.setVisibility(View.VISIBLE);
		mProgressLayout.setVisibility(View.GONE);
		mUpdateBtn.setEnabled(true);
	}
	
	public static void install(Context context, String fileName) {
	     Intent intent = new Intent(Intent.ACTION_VIEW); 
	     String type = "application/vnd.android.package-archive";
	     intent.setDataAndType(Uri.parse("file://" + fileName), type);
	     intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	     context.startActivity(intent);
    }
	
	/**
	 * Takes a string resource id rather than text. It hides the update button and shows the close
	 * button, so the user can close the screen instead of retrying.
	 */
	private void showError(int message) {
		mContentLayout.setVisibility(View.VISIBLE);
		mProgressLayout.setVisibility(View.GONE);
		mTitle.setText(R.string.install_fail);
		mContent.setText(message);
		findViewById(R.id.update_action).setVisibility(View.VISIBLE);
		findViewById(R.id.update_btn).setVisibility(View.GONE);
		findViewById(R.id.close_btn).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Returns silently on a null or empty name. After starting the installer it sets
	 * RESULT_CANCELED and finishes; if the installer fails to start, a toast is shown and the
	 * activity stays open.
	 */
	public void doInstall(String filename){
		try {
			if(filename == null || "".equals(filename)){
				return;
			}
			Log.d(TAG, "Start install package: "+filename);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(new File(filename)), "application/vnd.android.package-archive");
			startActivity(intent);
			
			setResult(RESULT_CANCELED);
			finish();
		} catch (Exception e) {
			Log.d(TAG, "install error:"+e.toString());
			Toast.makeText(mActivity, "安装失败!", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_download);
        mActivity = this;
		
		Intent it = getIntent();
    	Bundle bundle = it.getExtras();
        // updateType and immediately default to 0 when their keys are absent.
        mUpdateType = bundle.getInt("updateType", 0);
        mDownloadUrl = bundle.getString("downloadUrl");
        mSTitle = bundle.getString("title");
        mSContent = bundle.getString("content");
        mSPackageName = bundle.getString("packageName");
        mSCookie = bundle.getString("cookie");
        immediately = bundle.getInt("immediately", 0);
        
        // onCreate keeps running after this call; finishing takes effect only once onCreate
        // returns.
        if(mDownloadUrl.equals("")){
			onBackPressed();
		}
        
        Log.d(TAG, "mDownloadUrl:"+mDownloadUrl+", updateType:"+mUpdateType+", mSTitle:"+mSTitle+", mSContent:"+mSContent);
		
		mContentLayout = findViewById(R.id.content_layout);
		mProgressLayout = findViewById(R.id.progress_layout);
		
		mTitle = (TextView) findViewById(R.id.update_title);
		mTitle.setText(mSTitle);
		
		mContent = (TextView) findViewById(R.id.update_text);
		mContent.setText(mSContent);
		
		mDisContent = (TextView) findViewById(R.id.update_text_dis);
		mDisContent.setText("下载中，请稍候...");
		
		final String doStr;
		
		if(mUpdateType != 0){
			doStr = "更新";
		}else{
			doStr = "下载";
		}
		
		mUpdateBtn = (Button) findViewById(R.id.update_btn);
		mUpdateBtn.setText("立即"+doStr);
		
		mCancelBtn = (Button) findViewById(R.id.cancel_btn);
		mCancelBtn.setText("暂不"+doStr);
		
		// If a download was enqueued, removing it from DownloadManager cancels it and deletes its
		// partial file. Resetting mLastId stops the receiver from acting on a completion broadcast
		// for the removed id.
		mCancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mLastId != -1) {
					mDownloadManager.remove(mLastId);
					mLastId = -1;
					
					hideProgress();
				}
				onBackPressed();
			}
		});
		
		// Performs the same view switch as the immediately == 1 path at the end of onCreate, then
		// starts the download.
		mUpdateBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				mContent.setVisibility(View.GONE);
				mDisContent.setVisibility(View.VISIBLE);
				
				mCancelBtn.setText("取消下载");
				mUpdateBtn.setText("立即下载");
				
				doDownload();
			}
		});
		
		// For updateType 2 the cancel button stays on screen but is disabled; every other type
		// gets the same label that was set above.
		if(mUpdateType == 2){ 
			mCancelBtn.setEnabled(false);
		}else{
			mCancelBtn.setVisibility(View.VISIBLE);
			mCancelBtn.setText("暂不"+doStr);
		}
		
		mCloseBtn = (Button)findViewById(R.id.close_btn);
		mCloseBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				onBackPressed();
			}
		});
        
        mProgress = (SaundProgressBar) findViewById(R.id.upload_progress_bar);
        mProgress.setMax(100);
        // The bounds are widened 5px past the drawable's intrinsic width before it becomes the
        // bar's indicator.
        Drawable drawable = getResources().getDrawable(R.drawable.jindu);
        drawable.setBounds(new Rect(0,0,drawable.getIntrinsicWidth()+5,drawable.getIntrinsicHeight()));
        mProgress.setProgressIndicator(drawable); 
        mProgress.setProgress(0);
        
        // Each message's what field carries the percentage from DownloadObserver, so a message
        // with what 49 sets the bar to 49 of 100. Returning false lets Handler.handleMessage run
        // as well, which does nothing by default.
        mHandler = new Handler(new Handler.Callback(){

            @Override
            public boolean handleMessage(Message msg) {
            	Log.d(TAG, "process data reveive:"+msg.what);
            	mProgress.setProgress(msg.what);
                return false;
            }
        });
        
        // One receiver handles both completion and notification-click broadcasts. It unregisters
        // itself after handling a completion for mLastId.
        mReceiver = new DownloadReceiver(this);
        
        IntentFilter fi=new IntentFilter();
        fi.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        fi.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        registerReceiver(mReceiver, fi);
        
        // With immediately set to 1 the prompt is skipped and the download starts at once.
        if(immediately == 1){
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
	protected void onDestroy() {
		super.onDestroy();
		
		// 注销receiver和mDownloadObserver抽风回调
        if (mReceiver != null) {
	        try {
	            unregisterReceiver(mReceiver);
	            mReceiver = null;
	        } catch (Exception e) {
	        	Log.d(TAG, "unregister revicer error:"+e.toString());
	        }
    	}
        
        if (mDownloadObserver != null) {
        	getContentResolver().unregisterContentObserver(mDownloadObserver);
        	mDownloadObserver = null;
        }
	}
	
	 @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	@Override
	public void showProgress() {
		mContentLayout.setVisibility(View.GONE);
		mProgressLayout.setVisibility(View.VISIBLE);
		mUpdateBtn.setEnabled(false);
		mCancelBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * Reports progress for one download id through the given Handler, which also determines the
	 * thread that onChange runs on.
	 */
	public static class DownloadObserver extends ContentObserver {
		
		final DownloadActivity activity;
	    private Handler handler;
	    private long downid;
	    private Context context;
	    
	    public DownloadObserver(DownloadActivity activity, Handler han, Context con, long lid) {
	        super(han);
	        this.activity = activity;
	        handler = han;
	        downid = lid;
	        context = con;
	    }
	    
	    @Override
	    public void onChange(boolean selfChange) {
	    	
	        Log.w("onChangeID", String.valueOf(downid));
	        super.onChange(selfChange);
	        
	        try {
	            DownloadManager.Query query = new DownloadManager.Query().setFilterById(downid);
	            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
	            Cursor c = dm.query(query);
	           
	            while (c.moveToNext()) {
	                try {
	                    //当前的下载量
	                    double so_far = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
	                    //总下载量
	                    double all = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
	                    
	                    // This is floating-point division. When both counts are 0, 0/0 is NaN, and
	                    // the int cast turns NaN into 0.
	                    double progerss = (double)so_far*99/all;
	                    
	                    Log.d(TAG, "so_far:"+so_far+";all:"+all+";processbar send:"+String.valueOf(progerss));
	                    
	                    //处理后的信息
	        			handler.sendEmptyMessage((int)progerss);
	                    
	                } catch (Exception e) {
	                	Log.d(TAG, "download process bar exception:"+e.toString());
	                	handler.sendEmptyMessage(0);
	                	// Touching the view directly works because onChange runs on the Handler's
	                	// main looper.
	                	activity.mProgress.setVisibility(View.GONE);
	                	break;
	                }
	            }
	            c.close();
	        } catch (Exception e) {
	        	Log.d(TAG, "download error:"+e.toString());
	        	handler.sendEmptyMessage(0);
	        	activity.mProgress.setVisibility(View.GONE);
	        }
	    }
	}

	/**
	 * Holds the activity it reports to; one instance serves both broadcast actions.
	 */
	static class DownloadReceiver extends BroadcastReceiver {
		final DownloadActivity activity;
		DownloadReceiver(DownloadActivity activity) {
			this.activity = activity;
		}
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
	        	
	        	// Ignores completions when nothing is enqueued or after a cancel. These early
	        	// returns happen before the try, so the receiver stays registered.
	        	if (activity.mLastId == -1) return;
	        	
	            Log.d(TAG, "Receive download complete");
	            long downloadId = 0;
	            try{
		            // A missing extra yields 0.
		            downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
	            }catch(Exception e){
	            	return;
	            }
	            if (activity.mLastId != downloadId) return;
	            
	            Log.d(TAG, "Receive download reference: "+downloadId);
	            DownloadManager.Query q = new DownloadManager.Query();
	            q.setFilterById(downloadId);
	            Cursor c = null;
	            try{
	            	c = activity.mDownloadManager.query(q);
	            	// Only the first row is read, since the query is filtered to a single id.
	            	if (c != null && c.moveToFirst()) {
	                    int statusIdx = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
	                    int status = c.getInt(statusIdx);
	                    
	                    int reason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
	                    Log.d(TAG, "statusIdx is :"+statusIdx);
	            		Log.d(TAG, "status is : " + status);
	            		Log.d(TAG, "download COLUMN_REASON:"+c.getColumnIndex(DownloadManager.COLUMN_REASON));
	                    Log.d(TAG, "download reason :" + reason);
	                    
	                    Log.d(TAG, "download COLUMN_TOTAL_SIZE_BYTES:"+c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
	                    Log.d(TAG, "download ERROR_CANNOT_RESUME:"+DownloadManager.ERROR_CANNOT_RESUME);
	                    Log.d(TAG, "download COLUMN_BYTES_DOWNLOADED_SO_FAR:"+c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
	                    
	                    // The completion broadcast can arrive with any of these statuses; pending
	                    // and running are only logged.
	                    switch(status){
	                        case DownloadManager.STATUS_PENDING:
	                            //等待中 
	                            Log.d(TAG, "download pending.");
	                            break;

	                        case DownloadManager.STATUS_RUNNING:
	                            //下载中 
	                            Log.d(TAG, "download running.");
	                            break;

	                        case DownloadManager.STATUS_PAUSED:
	                            //暂停中
	                        	String msg = "";
	                        	// Reasons other than these four leave msg empty, so the toast text
	                        	// ends right after 原因：.
	                        	switch (reason) {
	        	        		case DownloadManager.PAUSED_QUEUED_FOR_WIFI:
	        	        			msg = "PAUSED_QUEUED_FOR_WIFI";
	        	        			break;
	        	        		case DownloadManager.PAUSED_UNKNOWN:
	        	        			msg = "PAUSED_UNKNOWN";
	        	        			break;
	        	        		case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
	        	        			msg = "PAUSED_WAITING_FOR_NETWORK";
	        	        			break;
	        	        		case DownloadManager.PAUSED_WAITING_TO_RETRY:
	        	        			msg = "PAUSED_WAITING_TO_RETRY";
	        	        			break;
	        	        		
	        	        		}
	                         
	                            Log.d(TAG, "download paused : " + status);
	                            Toast.makeText(activity.mActivity, "下载暂停，原因：" + msg, Toast.LENGTH_LONG).show();
	                            
	                            break;
	                      
	                        case DownloadManager.STATUS_SUCCESSFUL:
	                            //完成 
	                        	String filename = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
	        	        		if (filename == null || "".equals(filename)){
	        	        			Uri uri = Uri.parse(c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
	        	        			filename = uri.getPath();
	        	        		}
	        	        		Log.d(TAG, "Receive filename: " + filename);
	        	        		if (filename == null || "".equals(filename)){
	        	        			Log.d(TAG, "download error");
	        	        			Toast.makeText(activity.mActivity, "下载失败，code：1001", Toast.LENGTH_LONG).show();
	        	        		}else{
	        	        			Log.d(TAG, "download success, start to install");
	        	            		Toast.makeText(activity.mActivity, "文件下载完成，保存位置："+filename, Toast.LENGTH_LONG).show();
	        	            		
	        	            		// Opening the file is left to DeviceUtil.openFile, and the
	        	            		// activity finishes right after.
	        	            		DeviceUtil.openFile(activity.mActivity, new File(filename));
	        	            		activity.finish();
	        	        		}
	        	        		break;
	                          

	                        case DownloadManager.STATUS_FAILED:
	                            //失败 
	                        	String errorMsg = "";
	                        	// Known reason codes map to fixed messages. Any other code appears
	                        	// in the text itself, so reason 1234 gives "download error, error
	                        	// code:1234".
	                        	switch (reason) {
	        	        		case DownloadManager.ERROR_CANNOT_RESUME:
	        	        			errorMsg = "无法恢复下载，请重新下载！";
	        	        			break;
	        	        		case DownloadManager.ERROR_DEVICE_NOT_FOUND:
	        	        			errorMsg = "下载失败：设备未找到！";
	        	        			break;
	        	        		case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
	        	        			errorMsg = "下载失败：文件已经存在！";
	        	        			break;
	        	        		case DownloadManager.ERROR_FILE_ERROR:
	        	        			errorMsg = "下载失败：写文件失败！";
	        	        			break;
	        	        		case DownloadManager.ERROR_HTTP_DATA_ERROR:
	        	        			errorMsg = "下载失败：HTTP请求失败！";
	        	        			break;
	        	        		case DownloadManager.ERROR_INSUFFICIENT_SPACE:
	        	        			errorMsg = "下载失败：磁盘空间不足，请清理磁盘后重试！";
	        	        			break;
	        	        		case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
	        	        			errorMsg = "下载失败：请求太频繁！";
	        	        			break;
	        	        		case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
	        	        			errorMsg = "下载失败：处理HTTP返回失败！";
	        	        			break;
	        	        		case DownloadManager.ERROR_UNKNOWN:
	        	        			errorMsg = "下载失败：ERROR_UNKNOWN";
	        	        			break;
	        	        		
	        	        		default:
	        	        			errorMsg = "download error, error code:" + reason;
	        	        		}
		        	            
	        	            	Log.d(TAG, "Receive status : " + status);
	                            Log.d(TAG, "Receive status : " + DownloadManager.STATUS_FAILED);
	                            Toast.makeText(activity.mActivity, errorMsg, Toast.LENGTH_LONG).show();
	                            
	                            // Leaves the screen after a failure.
	                            activity.onBackPressed();
	                            
	                            break;

	                        // Status values not listed above show the raw reason code in a toast.
	                        default:
	                        	Log.d(TAG, "Receive status : " + status);
	                        	Log.d(TAG, "error reason : " + reason);
	                        	
	                        	Toast.makeText(activity.mActivity, "download error, error code:" + reason, Toast.LENGTH_LONG).show();
	                            
	                            break;
	                    }
	                
	                }
	            	
	            }finally{
	            	if (c != null) {
	            		c.close();
	            	}
	            	// Runs for every completion that matched mLastId, whatever its status, so
	            	// later broadcasts, including notification clicks, no longer reach this
	            	// receiver.
	            	activity.mActivity.unregisterReceiver(this);
	            }
	            
	        } else if  (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {  
	            Log.d(TAG,"ACTION_NOTIFICATION_CLICKED");  
	            // Removes every id in the click extra, which cancels those downloads and deletes
	            // their files; the toast then reports the cancel.
	            long[] ids = intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
	            activity.mDownloadManager.remove(ids);
	            
	            Toast.makeText(activity.mActivity, "下载已取消", Toast.LENGTH_LONG).show();
	        } 
	    }
	}

}
