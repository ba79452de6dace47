package com.tencent.zb.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.tencent.zb.synctask.CheckCrowdPkg;
import com.tencent.zb.utils.Log;

/**
 * Checks for a new version of this app while it runs: at start and then every hour. A new version
 * is offered in a dialog by CheckCrowdPkg.
 */
public class UpdateCrowdService extends Service {
    private static final String TAG = "UpdateCrowdService";
    private static final long CHECK_INTERVAL = 60 * 60 * 1000L;

    private final Handler mHandler = new Handler();
    private final Runnable mCheck = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "check crowd version");
            new CheckCrowdPkg(getApplicationContext()).execute();
            mHandler.postDelayed(this, CHECK_INTERVAL);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeated start restarts the cycle instead of adding a second one.
        mHandler.removeCallbacks(mCheck);
        mHandler.post(mCheck);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(mCheck);
    }
}
