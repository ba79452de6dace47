/*
 * Delete handler for one screenshot slot. It removes the slot view holding the button and drops
 * the slot's path from mSelectImgList and mImages. It then inserts a fresh empty slot with the
 * same tag right after the remaining images, so the row keeps its child count and the next added
 * image reuses the freed tag.
 */
package com.tencent.zb;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.zb.utils.Log;

class TestCaseCollectActivity$9 implements android.view.View.OnClickListener {
    final ImageButton bDelImage;
    final TestCaseCollectActivity activity;

    TestCaseCollectActivity$9(TestCaseCollectActivity activity, ImageButton bDelImage) {
        this.activity = activity;
        this.bDelImage = bDelImage;
    }

    public void onClick(View v) {
        this.activity.mLayBugImage.removeView((RelativeLayout) this.bDelImage.getParent());
        int parent_tag = Integer.parseInt(((View) this.bDelImage.getParent()).getTag().toString());
        Log.d("TestCaseCollectActivity", "parent image:" + parent_tag);
        this.activity.mSelectImgList.remove((String) this.activity.mImages.get(Integer.valueOf(parent_tag)));
        this.activity.mImages.remove(Integer.valueOf(parent_tag));
        if (this.activity.mImages.size() < 6) {
            this.activity.mAddImageButton.setBackgroundResource(R.drawable.add_image_a);
        }
        // Same layout as the slots built in onActivityResult: width 1 with weight 0.25 and full
        // height, gravity 3 (left), and 10 px side margins.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(1, -1, 0.25f);
        params.gravity = 3;
        params.leftMargin = 10;
        params.rightMargin = 10;
        View childView2 = LayoutInflater.from(this.activity).inflate(R.layout.zb_view_testcase_collect_image, null, false);
        childView2.setLayoutParams(params);
        childView2.setTag(((View) this.bDelImage.getParent()).getTag());
        // Example: slots tagged 0, 1 and 2 hold images. Deleting 1 leaves two entries, so the
        // empty slot tagged 1 goes to position 2, after the slot tagged 2.
        this.activity.mLayBugImage.addView(childView2, this.activity.mImages.size());
    }
}
