/*
 * Click handler for the image attachment preview, installed only once the preview has loaded. It
 * opens ImagePagerActivity on a one-entry list: "imgList" holds just the attachment path,
 * "imgIndex" is 0 and "imgType" is "file".
 */
package com.tencent.zb;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ipaulpro.afilechooser.a.a;
import com.tencent.zb.utils.Log;

class TestCaseCollectActivity$7$1 implements android.view.View.OnClickListener {
    final TestCaseCollectActivity$7 listener;

    TestCaseCollectActivity$7$1(TestCaseCollectActivity$7 listener) {
        this.listener = listener;
    }

    public void onClick(View v) {
        // Acts only when the tapped view is the preview, a path is set and a.a accepts that path;
        // any other tap does nothing.
        if (v.equals(this.listener.activity.mVideoAudioImageView) && this.listener.activity.mUploadAttachment != null && a.a(this.listener.activity.mUploadAttachment)) {
            Intent intent = new Intent(this.listener.activity, ImagePagerActivity.class);
            Bundle bundle = new Bundle();
            Log.d("TestCaseCollectActivity", "output image:" + this.listener.activity.mUploadAttachment);
            bundle.putString("imgType", "file");
            bundle.putString("imgList", this.listener.activity.mUploadAttachment);
            bundle.putInt("imgIndex", 0);
            intent.putExtras(bundle);
            this.listener.activity.startActivity(intent);
        }
    }
}
