/*
 * Binds a list of dynamic feed entries to rows that show an icon, a text line and an update time.
 * getView reuses a cached ViewHolder on recycled rows, renders the entry's title (or its
 * description when the title is empty) as HTML, and loads the icon through the shared ImageLoader.
 * The list must be supplied through setDynamics first; until then the count is zero.
 */
package com.tencent.zb.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.zb.R;
import com.tencent.zb.models.Dynamic;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.TypefaceUtil;
import com.tencent.zb.widget.ProgressDialog;

import java.util.List;

public class DynamicAdapter extends BaseAdapter {
	private List mDynamics;
	private Activity mActivity;
	private DisplayImageOptions options;
	
	private static final String TAG = "DynamicAdapter";
	public DynamicAdapter(Activity activity) {
		this.mActivity = activity;
	}

	public void setDynamics(List dynamics) {
		this.mDynamics = dynamics;
	}

	/**
	 * Clears the memory cache of the ImageLoader singleton, which other adapters share.
	 */
	public void clear() {
		ImageLoader.getInstance().clearMemoryCache();
	}

	@Override
	public int getCount() {
		if (mDynamics != null) {
			return mDynamics.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// Assumes setDynamics has supplied a list.
		return mDynamics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		// The first bind of a row inflates the layout and stores a ViewHolder as its tag. Later
		// binds reuse that holder.
		if (convertView == null) {
			holder = new ViewHolder();
			View view = View.inflate(mActivity,
					com.tencent.zb.R.layout.dynamic_item, null);
			holder.updateAt = (TextView) view.findViewById(com.tencent.zb.R.id.desc_item_update_at);
			holder.description = (TextView) view.findViewById(com.tencent.zb.R.id.desc_item_text);
			holder.icon = (ImageView) view.findViewById(R.id.desc_icon);
			holder.excellentBugView = (ImageView) view.findViewById(R.id.exc_bug_icon);
			TypefaceUtil.setTypeFace(mActivity, (ViewGroup) view);
			view.setTag(holder);
			convertView = view;
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final Dynamic item = (Dynamic) getItem(position);
		String textContent;
		// Only an exactly empty title falls back to the description. Either text is parsed as
		// HTML, so markup in it is rendered rather than shown as is.
		if("".equals(item.getTitle())){
			textContent = item.getDescription();
		}else{
			textContent= item.getTitle();
		}
		holder.description.setText(Html.fromHtml(textContent));
		holder.updateAt.setText(item.getUpdatedAt());
		// The stub image covers loading, a missing URI and a failed load, so a recycled row never
		// keeps the previous entry's icon.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub)

				.showImageForEmptyUri(R.drawable.ic_stub)

				.showImageOnFail(R.drawable.ic_stub)

				.cacheInMemory(true)

				.cacheOnDisk(true)

				.considerExifParams(true)

				.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		Log.d(TAG, "icon url: " + item.getIcon());
		ImageLoader.getInstance().displayImage(item.getIcon(), holder.icon, options);
		return convertView;
	}

	public void showProgress() {
		if (mLoadingDialog == null) {
			mLoadingDialog = new ProgressDialog.Builder(mActivity).create();
		}
		mLoadingDialog.show();
	}

	/**
	 * A forced call dismisses the dialog. An unforced call only hides it while it is showing, so
	 * it can be reused later.
	 */
	public void closeProgress(boolean force) {
		if (mLoadingDialog != null) {
			if (force || !mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			} else {
				mLoadingDialog.hide();
			}
		}
	}

	final class ViewHolder {
		public TextView updateAt;
		public TextView description;
		public ImageView icon;
		public ImageView excellentBugView;
	}

	private ProgressDialog mLoadingDialog;
}
