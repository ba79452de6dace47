/*
 * Image-loader callback for the attachment preview. It reveals the delete icon and installs the
 * preview's tap handler, and the library calls it only when a load succeeds.
 */
package com.tencent.zb;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class TestCaseCollectActivity$7 extends SimpleImageLoadingListener {
    final TestCaseCollectActivity activity;

    TestCaseCollectActivity$7(TestCaseCollectActivity activity) {
        this.activity = activity;
    }

    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        this.activity.mThumbDel.setVisibility(View.VISIBLE);
        this.activity.mVideoAudioImageView.setOnClickListener(new TestCaseCollectActivity$7$1(this));
    }
}
