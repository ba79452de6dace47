/*
 * Refreshes MyGuildFragment when the fragment's guild-menu action is broadcast. It reloads the
 * stored user from the "zb" preferences, reapplies menu visibility for that user and starts a new
 * badge-count fetch. The fragment registers it in onDoCreateView and unregisters it in onDestroy.
 */
package com.tencent.zb.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.SharedPreferencesUtils;

public class GuildMenuBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "MyGuildFragment";
    final MyGuildFragment fragment;
    public GuildMenuBroadcastReceiver(MyGuildFragment _fragment) {
        super();
        fragment = _fragment;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "receive broadcast, start to get guild menu.");
        fragment.userShare = new SharedPreferencesUtils(fragment.mActivity, "zb");
        fragment.mUser = (TestUser) fragment.userShare.getObject("mUser", null);
        fragment.menuShow();

        new GetGuildRedPointCnt(fragment).execute();
    }
}
