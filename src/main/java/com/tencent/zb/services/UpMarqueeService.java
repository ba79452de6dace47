package com.tencent.zb.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tencent.zb.utils.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Has the home page reload its news marquee every five minutes, through the broadcast that
 * HomeFragment listens to.
 */
public class UpMarqueeService extends Service {
    private static final String TAG = "UpMarqueeService";
    public static final String ACTION = "com.tencent.zb.upmarqueebroadcast.action";

    private Timer mTimer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    Log.d(TAG, "refresh upmarquee");
                    sendBroadcast(new Intent(ACTION));
                }
            }, 5 * 60 * 1000L, 5 * 60 * 1000L);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTimer != null) {
            mTimer.cancel();
        }
    }
}
