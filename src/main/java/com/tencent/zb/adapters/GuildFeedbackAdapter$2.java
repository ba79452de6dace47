/*
 * Image loader callback for one thumbnail that attaches the tap handler only once loading has
 * completed, so a thumbnail that is still loading or has failed opens nothing. It carries the
 * row's image list, the thumbnail's URL and the raw URL string through to that handler.
 */
package com.tencent.zb.adapters;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

class GuildFeedbackAdapter$2 extends SimpleImageLoadingListener {
  final GuildFeedbackAdapter adapter;
  final ImageView imageView;
  final List imageList;
  final String imageUrl;
  final String imageUrlString;

  GuildFeedbackAdapter$2(GuildFeedbackAdapter adapter, ImageView imageView, List imageList, String imageUrl, String imageUrlString) {
    this.adapter = adapter;
    this.imageView = imageView;
    this.imageList = imageList;
    this.imageUrl = imageUrl;
    this.imageUrlString = imageUrlString;
  }

  @Override
  public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    this.imageView.setOnClickListener(new GuildFeedbackAdapter$2$1(this, imageUri));
  }
}
