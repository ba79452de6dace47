/*
 * Click handler for the back icon; it logs the tap and hands off to onBackPressed, so the icon and
 * the system back key behave alike.
 */
package com.tencent.zb;

import android.view.View;

import com.tencent.zb.utils.Log;

class TestCaseCollectActivity$4 implements android.view.View.OnClickListener {
    final TestCaseCollectActivity activity;

    TestCaseCollectActivity$4(TestCaseCollectActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        Log.d("TestCaseCollectActivity", "click back");
        this.activity.onBackPressed();
    }
}
