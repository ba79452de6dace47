/*
 * Click handler set on the audio artwork thumbnail. It opens the same VideoViewActivity as the
 * video case, passing the current attachment path under "videoFile", read at tap time rather than
 * when the listener was attached.
 */
package com.tencent.zb;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tencent.zb.utils.Log;

class TestCaseCollectActivity$6 implements android.view.View.OnClickListener {
    final TestCaseCollectActivity activity;

    TestCaseCollectActivity$6(TestCaseCollectActivity activity) {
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
