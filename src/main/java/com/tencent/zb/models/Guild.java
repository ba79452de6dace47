/*
 * Serializable data holder for one guild, with its profile text, its creator and president, its
 * membership limits, its ranking and experience, and its task and feedback counters. All fields
 * are set through plain setters that do no checks. The four-argument constructor fills only the
 * id, the identity, the state and the name, and leaves every other field at 0 or null. toString
 * writes out every field in declaration order.
 */
package com.tencent.zb.models;

import android.content.ContentValues;

import java.io.Serializable;

public class Guild implements IModelArguments, Serializable {
	private static final String TAG = "Guild";

	/**
	 * Fixes the serialized form. Changing it makes objects serialized before the change fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -4715812363585251221L;

	private int id;
	private String name;
	private String badge;
	private String declaration;
	private String qqGroup;
	private int platform;
	private int state;
	/**
	 * The creator and the president each have a numeric uin held as a long, and a separate nick
	 * string.
	 */
	private long createUin;
	private String createNick;
	private String createdAt;
	private long presidentUin;
	private String presidentNick;
	/**
	 * The vice president is a single string, with no matching uin field.
	 */
	private String vicePresident;
	private int rank;
	private int experience;
	private int userNum;
	private int userNumLimit;
	/**
	 * isJoin, identity and createGuildEnable are held as plain ints. The values they may take are
	 * not checked here.
	 */
	private int isJoin;
	private int identity;
	private int coverModelNum;
	private int activeDegree;
	private int drawedTaskCnt;
	private int finishedTaskCnt;
	private int validFeedbackCnt;
	private int feedbackCnt;
	private int rankScore;
	/**
	 * Together with upperGuildDiffExperience, this holds the name of the guild above this one and
	 * an experience gap value.
	 */
	private String upperGuildName;
	private int upperGuildDiffExperience;
	private int rankMaxExperience;
	private int createGuildEnable;

	/**
	 * Leaves every field at its default, so an instance can be filled field by field through the
	 * setters.
	 */
	public Guild() {
	}

	/**
	 * Sets only the four given fields. Counters stay 0 and strings stay null, so toString shows
	 * them as 0 and "null".
	 */
	public Guild(int id, int identity, int state, String name) {
		this.id = id;
		this.identity = identity;
		this.state = state;
		this.name = name;
	}

	public int getActiveDegree() {
		return activeDegree;
	}

	public ContentValues getArgumenets() {
		return null;
	}

	public String getBadge() {
		return badge;
	}

	public int getCoverModelNum() {
		return coverModelNum;
	}

	public int getCreateGuildEnable() {
		return createGuildEnable;
	}

	public String getCreateNick() {
		return createNick;
	}

