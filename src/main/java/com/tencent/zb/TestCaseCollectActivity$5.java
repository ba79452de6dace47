/*
 * Click handler set on the video thumbnail; it opens VideoViewActivity with the attachment path
 * under "videoFile". The path is read from the activity at tap time, so it follows the latest
 * chosen file, including "" after a delete.
 */
package com.tencent.zb;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tencent.zb.utils.Log;

class TestCaseCollectActivity$5 implements android.view.View.OnClickListener {
    final TestCaseCollectActivity activity;

    TestCaseCollectActivity$5(TestCaseCollectActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        Intent intent = new Intent(this.activity, VideoViewActivity.class);
        Bundle bundle = new Bundle();
        Log.d("TestCaseCollectActivity", "output video:" + this.activity.mUploadAttachment);
        bundle.putString("videoFile", this.activity.mUploadAttachment);
        intent.putExtras(bundle);
        this.activity.startActivity(intent);
    }
}
