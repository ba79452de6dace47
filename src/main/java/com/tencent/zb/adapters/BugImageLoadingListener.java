/*
 * Image-loader callback for one bug thumbnail. It carries the row's adapter, image view, split URL
 * list and joined URL string, and installs a BugImageClickListener on the view once loading
 * finishes.
 */
package com.tencent.zb.adapters;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

class BugImageLoadingListener extends SimpleImageLoadingListener {

	final CaseFlowAdapter adapter;
	final ImageView imageView;
	final List imgList;
	final String imgUrl;
	final String imageUrlString;

	BugImageLoadingListener(CaseFlowAdapter caseFlowAdapter, ImageView imgView,
			List imgList, String imgUrl, String imageUrlString) {
		this.adapter = caseFlowAdapter;
		this.imageView = imgView;
		this.imgList = imgList;
		this.imgUrl = imgUrl;
		this.imageUrlString = imageUrlString;
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

		// Only a completed load gets a click handler here. A load that fails or is cancelled keeps
		// the placeholder, and this listener does not make it clickable.
		imageView.setOnClickListener(new BugImageClickListener(
				BugImageLoadingListener.this, imageUri));

	}

}
