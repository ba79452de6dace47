/*
 * Feeds ranked guild member rows into a ListView. Each row shows the rank badge, name and uin,
 * experience, level names, case and report counts, contribution, last report time, days since
 * joining and avatar. A kick button appears only for a user whose guild identity is 1, and only on
 * other members' rows; tapping it starts a SyncKickoutGuildTask with this adapter, the member and
 * that row's holder. The task uses showProgress, closeProgress and the package-private mUser,
 * mShared and mActivity fields. setMembers must run before the list draws, because getCount
 * returns 0 while the list is null.
 */
package com.tencent.zb.adapters;

import android.app.Activity;
import android.content.SharedPreferences;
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

/**
 * 公会成员适配器
 */
public class GuildMemberAdapter extends BaseAdapter {
	private static final String TAG = "GuildMemberAdapter";
	/**
	 * Raw list whose items getView casts to GuildMember; it stays null until setMembers is called.
	 */
	private List mMembers;
	TestUser mUser;
	/**
	 * Read by SyncKickoutGuildTask after a successful kick to write its refresh flags.
	 */
	SharedPreferences mShared;
	Activity mActivity;
	// customize progressDialog
	private ProgressDialog mLoadingDialog;
	// UIL frame
	private DisplayImageOptions options;

	/**
	 * 构造函数 
	 * @param activity
	 * @param user
	 */
	public GuildMemberAdapter(Activity activity, TestUser user) {
		mActivity = activity;
		mUser = user;
	}

	/**
	 * 设置成员数据
	 */
	public void setMembers(List list) {
		mMembers = list;
	}

	@Override
	public int getCount() {
		return mMembers != null ? mMembers.size() : 0;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A local holder, unlike the guild adapter's shared field, so the kick listener captures
		// this row's own holder.
		GuildMemberViewHolder holder;
		View view = convertView;
		if (view == null) {
			holder = new GuildMemberViewHolder(this);
			view = View.inflate(mActivity, R.layout.guild_memberitem, null);

			holder.orderInt = (TextView) view.findViewById(R.id.orderInt);
			holder.orderImage = (ImageView) view.findViewById(R.id.orderImage);
			holder.memberName = (TextView) view.findViewById(R.id.member_name);
			holder.memberAvatar = (ImageView) view.findViewById(R.id.member_avatar);
			holder.experience = (TextView) view.findViewById(R.id.experienceText);
			holder.rank = (TextView) view.findViewById(R.id.byWeekCount);
			holder.auditBtn = (Button) view.findViewById(R.id.auditBtn);
			holder.execCaseCnt = (TextView) view.findViewById(R.id.execCount);
			holder.reportCnt = (TextView) view.findViewById(R.id.reportCount);
			holder.contributeDgree = (TextView) view.findViewById(R.id.contributeDegree);
			holder.latestExecuteTime = (TextView) view.findViewById(R.id.relativeTime);
			holder.joinGuildDay = (TextView) view.findViewById(R.id.wechatProfile);
			holder.memberIdentity = (ImageView) view.findViewById(R.id.memberIdentity);
			TypefaceUtil.setTypeFace(mActivity, (ViewGroup)view);
			view.setTag(holder);
		} else {
			holder = (GuildMemberViewHolder) view.getTag();
		}

		// Positions 0 to 2 get medal images; later rows show their 1-based number, so position 5
		// shows 6.
		if (position == 0) {
			holder.orderInt.setVisibility(View.GONE);
			holder.orderImage.setVisibility(View.VISIBLE);
			holder.orderImage.setImageResource(R.drawable.order_first);
		} else if (position == 1) {
			holder.orderInt.setVisibility(View.GONE);
			holder.orderImage.setVisibility(View.VISIBLE);
			holder.orderImage.setImageResource(R.drawable.order_second);
		} else if (position == 2) {
			holder.orderInt.setVisibility(View.GONE);
			holder.orderImage.setVisibility(View.VISIBLE);
			holder.orderImage.setImageResource(R.drawable.order_third);
		} else {
			holder.orderInt.setVisibility(View.VISIBLE);
			holder.orderImage.setVisibility(View.GONE);
			holder.orderInt.setText(String.valueOf(position + 1));
		}

		final GuildMember item = (GuildMember) getItem(position);
		Log.d(TAG, "member info:" + item.toString());

		holder.experience.setText(String.valueOf(item.getExperience()));
		holder.rank.setText(item.getBigRankName()
				+ item.getSmallRankName());
		// The closing parenthesis is joined to the uin before String.valueOf, which gives, for
		// example, nick(12345).
		holder.memberName.setText(item.getNick() + "("
				+ String.valueOf(item.getUin() + ")"));
		
		// Shows passed over total, for example 8/10; the string is built first, so String.valueOf
		// only returns it.
		holder.execCaseCnt.setText(String.valueOf(item.getExecCasePassCnt()
				+ "/" + item.getExecCaseCnt()));

		holder.reportCnt.setText(String.valueOf(item.getReportValidCnt()
				+ "/" + item.getReportCnt()));

		holder.contributeDgree.setText(String.valueOf(item
				.getContributionDegree()) + "贡献值");
		holder.latestExecuteTime.setText(String.valueOf(item
				.getLatestExecReportTime()));
		holder.joinGuildDay.setText(String.valueOf(item.getJoinGuildDay())
				+ "天前加入");
		holder.auditBtn.setText("踢出");
		// The listener is replaced on every bind, so a recycled row always acts on the member it
		// currently shows.
		holder.auditBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				SyncKickoutGuildTask task = new SyncKickoutGuildTask(
						GuildMemberAdapter.this, item, holder, 1, "");

				task.execute();
			}
		});
		
		// Hides the kick button on the user's own row by comparing uins with equals, which
		// requires the item's uin to be non-null.
		if (!item.getUin().equals(mUser.getUin())
				&& mUser.getGuild().getIdentity() == 1) {
			holder.auditBtn.setVisibility(View.VISIBLE);

		} else {
			holder.auditBtn.setVisibility(View.GONE);
		}
		
		// INVISIBLE rather than GONE keeps the marker's space, so row layouts line up whether or
		// not the member is president.
		if(item.getIsPresident()==1){
			holder.memberIdentity.setVisibility(View.VISIBLE);
		}else{
			holder.memberIdentity.setVisibility(View.INVISIBLE);
		}

		// UIL frame
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon)
				.showImageForEmptyUri(R.drawable.icon)
				.showImageOnFail(R.drawable.icon).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// Uses the same placeholder setup as the guild list: the icon drawable covers loading,
		// empty and failed avatars.
		ImageLoader.getInstance().displayImage(item.getAvatar(),
				holder.memberAvatar, options);

		return view;
	}

	// customize progressDialog
	public void showProgress() {
		// The dialog is created on first use and reused by every later kick task.
		if (mLoadingDialog == null) {
			mLoadingDialog = new ProgressDialog.Builder(mActivity).create();
		}

		mLoadingDialog.show();
	}

	public void closeProgress(boolean disMiss) {
		if (mLoadingDialog != null) {
			// Dismisses when asked to, or when the dialog is not showing; otherwise it only hides.
			if (disMiss || !mLoadingDialog.isShowing())
				mLoadingDialog.dismiss();
			else
				mLoadingDialog.hide();
		}
	}

	public void clear() {
		// Clears the loader's singleton memory cache, which also drops images cached by other
		// screens.
		ImageLoader.getInstance().clearMemoryCache();
	}
}
