/*
 * Fetches the user's own guild from the server and pushes it into GuildFragment's views.
 * doInBackground keeps the "data" object only when it is present, non-empty and the result is 0.
 * onPostExecute runs on the UI thread and copies each field into the Guild held by
 * guildFragment.mUser, using defaults for missing keys. It then stores the user on the application
 * object and calls showGuildInfo. On failure it switches the fragment to its new-member layout;
 * showProgress and closeProgress bracket the whole run.
 */
package com.tencent.zb.fragment;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.view.View;

import com.tencent.zb.TestApplication;
import com.tencent.zb.models.Guild;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.http.GuildHttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
class GetMyGuildInfoFromServerTask extends AsyncTask<Void, Void, Boolean>{
	final GuildFragment guildFragment;
	private GuildViewHolder holder;
	/**
	 * Parsed "data" object, set in doInBackground and read in onPostExecute only when the result
	 * is true.
	 */
	private JSONObject guildInfo;
	public GetMyGuildInfoFromServerTask(GuildFragment guildFragment, GuildViewHolder holder) {
        super();  
        this.guildFragment = guildFragment;  
        this.holder = holder;
    } 
	@Override
	protected Boolean doInBackground(Void... args) {
		try {
			JSONObject resultObj = GuildHttpRequest.getMyGuldInfoFromServer(guildFragment.mUser);
			
			if (resultObj != null) {
				// A "data" value that is missing, JSON null or an empty array "[]" means the user
				// has no guild, so the task reports false before looking at result.
				if(resultObj.isNull("data") || resultObj.get("data").toString().equals("[]") )
				{
					return false;
				}
				
				// getJSONObject throws if data is a non-empty array or any other non-object, and
				// the catch below turns that into false.
				guildInfo = resultObj.getJSONObject("data");
				int result = resultObj.getInt("result");
				
				// result is checked only after data is parsed, so a non-zero result fails even
				// when data is present.
				if(result!=0){
					return false;
				}
				Log.d("GuildFragment", "guildInfo: " + guildInfo.toString());
				return true;
			}
		} catch (Exception e) {
			Log.e("GuildFragment", "get guild info from server error: " + e.toString());
			return false;
		}
		return false;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		guildFragment.showProgress();
	}
	
