/*
 * Shows the signed-in user's guild panel: guild details, per-role menu rows, red-point badges, and
 * create, cancel and join buttons. onDoCreateView binds every view, draws the locally saved user
 * through showGuildInfo, then starts GetMyGuildInfoFromServerTask and GetGuildRedPointCnt. The
 * server result is written back to the saved user and redrawn through showGuildInfo,
 * guildInfoShowHide and menuShow. Any posted GuildInfoEvent reaches onGuildInfoEvent and repeats
 * both fetches; pull-down, the join button and a successful cancel all post one. The tasks share
 * mUser, the count fields and mGuildTaskCaseList with the fragment, so views must be bound before
 * any task runs.
 */
package com.tencent.zb.fragment.guild;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.NetworkUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.readystatesoftware.viewbadger.BadgeView;
import com.tencent.zb.R;
import com.tencent.zb.activity.guild.GuildCreateActivity;
import com.tencent.zb.activity.guild.GuildCreateJoinFlowActivity;
import com.tencent.zb.activity.guild.GuildFeedbackActivity;
import com.tencent.zb.activity.guild.GuildInfoActivity;
import com.tencent.zb.activity.guild.GuildListActivity;
import com.tencent.zb.activity.guild.GuildMemberListActivity;
import com.tencent.zb.activity.guild.GuildReceivedTaskActivity;
import com.tencent.zb.activity.guild.GuildUnAuditMemberListActivity;
import com.tencent.zb.activity.guild.GuildUnReceiveTaskActivity;
import com.tencent.zb.event.GuildInfoEvent;
import com.tencent.zb.event.GuildRedPointEvent;
import com.tencent.zb.fragment.BaseFragment;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.models.guild.Guild;
import com.tencent.zb.models.guild.GuildTaskCase;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.SharedPreferencesUtils;
import com.tencent.zb.utils.UserUtil;
import com.tencent.zb.utils.http.GuildHttpRequest;
import com.tencent.zb.utils.http.MessageHttpRequest;
import com.tencent.zb.webview.SafeWebActivity;
import com.tencent.zb.widget.AlertDialog;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the menu rows wired in onDoCreateView and as the refresh listener
 * of the scroll view; button clicks use their own anonymous listeners instead.
 */
public class MyGuildFragment extends BaseFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ScrollView> {
	
	public static final String TAG = "MyGuildFragment";
	
	public Activity mActivity;
	public TestUser mUser;
	
	public LinearLayout mAllMemnerLayout;
	public LinearLayout mUnAuditMemberLayout;
	public LinearLayout mUnhandledFeedbackLayout;
	public LinearLayout mHandledFeedbackLayout;
	public LinearLayout mUnReceiveTaskLayout;
	public LinearLayout mReceiveTaskLayout;
	public LinearLayout mExpiredTaskLayout;
	
	public View mUnAuditMemberDivision;
	public View mCreateJoinDivision;
	public PullToRefreshScrollView mPullToRefreshScrollView;
	public LinearLayout mCreateGuildBtn;
	public LinearLayout mCancelGuildBtn;
	public LinearLayout mJoinGuildBtn;
	
	public LinearLayout mJoinGuildBtnLayout;
	public LinearLayout mGuildUpperNoticeLayout;

	public LinearLayout mMyGuildInfoLayout;
	public LinearLayout mNewMemberLayout;
	public ImageView mGuildStatus;
	public LinearLayout mGuildInfoValue;
	public LinearLayout mGuildBaseinfoLayout;
	
	public DisplayImageOptions options;

	public class ViewHolder {
		public ImageView guildIcon;
		public TextView guildName;
		public TextView guildDeclaration ;
		public TextView memberCount;
		public TextView experience;
		public TextView rank;
		public TextView rankScore ;
		public TextView qqGroup ;
		public ImageView identity;
		public TextView guildInfoMore;
		public TextView guildUpperNotice;
	}
	
	public TextView mCancelGuild;
	public ViewHolder holder;
	
	public SharedPreferencesUtils share;

	public LinearLayout mGuildJoinedLayout;
	public LinearLayout mGuildCreateJoinFlowLayout;
	public LinearLayout mGuildWeekMonthRankLayout;

	public BadgeView badgeUnreceiveTask;
	public BadgeView badgeReceiveTask;
	public BadgeView badgeExpiredTask;
	public BadgeView badgeFeedbackUnhandled;
	public BadgeView badgeFeedbackHandled;
	public BadgeView badgeGuildMember;
	public BadgeView badgeGuildJoinAudit;
	
	/**
	 * Written by GetGuildRedPointCnt on its background thread and read in its onPostExecute.
	 * totalRedPointcnt is never shown here; it only travels onward in the posted
	 * GuildRedPointEvent.
	 */
	public int totalRedPointcnt = 0;
	public int unProcessCnt = 0;
	public int processedCnt = 0;
	public int unDrawedCnt = 0;
	public int unAuditMemCnt = 0;
	
	/**
	 * Takes no arguments; all state is loaded from the saved user when the view is created.
	 */
	public static MyGuildFragment getInstance() {
		return new MyGuildFragment();
	}

