/*
 * Feeds a list view with per-member guild case statistics, one row per item of a list the caller
 * supplies through setGuildCaseStatics. getView inflates a new row or recycles an old one, then
 * writes three text fields from the item at that position. Row view references are cached in a
 * holder kept as the row's tag. A progress dialog is built lazily by showProgress and closed by
 * closeProgress, and clear empties the image loader's shared memory cache.
 */
package com.tencent.zb.adapters;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.zb.R;
import com.tencent.zb.models.GuildCaseStatics;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.TypefaceUtil;
import com.tencent.zb.widget.ProgressDialog;

import java.util.List;

public class GuildCaseStaticsAdapter extends BaseAdapter {

	/**
	 * Raw list whose entries must be GuildCaseStatics, because getView casts each one; it stays
	 * null until set, which getCount treats as empty.
	 */
	private List mGuildCaseStatics;
	private ProgressDialog mLoadingDialog;
	private SharedPreferences mShared;
	private Activity mActivity;
	private DisplayImageOptions options;
	private TestUser mUser;
	private static final String TAG = "GuildCaseStaticsAdapter";
	
	public GuildCaseStaticsAdapter(Activity activity, TestUser user) {
		mActivity = activity;
		mUser = user;
	}

	public void setGuildCaseStatics(List guildCaseStatics){
		mGuildCaseStatics = guildCaseStatics;
	}
	
	public void clear() {
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.clearMemoryCache();
	}
	
	/**
	 * Does nothing if showProgress was never called; when forced or already not showing it
	 * dismisses, otherwise it only hides, keeping the same dialog for the next show.
	 */
	public void closeProgress(boolean isForce) {
		if(mLoadingDialog != null) {
			if(isForce || !mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			} else {
				mLoadingDialog.hide();
			}
		}
	}
	
	@Override
	public int getCount() {
		// Returning zero for a null list lets the adapter be attached before any data arrives.
		return mGuildCaseStatics != null ? mGuildCaseStatics.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Relies on the list having been set; the list view asks only for positions below
		// getCount.
		return mGuildCaseStatics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GuildCaseStaticsViewHolder holder;
		// A null convertView means there is nothing to recycle, so the layout is inflated and its
		// views are looked up once and stored in the holder.
		if(convertView == null) {
			holder = new GuildCaseStaticsViewHolder();
			convertView = View.inflate(mActivity, R.layout.guild_case_statics_list_item, null);
			holder.memberName = (TextView)convertView.findViewById(R.id.guild_statics_member_name);
			holder.finishMemberCnt = (TextView)convertView.findViewById(R.id.guild_statics_finish_member_cnt);
			holder.unhandledFeedbackCnt = (TextView)convertView.findViewById(R.id.guild_statics_unhandled_feedback_cnt);
			// The typeface is applied only on inflation, because recycled rows already carry it.
			TypefaceUtil.setTypeFace(mActivity, (ViewGroup)convertView);
			convertView.setTag(holder);
		} else {
			holder = (GuildCaseStaticsViewHolder)convertView.getTag();
		}
		
		GuildCaseStatics info = (GuildCaseStatics)getItem(position);
		Log.d(TAG, "member info:" + info.toString());
		holder.memberName.setText(info.getName());
		// Shows passed over executed users, for example pass 3 and exec 5 gives "3/5".
		holder.finishMemberCnt.setText(String.valueOf(
				info.getPassUinCnt() + "/" + info.getExecUinCnt()));
		// The denominator is all feedback, so 2 unprocessed and 4 processed gives "2/6".
		holder.unhandledFeedbackCnt.setText(String.valueOf(
				info.getNotProcessNum() + "/" +
				(info.getNotProcessNum() + info.getProcessNum())));
		   options = new DisplayImageOptions.Builder()
		   .showImageOnLoading(R.drawable.ic_launcher) //设置图片在下载期间显示的图片
		   .showImageForEmptyUri(R.drawable.ic_launcher)//设置图片Uri为空或是错误的时候显示的图片
		   .showImageOnFail(R.drawable.ic_launcher)  //设置图片加载或解码过程中发生错误显示的图片       
		   .cacheInMemory(true)  //设置下载的图片是否缓存在内存中
		   .cacheOnDisk(true)  //设置下载的图片是否缓存在SD卡中        
		   .considerExifParams(true)  //是否考虑JPEG图像EXIF参数（旋转，翻转）
		   .bitmapConfig(Bitmap.Config.RGB_565)  //设置图片的解码类型
		   .build();  //构建完成
		   
		return convertView;
	}

	
	public void showProgress() {
		// Created on the first call only and reused by later show and close calls.
		if(mLoadingDialog == null) {
			mLoadingDialog = new ProgressDialog.Builder(mActivity).create();
		}
		mLoadingDialog.show();
	}
}
