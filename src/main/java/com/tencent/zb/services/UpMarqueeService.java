package com.tencent.zb.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.tencent.zb.utils.Log;

/**
 * Has the home page reload its news marquee every five minutes, through the broadcast that
 * HomeFragment listens to.
 */
public class UpMarqueeService extends Service {
    private static final String TAG = "UpMarqueeService";
    public static final String ACTION = "com.tencent.zb.upmarqueebroadcast.action";
    private static final long REFRESH_INTERVAL = 5 * 60 * 1000L;

    private final Handler mHandler = new Handler();
    private final Runnable mRefresh = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "refresh upmarquee");
            sendBroadcast(new Intent(ACTION));
            mHandler.postDelayed(this, REFRESH_INTERVAL);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeated start restarts the cycle instead of adding a second one.
        mHandler.removeCallbacks(mRefresh);
        mHandler.postDelayed(mRefresh, REFRESH_INTERVAL);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(mRefresh);
    }
}
