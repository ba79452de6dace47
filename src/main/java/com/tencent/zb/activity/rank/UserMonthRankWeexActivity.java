/*
 * Shows the monthly star ranking screen: after the base activity's setup it sets the title text
 * and the local script name, then calls loadLocal.
 */
package com.tencent.zb.activity.rank;

import android.os.Bundle;

import com.tencent.zb.WeexBaseActivity;
import com.tencent.zb.utils.Log;

public class UserMonthRankWeexActivity extends WeexBaseActivity {
    public static final String TAG = "UserMonthRankWeexActivity";

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Log.d(TAG, "UserMonthRankWeexActivity start.");
        mTitleContent.setText("月度之星");
        mBundleJs = "userMonthRank.js";
        loadLocal();
    }
}
