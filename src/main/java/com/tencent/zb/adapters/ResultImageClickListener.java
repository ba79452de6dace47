/*
 * Opens ImagePagerActivity for a tapped collect-result image. It passes the joined string of all
 * collect URLs for the entry and this image's position in that list, so the pager starts at the
 * tapped picture.
 */
package com.tencent.zb.adapters;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tencent.zb.ImagePagerActivity;
import com.tencent.zb.utils.Log;

class ResultImageClickListener implements View.OnClickListener {

	ResultImageLoadingListener listener;
	private String imageUri;

	ResultImageClickListener(ResultImageLoadingListener rs,
			String imgUrl) {
		this.listener = rs;
		this.imageUri = imgUrl;
	}

	@Override
	public void onClick(View v) {
		// Acts only on the image view this was installed on. The index is looked up with the
		// listener's own URL, not the loaded URI, and is -1 when that URL is absent; duplicate
		// URLs resolve to the first match.
		if (v.equals(listener.imageView) && imageUri != null) {
			int index = listener.resultImgList.indexOf(listener.imgUrl);
			Log.d("CaseFlowAdapter", "img index:" + index + ", image url: "
					+ listener.imgUrl);
			Intent mIntent = new Intent(listener.adapter.mActivity, ImagePagerActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("imgType", "");
			mBundle.putString("imgList", listener.imageResultUrlString);// 图片地址
			mBundle.putInt("imgIndex", index);// 图片位置
			mIntent.putExtras(mBundle);
			listener.adapter.mActivity.startActivity(mIntent);
		}

	}
}
