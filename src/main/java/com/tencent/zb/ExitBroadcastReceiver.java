/*
 * Finishes the activity it was built with when a broadcast carrying EXIT_ACTION arrives, and
 * ignores broadcasts with any other action.
 */
package com.tencent.zb;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ExitBroadcastReceiver extends BroadcastReceiver {
	
	public static final String EXIT_ACTION = "com.tencent.zb.exitapp";
	public Activity mActivity;
	
	public ExitBroadcastReceiver(Activity context) {
		this.mActivity = context;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String broadcastName = intent.getAction();
		if (EXIT_ACTION.equals(broadcastName)) {
			mActivity.finish();
		}
		
	}

}
