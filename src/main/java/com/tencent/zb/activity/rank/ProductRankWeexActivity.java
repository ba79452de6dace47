/*
 * Shows the satisfaction ranking screen: after the base activity's setup it sets the title text
 * and the local script name, then calls loadLocal.
 */
package com.tencent.zb.activity.rank;

import android.os.Bundle;

import com.tencent.zb.WeexBaseActivity;
import com.tencent.zb.utils.Log;

public class ProductRankWeexActivity extends WeexBaseActivity {
    public static final String TAG = "ProductRankWeexActivity";

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Log.d(TAG, "ProductRankWeexActivity start.");
        mTitleContent.setText("用户满意度排行");
        mBundleJs = "productRank.js";
        loadLocal();
    }
}
