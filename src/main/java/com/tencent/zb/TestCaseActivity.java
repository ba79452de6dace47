/*
 * Shows one test case on two tabs: a case detail fragment and a case history fragment, both given
 * the launching Intent's extras as arguments. onCreate loads the saved user, wires the back,
 * guide, share and tab views, and opens the detail tab. After that, the tab listeners call
 * switchContent, which adds a fragment on first use and later only hides and shows it. The share
 * area is visible with the detail tab and the guide area with the history tab. testEnd closes the
 * run by writing end markers to system settings, removing the floating window, its service and its
 * notification, clearing the case from the user, and leaving the screen.
 */
package com.tencent.zb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.tauth.Tencent;
import com.tencent.zb.fragment.BaseFragment;
import com.tencent.zb.fragment.BaseFragmentActivity;
import com.tencent.zb.fragment.subtask.TestCaseDetailFragment;
import com.tencent.zb.fragment.subtask.TestCaseHistFragment;
import com.tencent.zb.models.TestCase;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.services.TestFloatService;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.SharedPreferencesUtils;
import com.tencent.zb.widget.AlertDialog;
import com.tencent.zb.widget.SharePopupWindow;

import java.util.ArrayList;

@SuppressLint({ "UseSparseArrays", "NewApi" })
public class TestCaseActivity extends BaseFragmentActivity {
    private static final String TAG = "TestCaseActivity";

    private FragmentManager fragmentManager;
    private Button mButtonCaseDetail;
    private Button mButtonCaseHist;

    RelativeLayout mShareLayout;
    RelativeLayout mTaskGuideLayout;
    Activity mActivity;
    private ImageView mBack;
    
    TestCaseDetailFragment mTestCaseDetailFragment;
    TestCaseHistFragment mTestCaseHistFragment;
    
    BaseFragment mOldFragment;
    
    // Loaded once in onCreate. testEnd checks it for null before touching the case.
    TestUser mUser;
    
    //share popup window
    SharePopupWindow mMenuWindow;
    
    // Static, and replaced on every onCreate, so itemsOnClick always shares through the
    // instance created last.
    public static Tencent mTencent;
    public static String mAppid = null;

    // "notification" is the value of Context.NOTIFICATION_SERVICE. Only the notification posted
    // with id 0 is cancelled; any others stay.
    public void cancelNotification() {
        NotificationManager localNotificationManager = (NotificationManager) this.mActivity
            .getSystemService("notification");
        localNotificationManager.cancel(0);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }
    
