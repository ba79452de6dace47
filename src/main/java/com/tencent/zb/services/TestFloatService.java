package com.tencent.zb.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tencent.zb.TestFloatWindowManager;
import com.tencent.zb.models.TestCase;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.Log;

/**
 * Keeps the floating test window of the case under test on screen: starting it with the "user"
 * and "case" extras shows the window, stopping it removes the window.
 */
public class TestFloatService extends Service {
    private static final String TAG = "TestFloatService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null) {
            TestUser user = (TestUser) intent.getSerializableExtra("user");
            TestCase testCase = (TestCase) intent.getSerializableExtra("case");
            Log.d(TAG, "show float window for case: " + testCase);
            // A window already showing is kept as it is.
            TestFloatWindowManager.createWindow(getApplicationContext(), testCase, user);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "remove float window");
        TestFloatWindowManager.removeWindow(getApplicationContext());
    }
}
