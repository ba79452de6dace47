/*
 * Refreshes the saved user's login tickets every ten minutes while the service runs.
 * onStartCommand starts one Timer whose task posts updateSkey onto mHandler, so the refresh runs
 * on the main thread rather than the timer thread. updateSkey takes the uin from the saved user
 * or, failing that, from the saved uin string. It then registers this service as the listener and
 * asks the login helper for tickets without a password. The helper reports back through
 * loginSucess or loginFail, and loginSucess puts the new tickets into the user and saves it to the
 * application and to the zb preferences.
 */
package com.tencent.zb.services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;

import com.tencent.zb.AppSettings;
import com.tencent.zb.ILoginContext;
import com.tencent.zb.TestApplication;
import com.tencent.zb.TestLoginHelper;
import com.tencent.zb.TestLoginListener;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.SharedPreferencesUtils;

import java.util.Timer;
import java.util.TimerTask;

import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.tools.ErrMsg;

public class UpdateSkeyService extends Service implements ILoginContext {

	private static final String TAG = "UpdateSkeyService";

	private Timer mTimer;
    private String mUin;
    private TestLoginHelper mLoginHelper;
    private TestUser mUser;
    /**
     * Created while the service is constructed, which Android does on the main thread, so work
     * posted to it runs there.
     */
    Handler mHandler = new Handler();
    
    public static int mMainSigMap = 1052896;

	@Override
	public void loginFail(String uin, int errorCode, ErrMsg errMsg) {
		Log.d(TAG, "update skey error:" + errorCode + "," + errMsg);
	}

	@Override
	public void loginSucess(String uin, WUserSigInfo userSigInfo) {
        Log.d(TAG, "login success, start to get user from share");
        // mLoginHelper is assigned only in updateSkey, so this callback relies on updateSkey
        // having run first.
        mUser = (TestUser)new SharedPreferencesUtils(getApplicationContext(), "zb").getObject("mUser", null);
        if(mUser == null) {
            Log.d(TAG, "user is null, start to new user");
        	mUser = mLoginHelper.getTestUser(uin, userSigInfo);
        } else {
            Log.d(TAG, "user is not null, start to get new skey");
        	String ps = mLoginHelper.getTestUserSkey(mUser.getUin());
        	String stkey = mLoginHelper.getTestUserSTkey(userSigInfo);
            mUser.setTicket(ps);
            mUser.setSTkey(stkey);
        }
        if(mUser != null) {
            Log.d(TAG, "login success, start to update user");
            ((TestApplication)getApplication()).setUser(mUser);
            Log.d(TAG, "set user to share");
            SharedPreferencesUtils su = new SharedPreferencesUtils(getApplicationContext(), "zb");
            su.setObject("mUser", mUser);
            // Reads the object back only to log it; the result does not change what is saved.
            if(su.getObject("mUser", null) != null) {
            	Log.d(TAG, "set user to share success, user in share is:" + su.getObject("mUser", null));
            }
        } else {
            Log.d(TAG, "update skey, user is null.");
        }
        Log.d(TAG, "update skey success");
        
	}

	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "Service stop");
		if (this.mTimer != null) {
			this.mTimer.cancel();
			this.mTimer = null;
		}
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "Service start");

		// Repeated start commands reuse the running timer, so at most one refresh schedule exists.
		// onDestroy sets it to null so that a later start creates a new one.
		if (this.mTimer == null) {
			Log.d(TAG, "Timer start");
			this.mTimer = new Timer();
			// The first run comes after 0 ms, then runs repeat every 600000 ms, which is 10
			// minutes, at a fixed rate.
			this.mTimer.scheduleAtFixedRate(new UpdateSkeyTask(this), 0L, 600000L);
		}

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Returns true when no uin is found or when the request result is -1001. It returns false for
	 * any other result, including when a password login is needed, because the request is then
	 * skipped and r stays 0. It also returns false when an exception is caught. The timer task
	 * ignores the return value.
	 */
	public boolean updateSkey() {
		Log.d(TAG, "get user from share");
		try {
			 mUser = (TestUser) new SharedPreferencesUtils(
					getApplicationContext(), "zb").getObject("mUser", null);
			 if (mUser == null) {
				Log.d(TAG, "user is null, start to get uin from share.");
                SharedPreferences sp = getSharedPreferences("zb", 0);
				// Falls back to an empty string, which the check below treats the same as a
				// missing uin.
				mUin = sp.getString("uin", "");
				Log.d(TAG, "get uin from share:" + mUin);
			 } else {
				 mUin = mUser.getUin();
			 }
			 if (mUin != null && !"".equals(mUin)) {
				Log.d(TAG, "uin is:" + mUin);
		        mLoginHelper = TestLoginHelper.getInstance(getApplicationContext());
				mLoginHelper.SetListener(new TestLoginListener(this));
                WUserSigInfo userSigInfo = new WUserSigInfo();
                
                int r = 0;
                if (!mLoginHelper.IsNeedLoginWithPasswd(mUin, 658050401L)) {
                    r = mLoginHelper.GetStWithoutPasswd(mUin, 658050401L, 658050401L, 1L, mMainSigMap, userSigInfo);
            }	 
				  Log.d(TAG, "update skey success:" + r);
				  if(r != -1001){
					  return false;
                  }
			} else  {
				Log.d(TAG, "user is null, stop update key service.");
				
			}
		} catch (Exception e) {
			Log.d(TAG, "update skey error:" + e.toString());
			return false;
		}
		return true;
	}

	/**
	 * Holds the service explicitly and only posts work, so the timer thread does not touch the
	 * login helper or the preferences itself.
	 */
	class UpdateSkeyTask extends TimerTask {

		private final UpdateSkeyService service;

		UpdateSkeyTask(UpdateSkeyService service) {
			this.service = service;
		}

		public void run() {
			try {
                // Run the update on the handler's thread rather than the timer thread
                service.mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        service.updateSkey();
                    }
                    
                });
			} catch (Exception e) {
				Log.d(TAG, "update skey error:" + e.toString());
			}
		}
	}
}
