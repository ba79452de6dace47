/*
 * Holds one guild member's profile, rank and activity counters as a plain mutable value object
 * that other code fills through setters and reads through getters. The fields are independent: no
 * setter checks its input or updates another field, so any int, including a negative one, and any
 * String, including null, is stored as given. It is Serializable, so instances can be written with
 * Java serialization. It implements IModelArguments, but getArgumenets returns null rather than a
 * ContentValues map.
 */
package com.tencent.zb.models;

import android.content.ContentValues;

import java.io.Serializable;

public class GuildMember implements IModelArguments, Serializable {
	/**
	 * Java serialization compares this value when an instance is read back, so keeping it fixed
	 * lets earlier data load only while the field layout stays compatible.
	 */
	private static final long serialVersionUID = -4715812363585251221L;

    private static final String TAG = "GuildMember";

	private String avatar;
	/**
	 * The rank number and bigRankName are set separately, so nothing keeps the number and its
	 * display name in step; the same holds for smallRank and smallRankName.
	 */
	private int bigRank;
	private String bigRankName;
	private int contributionDegree;
	private int drawedTaskCnt;
	private int execCaseCnt;
	private int execCasePassCnt;
	private int execPassTaskCnt;
	private int experience;
	private int guildId;
	private String guildName;
    /**
     * id is a long while guildId is an int, so the two identifiers have different ranges.
     */
    private long id;
	private int integral;
	/**
	 * Kept as an int rather than a boolean; this class gives no meaning to particular values and
	 * leaves that to whoever sets and reads it.
	 */
	private int isPresident;
	private int joinGuildDay;
	/**
	 * Kept as raw text; no date parsing or format check happens here.
	 */
	private String latestExecReportTime;
	private String nick;
	private int platform;
	private int reportCnt;
	private int reportValidCnt;
	private int signupTaskCnt;
	private int smallRank;
	private String smallRankName;
	private int status;
	private String uin;

	@Override
	public ContentValues getArgumenets() {
		return null;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getBigRank() {
		return bigRank;
	}

	public String getBigRankName() {
		return bigRankName;
	}

	public int getContributionDegree() {
		return contributionDegree;
	}

	public int getDrawedTaskCnt() {
		return drawedTaskCnt;
	}

	public int getExecCaseCnt() {
		return execCaseCnt;
	}

	public int getExecCasePassCnt() {
		return execCasePassCnt;
	}

	public int getExecPassTaskCnt() {
		return execPassTaskCnt;
	}

	public int getExperience() {
		return experience;
	}

	public int getGuildId() {
		return guildId;
	}

	public String getGuildName() {
		return guildName;
	}

	public long getId() {
		return id;
	}

	public int getIntegral() {
		return integral;
	}

	public int getIsPresident() {
		return isPresident;
	}

	public int getJoinGuildDay() {
		return joinGuildDay;
	}

	public String getLatestExecReportTime() {
		return latestExecReportTime;
	}

	public String getNick() {
		return nick;
	}

	public int getPlatform() {
		return platform;
	}

	public int getReportCnt() {
		return reportCnt;
	}

	public int getReportValidCnt() {
		return reportValidCnt;
	}

	public int getSignupTaskCnt() {
		return signupTaskCnt;
	}

	public int getSmallRank() {
		return smallRank;
	}

	public String getSmallRankName() {
		return smallRankName;
	}

	public int getStatus() {
		return status;
	}

	public String getUin() {
		return uin;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setBigRank(int bigRank) {
		this.bigRank = bigRank;
	}

	public void setBigRankName(String bigRankName) {
		this.bigRankName = bigRankName;
	}

	public void setContributionDegree(int contributionDegree) {
		this.contributionDegree = contributionDegree;
	}

	public void setDrawedTaskCnt(int drawedTaskCnt) {
		this.drawedTaskCnt = drawedTaskCnt;
	}

	public void setExecCaseCnt(int execCaseCnt) {
		this.execCaseCnt = execCaseCnt;
	}

	public void setExecCasePassCnt(int execCasePassCnt) {
		this.execCasePassCnt = execCasePassCnt;
	}

	public void setExecPassTaskCnt(int execPassTaskCnt) {
		this.execPassTaskCnt = execPassTaskCnt;
	}

	public void setExperience(int experience) {
		this.experience = experience;
	}

	public void setGuildId(int guildId) {
		this.guildId = guildId;
	}

	public void setGuildName(String guildName) {
		this.guildName = guildName;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setIntegral(int integral) {
		this.integral = integral;
	}

	public void setIsPresident(int isPresident) {
		this.isPresident = isPresident;
	}

	public void setJoinGuildDay(int joinGuildDay) {
		this.joinGuildDay = joinGuildDay;
	}

	public void setLatestExecReportTime(String latestExecReportTime) {
		this.latestExecReportTime = latestExecReportTime;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}
	
	public void setPlatform(int platform) {
		this.platform = platform;
	}

	public void setReportCnt(int reportCnt) {
		this.reportCnt = reportCnt;
	}

	public void setReportValidCnt(int reportValidCnt) {
		this.reportValidCnt = reportValidCnt;
	}

	public void setSignupTaskCnt(int signupTaskCnt) {
		this.signupTaskCnt = signupTaskCnt;
	}

	public void setSmallRank(int smallRank) {
		this.smallRank = smallRank;
	}

	public void setSmallRankName(String smallRankName) {
		this.smallRankName = smallRankName;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setUin(String uin) {
		this.uin = uin;
	}

	@Override
	public String toString() {
		// Lists every field in an order that differs from the declaration order. A null String
		// field prints as the word null through string concatenation, so the method does not throw
		// on unset fields.
		return "GuildMember [id=" + id + ", uin=" + uin + ", nick=" + nick
				+ ", avatar=" + avatar + ", platform=" + platform + ", status="
				+ status + ", bigRank=" + bigRank + ", smallRank=" + smallRank
				+ ", bigRankName=" + bigRankName + ", smallRankName="
				+ smallRankName + ", guildId=" + guildId + ", guildName="
				+ guildName + ", experience=" + experience + ", integral="
				+ integral + ", execCaseCnt=" + execCaseCnt
				+ ", execCasePassCnt=" + execCasePassCnt + ", reportCnt="
				+ reportCnt + ", reportValidCnt=" + reportValidCnt
				+ ", drawedTaskCnt=" + drawedTaskCnt + ", signupTaskCnt="
				+ signupTaskCnt + ", execPassTaskCnt=" + execPassTaskCnt
				+ ", contributionDegree=" + contributionDegree
				+ ", joinGuildDay=" + joinGuildDay
				+ ", latestExecReportTime=" + latestExecReportTime
				+ ", isPresident=" + isPresident + "]";
	}

}
