/*
 * Click handler for the add-screenshot button. It opens ImageSelectorMainActivity with the paths
 * already chosen and how many more fit under the six-image limit; for example, 4 stored images
 * give leftImgNum 2. The new selection returns to onActivityResult under request code 1234.
 */
package com.tencent.zb;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Toast;

import com.tencent.zb.imageselector.ImageSelectorMainActivity;

import java.util.ArrayList;

class TestCaseCollectActivity$3 implements android.view.View.OnClickListener {
    final TestCaseCollectActivity activity;

    TestCaseCollectActivity$3(TestCaseCollectActivity activity) {
        this.activity = activity;
    }

    public void onClick(View arg0) {
        // Taps less than 1000 ms after the last accepted one are ignored. The timestamp is updated
        // before the limit check, so a refused tap also restarts the window.
        if (SystemClock.elapsedRealtime() - this.activity.mLastClickTime >= 1000) {
            this.activity.mLastClickTime = SystemClock.elapsedRealtime();
            if (this.activity.mImages.size() >= 6) {
                Toast.makeText(this.activity, "最多添加6张截图", 0).show();
                return;
            }
            Intent intent = new Intent(this.activity.mActivity, ImageSelectorMainActivity.class);
            Bundle bundle = new Bundle();
            ArrayList<String> tmpImages = new ArrayList<>(this.activity.mImages.values());
            bundle.putStringArrayList("imageSelected", tmpImages);
            bundle.putInt("leftImgNum", 6 - this.activity.mImages.size());
            intent.putExtras(bundle);
            this.activity.startActivityForResult(intent, 1234);
        }
    }
}
