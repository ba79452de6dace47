/*
 * Opens ImagePagerActivity for a tapped bug thumbnail. It passes the entry's whole
 * semicolon-separated image string and the position of this thumbnail in the split list, so the
 * pager can start at the tapped image.
 */
package com.tencent.zb.adapters;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tencent.zb.ImagePagerActivity;
import com.tencent.zb.utils.Log;

class BugImageClickListener implements View.OnClickListener {

	final BugImageLoadingListener listener;
	final String imageUri;
	
   BugImageClickListener(BugImageLoadingListener bugImageLoadingListener,
			String imgUrl) {
		this.listener = bugImageLoadingListener;
		this.imageUri = imgUrl;
	}

	@Override
	public void onClick(View v) {
		// Acts only on the thumbnail this handler was installed on. The index comes from the
		// listener's own URL rather than the loaded URI; indexOf gives -1 if that URL is not in
		// the list. The list includes empty segments, so "a;;b" puts "b" at index 2.
		if (v.equals(listener.imageView) && imageUri != null) {
			int index = listener.imgList.indexOf(listener.imgUrl);
			Log.d("CaseFlowAdapter", "img index:" + index + "image url: "
					+ listener.imgUrl);

			Intent mIntent = new Intent(listener.adapter.mActivity, ImagePagerActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("imgType", "");
			mBundle.putString("imgList", listener.imageUrlString);// 图片地址
			mBundle.putInt("imgIndex", index);// 图片位置
			mIntent.putExtras(mBundle);
			listener.adapter.mActivity.startActivity(mIntent);
		}
	}
}
