/*
 * Delete handler for the single-attachment preview. It clears the thumbnail, sets
 * mUploadAttachment to "" (the value the next submit passes to CheckCollectValid), and hides the
 * delete and play icons.
 */
package com.tencent.zb;

import android.view.View;

class TestCaseCollectActivity$2 implements android.view.View.OnClickListener {
    final TestCaseCollectActivity activity;

    TestCaseCollectActivity$2(TestCaseCollectActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        this.activity.mVideoAudioImageView.setImageBitmap(null);
        this.activity.mUploadAttachment = "";
        this.activity.mThumbDel.setVisibility(View.GONE);
        this.activity.mVideoAudioPlay.setVisibility(View.GONE);
    }
}
