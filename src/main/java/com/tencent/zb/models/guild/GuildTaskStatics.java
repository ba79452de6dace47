/*
 * Holds a guild's progress on one task: the task's id, icon and name, the guild rank needed to
 * take part, the points awarded, the total case count, and how many cases the guild has finished,
 * has in progress and has not handled. Values pass through unchanged. Nothing checks finishCaseCnt
 * against caseCnt or computes remaining cases, so a caller derives progress itself; for example, 3
 * finished of 12 is 25%.
 */
package com.tencent.zb.models.guild;

import java.io.Serializable;

public class GuildTaskStatics implements Serializable {

	/**
	 * This id applies to this class only, even though its value is shared with the sibling models.
	 */
	public static final long serialVersionUID = -4715812363585251221L;
	public static final String TAG = "GuildTaskStatics";
	/**
	 * 任务id
	 */
	public int taskId;
	/**
	 * 任务图标
	 */
	public String taskIcon;
	/**
	 * 任务名
	 */
	public String name;
	/**
	 * 可参与战队等级限制
	 */
	public int guildRankLimit;
	/**
	 * 任务完成获取积分
	 */
	public int integral;
	/**
	 * 任务总 用例数
	 */
	public int caseCnt;
	/**
	 * 当前战队已完成用例数
	 */
	public int finishCaseCnt;
	/**
	 * 当前任务进行中用例数
	 */
	public int processNum;
	/**
	 * 当前任务未处理用例数
	 */
	public int notProcessNum;
	
	public int getCaseCnt() {
		return caseCnt;
	}
	public int getFinishCaseCnt() {
		return finishCaseCnt;
	}
	public int getGuildRankLimit() {
		return guildRankLimit;
	}
	public int getIntegral() {
		return integral;
	}
	public String getName() {
		return name;
	}
	public int getNotProcessNum() {
		return notProcessNum;
	}
	public int getProcessNum() {
		return processNum;
	}
	public String getTaskIcon() {
		return taskIcon;
	}
	public int getTaskId() {
		return taskId;
	}
	public void setCaseCnt(int caseCnt) {
		this.caseCnt = caseCnt;
	}
	public void setFinishCaseCnt(int finishCaseCnt) {
		this.finishCaseCnt = finishCaseCnt;
	}
	public void setGuildRankLimit(int guildRankLimit) {
		this.guildRankLimit = guildRankLimit;
	}
	public void setIntegral(int integral) {
		this.integral = integral;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setNotProcessNum(int notProcessNum) {
		this.notProcessNum = notProcessNum;
	}
	public void setProcessNum(int processNum) {
		this.processNum = processNum;
	}
	public void setTaskIcon(String taskIcon) {
		this.taskIcon = taskIcon;
	}
	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}
	/**
	 * This prints all nine fields in declaration order.
	 */
	@Override
	public String toString() {
		return "GuildTaskStatics [taskId=" + taskId + ", taskIcon=" + taskIcon
				+ ", name=" + name + ", guildRankLimit=" + guildRankLimit
				+ ", integral=" + integral + ", caseCnt=" + caseCnt
				+ ", finishCaseCnt=" + finishCaseCnt + ", processNum="
				+ processNum + ", notProcessNum=" + notProcessNum + "]";
	}
}
