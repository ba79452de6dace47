/*
 * Describes one guild member: a record id, an account number as text, nickname and avatar,
 * platform and status, rank as both numbers and display names, the guild joined, and per-guild
 * activity such as experience, points, executed and passed cases, reports, tasks, contribution,
 * days since joining and last report time. Every field is public and mirrored by getters and
 * setters that copy values unchanged. No ratios or totals are computed here, so callers derive
 * them from the raw counters. The object is serializable, and its ContentValues view is null.
 */
package com.tencent.zb.models.guild;

import android.content.ContentValues;

import com.tencent.zb.models.IModelArguments;

import java.io.Serializable;

public class GuildMember implements Serializable,IModelArguments {

	/**
	 * Changing this id breaks the reading of previously serialized GuildMember data.
	 */
	public static final long serialVersionUID = -4715812363585251221L;
	public static final String TAG = "GuildMember";

	/**
	 * id
	 */
	public long id;
	/**
	 * qq号
	 */
	public String uin;
	/**
	 * 用户昵称
	 */
	public String nick;
	/**
	 * 用户头像
	 */
	public String avatar;
	/**
	 * 平台
	 */
	public int platform;
	/**
	 * 状态
	 */
	public int status;
	/**
	 * 大段（用户最大段位）
	 */
	public int bigRank;
	/**
	 * 小段
	 */
	public int smallRank;
	/**
	 * 用户最大段位
	 */
	public String bigRankName;
	/**
	 * 小段
	 */
	public String smallRankName;
	/**
	 * 所加入的战队id
	 */
	public int guildId;
	/**
	 * 所加入的战队名称
	 */
	public String guildName;
	/**
	 * 用户经验值（针对战队的经验值）
	 */
	public int experience;
	/**
	 * 用户积分（针对战队的积分）
	 */
	public int integral;
	/**
	 * 执行用例数
	 */
	public int execCaseCnt;
	/**
	 * 执行通过用例数
	 */
	public int execCasePassCnt;
	/**
	 * 上报数
	 */
	public int reportCnt;
	/**
	 * 上报有效数
	 */
	public int reportValidCnt;
	/**
	 * 领取任务数
	 */
	public int drawedTaskCnt;
	/**
	 * 参与任务数
	 */
	public int signupTaskCnt;
	/**
	 * 完成任务数
	 */
	public int execPassTaskCnt;
	/**
	 * 用户贡献值
	 */
	public int contributionDegree;
	/**
	 * 加入战队天数
	 */
	public int joinGuildDay;
	/**
	 * 最近执行上报时间
	 */
	public String latestExecReportTime;
	/**
	 * 是否团队会长
	 */
	public int isPresident;

	public String getAvatar() {
		return avatar;
	}

	/**
	 * bigRank and bigRankName are stored independently, and nothing keeps the name in step with
	 * the number. The same holds for smallRank and smallRankName.
	 */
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

	/**
	 * execCasePassCnt is kept apart from execCaseCnt. For example, 8 passes out of 10 runs gives a
	 * caller-side pass rate of 0.8.
	 */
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

	/**
	 * id is a long while guildId is an int, so member ids and guild ids are not interchangeable
	 * types.
	 */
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

	/**
	 * uin is text here, matching GuildCreateJoinFlow but not the long ids in Guild.
	 */
	public String getUin() {
		return uin;
	}

	/**
	 * Setters keep what they receive, so a null avatar or nick stays null.
	 */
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

	/**
	 * isPresident is an int rather than a boolean, so any int is accepted.
	 */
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
		// This lists all 25 fields in declaration order. A member given only setUin("1") prints
		// id=0, uin=1, nick=null and zeros for every counter.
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

	/**
	 * This returns null instead of a ContentValues, so callers must check the result before using
	 * it.
	 */
	@Override
	public ContentValues getArgumenets() {
		ContentValues values = null;
		return values;
	}
}
