/*
 * Closes the Activity given at construction and turns the floating test window off when a
 * broadcast carrying the exit action arrives. Broadcasts with any other action are ignored.
 */
package com.tencent.zb.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.zb.TestFloatWindowManager;

public class ExitBroadcastReceiver extends BroadcastReceiver {

    public Activity mActivity;

    public final static String EXIT_ACTION = "com.tencent.zb.exitapp";

    public ExitBroadcastReceiver(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (EXIT_ACTION.equals(intent.getAction())) {
            mActivity.finish();
            TestFloatWindowManager.setEnable(context, false);
        }
    }
}