	/**
	 * Returns the long value as stored, unlike GuildCreateJoinFlow, which keeps uins as strings.
	 */
	public long getCreateUin() {
		return createUin;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public String getDeclaration() {
		return declaration;
	}

	public int getDrawedTaskCnt() {
		return drawedTaskCnt;
	}

	public int getExperience() {
		return experience;
	}

	public int getFeedbackCnt() {
		return feedbackCnt;
	}

	public int getFinishedTaskCnt() {
		return finishedTaskCnt;
	}

	public int getId() {
		return id;
	}

	public int getIdentity() {
		return identity;
	}

	public int getIsJoin() {
		return isJoin;
	}

	public String getName() {
		return name;
	}

	public int getPlatform() {
		return platform;
	}

	public String getPresidentNick() {
		return presidentNick;
	}

	public long getPresidentUin() {
		return presidentUin;
	}

	public String getQqGroup() {
		return qqGroup;
	}

	public int getRank() {
		return rank;
	}

	public int getRankMaxExperience() {
		return rankMaxExperience;
	}

	public int getRankScore() {
		return rankScore;
	}

	public int getState() {
		return state;
	}

	public int getUpperGuildDiffExperience() {
		return upperGuildDiffExperience;
	}

	public String getUpperGuildName() {
		return upperGuildName;
	}

	public int getUserNum() {
		return userNum;
	}

	public int getUserNumLimit() {
		return userNumLimit;
	}

	public int getValidFeedbackCnt() {
		return validFeedbackCnt;
	}

	public String getVicePresident() {
		return vicePresident;
	}

	public void setActiveDegree(int activeDegree) {
		this.activeDegree = activeDegree;
	}

	public void setBadge(String badge) {
		this.badge = badge;
	}

	public void setCoverModelNum(int coverModelNum) {
		this.coverModelNum = coverModelNum;
	}

	public void setCreateGuildEnable(int createGuildEnable) {
		this.createGuildEnable = createGuildEnable;
	}

	public void setCreateNick(String createNick) {
		this.createNick = createNick;
	}

	public void setCreateUin(long createUin) {
		this.createUin = createUin;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public void setDeclaration(String declaration) {
		this.declaration = declaration;
	}

	public void setDrawedTaskCnt(int drawedTaskCnt) {
		this.drawedTaskCnt = drawedTaskCnt;
	}

	public void setExperience(int experience) {
		this.experience = experience;
	}

	public void setFeedbackCnt(int feedbackCnt) {
		this.feedbackCnt = feedbackCnt;
	}

	public void setFinishedTaskCnt(int finishedTaskCnt) {
		this.finishedTaskCnt = finishedTaskCnt;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIdentity(int identity) {
		this.identity = identity;
	}

	public void setIsJoin(int isJoin) {
		this.isJoin = isJoin;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPlatform(int platform) {
		this.platform = platform;
	}

	public void setPresidentNick(String presidentNick) {
		this.presidentNick = presidentNick;
	}

	public void setPresidentUin(long presidentUin) {
		this.presidentUin = presidentUin;
	}

	public void setQqGroup(String qqGroup) {
		this.qqGroup = qqGroup;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setRankMaxExperience(int rankMaxExperience) {
		this.rankMaxExperience = rankMaxExperience;
	}

	public void setRankScore(int rankScore) {
		this.rankScore = rankScore;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setUpperGuildDiffExperience(int upperGuildDiffExperience) {
		this.upperGuildDiffExperience = upperGuildDiffExperience;
	}

	public void setUpperGuildName(String upperGuildName) {
		this.upperGuildName = upperGuildName;
	}

	public void setUserNum(int userNum) {
		this.userNum = userNum;
	}

	public void setUserNumLimit(int userNumLimit) {
		this.userNumLimit = userNumLimit;
	}

	public void setValidFeedbackCnt(int validFeedbackCnt) {
		this.validFeedbackCnt = validFeedbackCnt;
	}

	public void setVicePresident(String vicePresident) {
		this.vicePresident = vicePresident;
	}

	/**
	 * Includes every field, so a new field must be added here to show up in logs.
	 */
	@Override
	public String toString() {
		return "Guild [id=" + id + ", name=" + name + ", badge=" + badge
				+ ", declaration=" + declaration + ", qqGroup=" + qqGroup
				+ ", platform=" + platform + ", state=" + state
				+ ", createUin=" + createUin + ", createNick=" + createNick
				+ ", createdAt=" + createdAt + ", presidentUin=" + presidentUin
				+ ", presidentNick=" + presidentNick + ", vicePresident="
				+ vicePresident + ", rank=" + rank + ", experience="
				+ experience + ", userNum=" + userNum + ", userNumLimit="
				+ userNumLimit + ", isJoin=" + isJoin + ", identity="
				+ identity + ", coverModelNum=" + coverModelNum
				+ ", activeDegree=" + activeDegree + ", drawedTaskCnt="
				+ drawedTaskCnt + ", finishedTaskCnt=" + finishedTaskCnt
				+ ", validFeedbackCnt=" + validFeedbackCnt + ", feedbackCnt="
				+ feedbackCnt + ", rankScore=" + rankScore
				+ ", upperGuildName=" + upperGuildName
				+ ", upperGuildDiffExperience=" + upperGuildDiffExperience
				+ ", rankMaxExperience=" + rankMaxExperience
				+ ", createGuildEnable=" + createGuildEnable + "]";
	}

}
