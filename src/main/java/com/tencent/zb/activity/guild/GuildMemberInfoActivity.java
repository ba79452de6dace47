/*
 * Shows one guild member's profile and, for a guild leader viewing someone else, offers a button
 * to kick that member out. onCreate reads the member uin from the launching intent, binds the
 * views and starts SyncGetMemberInfo. That task fetches the member's record as JSON off the main
 * thread, copies it into a GuildMember and writes its fields into the text views. A click on the
 * kick-out layout starts SyncKickoutGuild, which calls the server and, once the user confirms the
 * success dialog, leaves the screen and broadcasts a refresh action for the member list.
 */
package com.tencent.zb.activity.guild;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.zb.BaseActivity;
import com.tencent.zb.R;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.models.guild.GuildMember;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.UserUtil;
import com.tencent.zb.utils.http.GuildHttpRequest;
import com.tencent.zb.widget.AlertDialog;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import org.json.JSONObject;

/**
 * Screen controller; the two inner AsyncTasks read its fields (mUser, mActivity and the views), so
 * they must run while this activity is alive.
 */
public class GuildMemberInfoActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Logged-in user from UserUtil; passed to both remote requests and compared with mUin to
	 * decide whether the kick-out button shows.
	 */
	public TestUser mUser;
	/**
	 * Set to this in onCreate so the anonymous listeners and inner tasks have a Context for
	 * dialogs and broadcasts.
	 */
	public Activity mActivity;
	public static final String TAG = "GuildMemberInfoActivity";
	public LinearLayout mBack;

	public TextView mMemberNickName;// member nickname
	public TextView mMemberUin;// member uin
	public TextView mMemberExperience;// member's experience
	public TextView mMemberRank;// member's rank
	public TextView mMemberContributionDegree;// member's contribution degree
	public TextView mMemberModelNum; // member's executed case count
	public TextView mMemberSignupTaskCnt; // member's signup task count
	public TextView mMemberPassedTaskCnt; // member has passed task count
	public TextView mMemberFeedbackCnt; // member's report count
	public TextView mMemberValidFeedbackCnt; // member's valid report count
	public TextView mMemberLatestExecuteTime; // member's latest execute time
	public TextView mMemberJoinGuildDay; // member join guild days
	public LinearLayout mKickoutMember; // kick out member button
	
	public DisplayImageOptions options;
	/**
	 * Uin of the member being shown, taken from the "memberuin" intent extra; the same value is
	 * the target of both the info fetch and the kick-out.
	 */
	public String mUin; // member uin
	
	@Override
	public void onClick(View v) {
		// Only the kick-out layout routes through this listener; the back layout has its own
		// anonymous listener.
		switch(v.getId()) {
		case R.id.kickout_guild_layout:
			// Passes the fixed arguments 1 and an empty note, which are sent as opinion and
			// opinionDesc; every click starts a fresh task with no guard against repeats.
			new SyncKickoutGuild(mUin, 1, "").execute();
			break;
		}
	}
	
		/**
		 * setContentView must run before any findViewById, and mUser must be loaded before the
		 * visibility check reads it. The info task starts last because its onPostExecute writes
		 * into the views bound here.
		 */
		@Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        Log.d(TAG, "onCreate.");
	        mActivity = this;
	        setContentView(R.layout.guild_member_info);
	        
	        // get current user
	    	mUser = UserUtil.getUser(mActivity);
	    	
	    	Intent intent = getIntent();
	    	Bundle data = intent.getExtras();
	    	mUin = data.getString("memberuin");
	    	Log.d(TAG, "memberUin: " + mUin);
	
	    	mMemberNickName = (TextView)findViewById(R.id.member_nickname);
			mMemberUin = (TextView)findViewById(R.id.member_uin);
			mMemberExperience = (TextView)findViewById(R.id.member_experience);
			mMemberRank = (TextView)findViewById(R.id.member_rank);
			mMemberContributionDegree = (TextView)findViewById(R.id.member_contribution_degree);
			mMemberModelNum = (TextView)findViewById(R.id.member_model_num);
			mMemberSignupTaskCnt = (TextView)findViewById(R.id.member_signup_task_cnt);
			mMemberPassedTaskCnt = (TextView)findViewById(R.id.member_passed_task_cnt);
			mMemberFeedbackCnt = (TextView)findViewById(R.id.member_feedback_cnt);
			mMemberValidFeedbackCnt = (TextView)findViewById(R.id.member_valid_feedback_cnt);
			mMemberLatestExecuteTime = (TextView)findViewById(R.id.member_latest_execute_time);
			mMemberJoinGuildDay = (TextView)findViewById(R.id.member_join_guild_day);
			
			// The button is hidden whenever the shown uin equals the current user's uin, so nobody
			// can kick themselves out.
			mKickoutMember = (LinearLayout)findViewById(R.id.kickout_guild_layout);
			mKickoutMember.setOnClickListener(this);
			// only a guild leader (identity 1) may kick out other members
			if(!mUin.equals(mUser.getUin()) && mUser.getGuild().getIdentity() == 1)
				mKickoutMember.setVisibility(View.VISIBLE);
			else
				mKickoutMember.setVisibility(View.GONE);
	
			
			// Image options: a loading drawable for in-progress, empty and failed loads, memory
			// and disk caching, EXIF orientation honoured, and RGB_565 decoding at 2 bytes per
			// pixel instead of 4.
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			builder.showImageOnLoading(R.drawable.loading);
			builder.showImageForEmptyUri(R.drawable.loading);
			builder.showImageOnFail(R.drawable.loading);
			builder.cacheInMemory(true);
			builder.cacheOnDisk(true);
			builder.considerExifParams(true);
			builder.bitmapConfig(Bitmap.Config.RGB_565);
			options = builder.build();
			
	        mBack = (LinearLayout)findViewById(R.id.back_layout);
	        mBack.setOnClickListener(new View.OnClickListener(){
	        	@Override
	        	public void onClick(View v){
	        		onBackPressed();
	        	}
	        });
	        
	        // get member info
	        new SyncGetMemberInfo(mUin).execute();
	    }
	    
		@Override
	    public void onDestroy() {
	        super.onDestroy();
	        Log.d(TAG, "on destroy");
	    }
	    
	    @Override
	    public void onPause() {
	        super.onPause();
	        Log.d(TAG, "on pause");
	    }
	    
	    @Override
	    public void onResume() {
	        super.onResume();
	        Log.d(TAG, "on resume");

	        // Runs on every resume, including the first one after onCreate, so a network check
	        // happens each time the screen returns to the foreground.
	        DeviceUtil.checkNetwork(mActivity);
	    }
	
		/** async get member's info from remote server*/
		public class SyncGetMemberInfo extends AsyncTask<Void, Void, Boolean> 
		{	
			/**
			 * Holds the server's "msg" text for the failure dialog. It stays "" if the request
			 * throws before the message is read.
			 */
			public String msg = "";
			/**
			 * Filled on the background thread and read in onPostExecute; AsyncTask runs
			 * onPostExecute only after doInBackground returns.
			 */
			public GuildMember guildMember = new GuildMember();
			public String uin;

			public SyncGetMemberInfo(String uin) {
				this.uin = uin;
			}
			
			@Override
			public void onPreExecute() {
				super.onPreExecute();
				// The progress indicator shown here is closed at the end of onPostExecute, on both
				// the success and the failure branch.
				showProgress();
			}

			@Override
			public Boolean doInBackground(Void... params) {
				Log.d(TAG, "SyncGetMemberInfo start");
				
				try{
					// get member's information from remote server
					JSONObject result = GuildHttpRequest.getGuildMemberInfoFromRemote(mUser, uin);
					if(result != null) {
						Log.d(TAG, "SyncGetMemberInfo result:" + result.toString());
					}
					// If the request returned null, this call throws a NullPointerException that
					// the catch below turns into a false result.
					int success = result.getInt("result");
					msg = result.getString("msg");
					Log.d(TAG, "SyncGetMemberInfo result:" + success);
					// Any result code other than 0 counts as failure; msg is already captured so
					// the dialog can show the server's reason.
					if(0 != success) {
						return false;
					}
					JSONObject dataObj = result.getJSONObject("data");
					// Every field follows one pattern: use the value only when the key exists and
					// is not JSON null, otherwise use a default. Defaults are 0 or "", except both
					// rank levels, which default to 1. For example, {"nick":null} gives nick "". A
					// non-numeric value under an int key makes getInt throw, and the whole fetch
					// then fails.
					guildMember.setUin(dataObj.has("uin") && !dataObj.isNull("uin")? dataObj.getString("uin") : "");
					guildMember.setNick(dataObj.has("nick") && !dataObj.isNull("nick")? dataObj.getString("nick") : "");
					guildMember.setBigRank(dataObj.has("bigRank") && !dataObj.isNull("bigRank")? dataObj.getInt("bigRank") : 1);
					guildMember.setSmallRank(dataObj.has("smallRank") && !dataObj.isNull("smallRank")? dataObj.getInt("smallRank") : 1);
					guildMember.setExperience(dataObj.has("experience") && !dataObj.isNull("experience")? dataObj.getInt("experience") : 0);
					guildMember.setBigRankName(dataObj.has("bigRankName") && !dataObj.isNull("bigRankName")? dataObj.getString("bigRankName") : "");
					guildMember.setSmallRankName(dataObj.has("smallRankName") && !dataObj.isNull("smallRankName")? dataObj.getString("smallRankName") : "");
					guildMember.setAvatar(dataObj.has("avatar") && !dataObj.isNull("avatar")? dataObj.getString("avatar") : "");
					guildMember.setIntegral(dataObj.has("total") && !dataObj.isNull("total")? dataObj.getInt("total") : 0);
					guildMember.setExecCaseCnt(dataObj.has("execCaseCnt") && !dataObj.isNull("execCaseCnt")? dataObj.getInt("execCaseCnt") : 0);
					guildMember.setExecCasePassCnt(dataObj.has("execCasePassCnt") && !dataObj.isNull("execCasePassCnt")? dataObj.getInt("execCasePassCnt") : 0);
					
					guildMember.setReportCnt(dataObj.has("reportCnt") && !dataObj.isNull("reportCnt")? dataObj.getInt("reportCnt") : 0);
					guildMember.setReportValidCnt(dataObj.has("reportValidCnt") && !dataObj.isNull("reportValidCnt")? dataObj.getInt("reportValidCnt") : 0);
					guildMember.setDrawedTaskCnt(dataObj.has("drawedTaskCnt") && !dataObj.isNull("drawedTaskCnt")? dataObj.getInt("drawedTaskCnt") : 0);
					guildMember.setSignupTaskCnt(dataObj.has("signupTaskCnt") && !dataObj.isNull("signupTaskCnt") ? dataObj.getInt("signupTaskCnt") : 0);
					guildMember.setExecPassTaskCnt(dataObj.has("execPassTaskCnt") && !dataObj.isNull("execPassTaskCnt")? dataObj.getInt("execPassTaskCnt") : 0);
					guildMember.setContributionDegree(dataObj.has("contributionDegree") && !dataObj.isNull("contributionDegree") ? dataObj.getInt("contributionDegree") : 0);
					guildMember.setJoinGuildDay(dataObj.has("joinGuildDay") && !dataObj.isNull("joinGuildDay")? dataObj.getInt("joinGuildDay") : 0);
					guildMember.setLatestExecReportTime(dataObj.has("latestExecReportTime") && !dataObj.isNull("latestExecReportTime")? dataObj.getString("latestExecReportTime") : "");
					// An absent or empty time becomes a fixed placeholder text, so the
					// latest-execute-time field never shows blank.
					if("".equals(guildMember.getLatestExecReportTime()) || guildMember.getLatestExecReportTime() == null) {
						guildMember.setLatestExecReportTime("暂未执行过任务");
					}
									
					Log.d(TAG, "SyncGetMemberInfo success.");
					return true;
				}catch(Exception e) {
					Log.e(TAG, "SyncGetMemberInfo response is unknow", e);
				}
					
				return false;
			}
			
			@Override
		    public void onPostExecute(Boolean result) {
		        super.onPostExecute(result);
		        // Only some parsed fields are displayed; avatar, integral, ranks as numbers,
		        // drawedTaskCnt and execCasePassCnt are stored but not shown here.
		        if(result) {			
					mMemberNickName.setText(guildMember.getNick());
					mMemberUin.setText(guildMember.getUin());
					mMemberExperience.setText(String.valueOf(guildMember.getExperience()));
					// Big and small rank names are joined with no separator, so "A" and "B"
					// display as "AB".
					mMemberRank.setText(guildMember.getBigRankName() + guildMember.getSmallRankName());
					mMemberContributionDegree.setText(String.valueOf(guildMember.getContributionDegree()));	
					mMemberModelNum.setText(String.valueOf(guildMember.getExecCaseCnt()));
					mMemberSignupTaskCnt.setText(String.valueOf(guildMember.getSignupTaskCnt()));
					mMemberPassedTaskCnt.setText(String.valueOf(guildMember.getExecPassTaskCnt()));
					mMemberFeedbackCnt.setText(String.valueOf(guildMember.getReportCnt()));
					mMemberValidFeedbackCnt.setText(String.valueOf(guildMember.getReportValidCnt()));
					mMemberLatestExecuteTime.setText(String.valueOf(guildMember.getLatestExecReportTime()));
					// The day count gets a text suffix, so 12 displays as 12 followed by the
					// suffix character.
					mMemberJoinGuildDay.setText(String.valueOf(guildMember.getJoinGuildDay() + "天"));
		        	Log.d(TAG, "SyncGetMemberInfo success");
		        }else{
		        	// On failure the views keep their layout defaults, and the dialog appends msg,
		        	// which may be empty after an exception.
		        	new AlertDialog.Builder(mActivity)
		            .setTitle("提示")
		            .setMessage("获取成员信息失败: " + msg.toString())
		            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog, int which) {
		                	dialog.dismiss();
		                }
		            })
		            .create()
		            .show();	        	
		        }
		        closeProgress();		        
			}
		}
		
		/** async kickout members from remote server*/
		public class SyncKickoutGuild extends AsyncTask<Void, Void, Boolean> 
		{	
			/**
			 * Server message for the failure dialog; stays "" when the request throws.
			 */
			public String msg = "";
			public String uin;
			public String opinionDesc = "";
			public int opinion = 0;
			/**
			 * stat and note are stored as opinion and opinionDesc and forwarded unchanged to
			 * kickoutMemberFromRemote.
			 */
			public SyncKickoutGuild(String memberUin, int stat, String note) {
				this.uin = memberUin;
				this.opinion = stat;
				this.opinionDesc = note;
			}
			
			@Override
			public void onPreExecute() {
				super.onPreExecute();
				showProgress();
			}

			@Override
			public Boolean doInBackground(Void... params) {
				Log.d(TAG, "SyncKickoutGuild start");
				
				try{
					// kick out the member on the remote server
					JSONObject result = GuildHttpRequest.kickoutMemberFromRemote(mUser, uin, opinion, opinionDesc);
					if(result != null) {
						Log.d(TAG, "synkickout result:" + result.toString());
					}
					// As in the info task, a null response throws here and is caught, which
					// returns false.
					int success = result.getInt("result");
					msg = result.getString("msg");
					Log.d(TAG, "SyncKickoutGuild result:" + success);
					// Uses the same convention as the info fetch: only result code 0 means the
					// member was removed.
					if(0 != success) {
						return false;
					}
					Log.d(TAG, "kickout member success.");
					return true;
				}catch(Exception e) {
					Log.e(TAG, "synkickout response is unknow", e);
				}
					
				return false;
			}
			
			@Override
		    public void onPostExecute(Boolean result) {
		        super.onPostExecute(result);
		        if(result) {
		            // The follow-up work happens only when the user presses the button. The dialog
		            // is dismissed, the screen is left through onBackPressed, and then an intent
		            // carrying GuildMemberListActivity.mAction is broadcast so a receiver
		            // registered for it can refresh.
		            new AlertDialog.Builder(mActivity)
		            .setTitle("提示")
		            .setMessage("踢出成功！ ")
		            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog, int which) {
		                	dialog.dismiss();
		                	onBackPressed();
		                	// The broadcast is sent after onBackPressed; mActivity still serves as
		                	// the Context for sendBroadcast at that point.
		                	Intent broadcast = new Intent();
		    				broadcast.setAction(GuildMemberListActivity.mAction);
		    				mActivity.sendBroadcast(broadcast);					
		                }
		            })
		            .create()
		            .show();
		        	Log.d(TAG, "SyncAudit success");
		        }else{
		        	// A failed kick-out keeps the user on this screen, and the dialog shows the
		        	// server message.
		        	new AlertDialog.Builder(mActivity)
		            .setTitle("提示")
		            .setMessage("踢出失败: " + msg.toString())
		            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog, int which) {
		                	dialog.dismiss();
		                }
		            })
		            .create()
		            .show();	        	
		        }
		        // Closes the progress shown in onPreExecute. It runs right after the dialog is
		        // shown, without waiting for the user to dismiss it.
		        closeProgress();		        
			}
		}
}
