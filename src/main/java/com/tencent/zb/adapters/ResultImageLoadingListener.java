/*
 * Image-loader callback for one collect-result image. It holds the adapter, image view, URL list
 * and joined URL string, and installs a ResultImageClickListener on the view once loading
 * completes.
 */
package com.tencent.zb.adapters;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

class ResultImageLoadingListener extends SimpleImageLoadingListener {

	final CaseFlowAdapter adapter;
	final ImageView imageView;
	final List resultImgList;
	final String imgUrl;
	final String imageResultUrlString;

	ResultImageLoadingListener(CaseFlowAdapter caseFlowAdapter,
			ImageView imgView, List imgList, String imgUrl,
			String imageResultUrlString) {
		this.adapter = caseFlowAdapter;
		this.imageView = imgView;
		this.resultImgList = imgList;
		this.imgUrl = imgUrl;
		this.imageResultUrlString = imageResultUrlString;
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

		// Only a completed load gets a click handler here, so a failed or cancelled load leaves
		// the placeholder without one from this path.
		imageView
				.setOnClickListener(new ResultImageClickListener(
						ResultImageLoadingListener.this, imageUri));
	}
}
