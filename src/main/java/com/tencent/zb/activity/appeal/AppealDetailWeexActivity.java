/*
 * Opens the appeal detail screen for one report. It sets the title, reads the long reportId extra
 * (0 when absent), puts it into mOptions and names reportAppeal.js as the script, all before
 * calling loadLocal.
 */
package com.tencent.zb.activity.appeal;

import android.os.Bundle;

import com.tencent.zb.WeexBaseActivity;
import com.tencent.zb.utils.Log;

public class AppealDetailWeexActivity extends WeexBaseActivity{

    public static final String TAG = "AppealDetailWeexActivity";
    public long mReportId;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "AppealDetailWeexActivity start.");
        mTitleContent.setText("申诉详情");
        mReportId = getIntent().getLongExtra("reportId", 0);
        Log.d(TAG, "get report id from bundle: " + mReportId);
        mOptions.put("reportId", mReportId);
        mBundleJs = "reportAppeal.js";
        loadLocal();
    }

}
