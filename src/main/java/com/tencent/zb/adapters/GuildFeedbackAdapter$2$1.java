/*
 * Opens the image pager when a loaded thumbnail is tapped, passing the row's whole
 * semicolon-separated image string and the index of the tapped image.
 */
package com.tencent.zb.adapters;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tencent.zb.ImagePagerActivity;
import com.tencent.zb.utils.Log;

class GuildFeedbackAdapter$2$1 implements View.OnClickListener {
  final GuildFeedbackAdapter$2 listener;
  final String imageUri;

  GuildFeedbackAdapter$2$1(GuildFeedbackAdapter$2 listener, String imageUri) {
    this.listener = listener;
    this.imageUri = imageUri;
  }

  @Override
  public void onClick(View view) {
    if ((view.equals(this.listener.imageView)) && (this.imageUri != null)) {
      // The index counts every entry of the split string, empty ones included, so for
      // "a.png;;b.png" tapping b.png gives 2; a repeated URL always resolves to its first
      // position.
      int index = this.listener.imageList.indexOf(this.listener.imageUrl);
      Log.d("GuildFeedbackAdapter", "img index:" + index + "image url: " + this.listener.imageUrl);
      Intent intent = new Intent(this.listener.adapter.mActivity, ImagePagerActivity.class);
      Bundle bundle = new Bundle();
      bundle.putString("imgType", "");
      bundle.putString("imgList", this.listener.imageUrlString);
      bundle.putInt("imgIndex", index);
      intent.putExtras(bundle);
      this.listener.adapter.mActivity.startActivity(intent);
    }
  }
}
