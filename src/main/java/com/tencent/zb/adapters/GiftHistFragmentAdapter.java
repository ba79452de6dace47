/*
 * Binds gift exchange records to rows showing name, points spent, exchange time, a state label and
 * the gift image, and expands a row's detail text on tap. setGiftHistorys supplies the raw list
 * that getCount and getItem read, and getView always leaves the detail hidden. showMore collapses
 * the previously expanded row held in mLastView and mLastPosition, then toggles the tapped row,
 * opening detail only for states 1 and 2.
 */
package com.tencent.zb.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.zb.R;
import com.tencent.zb.models.GiftHistory;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.TypefaceUtil;

import java.util.List;

/**
 * 申请记录
 * 
 */
public class GiftHistFragmentAdapter extends BaseAdapter {

	private static final String TAG = "GiftHistFragmentAdapter";
	private Context mContext;
	/**
	 * Elements are cast to GiftHistory; while the list is null, getCount returns 0.
	 */
	private List mGiftHistorys;
	private int mLastPosition;// 上一次点击的位置
	private View mLastView;// 上一次点击的view 删除还原之用
	private DisplayImageOptions options;

	public GiftHistFragmentAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return mGiftHistorys != null ? mGiftHistorys.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mGiftHistorys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext,
					R.layout.reward_item_view_gift_history, null);

			holder.mGiftName = (TextView) convertView
					.findViewById(R.id.f_history_gift_name_tv);
			holder.mGiftValue = (TextView) convertView
					.findViewById(R.id.f_history_integral_tv);
			holder.mExchangeTime = (TextView) convertView
					.findViewById(R.id.f_history_exchange_time_tv);
			holder.mGiftImageSrc = (ImageView) convertView
					.findViewById(R.id.f_history_img);
			holder.mGiftIntegralLabel = (TextView) convertView
					.findViewById(R.id.f_history_integral_label_tv);
			holder.mGiftExchangeTimeLabel = (TextView) convertView
					.findViewById(R.id.f_history_time_label_tv);
			holder.mDetail = (TextView) convertView
					.findViewById(R.id.f_history_detail_tv);
			holder.mDetailImg = (ImageView) convertView
					.findViewById(R.id.more_tips_img);
			holder.mState = (TextView) convertView
					.findViewById(R.id.f_history_state_tv);
			// The label's original colours are saved once at inflate so states 1 and 2 can restore
			// them after a recycled row was turned gray.
			holder.mStateColors = holder.mState.getTextColors();
			TypefaceUtil.setTypeFace(mContext, (ViewGroup) convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		 GiftHistory mGiftHistory = (GiftHistory)this.getItem(position);
		 Log.d(TAG, "" + "giftHistory info:" + mGiftHistory);
		 holder.mGiftName.setText(mGiftHistory.getGiftName());
		 holder.mGiftValue.setText(String.valueOf(mGiftHistory.getUsedIntegral()));
		 
		 holder.mExchangeTime.setText(String.valueOf(mGiftHistory.getCreatedAt()));
		 holder.mGiftIntegralLabel.setText("兑换积分：");
		 holder.mGiftExchangeTimeLabel.setText("兑换时间：");
		 
		 // State 1 is issued and 2 is rejected, both with detail text, the arrow icon and the
		 // original colour; any other value is pending, shown gray with no detail or icon.
		 if(mGiftHistory.getState() == 1){
			 	holder.mDetail.setVisibility(View.VISIBLE);
				holder.mState.setText("已发放");
				holder.mState.setTextColor(holder.mStateColors);
				holder.mDetailImg.setVisibility(View.VISIBLE);
				holder.mDetail.setText(mGiftHistory.getDetail());
				
			}else if(mGiftHistory.getState() == 2){
				holder.mDetail.setVisibility(View.VISIBLE);
				holder.mState.setText("兑换驳回");
				holder.mState.setTextColor(holder.mStateColors);
				holder.mDetailImg.setVisibility(View.VISIBLE);
				holder.mDetail.setText(mGiftHistory.getDetail());
				
			}else {
				holder.mDetail.setVisibility(View.GONE);
				holder.mDetailImg.setVisibility(View.GONE);
				holder.mState.setText("待发放");
				holder.mState.setTextColor(Color.GRAY);
			}
		 
		 // The loading image covers loading, an empty URI and failure; images are cached in memory
		 // and on disk and decoded as RGB_565.
		 options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.img_loading)
			.showImageForEmptyUri(R.drawable.img_loading)
			.showImageOnFail(R.drawable.img_loading).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader.getInstance().displayImage(
				mGiftHistory.getImageSrc(), holder.mGiftImageSrc, options);
		// Detail always starts hidden after binding, even for states 1 and 2; showMore reveals it.
		holder.mDetail.setVisibility(View.GONE);
		return convertView;
	}

	final class ViewHolder {
		public TextView mGiftName;
		public TextView mGiftValue;
		public TextView mExchangeTime;
		public ImageView mGiftImageSrc;
		
		public TextView mGiftIntegralLabel;
		public TextView mGiftExchangeTimeLabel;

		public TextView mDetail;
		public ImageView mDetailImg;
		public TextView mState;
		public ColorStateList mStateColors;
	}

	public void setGiftHistorys(List giftHistorys) {
		this.mGiftHistorys = giftHistorys;
	}

	public void showMore(View view, int position) {
		Log.d(TAG, "" + "position:" + position);
		// The item is read at position - 1, so the caller's position is one past the adapter
		// index: position 3 reads item 2, and position 0 gives index -1, which List.get rejects.
		GiftHistory giftHistory = (GiftHistory) getItem(position - 1);
		Log.d(TAG, "" + "GiftHistory:" + mGiftHistorys);
		Log.d(TAG, "" + "mGiftHistory:" + giftHistory);
		
		// 上次点击的位置不相同
		if (mLastView != null && mLastPosition != position) {
			switch (((ViewHolder) (mLastView.getTag())).mDetail.getVisibility()) {
			case View.GONE:
				break;
			case View.VISIBLE:
				((ViewHolder) (mLastView.getTag())).mDetail
						.setVisibility(View.GONE);

				break;

			}
		}

		// 设置 上次的选中position
		mLastPosition = position;

		// 设置 上次的选中view
		mLastView = view;

		switch (((ViewHolder) (view.getTag())).mDetail.getVisibility()) {
		case View.GONE:
			// Only issued or rejected records open; a pending record's detail stays hidden.
			if(giftHistory.getState() == 1 || giftHistory.getState() == 2){
				((ViewHolder) (view.getTag())).mDetail.setVisibility(View.VISIBLE);
			}else {
				((ViewHolder) (view.getTag())).mDetail.setVisibility(View.GONE);
			}
			
			break;

		case View.VISIBLE:
			((ViewHolder) (view.getTag())).mDetail.setVisibility(View.GONE);
			break;
		}
	}

}
