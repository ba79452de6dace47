/*
 * Feeds a ranked list of guilds into a ListView, one row per guild with a rank badge, name, member
 * count, level, badge image and join button. Tapping join asks for confirmation and then starts a
 * GuildJoinTask with this adapter, the guild and that row's holder. The task calls back
 * showProgress and closeProgress and reads mUser and mActivity. setGuilds must run before the list
 * draws, because getCount returns 0 while the list is null. Each row reloads the current user from
 * shared preferences to decide whether the join controls show.
 */
package com.tencent.zb.adapters;

import android.app.Activity;
import android.content.DialogInterface;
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
import com.tencent.zb.models.Guild;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.SharedPreferencesUtils;
import com.tencent.zb.utils.TypefaceUtil;
import com.tencent.zb.widget.AlertDialog;
import com.tencent.zb.widget.ProgressDialog;

import java.util.List;

public class GuildListAdapter extends BaseAdapter  {
	private static final String TAG = "GuildListAdapter";
	/**
	 * Raw list whose items getView casts to Guild; it stays null until setGuilds is called.
	 */
	private List mGuilds;
	TestUser mUser;
	Activity mActivity;
	private SharedPreferencesUtils userShare;
	/**
	 * Set by setGuilds; a value of 1 makes rows show each guild's own joined state instead of the
	 * join button.
	 */
	private int mIsJoin = 0;
	// customize progressDialog
	private ProgressDialog mLoadingDialog;
	
	// UIL frame
	private DisplayImageOptions options;
	/**
	 * Holder of the row bound most recently, shared by all getView calls, so it is only valid
	 * within a single call.
	 */
	GuildListViewHolder holder;

	public void setGuilds(List list, int isJoin) {
		mGuilds = list;
		mIsJoin = isJoin;
	}

	public void setUser(TestUser user) {
		mUser = user;
	}

	public GuildListAdapter(Activity activity) {
		mActivity = activity;
	}

	public GuildListAdapter(Activity activity, TestUser user) {
		mActivity = activity;
		mUser = user;
	}

	@Override
	public int getCount() {
		return mGuilds != null ? mGuilds.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mGuilds.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever the list order changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Views are inflated and looked up only for a new row; a recycled row gets back the holder
		// stored in its tag.
		if (view == null) {
			view = View.inflate(mActivity, R.layout.guild_listitem, null);
			TypefaceUtil.setTypeFace(mActivity, (ViewGroup)view);
			holder = new GuildListViewHolder(this);
			holder.orderInt = (TextView) view.findViewById(R.id.orderInt);
			holder.orderImage = (ImageView) view.findViewById(R.id.orderImage);
			holder.guildName = (TextView) view.findViewById(2131230932);
			holder.icon = (ImageView) view.findViewById(R.id.guildIcon);
			holder.memberCount = (TextView) view.findViewById(R.id.memberCount);
			holder.rank = (TextView) view.findViewById(R.id.byWeekCount);
			holder.joinBtn = (Button) view.findViewById(R.id.joinBtn);
			holder.joinStatus = (ImageView) view.findViewById(R.id.joinStatus);

			view.setTag(holder);
		} else {
			holder = (GuildListViewHolder) view.getTag();
		}

		// The first three positions get medal images; later rows show their 1-based number, so
		// position 3 shows 4.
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

		final Guild item = (Guild) getItem(position);
		Log.d(TAG, "guild info:" + item.toString());
		holder.guildName.setText(item.getName());
		holder.memberCount.setText(String.valueOf(item.getUserNum()) + "/"
				+ String.valueOf(item.getUserNumLimit()));
		holder.rank.setText("Lv" + String.valueOf(item.getRank()));
		
		// The button is reset to the plain join look on every bind, because a recycled row may
		// still carry another guild's joined styling.
		holder.joinBtn.setText("加入");
		holder.joinBtn.setTextColor(mActivity.getResources().getColor(R.color.green_color));
		holder.joinBtn.setBackgroundResource(R.drawable.taskjoin_btnshape);
		holder.joinBtn.setEnabled(true);
		// keep this row's holder; the shared field is rebound as other rows are drawn
		final GuildListViewHolder rowHolder = holder;
		holder.joinBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "guild info: " + item.toString());
				
				new AlertDialog.Builder(mActivity)
				.setTitle("加入公会")
				.setMessage("确定加入公会【" + item.getName() + "】吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener()  {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
						
						GuildJoinTask guildTask = new GuildJoinTask(
									GuildListAdapter.this, item, rowHolder);
						guildTask.execute();
					}
				}).setNegativeButton("取消", null).create().show();
			}
		});
		
		// The user is reloaded from the zb preferences for every row, replacing whatever the
		// constructor or setUser stored.
		userShare = new SharedPreferencesUtils(mActivity, "zb");
		mUser = (TestUser) userShare.getObject("mUser", null);
		Log.d(TAG, "user info: " + mUser.toString());
		
		// 判断member身份
		if ((mUser.getGuild().getIdentity() == 1
				&& mUser.getGuild().getState() == 0)
			|| (mUser.getGuild().getIdentity() == 2
				&& mUser.getGuild().getState() == 0)) {
			
			// Reached when the user's guild identity is 1 or 2 with state 0; in that case neither
			// the button nor the joined marker shows.
			holder.joinBtn.setVisibility(View.GONE);
			holder.joinStatus.setVisibility(View.GONE);
		}
		else if (mIsJoin == 1) {
			// With mIsJoin set to 1, a guild whose isJoin is 0 shows nothing, and any other value
			// shows the joined marker in place of the button.
			if(item.getIsJoin() == 0) {
				holder.joinBtn.setVisibility(View.GONE);
				holder.joinStatus.setVisibility(View.GONE);
			}
			else {
				holder.joinBtn.setTextColor(mActivity.getResources().getColor(R.color.sub_main_text_color));
				holder.joinBtn.setBackgroundResource(R.drawable.taskjoined_btnshape);
				holder.joinBtn.setEnabled(false);
				holder.joinBtn.setVisibility(View.GONE);
				holder.joinStatus.setVisibility(View.VISIBLE);
			}
		}
		else {
			// In every other case the join button shows and the marker is hidden.
			holder.joinBtn.setVisibility(View.VISIBLE);
			holder.joinStatus.setVisibility(View.GONE);
		}
		

		// UIL frame
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon)
				.showImageForEmptyUri(R.drawable.icon)
				.showImageOnFail(R.drawable.icon)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		
		// The options are rebuilt for each row. The icon drawable stands in while loading and for
		// empty or failed URLs, and RGB_565 uses two bytes per pixel instead of four.
		ImageLoader.getInstance().displayImage(item.getBadge(), holder.icon,
				options);

		return view;
	}

	// customize progressDialog
	public void showProgress() {
		// The dialog is created on first use and reused by every later join task.
		if (mLoadingDialog == null) {
			mLoadingDialog = new ProgressDialog.Builder(mActivity).create();
		}
		mLoadingDialog.show();
	}

	public void closeProgress(boolean disMiss) {
		if (mLoadingDialog != null) {
			// Dismisses when asked to, or when the dialog is not showing; otherwise it only hides,
			// keeping the instance for reuse.
			if (disMiss || !mLoadingDialog.isShowing())
				mLoadingDialog.dismiss();
			else
				mLoadingDialog.hide();
		}
	}

	public void clear() {
		// Clears the loader's singleton memory cache, so images cached by other screens are
		// dropped too.
		ImageLoader.getInstance().clearMemoryCache();
	}
}
