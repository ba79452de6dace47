/*
 * Feeds a list view with gift-exchange history rows. The caller supplies the data through
 * setGiftHistorys, and getCount reports its size, or zero while none is set. getView inflates a
 * new row or reuses a recycled one, keeping the row's child views in a ViewHolder stored as its
 * tag. Each row shows the gift name, points spent, creation time and a state text, plus the detail
 * text and icon for states 1 and 2. The gift image is loaded through the ImageLoader singleton.
 */
package com.tencent.zb.adapters.gift;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.zb.R;
import com.tencent.zb.models.GiftHistory;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.TypefaceUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 礼品兑换历史列表自定义适配器
 */
public class GiftHistFragmentAdapter extends BaseAdapter {

	public static final String TAG = "GiftHistFragmentAdapter";
	public Context mContext;
	/**
	 * Null until setGiftHistorys runs; the list is stored as given, not copied.
	 */
	public List<GiftHistory> mGiftHistorys;
	/**
	 * Rebuilt on every getView call, so it only holds the options from the latest row.
	 */
	public DisplayImageOptions options;


	/** 礼品兑换历史列表适配器 */
	public GiftHistFragmentAdapter(Context context) {
		super();
		mContext = context;
	}

	@Override
	public int getCount() {
		if (mGiftHistorys != null) {
			return mGiftHistorys.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// Expects a list to be set and position below getCount.
		return mGiftHistorys.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so it does not follow an item if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflation, the findViewById lookups and the typeface pass happen only for new rows; a
		// recycled row keeps them.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.gift_hist_item, null);
			holder.mGiftName = (TextView) convertView.findViewById(R.id.gift_name);
			holder.mGiftValue = (TextView) convertView.findViewById(R.id.integral_val);
			holder.mExchangeTime = (TextView) convertView.findViewById(R.id.exchange_time);
			holder.mGiftImageSrc = (ImageView) convertView.findViewById(R.id.gift_image);
			holder.mGiftIntegralLabel = (TextView) convertView.findViewById(R.id.integral_lable);
			holder.mGiftExchangeTimeLabel = (TextView) convertView.findViewById(R.id.exchange_lable);
			holder.mDetail = (TextView) convertView.findViewById(R.id.detail);
			holder.mDetailImg = (ImageView) convertView.findViewById(R.id.detail_img);
			holder.mState = (TextView) convertView.findViewById(R.id.state);
			TypefaceUtil.setTypeFace(mContext,(ViewGroup) convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GiftHistory giftHistory = (GiftHistory) getItem(position);
		Log.d(TAG, "giftHistory info:" + giftHistory);

		holder.mGiftName.setText(giftHistory.getGiftName());
		
		holder.mGiftValue.setText(String.valueOf(giftHistory.getUsedIntegral()));
		holder.mExchangeTime.setText(String.valueOf(giftHistory.getCreatedAt()));

		holder.mGiftIntegralLabel.setText("兑换积分："); 
		holder.mGiftExchangeTimeLabel.setText("兑换时间：");
		
		// Every branch sets visibility explicitly, because a recycled row may still show the
		// detail views from an earlier item. For example, a row reused from a state 1 item for a
		// state 0 item has them hidden again. Any state other than 1 or 2 falls to the last
		// branch.
		if (giftHistory.getState()==1) { // 已发放
			
			holder.mDetail.setVisibility(View.VISIBLE);
			holder.mState.setText("已发放");
			holder.mDetailImg.setVisibility(View.VISIBLE);
			holder.mDetail.setText(giftHistory.getDetail());
			
		} else if (giftHistory.getState()==2) { // 发放驳回
			
			holder.mDetail.setVisibility(View.VISIBLE);
			holder.mState.setText("发放驳回");
			holder.mDetailImg.setVisibility(View.VISIBLE);
			holder.mDetail.setText(giftHistory.getDetail());
			
		} else { // 未发放
			
			// The old detail text is only hidden, not cleared.
			holder.mDetail.setVisibility(View.GONE);
			holder.mDetailImg.setVisibility(View.GONE);
			holder.mState.setText("未发放");
		}
		
		// Loading, an empty URI and failure all show the same loading drawable; RGB_565 uses two
		// bytes per pixel.
		DisplayImageOptions.Builder ob = new DisplayImageOptions.Builder();
		ob.showImageOnLoading(R.drawable.loading);
		ob.showImageForEmptyUri(R.drawable.loading);
		ob.showImageOnFail(R.drawable.loading);
		ob.cacheInMemory(true);
		ob.cacheOnDisk(true);
		ob.considerExifParams(true);
		ob.bitmapConfig(android.graphics.Bitmap.Config.RGB_565);
		options = ob.build();
		ImageLoader.getInstance().displayImage(giftHistory.getImageSrc(), holder.mGiftImageSrc, options);
		return convertView;
	}

	/**
	 * 设置礼品兑换历史数据
	 * 
	 * @param data
	 *            礼品兑换历史数据集合
	 */
	public void setGiftHistorys(List<GiftHistory> data) {
		mGiftHistorys = data;
	}

	/**
	 * Caches one row's child views so getView does not look them up again.
	 */
	public final class ViewHolder {
		public TextView mGiftName;
		public TextView mGiftValue;
		public TextView mExchangeTime;
		public ImageView mGiftImageSrc;
		public TextView mGiftIntegralLabel;
		public TextView mGiftExchangeTimeLabel;
		public TextView mDetail;
		public ImageView mDetailImg;
		public TextView mState;
	}

}