    // Switches tabs by view id with replace. Replace removes whatever fragment sits in the content
    // container and adds the chosen one, rather than hiding and showing both. Any other id is only
    // logged.
    public void onButtonClick(View view) {
        Log.d(TAG, "change tab: " + view.getId());
        switch (view.getId()) {
            case  R.id.feedback_tab:
                Log.d(TAG, "feedback_tab");
                mShareLayout.setVisibility(View.VISIBLE);
                mTaskGuideLayout.setVisibility(View.GONE);
                
                FragmentTransaction xft= this.fragmentManager.beginTransaction();
                xft.replace(R.id.test_case_content_layout, mTestCaseDetailFragment);
                // commitAllowingStateLoss lets the switch run even after state has been saved. The
                // cost is that the change can be lost if the activity is later restored.
                xft.commitAllowingStateLoss();
                break;
                
            case  R.id.feedback_list_tab:
                Log.d(TAG, "feedback_list_tab");
                mShareLayout.setVisibility(View.GONE);
                mTaskGuideLayout.setVisibility(View.VISIBLE);
                
                FragmentTransaction xfr= this.fragmentManager.beginTransaction();
                xfr.replace(R.id.test_case_content_layout, mTestCaseHistFragment);
                xfr.commitAllowingStateLoss();
                break;
                
            default:
                break;
        }
    }
    
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.test_case_main);
        
        mActivity = this;
      
        //get user info from sharedpreference
        SharedPreferencesUtils mPreferencesUtils = 
                new SharedPreferencesUtils(mActivity, "zb");  
        // The default is null, so mUser stays null when nothing was stored under "mUser".
        mUser = (TestUser)mPreferencesUtils.getObject("mUser", null);
        
        // Setup happens only when the layout contains the content container. Without it, no
        // fragment, listener or share client is created.
        if (null != findViewById(R.id.test_case_content_layout)) {
            // BaseFragmentActivity saves no state, so no fragment comes back on a restore.
            // Everything below, including the click listeners, is set up on every start.
            this.fragmentManager = getSupportFragmentManager();

            Bundle bundle = getIntent().getExtras();

            mBack = (ImageView) findViewById(R.id.button_back);
            mBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // The back arrow ends the run through testEnd, so the settings markers,
                    // floating window and notification are handled before leaving.
                    testEnd();
                }
            });

            //task guide
            mTaskGuideLayout = (RelativeLayout) mActivity
                .findViewById(R.id.task_guide_layout);
            mTaskGuideLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Log.d(TAG, "task guide on click!");
                    // The dialog is rebuilt on each tap, and its only button dismisses it.
                    AlertDialog tutorialDialog = new AlertDialog.Builder(mActivity).setTitle("任务执行攻略")
                            .setMessage("1.请先来到步骤1的入口，再点击【开始执行】，审核范围更准确，更易通过；\n"
                                    + "2.执行过程中多做各种路径的探索，发现更多问题，积分大大滴有~").setPositiveButton(
                                    "确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create();
                    tutorialDialog.show();
                }            
            });

            //share
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mActivity);
            mShareLayout = (RelativeLayout) mActivity.findViewById(R.id.share_layout);
            mShareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(TAG, "start to share menu window.");
                    // A new popup is built on every tap and stored in mMenuWindow, which
                    // itemsOnClick dismisses when one of its items is chosen.
                    mMenuWindow = new SharePopupWindow(mActivity, itemsOnClick);
                    mMenuWindow.showAtLocation((View) mActivity.findViewById(R.id.test_case_main), 
                            Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            });
             
            // Both fragments receive the same extras Bundle, so they read identical case
            // arguments.
            this.mTestCaseDetailFragment = new TestCaseDetailFragment();
            this.mTestCaseDetailFragment.setArguments(bundle);
            
            this.mTestCaseHistFragment = new TestCaseHistFragment();
            this.mTestCaseHistFragment.setArguments(bundle);
            
            this.mButtonCaseDetail = ((Button) findViewById(R.id.feedback_tab));
            this.mButtonCaseHist = ((Button) findViewById(R.id.feedback_list_tab));
            
            // The detail tab hides history, shows detail, shows the share area and hides the
            // guide.
            this.mButtonCaseDetail.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View view) {
                    switchContent(
                            mOldFragment, 
                            mTestCaseHistFragment, 
                            mTestCaseDetailFragment);
                    mShareLayout.setVisibility(View.VISIBLE);
                    mTaskGuideLayout.setVisibility(View.GONE);
                }
            });
            
            // The history tab mirrors the detail tab: it hides detail, shows history, hides share
            // and shows the guide.
            this.mButtonCaseHist.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View view) {
                    switchContent(
                            mOldFragment, 
                            mTestCaseDetailFragment, 
                            mTestCaseHistFragment);
                    mShareLayout.setVisibility(View.GONE);
                    mTaskGuideLayout.setVisibility(View.VISIBLE);
                }
            });
            
            // The start state matches the detail tab. Only the detail fragment is added here; the
            // history fragment is added on the first tap of its tab.
            mShareLayout.setVisibility(View.VISIBLE);
            mTaskGuideLayout.setVisibility(View.GONE);
            switchContent(mOldFragment, mTestCaseHistFragment, mTestCaseDetailFragment);
        }
    }

    public void onPause()
    {
        super.onPause();
    }

    public void onResume()
    {
        super.onResume();
        
        Log.d(TAG, "on resume");
        DeviceUtil.checkNetwork(this);
    }
    
    // Hides to and shows to_ in one transaction. from serves only as a guard: nothing happens when
    // it is the same object as to_. The target is added to the container on first use and only
    // revealed afterwards, so both fragments keep their views and state across tab switches. Any
    // exception, including a null to_ failing at toString, is logged and swallowed, which leaves
    // the current tab on screen.
    public void switchContent(BaseFragment from, BaseFragment to, BaseFragment to_) {
        try {
            Log.d(TAG, "start to move to:" + to_.toString());
            if (from != to_) {
                FragmentTransaction localFragmentTransaction = 
                        getSupportFragmentManager().beginTransaction();
                // isAdded prevents adding the same fragment twice, which the fragment manager
                // rejects with an exception.
                if (!to_.isAdded()) {
                    Log.d(TAG, "fragment not added, start to add");
                    localFragmentTransaction.add(
                        R.id.test_case_content_layout, to_);
                } else {
                    Log.d(TAG, "fragment has added, no need to add");
                }

                localFragmentTransaction.hide(to).show(to_)
                    .commitAllowingStateLoss();
            }
        } catch (Exception e) {
            Log.d(TAG, "switchContent error:" + e.toString());
        }
    }
    
    public void testEnd() {
        long endTime = System.currentTimeMillis();
        Log.d(TAG, "end case at " + endTime);
        
        // Settings.System values are device-wide. The flag becomes "0", and the timestamp key gets
        // a marker built from the end time; for example, endTime 5000 gives
        // "record_end_zb_test_5000".
        Settings.System.putString(getContentResolver(),  
                "raven_logcat_flag", "0");    
        Settings.System.putString(getContentResolver(),  
                "raven_logcat_timestamp", 
                "record_end_zb_test_" + String.valueOf(endTime));
        
        Log.d(TAG, "set Float close");
        // The floating window is disabled and removed, and its service stopped, before the user's
        // case is cleared.
        TestFloatWindowManager.setEnable(mActivity, false);
        TestFloatWindowManager.removeWindow(getApplicationContext());
        stopService(new Intent(this, TestFloatService.class));   
        
        cancelNotification();      
        
        //clear case info
        if (mUser != null) {
            // The case's run times are reset to 0 and the case is unbound. The updated user is
            // then stored back in the application object.
            TestCase testCase = mUser.getTestCase();
            testCase.setStartRunTime(0);
            testCase.setEndRunTime(0);
            mUser.bindCase(null);
            ((TestApplication)mActivity.getApplication()).setUser(mUser);
        }
        
        //back to tab page when opened from scheme
        if (mUser != null && mUser.getTestTask().getFromScheme() > 0) {
            // When fromScheme is positive, MainTabActivity is started and finish is not called.
            // Otherwise the screen just closes.
            Intent toTab = new Intent(mActivity, MainTabActivity.class);
            startActivity(toTab);
        } else {
            finish();
        }
    }
    
    //share listener
  	View.OnClickListener itemsOnClick = new View.OnClickListener() {
  		@Override
  		public void onClick(View v) {
  			// The popup is dismissed first, whichever item was tapped, including ids the switch
  			// below ignores.
  			mMenuWindow.dismiss();
  			
  			//分享的内容
  			String shareUrl = "http://task.example/detailshare?type=2&id="
  			        + String.valueOf(mUser.getTestTask().getId());
  			// The link carries the task id; for example, task id 42 gives a URL ending in "id=42".
  			// The title joins the user's nick, a fixed invitation text and the task name.
  			String shareTitle = mUser.getNick() + "邀请你参与众测任务:" 
  			    + mUser.getTestTask().getName();
  			String imageurl = "https://task.example/assets/img/logo.png";
  			Log.d(TAG, "image url is:" + imageurl);
  		      
  		    switch (v.getId()) {
  			    case R.id.share_qq:
  			    	// Session validity and openId are only logged; the QQ share is sent either
  			    	// way.
  			    	Log.d(TAG, "session valid: " + mTencent.isSessionValid());
  			    	Log.d(TAG, "openId: " + mTencent.getOpenId());
  			    	
  			    	// The QQ share takes imageUrl as a single string, together with fixed summary,
  			    	// app name and site values.
  			    	final Bundle params = new Bundle();
  		        	params.putString("targetUrl", shareUrl);  
  		        	params.putString("title", shareTitle);  
  		        	params.putString("imageUrl", imageurl);  
  		        	params.putString("summary", "参与众测任务，领取丰厚礼品！");  
	        		params.putString("appName", "QQ众测");  
	        		params.putString("site", "QQ众测YOUR_QQ_APP_ID");
		        	mTencent.shareToQQ(mActivity, params, new BaseUiListener(mActivity));
  		        	Log.d(TAG, "click share buton finish.");
  		    		break;
  		    		
  		    	case R.id.share_qzone:
  		    		// The Qzone share sets req_type 1 and passes imageUrl as an ArrayList of
  		    		// strings, here holding just the one logo URL.
  		    		final Bundle qzonebundle = new Bundle();  
  		        	qzonebundle.putInt("req_type", 1);  
  		        	qzonebundle.putString("title", shareTitle);  
  		        	qzonebundle.putString("summary", "参与众测任务，领取丰厚礼品！");  
  		        	qzonebundle.putString("targetUrl", shareUrl);  
  		        	//用ArrayList<String>保存要分享的图片地址  
  		        	ArrayList<String> imageUrls = new ArrayList<String>();  
  		        	imageUrls.add(imageurl);  
	  	        	qzonebundle.putStringArrayList("imageUrl", imageUrls);  
	  	        	mTencent.shareToQzone(mActivity, qzonebundle, new BaseUiListener(mActivity));
  		    		break;

  		    	default:
  		    		break;
  		    }
  		}
  	};
}