	/***
	 * 
	 * 根据用户在公会中的身份加载菜单
	 */
	private void menuShow() {
		Log.d(TAG, "user info: "+ mUser.toString());
		// The joined block shows only for identity 1 or 2 with state 1. For example, identity 2
		// with state 0 hides the block, even though the rows inside it are set visible below.
		if ((mUser.getGuild().getIdentity() == 2 && mUser.getGuild().getState() == 1) || (mUser.getGuild().getIdentity() == 1 && mUser.getGuild().getState() == 1)) {
			mGuildJoinedLayout.setVisibility(View.VISIBLE);
		} else {
			mGuildJoinedLayout.setVisibility(View.GONE);
		}
		
		//会员
		if (mUser.getGuild().getIdentity() == 2) {
			mUnReceiveTaskLayout.setVisibility(View.VISIBLE);
			mReceiveTaskLayout.setVisibility(View.VISIBLE);
			mUnAuditMemberLayout.setVisibility(View.GONE);
			mUnAuditMemberDivision.setVisibility(View.GONE);
			mAllMemnerLayout.setVisibility(View.VISIBLE);
			mUnhandledFeedbackLayout.setVisibility(View.VISIBLE);
			mHandledFeedbackLayout.setVisibility(View.VISIBLE);
		} else if (mUser.getGuild().getIdentity() == 1) {//会长
			mUnReceiveTaskLayout.setVisibility(View.VISIBLE);
			mReceiveTaskLayout.setVisibility(View.VISIBLE);
			mUnAuditMemberLayout.setVisibility(View.VISIBLE);
			mUnAuditMemberDivision.setVisibility(View.VISIBLE);
			mAllMemnerLayout.setVisibility(View.VISIBLE);
			mUnhandledFeedbackLayout.setVisibility(View.VISIBLE);
			mHandledFeedbackLayout.setVisibility(View.VISIBLE);
		} else if (mUser.getGuild().getIdentity() == 0) {//未加入公会
			mUnReceiveTaskLayout.setVisibility(View.GONE);
			mReceiveTaskLayout.setVisibility(View.GONE);
			mUnAuditMemberLayout.setVisibility(View.GONE);
			mUnAuditMemberDivision.setVisibility(View.GONE);
			mAllMemnerLayout.setVisibility(View.GONE);
			mUnhandledFeedbackLayout.setVisibility(View.GONE);
			mHandledFeedbackLayout.setVisibility(View.GONE);			
		}
	}

	/*
	 * 上拉刷新
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {		
		// The mode set in onDoCreateView allows pulling down only, so this path mirrors the
		// pull-down one. The event starts the fetch tasks and the spinner closes at once, without
		// waiting for them to finish.
		EventBus.getDefault().post(new GuildInfoEvent());
		mPullToRefreshScrollView.onRefreshComplete();		
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Posting the event rather than starting tasks directly runs the same refresh as every
		// other trigger, through onGuildInfoEvent.
		EventBus.getDefault().post(new GuildInfoEvent());
		mPullToRefreshScrollView.onRefreshComplete();		
	}

	/**
	 * 根据当前情况设置按钮显示情况
	 */
	public void guildInfoShowHide() {
		// Identity 0 shows the new-member area with the create button. Identities 1 and 2 go by
		// state: 0 shows cancel plus the pending icon, 1 shows the values, and 2 or anything else
		// falls back to the same layout as identity 0. So does any unknown identity.
		if (mUser.getGuild().getIdentity() == 0) {
			mNewMemberLayout.setVisibility(View.VISIBLE);
			mMyGuildInfoLayout.setVisibility(View.GONE);
			mCreateGuildBtn.setVisibility(View.VISIBLE);
			mCancelGuildBtn.setVisibility(View.GONE);
		} else {//用户已创建或加入公会
			Log.d(TAG, "identity is not empty");
			mMyGuildInfoLayout.setVisibility(View.VISIBLE);
			mNewMemberLayout.setVisibility(View.GONE);
			mGuildInfoValue.setVisibility(View.VISIBLE);
			
			// Resetting the pending icon and the cancel button first means a pending look from an
			// earlier call does not stay after the state changes; only state 0 turns them back on.
			mGuildStatus.setVisibility(View.INVISIBLE);
			mCancelGuildBtn.setVisibility(View.GONE);
			if (mUser.getGuild().getIdentity() == 1) {
				//会长
				mCancelGuild.setText("取消创建");
				// getResources needs the fragment attached to an activity, and this method also
				// runs from task callbacks that can finish after detaching, so the icon is skipped
				// then.
				if (isAdded()) {
					holder.identity.setImageDrawable(getResources().getDrawable(R.drawable.guild_president_icon));//会长
				}
				// State 0 hides the info values and shows the cancel button labelled from the text
				// set above, so the user can withdraw the pending request.
				if (mUser.getGuild().getState() == 0) {//待创建
					mCancelGuildBtn.setVisibility(View.VISIBLE);
					mGuildInfoValue.setVisibility(View.GONE);
					mCreateGuildBtn.setVisibility(View.GONE);
					mGuildStatus.setVisibility(View.VISIBLE);
				} else if (mUser.getGuild().getState() == 1){//可用
					mCreateGuildBtn.setVisibility(View.GONE);
					mCancelGuildBtn.setVisibility(View.GONE);
					mGuildInfoValue.setVisibility(View.VISIBLE);
				} else if (mUser.getGuild().getState() == 2) {
					mNewMemberLayout.setVisibility(View.VISIBLE);
					mMyGuildInfoLayout.setVisibility(View.GONE);
					mCreateGuildBtn.setVisibility(View.VISIBLE);
					mCancelGuildBtn.setVisibility(View.GONE);
				} else {
					mNewMemberLayout.setVisibility(View.VISIBLE);
					mMyGuildInfoLayout.setVisibility(View.GONE);
					mCreateGuildBtn.setVisibility(View.VISIBLE);
					mCancelGuildBtn.setVisibility(View.GONE);
				}
				
			} else if (mUser.getGuild().getIdentity() == 2) {
				// Same state table as the president branch; only the cancel label and the identity
				// icon differ.
				mCancelGuild.setText("取消加入");
				mCancelGuildBtn.setVisibility(View.GONE);
				if (isAdded()) {
					holder.identity.setImageDrawable(getResources().getDrawable(R.drawable.guild_member_icon));//成员
				}
				
				if (mUser.getGuild().getState() == 0) {
					mCancelGuildBtn.setVisibility(View.VISIBLE);
					mGuildInfoValue.setVisibility(View.GONE);
					mCreateGuildBtn.setVisibility(View.GONE);
					mGuildStatus.setVisibility(View.VISIBLE);
				}  else if (mUser.getGuild().getState() == 1){
					mCreateGuildBtn.setVisibility(View.GONE);
					mCancelGuildBtn.setVisibility(View.GONE);
					mGuildInfoValue.setVisibility(View.VISIBLE);
				} else if (mUser.getGuild().getState() == 2) {
					mNewMemberLayout.setVisibility(View.VISIBLE);
					mMyGuildInfoLayout.setVisibility(View.GONE);
					mCreateGuildBtn.setVisibility(View.VISIBLE);
					mCancelGuildBtn.setVisibility(View.GONE);
				} else {
					mNewMemberLayout.setVisibility(View.VISIBLE);
					mMyGuildInfoLayout.setVisibility(View.GONE);
					mCreateGuildBtn.setVisibility(View.VISIBLE);
					mCancelGuildBtn.setVisibility(View.GONE);
				}
			} else {
				mNewMemberLayout.setVisibility(View.VISIBLE);
				mMyGuildInfoLayout.setVisibility(View.GONE);
				mCreateGuildBtn.setVisibility(View.VISIBLE);
				mCancelGuildBtn.setVisibility(View.GONE);
			}
		}
	}
	
