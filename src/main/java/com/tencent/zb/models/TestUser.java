/*
 * Holds a logged-in user: account id, nickname, session keys, point and rank figures, guild
 * membership and tokens, as public fields with accessors. It also keeps one current task and one
 * current case, which bindTask and bindCase replace, and the guild helpers fall back to 0 when no
 * guild is set.
 */
package com.tencent.zb.models;

import com.tencent.zb.models.guild.Guild;

import java.io.Serializable;

public class TestUser implements Serializable {
	
	public static final long serialVersionUID = -4225721970502959835L;
	
	/**
	 * Account id, set by setUin and by the two-argument constructor.
	 */
	public String mUin;

	public String mNick;

	/**
	 * Written through setTicket, so the ticket passed to the constructor ends up here and is read
	 * back with getPSKey.
	 */
	public String mPSKey;
	
	public String mSTkey;

	public String mAvatar;
	
	public int mCaseNum;
	public int mTaskNum;
	/**
	 * Current task and case; each is null until bindTask or bindCase is called, and each call
	 * replaces the previous object instead of adding to a list.
	 */
	public TestTask mTestTask;
	public TestCase mTestCase;
	public int mIntegral;
	public int mExperience;
	public int mIntegralHistTotal;
	public String mUserIndex;
	/**
	 * Numeric ranks kept next to their display names in mBigRankName and mSmallRankName; nothing
	 * here ties a number to its name, and each is set separately.
	 */
	public int mBigRank;
	public int mSmallRank;
	public String mBigRankName;
	public String mSmallRankName;
	/**
	 * May be null; getGuildIdentity and getGuildId check for that and return 0.
	 */
	public Guild mGuild;
	public int creditVerifyStatus; // 实名认证状态


	public String accessToken;	 //api accessToken
	public String openId;

	public void bindTask(TestTask tsk) {
		mTestTask = tsk;
	}
	public void bindCase(TestCase cse) {
		mTestCase = cse;
	}
	public TestTask getTestTask() {
		return mTestTask;
	}
	public TestCase getTestCase() {
		return mTestCase;
	}
	
	public void setTaskNum(int num) {
		mTaskNum = num;
	}
	public int getCaseNum() {
		return mCaseNum;
	}
	public int getTaskNum() {
		return mTaskNum;
	}
	public void setCaseNum(int num) {
	}


	public int getIntegral() {
		return mIntegral;
	}

	public void setIntegral(int mIntegral) {
		this.mIntegral = mIntegral;
	}
	
	public int getExperience() {
		return mExperience;
	}

	public void setUin(String id) {
		mUin = id;
	}

	public String getUin() {
		return mUin;
	}
	
	public int getCreditVerifyStatus() {
		return creditVerifyStatus;
	}
	public void setCreditVerifyStatus(int creditVerifyStatus) {
		this.creditVerifyStatus = creditVerifyStatus;
	}

	public void setTicket(String ticket) {
		mPSKey = ticket;
	}
	
	public void setSTkey(String stKey) {
		mSTkey = stKey;
	}

	public String getPSKey() {
		return mPSKey;
	}

	public String getSTkey() {
		return mSTkey;
	}

	public void setNick(String name) {
		mNick = name;
	}

	public String getNick() {
		return mNick;
	}

	public void setAvatar(String avatarUrl) {
		mAvatar = avatarUrl;
	}
	
	public String getAvatar() {
		return mAvatar;
	}
	
	public void setExperience(int experience) {
		mExperience = experience;
	}
	
	public int getIntegralHistTotal() {
		return mIntegralHistTotal;
	}

	public void setIntegralHistTotal(int integralHistTotal) {
		this.mIntegralHistTotal = integralHistTotal;
	}

	public void setUserIndex(String userIndex) {
		this.mUserIndex = userIndex;
	}
	
	public String getUserIndex() {
		return mUserIndex;
	}


	public int getBigRank() {
		return mBigRank;
	}

	public void setBigRank(int mBigRank) {
		this.mBigRank = mBigRank;
	}

	public int getSmallRank() {
		return mSmallRank;
	}

	public void setSmallRank(int mSmallRank) {
		this.mSmallRank = mSmallRank;
	}
	
	public String getBigRankName() {
		return mBigRankName;
	}

	public void setBigRankName(String mBigRankName) {
		this.mBigRankName = mBigRankName;
	}

	public String getSmallRankName() {
		return mSmallRankName;
	}

	public void setSmallRankName(String mSmallRankName) {
		this.mSmallRankName = mSmallRankName;
	}	

	public Guild getGuild() {
		return mGuild;
	}

	public void setGuild(Guild mGuild) {
		this.mGuild = mGuild;
	}

	/**
	 * Identity in the user's guild (1 = president), 0 without a guild.
	 */
	public int getGuildIdentity() {
		return mGuild != null ? mGuild.getIdentity() : 0;
	}

	/**
	 * Id of the user's guild, or 0 when mGuild is null, so the caller gets a number without a null
	 * check of its own.
	 */
	public int getGuildId() {
		return mGuild != null ? mGuild.getId() : 0;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	/**
	 * Nested objects print through their own toString, so the output includes every field of
	 * mTestTask as TestTask.toString lists them.
	 */
	@Override
	public String toString() {
		return "TestUser{" +
				"mUin='" + mUin + '\'' +
				", mNick='" + mNick + '\'' +
				", mPSKey='" + mPSKey + '\'' +
				", mSTkey='" + mSTkey + '\'' +
				", mAvatar='" + mAvatar + '\'' +
				", mCaseNum=" + mCaseNum +
				", mTaskNum=" + mTaskNum +
				", mTestTask=" + mTestTask +
				", mTestCase=" + mTestCase +
				", mIntegral=" + mIntegral +
				", mExperience=" + mExperience +
				", mIntegralHistTotal=" + mIntegralHistTotal +
				", mUserIndex='" + mUserIndex + '\'' +
				", mBigRank=" + mBigRank +
				", mSmallRank=" + mSmallRank +
				", mBigRankName='" + mBigRankName + '\'' +
				", mSmallRankName='" + mSmallRankName + '\'' +
				", mGuild=" + mGuild +
				", creditVerifyStatus=" + creditVerifyStatus +
				", accessToken='" + accessToken + '\'' +
				", openId='" + openId + '\'' +
				'}';
	}

	/**
	 * Goes through setUin and setTicket rather than the fields directly, so uin lands in mUin and
	 * ticket in mPSKey; all other fields keep Java defaults.
	 */
	public TestUser(String uin, String ticket) {
		this.setUin(uin);
		this.setTicket(ticket);
	}

	/**
	 * The no-argument form leaves every field at its Java default: null for strings and objects, 0
	 * for counts.
	 */
	public TestUser() {
	}
}
