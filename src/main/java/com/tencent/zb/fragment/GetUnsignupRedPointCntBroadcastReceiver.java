/*
 * Turns each mAction broadcast into a new SyncUnsignupRedPointCnt for its fragment, so any sender
 * of that action makes the badges refresh from the server.
 */
package com.tencent.zb.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.zb.utils.Log;

public class GetUnsignupRedPointCntBroadcastReceiver extends BroadcastReceiver {

	final DiscoveryFragment fragment;
	
	public GetUnsignupRedPointCntBroadcastReceiver(DiscoveryFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("DiscoveryFragment", "receive broadcast, start to get unsignup redpoint cnt from server.");
		new SyncUnsignupRedPointCnt(fragment).execute();
	}

}
