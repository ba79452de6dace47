/*
 * Image-loader callback created for each screenshot slot, carrying that slot's ImageView and file
 * path. When the thumbnail finishes loading, it attaches the tap handler that opens the pager at
 * this path, so a thumbnail that failed to load gets no handler.
 */
package com.tencent.zb;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class TestCaseCollectActivity$8 extends SimpleImageLoadingListener {
    final TestCaseCollectActivity activity;
    final String imgPath;
    final ImageView imageView;

    TestCaseCollectActivity$8(TestCaseCollectActivity activity, ImageView imageView, String imgPath) {
        this.activity = activity;
        this.imageView = imageView;
        this.imgPath = imgPath;
    }

    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        this.imageView.setOnClickListener(new TestCaseCollectActivity$8$1(this));
    }
}
