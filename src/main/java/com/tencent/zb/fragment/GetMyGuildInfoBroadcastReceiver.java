/*
 * Relays guild-refresh broadcasts to GuildFragment: each received intent starts a new
 * GetMyGuildInfoFromServerTask with the fragment's view holder, so every broadcast costs one
 * server fetch.
 */
package com.tencent.zb.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.zb.utils.Log;

//显示自己的公会信息的广播接收者
public class GetMyGuildInfoBroadcastReceiver extends BroadcastReceiver {
	final GuildFragment guildFragment;
	public GetMyGuildInfoBroadcastReceiver (GuildFragment guildFragment){
		this.guildFragment = guildFragment;
	}
    @Override  
    public void onReceive(Context context, Intent intent) {// context是传递发送者的context
    	Log.d("GuildFragment", "receive broadcast, start to get my guild info from server.");
    	
    	// A new task is needed per broadcast because an AsyncTask instance can be executed only
    	// once.
    	GetMyGuildInfoFromServerTask task = new GetMyGuildInfoFromServerTask(guildFragment, guildFragment.holder);
		task.execute();
    }  
}
