/*
 * Handles the switch broadcast sent by the join button. It reloads the user from the "zb"
 * preferences into the fragment, then simulates a tap on the ranking tab, which shows the guild
 * list and requests a refresh.
 */
package com.tencent.zb.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.SharedPreferencesUtils;

public class SwitchToGuildListFragmentBroadcastReceiver extends BroadcastReceiver{
	final GuildFragment guildFragment;
	public SwitchToGuildListFragmentBroadcastReceiver (GuildFragment guildFragment){
		this.guildFragment = guildFragment;
	}
    @Override  
    public void onReceive(Context context, Intent intent) {// context是传递发送者的context
    	Log.d("GuildFragment", "receive broadcast, start to switch fragment.");
    	
    	// Reloaded so the ranking tab's click handler and the fetch it triggers see the stored
    	// user.
    	guildFragment.userShare = new SharedPreferencesUtils(guildFragment.mActivity, "zb");
    	guildFragment.mUser =  (TestUser) guildFragment.userShare.getObject("mUser", null);
    	guildFragment.mButtonGuildRank.performClick();
    } 
}