	/*
	 * 显示公会信息
	 */
	public void showGuildInfo() {
		try {	
			// Reloads the user from storage on every call, so this shows exactly what
			// GetMyGuildInfoFromServerTask has just saved.
			mUser = UserUtil.getUser(mActivity);
			
			Log.d(TAG, "guild info: "+ mUser.getGuild().toString());
			
			holder.guildDeclaration.setText(mUser.getGuild().getDeclaration());
			// The catch-up notice needs a non-empty upper guild name, a positive experience gap, a
			// rank above first and state 1. For example, rankScore 3 and gap 120 show the gap and
			// rank 2, in red, before the upper guild's name; otherwise the text is cleared.
			if (!"".equals(mUser.getGuild().getUpperGuildName()) && (mUser.getGuild().getUpperGuildDiffExperience() > 0) && (mUser.getGuild().getRankScore() > 1) && (mUser.getGuild().getState() == 1 || mUser.getGuild().getState() == 1)) {
				String str = "还差<font color='#FF0000'>"+mUser.getGuild().getUpperGuildDiffExperience()+"</font>经验值赶超第<font color='#FF0000'>"+String.valueOf(mUser.getGuild().getRankScore() - 1) +"</font>名公会<font color='#FF0000'>"+mUser.getGuild().getUpperGuildName()+"</font>";
			    holder.guildUpperNotice.setText(Html.fromHtml(str));
			} else {
				holder.guildUpperNotice.setText("");
			}
           
			// Shown as current over limit, for example 12 members of 50 gives "12/50"; the
			// experience line below uses the same form against the level maximum.
			holder.memberCount.setText(String.valueOf(mUser.getGuild().getUserNum()) + "/" + String.valueOf(mUser.getGuild().getUserNumLimit()));

			holder.experience.setText(String.valueOf(mUser.getGuild().getExperience()) + "/" + String.valueOf(mUser.getGuild().getRankMaxExperience()));
			// A pending guild (state 0) has no level yet, so the level label is hidden instead of
			// showing a zero.
			if (mUser.getGuild().getState() == 0) {
				holder.rank.setVisibility(View.GONE);
			} else {
				holder.rank.setVisibility(View.VISIBLE);
				holder.rank.setText("(Lv" + String.valueOf(mUser.getGuild().getRank()) + ")");
			}

			holder.guildName.setText(mUser.getGuild().getName());
			holder.qqGroup.setText(mUser.getGuild().getQqGroup()+"(QQ群号)");
			// Listeners are set again on each call and replace the previous ones; they read mUser
			// when clicked, so they follow the latest loaded user. isMember 1 tells the info
			// screen that the user belongs to this guild.
			mMyGuildInfoLayout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity, GuildInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("guildId", mUser.getGuild().getId());
					bundle.putInt("isMember", 1);
					intent.putExtras(bundle);
					startActivity(intent);	
				}
			});
			
			holder.guildIcon.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity, GuildInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("guildId", mUser.getGuild().getId());
					bundle.putInt("isMember", 1);
					intent.putExtras(bundle);
					startActivity(intent);	
				}
			});
			
			// Passes the stored group key to DeviceUtil.joinQQGroup; the displayed group number is
			// only a label.
			holder.qqGroup.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Log.d(TAG, "start to join qqgroup, key: "+mUser.getGuild().getQqGroupKey());
					DeviceUtil.joinQQGroup(mActivity, mUser.getGuild().getQqGroupKey());
				}
			});
						
			ImageLoader.getInstance().displayImage(mUser.getGuild().getBadge(), holder.guildIcon, options);
			// A rank of 10 or more shows a generic outside-the-top-ten text; for example 4 shows
			// as the fourth place text.
			if (mUser.getGuild().getRankScore() >= 10) {
				holder.rankScore.setText("10名以外");
			} else {
				holder.rankScore.setText("第" + String.valueOf(mUser.getGuild().getRankScore()) + "名");
			}
			// Runs last so the visibility rules see the freshly loaded user; an exception anywhere
			// above skips it and is only logged.
			guildInfoShowHide();
			
		} catch (Exception e) {
			Log.e(TAG, "show guild info error", e);
		}
	}

	/**
	 * 取消创建或加入公会
	 *
	 */
	public class CancelGuildFromServerTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * cancelStr feeds the success toast; cancelCreateMsg holds the server's message only when
		 * the server answered with a non-zero result.
		 */
		public String cancelStr = "";
		public String cancelCreateMsg = "";

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		public Boolean doInBackground(Void... args) {
			try {
				JSONObject json = new JSONObject();
				// The endpoint depends on identity. For any other identity, json stays an empty
				// object, getInt("result") throws, and the catch returns false, so the failure
				// dialog appears with an empty message.
				if (mUser.getGuild().getIdentity() ==1) {//创建
					json = GuildHttpRequest.cancelCreateGuildFromRemote(mUser, mUser.getGuild().getId());
					cancelStr = "创建";
				} else if (mUser.getGuild().getIdentity() ==2){
					json = GuildHttpRequest.cancelJoinGuildFromRemote(mUser, mUser.getGuild().getId());
					cancelStr = "加入";
				}
				
				if (json != null) {
					Log.d(TAG, "cancel guild response: " + json.toString());
					int result = json.getInt("result");
					if (result == 0) {
						Log.d(TAG, "cancel guild result: "+result);
						return true;
					} else {
						cancelCreateMsg = json.getString("msg");
						return false;
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "cancel guild result: "+ e.toString());
				return false;
			}
			return false;
		}

		@Override
		public void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// On success the posted event refetches guild info, and the panel switches to the
			// layout for the new state.
			if (result) {
				Log.d(TAG, "cancel guild from server true");
				Toast.makeText(mActivity, "取消" +cancelStr+ "成功!", Toast.LENGTH_LONG).show();
				
				EventBus.getDefault().post(new GuildInfoEvent());
			} else {
				Log.d(TAG, "get my guild info from server failed");
				
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity).setTitle("取消创建公会").setMessage("取消创建公会失败: "+cancelCreateMsg.toString()).setPositiveButton("确定", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
			// Closes the progress shown in onPreExecute on both branches, so each run opens and
			// closes it once.
			closeProgress();
		}
	}

	/**
	 * 获取公会已领取的任务用例
	 *
	 */
	public class GetDrawedTaskCases extends AsyncTask<Void, Void, Boolean> {
		/**
		 * mHandled is passed through unchanged to the feedback screen: 0 for the
		 * unhandled-feedback row and 1 for the handled row.
		 */
		public String msg = "";
		public int mHandled = 0;
		public GetDrawedTaskCases(int handled) {
			mHandled = handled;
		}
		
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		public Boolean doInBackground(Void... arg0) {
			try {
				// Replaces the shared list before the request, so a failed run leaves it empty or
				// partly filled rather than holding the previous result.
				mGuildTaskCaseList = new ArrayList<GuildTaskCase>();

				GuildTaskCase taskCase;
				JSONObject json = new JSONObject();
				// A null response would make getInt throw; the catch then turns that into false
				// like any other failure.
				json = GuildHttpRequest.getGuildDrawedTaskCasesFromRemote(mUser, mUser.getGuild().getId());
				int result = json.getInt("result");
				Log.i(TAG, "getFeedbackFromRemote result: " + result);
	            if (result == 0) {
					Log.d(TAG, "get guild drawed task cases result: "+result);
					JSONArray jsonArray = json.getJSONArray("data");
					int length = jsonArray.length();
					for (int i=0; i<length; i++) {
						// Reuses json as the loop item. Keys missing from an item default to 0 or
						// an empty string, so every item still yields a case object.
						json = jsonArray.getJSONObject(i);
						taskCase = new GuildTaskCase();
						taskCase.setCaseId(json.has("id")?json.getInt("id"):0);
						taskCase.setCaseName(json.has("name")?json.getString("name"):"");
						taskCase.setTaskId(json.has("taskId")?json.getInt("taskId"):0);
						taskCase.setTaskName(json.has("taskName")?json.getString("taskName"):"");	
						mGuildTaskCaseList.add(taskCase);
					}
					return true;
	            } else {
					msg = json.getString("msg");
					return false;
				}
			} catch (Exception e) {
				Log.e(TAG, "get guild drawed task cases result: "+ e.toString());
				return false;
			}
		}

		@Override
		public void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				if (result) {
					Log.d(TAG, "get guild drawed task cases success");
					
					Intent intent = new Intent(mActivity, GuildFeedbackActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("handled", mHandled);
					// The case list goes through shared preferences under the file "zb" and key
					// "guildTaskCases", and only the handled flag goes in the intent.
					// GuildFeedbackActivity must read the list from storage.
					share= new SharedPreferencesUtils(mActivity, "zb");
					share.setObject("guildTaskCases", mGuildTaskCaseList);
					intent.putExtras(bundle);
					startActivity(intent);	
				} else {
					Log.d(TAG, "get guild drawed task cases failed");
				}	
				// Sits inside the try, after the navigation, so it runs once the result has been
				// handled.
				closeProgress();
			} catch (Exception e) {
				Log.e(TAG, "GetDrawedTaskCases error: "+e.toString());
			}
		}
	}
	
	/**
	 * 用于显示公会信息
	 *
	 */
	@SuppressLint("InflateParams")
	public class GetMyGuildInfoFromServerTask extends AsyncTask<Void, Void, Boolean> {

		public JSONObject guildInfo;

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// Hides the joined block while loading; menuShow shows it again only when the fetch
			// succeeds.
			mGuildJoinedLayout.setVisibility(View.GONE);
		}

		@Override
		public Boolean doInBackground(Void... args) {
			try {
				// When offline, no request is made and the result is false, so onPostExecute shows
				// the create and join layout.
				boolean networkLevel = NetworkUtils.isConnected();
				if (!networkLevel) {
					return false;
				}
				JSONObject json = GuildHttpRequest.getMyGuldInfoFromServer(mUser);
				if (json != null) {
					// A null data field or an empty JSON array means the user has no guild, and
					// the result is false without reading "result". The data check runs first, so
					// guildInfo is set whenever true is returned.
					if (!json.isNull("data") && !json.get("data").toString().equals("[]")) {
						guildInfo = json.getJSONObject("data");
					} else {
						return false;
					}
					
					int result = json.getInt("result");
					if (result == 0) {
						Log.d(TAG, "guildInfo: " + guildInfo.toString());
						return true;
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "get guild info from server error: "+ e.toString());
				return false;
			}
			return false;
		}

		@Override
		public void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// Shown first and then possibly hidden again by guildInfoShowHide or the failure
			// branch below.
			mMyGuildInfoLayout.setVisibility(View.VISIBLE);
			
			Guild guild = mUser.getGuild();
			// A saved user may have no guild object; a fresh one is filled below so later
			// getGuild() calls find one.
			if (guild == null) {
				Log.e(TAG, "guild is null, start to new guild");
				guild = new Guild();
			}
			
			if (result) {
				Log.d(TAG, "get my guild info from server true");
				try {
					int identity, id, state, createGuildEnable, userNum, userNumLimit, experience, rank, rankScore, rankMaxExperience, upperGuildDiffExperience;
					String name, declaration, badge, qqGroup, qqGroupKey, upperGuildName;
					// Every field falls back to 0 or an empty string when absent or JSON null. A
					// missing identity therefore counts as 0, not joined.
					identity = guildInfo.has("identity")&&!guildInfo.isNull("identity") ? guildInfo.getInt("identity") :0;
					id = guildInfo.has("guildId")&&!guildInfo.isNull("guildId") ? guildInfo.getInt("guildId") :0;
					state = guildInfo.has("guildState") && !guildInfo.isNull("guildState") ? guildInfo.getInt("guildState") :0;
					name = guildInfo.has("name")&&!guildInfo.isNull("name") ? guildInfo.getString("name") : "";
					createGuildEnable = guildInfo.has("createGuildEnable")&&!guildInfo.isNull("createGuildEnable") ? guildInfo.getInt("createGuildEnable") :0;

					userNum = guildInfo.has("userNum")&&!guildInfo.isNull("userNum") ? guildInfo.getInt("userNum") :0;
					userNumLimit = guildInfo.has("userNumLimit")&&!guildInfo.isNull("userNumLimit") ? guildInfo.getInt("userNumLimit") :0;
					experience = guildInfo.has("experience")&&!guildInfo.isNull("experience") ? guildInfo.getInt("experience") :0;
					rank = guildInfo.has("rank")&&!guildInfo.isNull("rank") ? guildInfo.getInt("rank") :0;
					rankScore = guildInfo.has("rankScore")&&!guildInfo.isNull("rankScore") ? guildInfo.getInt("rankScore") :0;
					rankMaxExperience = guildInfo.has("rankMaxExperience")&&!guildInfo.isNull("rankMaxExperience") ? guildInfo.getInt("rankMaxExperience") :0;
					declaration = guildInfo.has("declaration")&&!guildInfo.isNull("declaration") ? guildInfo.getString("declaration") :"";
					badge = guildInfo.has("badge")&&!guildInfo.isNull("badge") ? guildInfo.getString("badge") :"";
					qqGroup = guildInfo.has("qqGroup")&&!guildInfo.isNull("qqGroup") ? guildInfo.getString("qqGroup") :"";
					qqGroupKey = guildInfo.has("qqGroupKey")&&!guildInfo.isNull("qqGroupKey") ? guildInfo.getString("qqGroupKey") :"";
					
					upperGuildName = guildInfo.has("upperGuildName")&&!guildInfo.isNull("upperGuildName") ? guildInfo.getString("upperGuildName") :"";
					upperGuildDiffExperience = guildInfo.has("upperGuildDiffExperience")&&!guildInfo.isNull("upperGuildDiffExperience") ? guildInfo.getInt("upperGuildDiffExperience") :0;
								
					guild.setIdentity(identity);
					guild.setId(id);
					guild.setState(state);
					guild.setName(name);
					guild.setCreateGuildEnable(createGuildEnable);
					guild.setUserNum(userNum);
					guild.setUserNumLimit(userNumLimit);
					guild.setExperience(experience);
					guild.setRank(rank);
					guild.setRankScore(rankScore);
					guild.setRankMaxExperience(rankMaxExperience);
					guild.setDeclaration(declaration);
					guild.setBadge(badge);
					guild.setQqGroup(qqGroup);
					guild.setQqGroupKey(qqGroupKey);
					
					guild.setUpperGuildName(upperGuildName);
					guild.setUpperGuildDiffExperience(upperGuildDiffExperience);
					
					
					// Saving before showGuildInfo is required, because that method reloads mUser
					// from storage; saving afterwards would redraw the previous data. menuShow
					// then applies the role rules to the saved identity and state.
					mUser.setGuild(guild);
					UserUtil.setUser(mActivity, mUser);
					
					showGuildInfo();
					
					menuShow();
				} catch (JSONException e) {
					Log.e(TAG, "set guild info error: "+e.toString());
				}
			} else {
				Log.d(TAG, "get my guild info from server failed");
				// Failure shows the create and join layout without changing the saved user, so the
				// next showGuildInfo call still sees the old guild.
				mCancelGuildBtn.setVisibility(View.GONE);
				mGuildInfoValue.setVisibility(View.GONE);
				mMyGuildInfoLayout.setVisibility(View.GONE);
				mCreateGuildBtn.setVisibility(View.VISIBLE);
				mNewMemberLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 消红点未读状态为已读
	 * @param type 消息类型
	 * @return 服务器是否返回了有效结果
	 */
	private boolean setMyMessageReadedFromRemote(int type) {
		// Returns true for any non-null response that carries an integer "result", even a non-zero
		// one. It returns false for a null response or a missing or non-integer result, which
		// throws JSONException.
		boolean hasData = false;
		try {
			JSONObject json = MessageHttpRequest.setMyMessageReaded(mUser, type);
			if (json != null) {
				int result = json.getInt("result");
				Log.i(TAG, "setMyMessageReadedFromRemote result: " + result);
	            if (result == 0) {
	    			Log.i(TAG, "setMyMessageReadedFromRemote success.");
	            }

				hasData = true;
			}
			
		} catch (JSONException e) {
			Log.e(TAG, "setMyMessageReadedFromRemote content is unknow",e);
		}
		return hasData;
	}
	
	/**
	 * Filled by GetDrawedTaskCases on its background thread and read in its onPostExecute.
	 */
	public ArrayList<GuildTaskCase> mGuildTaskCaseList;
	public class SetRedPointReadedTask extends AsyncTask<Void, Void, Boolean> {
		
		public int kind = 0;
		public SetRedPointReadedTask(int type) {
			kind = type;
		}
		
		/**
		 * The cancellation check comes after the request, so a cancelled task still sends it but
		 * reports false.
		 */
		private boolean run() {
			Log.d(TAG, "setRedPointReadedTask start");
			boolean result = setMyMessageReadedFromRemote(kind);
			if (isCancelled()) {
				return false;
			}
			return result;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public Boolean doInBackground(Void... args) {
			// Any unexpected exception from the request becomes false; the result is only logged.
			try {
				return run();
			} catch (Exception e) {
				return false;
			}
		}

		@Override
		public void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				Log.d(TAG, "setRedPointReadedTask success");
			}
		}
	}
	
	/**
	 * 公会红点
	 *
	 */
	public class GetGuildRedPointCnt extends AsyncTask<Void, Void, Boolean> {
		public String msg = "";
		
		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public Boolean doInBackground(Void... arg0) {
			try {
				JSONObject json = new JSONObject();
				json = GuildHttpRequest.getGuildRedPointCnt(mUser);
				int result = json.getInt("result");
				Log.i(TAG, "GetGuildRedPointCnt result: " + result);
	            if (result == 0) {
					Log.d(TAG, "get guild redpoint cnt result: "+result);
					// Each count defaults to 0 when missing or null. These fields stay at their
					// last values when the request fails.
					totalRedPointcnt = json.has("count")&&!json.isNull("count") ? json.getInt("count") : 0;
					unProcessCnt = json.has("unProcessCnt")&&!json.isNull("unProcessCnt") ? json.getInt("unProcessCnt") : 0;
					processedCnt = json.has("processedCnt")&&!json.isNull("processedCnt") ? json.getInt("processedCnt") : 0;
					unDrawedCnt = json.has("unDrawedCnt")&&!json.isNull("unDrawedCnt") ? json.getInt("unDrawedCnt") : 0;
					unAuditMemCnt = json.has("unAuditMemCnt")&&!json.isNull("unAuditMemCnt") ? json.getInt("unAuditMemCnt") : 0;
					
					return true;
	            } else {
					msg = json.getString("msg");
					return false;
				}
			} catch (Exception e) {
				Log.e(TAG, "get guild drawed task cases result: "+ e.toString());
				return false;
			}
		}

		@Override
		public void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				Log.d(TAG, "get guild redporint cnt success");
				String reciveStr, auditStr, uprocessStr, processedStr;
				// Counts above 9 are capped for the badge: 12 becomes "9+", and 3 stays "3".
				reciveStr = unDrawedCnt>9?"9+":String.valueOf(unDrawedCnt);
				auditStr = unAuditMemCnt>9?"9+":String.valueOf(unAuditMemCnt);
				uprocessStr = unProcessCnt>9?"9+":String.valueOf(unProcessCnt);
				processedStr = processedCnt>9?"9+":String.valueOf(processedCnt);
								
				badgeUnreceiveTask.setText(reciveStr);
					
				badgeGuildJoinAudit.setText(auditStr);
				
				badgeFeedbackUnhandled.setText(uprocessStr);
				
				badgeFeedbackHandled.setText(processedStr);
							
				// A badge shows only for a positive count; a zero count gets "0" as text but stays
				// hidden.
				if (unDrawedCnt>0) {
					badgeUnreceiveTask.show();
				 }else{
					badgeUnreceiveTask.hide();
				 } 
				
				if (unAuditMemCnt>0) {
					badgeGuildJoinAudit.show();
				 }else{
					badgeGuildJoinAudit.hide();
				 } 
				
				if (unProcessCnt>0) {
					badgeFeedbackUnhandled.show();
				 }else{
					badgeFeedbackUnhandled.hide();
				 } 
				
				if (processedCnt>0) {
					badgeFeedbackHandled.show();
				 }else{
					badgeFeedbackHandled.hide();
				 } 
				
				// The first argument is always false here; the five counts are forwarded in the
				// order they were read.
				EventBus.getDefault().post(new GuildRedPointEvent(false, totalRedPointcnt, unProcessCnt, processedCnt, unDrawedCnt, unAuditMemCnt));
			} else {
				Log.d(TAG, "get guild redporint cnt failed");
			}
		}
	}
	
	@Override
	public void onDestroy() {
		Log.d(TAG, "on destroy");
		super.onDestroy();
		
		try {
			// Unregistering is wrapped because registration happens at the end of onDoCreateView
			// and may not have run if setup threw.
			EventBus.getDefault().unregister(this);
		}catch(Exception e) {
			Log.d(TAG, "onDestroy exception:"+e.toString());
		}
	}

	@Override
	public View onDoCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onDoCreateView");
		
		// Every view field is bound inside the try; if any lookup or cast fails, the error is
		// logged and the partly set-up root view is still returned.
		View rootView = inflater.inflate(R.layout.guild_my_menu, container, false);
		try {
			mActivity = getActivity();
			mUser = UserUtil.getUser(mActivity);
						
			mUnReceiveTaskLayout = (LinearLayout) rootView.findViewById(R.id.unreceive_task_layout);
			mReceiveTaskLayout = (LinearLayout) rootView.findViewById(R.id.receive_task_layout);
			mExpiredTaskLayout = (LinearLayout) rootView.findViewById(R.id.expired_task_layout);
			mUnAuditMemberLayout = (LinearLayout) rootView.findViewById(R.id.unaudit_member_layout);
			mUnAuditMemberDivision = (View) rootView.findViewById(R.id.unaudit_member_division);
			mAllMemnerLayout = (LinearLayout) rootView.findViewById(R.id.all_member_layout);
			mUnhandledFeedbackLayout = (LinearLayout) rootView.findViewById(R.id.unhandled_feedback_layout);
			mHandledFeedbackLayout = (LinearLayout) rootView.findViewById(R.id.handled_feedback_layout);

			mGuildJoinedLayout = (LinearLayout) rootView.findViewById(R.id.guild_joined_layout);
			mGuildCreateJoinFlowLayout = (LinearLayout) rootView.findViewById(R.id.guild_create_join_flow_layout);
			mGuildWeekMonthRankLayout = (LinearLayout) rootView.findViewById(R.id.guild_week_month_rank_layout);
			
			// The pull-to-refresh mode and listener are set further down, after the badges are
			// built.
			mPullToRefreshScrollView = (PullToRefreshScrollView)rootView.findViewById(R.id.menu_swipelayout);
			
			mUnReceiveTaskLayout.setOnClickListener(this);
			mReceiveTaskLayout.setOnClickListener(this);
			mExpiredTaskLayout.setOnClickListener(this);
			mUnAuditMemberLayout.setOnClickListener(this);
			mAllMemnerLayout.setOnClickListener(this);
			mUnhandledFeedbackLayout.setOnClickListener(this);
			mHandledFeedbackLayout.setOnClickListener(this);
			mGuildCreateJoinFlowLayout.setOnClickListener(this);
			mGuildWeekMonthRankLayout.setOnClickListener(this);
			
			// Each badge attaches to its own red-point anchor view in the layout. Only four of
			// them are updated by GetGuildRedPointCnt.
			badgeUnreceiveTask = new BadgeView(mActivity, rootView.findViewById(R.id.redpoint_unreceive));
			badgeUnreceiveTask.setTextSize(8);
		    
			badgeReceiveTask = new BadgeView(mActivity, rootView.findViewById(R.id.redpoint_receive));
			badgeReceiveTask.setTextSize(8);
		    
			badgeExpiredTask = new BadgeView(mActivity, rootView.findViewById(R.id.redpoint_expired));
			badgeExpiredTask.setTextSize(8);
		    
			badgeGuildJoinAudit = new BadgeView(mActivity, rootView.findViewById(R.id.redpoint_join_audit));
			badgeGuildJoinAudit.setTextSize(8);
		    
			badgeGuildMember = new BadgeView(mActivity, rootView.findViewById(R.id.redpoint_guild_member));
			badgeGuildMember.setTextSize(8);
		    
			badgeFeedbackUnhandled = new BadgeView(mActivity, rootView.findViewById(R.id.redpoint_feedback_unhandled));
			badgeFeedbackUnhandled.setTextSize(8);

			badgeFeedbackHandled = new BadgeView(mActivity, rootView.findViewById(R.id.redpoint_feedback_handled));
			badgeFeedbackHandled.setTextSize(8);
			
			// Only pull-down is enabled, so onPullDownToRefresh is the callback that actually
			// fires.
			mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
			mPullToRefreshScrollView.setOnRefreshListener(this);
			
			mCreateGuildBtn = (LinearLayout) rootView.findViewById(R.id.create_guild_btn);
			mCreateGuildBtn.setOnClickListener(new View.OnClickListener(){			
				@Override
				public void onClick(View view) {
					//首先判断用户是否达到创建公会的等级，如果没有达到就无法创建公会
					if (mUser.getGuild().getCreateGuildEnable() == 0) {
						AlertDialog.Builder builder = new AlertDialog.Builder(mActivity).setTitle("创建公会").setMessage("您未达到创建公会的等级，欢迎认真完成众测任务提升等级后再来创建公会！\n\nQQ众测对有专业测试或外团管理经验者提供了创建公会绿色通道，您是否愿意通过投递简历方式开通绿色通道？").setPositiveButton("愿意", new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
								
								Intent intent = null;
								Bundle bundle = new Bundle();
								intent = new Intent(mActivity, SafeWebActivity.class);
								
								bundle.putString("title", "投递简历创建公会");
								bundle.putString("url",  "https://tasks.example/index.php/appWebResumeGuide?");
								// The web screen gets the whole serialized user along with the
								// title and address.
								bundle.putSerializable("user", mUser);
								intent.putExtras(bundle);
								startActivity(intent);
							}
						}).setNegativeButton("取消", null);
						builder.create().show();
					} else {
						//否则进入创建公会页面
						Intent intent = new Intent(mActivity, GuildCreateActivity.class);
						Bundle bundle = new Bundle();
						intent.putExtras(bundle);
						startActivity(intent);	
					}
				}
			});
			
			mCancelGuildBtn = (LinearLayout) rootView.findViewById(R.id.cancel_guild_btn);
			mCancelGuildBtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					String str = "";
					// The dialog wording follows the identity; for identities other than 1 or 2
					// the word is empty. The server call only starts after the user confirms.
					if (mUser.getGuild().getIdentity() ==1) {//创建
						str = "创建";
					} else if (mUser.getGuild().getIdentity() ==2){
						str = "加入";
					}
					
					AlertDialog.Builder builder = new AlertDialog.Builder(mActivity).setTitle("取消"+str+"公会").setMessage("确定要取消" +str+ "公会吗？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.dismiss();
									new CancelGuildFromServerTask().execute();
								}
							}).setNegativeButton("取消", null);
					builder.create().show();
				}
			});
		
			mCancelGuild = (TextView) rootView.findViewById(R.id.cancel_guild);
			
			mJoinGuildBtnLayout = (LinearLayout) rootView.findViewById(R.id.join_guild_btn_layout);
			mGuildUpperNoticeLayout = (LinearLayout) rootView.findViewById(R.id.guild_upper_notice_layout);
			mCreateJoinDivision = (View) rootView.findViewById(R.id.create_join_guild_division);
			
			mJoinGuildBtn = (LinearLayout) rootView.findViewById(R.id.join_guild_btn);			
			mJoinGuildBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The event refreshes this panel in the background while the guild list opens,
					// so it is current when the user returns.
					EventBus.getDefault().post(new GuildInfoEvent());
					
					Intent intent = new Intent(mActivity, GuildListActivity.class);
					startActivity(intent);
				}
			});
			// All three placeholders use the loading drawable. Images are cached in memory and on
			// disk, and decoded as RGB_565, two bytes per pixel instead of four.
			DisplayImageOptions.Builder builder2 = new DisplayImageOptions.Builder();
			builder2.showImageOnLoading(R.drawable.loading);
			builder2.showImageForEmptyUri(R.drawable.loading);
			builder2.showImageOnFail(R.drawable.loading);
			builder2.cacheInMemory(true);
			builder2.cacheOnDisk(true);
			builder2.considerExifParams(true);
			builder2.bitmapConfig(Bitmap.Config.RGB_565);
			options = builder2.build();
			
			mMyGuildInfoLayout = (LinearLayout) rootView.findViewById(R.id.my_guild_info_layout);
			mNewMemberLayout = (LinearLayout) rootView.findViewById(R.id.new_member_layout);
			mGuildInfoValue = (LinearLayout) rootView.findViewById(R.id.guild_info_value);
			mGuildBaseinfoLayout = (LinearLayout) rootView.findViewById(R.id.guild_baseinfo);

			holder=new ViewHolder();
			
			holder.guildName = (TextView) rootView.findViewById(R.id.guild_name);
			holder.guildDeclaration = (TextView) rootView.findViewById(R.id.guild_declaration);
			holder.guildIcon = (ImageView) rootView.findViewById(R.id.guild_icon);
			holder.memberCount = (TextView) rootView.findViewById(R.id.guild_member_count);
			holder.experience = (TextView) rootView.findViewById(R.id.guild_experience);
			holder.rank = (TextView) rootView.findViewById(R.id.guild_rank);
			holder.rankScore = (TextView) rootView.findViewById(R.id.guild_score_rank);
			holder.qqGroup = (TextView) rootView.findViewById(R.id.guild_qqgroup);
			holder.identity = (ImageView) rootView.findViewById(R.id.guild_identity);
			holder.guildInfoMore = (TextView) rootView.findViewById(R.id.guild_info_more);
			
			holder.guildUpperNotice = (TextView) rootView.findViewById(R.id.guild_upper_notice);
			
			
			mGuildStatus = (ImageView) rootView.findViewById(R.id.guild_audit_status);

			// Both guild areas start hidden and the status icon invisible; showGuildInfo and the
			// tasks then choose what to show.
			mMyGuildInfoLayout.setVisibility(View.GONE);
			mNewMemberLayout.setVisibility(View.GONE);
			mGuildStatus.setVisibility(View.INVISIBLE);
			
			// This must come after every holder field and layout above is bound, because
			// showGuildInfo and guildInfoShowHide touch them all.
			showGuildInfo();//先显示本地保存的公会信息，再从服务器刷新
			
			new GetMyGuildInfoFromServerTask().execute();

			new GetGuildRedPointCnt().execute();
			
			// Registered after the first fetches start, so no event can start a second pair of
			// tasks during setup.
			EventBus.getDefault().register(this);
			
		} catch (Exception e) {
			Log.e(TAG, "onDoCreateView error:"+e.toString());
			e.printStackTrace();
		}
		return rootView;
	}

	@Subscribe
	public void onGuildInfoEvent(GuildInfoEvent event) {
		Log.d(TAG, "onGuildInfoEvent: "+event.toString());
		new GetMyGuildInfoFromServerTask().execute();
		new GetGuildRedPointCnt().execute();
	}
	
	@Override
	public void onClick(View view) {

		Intent intent = null;
		Bundle bundle = new Bundle();

		// Each case opens one screen; the feedback rows instead start GetDrawedTaskCases, which
		// opens the feedback screen once the case list has loaded.
		switch (view.getId()) {
		//公会创建加入流程
		case R.id.guild_create_join_flow_layout:
			intent = new Intent(mActivity, GuildCreateJoinFlowActivity.class);
			bundle = new Bundle();
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		//公会周月排行
		case R.id.guild_week_month_rank_layout:			
			intent = new Intent(mActivity, SafeWebActivity.class);
			bundle = new Bundle();
			bundle.putString("title", "公会周/月排行");
			bundle.putString("url", "https://tasks.example/index.php/appWebGuildRank/"+ 0);
			bundle.putSerializable("user", mUser);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		//未领任务
		case R.id.unreceive_task_layout:
			intent = new Intent(mActivity, GuildUnReceiveTaskActivity.class);
			bundle = new Bundle();
			intent.putExtras(bundle);
			startActivity(intent);
			break;	
		//进行中任务
		case R.id.receive_task_layout:
			intent = new Intent(mActivity, GuildReceivedTaskActivity.class);
			bundle = new Bundle();
			// The second putExtras merges into the first, so the intent ends up carrying only
			// isExpired: 0 for running tasks and 1 for expired ones below.
			intent.putExtras(bundle);
			
			bundle = new Bundle();
			bundle.putInt("isExpired", 0);//未截止
			intent.putExtras(bundle);
			startActivity(intent);
			break;	
		//已截止任务
		case R.id.expired_task_layout:
			intent = new Intent(mActivity, GuildReceivedTaskActivity.class);
			bundle = new Bundle();
			intent.putExtras(bundle);
			
			bundle = new Bundle();
			bundle.putInt("isExpired", 1);//已截止
			intent.putExtras(bundle);
			startActivity(intent);
			break;	
		//待审核会员
		case R.id.unaudit_member_layout:
			intent = new Intent(mActivity, GuildUnAuditMemberListActivity.class);
			bundle = new Bundle();
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		//全部会员
		case R.id.all_member_layout:
			intent = new Intent(mActivity, GuildMemberListActivity.class);
			bundle = new Bundle();
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		//待处理反馈
		case R.id.unhandled_feedback_layout:
			// 0 selects the unhandled feedback view; this row does not mark its red point as read.
			new GetDrawedTaskCases(0).execute();		
			break;
		//已处理反馈
		case R.id.handled_feedback_layout:
			new GetDrawedTaskCases(1).execute();
			
			// Besides loading the cases, marks message type 3 as read on the server; the badges
			// are not reset until the next red-point fetch.
			new SetRedPointReadedTask(3).execute();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();
		// Checked on every return to the screen; the guild data is not refetched here.
		DeviceUtil.checkNetwork(mActivity);
	}
}
