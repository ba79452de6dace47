/*
 * Backs a list of guild members awaiting audit. setMembers supplies the list, and getView binds
 * each GuildMember to a recycled row. The audit button's label, color and enabled state come from
 * the member's status, and the avatar loads through the shared ImageLoader. Each button gets an
 * AuditClickListener, leading to AuditConfirmListener and SyncAuditTask. That task calls
 * showProgress before its request and closeProgress(true) after it, so all audits from this
 * adapter share one lazily built progress dialog.
 */
package com.tencent.zb.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.zb.R;
import com.tencent.zb.models.GuildMember;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.TypefaceUtil;
import com.tencent.zb.widget.ProgressDialog;

import java.util.List;

public class GuildUnAuditMemberAdapter extends BaseAdapter {
	private static final String TAG = "GuildUnAuditMemberAdapter";
	/**
	 * Package-visible so the listeners and SyncAuditTask can reach the Activity for dialogs,
	 * toasts and resources, and the user for the audit request.
	 */
	Activity mActivity;
	TestUser mUser;
	private  ProgressDialog mLoadingDialog;
	/**
	 * Raw list of GuildMember; until setMembers is called it is null and getCount reports 0.
	 */
	private List mMembers;
	private  DisplayImageOptions options;
	public GuildUnAuditMemberAdapter(final Activity activity, TestUser user){
		mActivity = activity;
		mUser = user;
	}
	public void  clear(){
		 ImageLoader.getInstance().clearMemoryCache();; 
	}
	
	public void showProgress() {
		if (mLoadingDialog == null)
			mLoadingDialog = new ProgressDialog.Builder(mActivity).create();
		mLoadingDialog.show();
	}
	
	/**
	 * true always dismisses; false hides a dialog that is showing and dismisses one that is not.
	 */
	public void closeProgress(final boolean createIsShowing) {
		if (mLoadingDialog == null)
			return;
		if (createIsShowing || !(mLoadingDialog.isShowing()))
			mLoadingDialog.dismiss();
		else
			mLoadingDialog.hide();
	}
	@Override
	public int getCount() {
		return mMembers == null ? 0 : mMembers.size();
	}

	@Override
	public Object getItem(int position) {
		return mMembers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AuditViewHolder holder;
		// Only a freshly inflated row looks up its views and applies the typeface; a recycled row
		// reuses the holder stored in its tag.
		if (convertView == null) {
			holder = new AuditViewHolder(this);
			convertView = View.inflate(mActivity, R.layout.guild_audit_list_item,
					null);

			holder.memberName = (TextView) convertView.findViewById(R.id.member_name);
			holder.memberAvatar = (ImageView) convertView.findViewById(R.id.member_avatar);
			holder.experience = (TextView) convertView.findViewById(R.id.experience);
			holder.rank = (TextView) convertView.findViewById(R.id.rankName);
			holder.auditBtn = (Button) convertView.findViewById(R.id.audit_btn);
			TypefaceUtil.setTypeFace(mActivity, (ViewGroup) convertView);
			convertView.setTag(holder);
		} else {
			holder = (AuditViewHolder) convertView.getTag();
		}
		
		GuildMember member = (GuildMember) getItem(position);
		Log.d(TAG, "member info:" + member.toString());
		holder.experience.setText(String.valueOf(member.getExperience()));
		holder.rank.setText(member.getBigRankName() + member.getSmallRankName());
		holder.memberName.setText(member.getNick()+"("+String.valueOf(member.getUin()) +")");
		// Status 0 leaves the button enabled; 1 and any other value disable it with the muted
		// color and background, so only status-0 rows can open the dialog.
		if(member.getStatus() == 0){
			holder.auditBtn.setText("审核");
			holder.auditBtn.setTextColor(mActivity.getResources().getColor(R.color.system_color_align_X));
			holder.auditBtn.setBackgroundResource(R.drawable.game_list_item_bg);
			holder.auditBtn.setEnabled(true);
		}else if(member.getStatus() == 1){
			holder.auditBtn.setText("已通过");
			holder.auditBtn.setEnabled(false);
			holder.auditBtn.setTextColor(mActivity.getResources().getColor(R.color.system_color_align_i));
			holder.auditBtn.setBackgroundResource(R.drawable.disable_btn_bg);
		}else{
			holder.auditBtn.setText("已拒绝");
			holder.auditBtn.setEnabled(false);
			holder.auditBtn.setTextColor(mActivity.getResources().getColor(R.color.system_color_align_i));
			holder.auditBtn.setBackgroundResource(R.drawable.disable_btn_bg);
		}
		// A new listener is attached on each bind because a recycled row may now show a different
		// member.
		holder.auditBtn.setOnClickListener(new AuditClickListener(this, member, holder));
		
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.game_default_icon)
		.showImageForEmptyUri(R.drawable.game_default_icon) // resource or drawable
		.showImageOnFail(R.drawable.game_default_icon) // resource or drawable
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		ImageLoader.getInstance().displayImage(member.getAvatar(), holder.memberAvatar, options);

		return convertView;
	}
	
	/**
	 * The list is kept by reference, and this method does not notify the ListView of the change.
	 */
	public void setMembers(List list) {
		mMembers = list;
	}
}
