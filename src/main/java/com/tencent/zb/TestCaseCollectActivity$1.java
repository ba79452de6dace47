/*
 * Click handler for the add-attachment button. It wraps the intent returned by a.a() in a system
 * chooser and starts it for a result, which returns to the activity's onActivityResult under
 * request code 6384.
 */
package com.tencent.zb;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

import com.ipaulpro.afilechooser.a.a;
import com.tencent.zb.utils.Log;

class TestCaseCollectActivity$1 implements android.view.View.OnClickListener {
    final TestCaseCollectActivity activity;

    TestCaseCollectActivity$1(TestCaseCollectActivity activity) {
        this.activity = activity;
    }

    public void onClick(View arg0) {
        Intent getContentIntent = a.a();
        Intent intent = Intent.createChooser(getContentIntent, "选择附件");
        try {
            this.activity.startActivityForResult(intent, 6384);
        } catch (ActivityNotFoundException e) {
            Log.e("TestCaseCollectActivity", "choose file error: " + e.toString());
        }
    }
}
