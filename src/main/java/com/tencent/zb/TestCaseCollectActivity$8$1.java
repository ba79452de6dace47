/*
 * Tap handler for one screenshot thumbnail; it opens ImagePagerActivity over every selected
 * screenshot, starting at the tapped one. The list is mSelectImgList joined with ";" at tap time,
 * so deletions made after loading are reflected.
 */
package com.tencent.zb;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ipaulpro.afilechooser.a.a;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.StringUtil;

class TestCaseCollectActivity$8$1 implements android.view.View.OnClickListener {
    final TestCaseCollectActivity$8 listener;

    TestCaseCollectActivity$8$1(TestCaseCollectActivity$8 listener) {
        this.listener = listener;
    }

    public void onClick(View v) {
        String imgIndex;
        String imgList = StringUtil.listToString(this.listener.activity.mSelectImgList, ";");
        Log.d("TestCaseCollectActivity", "img list:" + imgList);
        if (this.listener.imageView.equals(v) && this.listener.imgPath != null && a.a(this.listener.imgPath)) {
            // The index is the tapped path's position in that same list. For example, with paths
            // p0, p1, p2 and p1 tapped, imgList is "p0;p1;p2" and imgIndex is 1.
            imgIndex = String.valueOf(this.listener.activity.mSelectImgList.indexOf(this.listener.imgPath));
            Log.d("TestCaseCollectActivity", "Img index:" + imgIndex);
            Intent intent = new Intent(this.listener.activity, ImagePagerActivity.class);
            Bundle bundle = new Bundle();
            Log.d("TestCaseCollectActivity", "output image:" + this.listener.imgPath);
            bundle.putString("imgType", "file");
            bundle.putString("imgList", imgList);
            bundle.putInt("imgIndex", Integer.valueOf(imgIndex).intValue());
            intent.putExtras(bundle);
            this.listener.activity.startActivity(intent);
        }
    }
}