	@Override
	protected void onPostExecute(final Boolean result) {
		super.onPostExecute(result);
		// When checkNetwork reports no network, only the dialog is closed and every layout keeps
		// its current visibility.
		Boolean bNet = DeviceUtil.checkNetwork(guildFragment.mActivity);
		if(bNet == false) {
			guildFragment.closeProgress(true);
			return;
		}
		
		// Made visible up front; guildInfoShowHide (via showGuildInfo) or the failure branch below
		// can hide it again.
		guildFragment.mMyGuildInfoLayout.setVisibility(View.VISIBLE);
		Guild tempGuild = guildFragment.mUser.getGuild();
		if (result) {
			Log.d("GuildFragment", "get my guild info from server true");
			
			try{
				// 解析服务器返回的公会信息，缺失或为空的字段取默认值
				
				int identity = 0;
				if(guildInfo.has("identity") && !guildInfo.isNull("identity")){
					identity = guildInfo.getInt("identity");
				}
				int guildId = 0;
				if(guildInfo.has("guildId") && !guildInfo.isNull("guildId")){
					guildId = guildInfo.getInt("guildId");
				}
				int guildState = 0;
				if(guildInfo.has("guildState") && !guildInfo.isNull("guildState")){
					guildState = guildInfo.getInt("guildState");
				}
				String name = "";
				if(guildInfo.has("name") && !guildInfo.isNull("name")){
					name = guildInfo.getString("name");
				}
				int createGuildEnable = 0;
				if(guildInfo.has("createGuildEnable") && !guildInfo.isNull("createGuildEnable")){
					createGuildEnable = guildInfo.getInt("createGuildEnable");
				}
				int userNum = 0;
				if(guildInfo.has("userNum") && !guildInfo.isNull("userNum")){
					userNum = guildInfo.getInt("userNum");
				}
				int userNumLimit = 0;
				if(guildInfo.has("userNumLimit") && !guildInfo.isNull("userNumLimit")){
					userNumLimit = guildInfo.getInt("userNumLimit");
				}
				int experience = 0;
				if(guildInfo.has("experience") && !guildInfo.isNull("experience")){
					experience = guildInfo.getInt("experience");
				}
				int rank = 0;
				if(guildInfo.has("rank") && !guildInfo.isNull("rank")){
					rank = guildInfo.getInt("rank");
				}
				int rankScore = 0;
				if(guildInfo.has("rankScore") && !guildInfo.isNull("rankScore")){
					rankScore = guildInfo.getInt("rankScore");
				}
				int rankMaxExperience = 0;
				if(guildInfo.has("rankMaxExperience") && !guildInfo.isNull("rankMaxExperience")){
					rankMaxExperience = guildInfo.getInt("rankMaxExperience");
				}
				String declaration = "";
				if(guildInfo.has("declaration") && !guildInfo.isNull("declaration")){
					declaration = guildInfo.getString("declaration");
				}
				String badge = "";
				if(guildInfo.has("badge") && !guildInfo.isNull("badge")){
					badge = guildInfo.getString("badge");
				}
				String qqGroup = "";
				if(guildInfo.has("qqGroup") && !guildInfo.isNull("qqGroup")){
					qqGroup = guildInfo.getString("qqGroup");
				}
				String upperGuildName = "";
				if(guildInfo.has("upperGuildName") && !guildInfo.isNull("upperGuildName")){
					upperGuildName = guildInfo.getString("upperGuildName");
				}
				int upperGuildDiffExperience = 0;
				if(guildInfo.has("upperGuildDiffExperience") && !guildInfo.isNull("upperGuildDiffExperience")){
					upperGuildDiffExperience = guildInfo.getInt("upperGuildDiffExperience");
				}

				// The user's existing Guild object is overwritten field by field, defaults
				// included, and then set back on the user.
				tempGuild.setIdentity(identity);
				tempGuild.setId(guildId);
				tempGuild.setState(guildState);
				tempGuild.setName(name);
				tempGuild.setCreateGuildEnable(createGuildEnable);
				tempGuild.setUserNum(userNum);
				tempGuild.setUserNumLimit(userNumLimit);
				tempGuild.setExperience(experience);
				tempGuild.setRank(rank);
				tempGuild.setRankScore(rankScore);
				tempGuild.setRankMaxExperience(rankMaxExperience);
				tempGuild.setDeclaration(declaration);
				tempGuild.setBadge(badge);
				tempGuild.setQqGroup(qqGroup);
				tempGuild.setUpperGuildName(upperGuildName);
				tempGuild.setUpperGuildDiffExperience(upperGuildDiffExperience);
				guildFragment.mUser.setGuild(tempGuild);
			
				// Stores the updated user on the TestApplication instance.
				if(guildFragment.mUser!=null){
					((TestApplication) guildFragment.mActivity.getApplication()).setUser(guildFragment.mUser);
				}
				
				// showGuildInfo reloads mUser from the "zb" shared preferences before rendering,
				// and ends by calling guildInfoShowHide.
				guildFragment.showGuildInfo(holder);
			}catch(JSONException err){
				Log.e("GuildFragment", "set guild info error: " + err.toString());
			}
			
		} else {
			Log.d("GuildFragment", "get my guild info from server failed");
			// 检测失败时，隐藏取消按钮和等级信息，显示创建按钮		
			guildFragment.mCancelGuildBtn.setVisibility(View.GONE);
			guildFragment.mGuildInfoValue.setVisibility(View.GONE);
			guildFragment.mMyGuildInfoLayout.setVisibility(View.GONE);
			guildFragment.mCreateGuildBtn.setVisibility(View.VISIBLE);
			guildFragment.mNewMemberLayout.setVisibility(View.VISIBLE);

		}
		// Closes the dialog from onPreExecute on both the success and failure paths.
		guildFragment.closeProgress(true);
	}
	
}
