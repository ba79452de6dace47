/*
 * Holds the statistics for one guild task: the task's id and icon, a rank limit, an integral
 * value, and counts of cases and processing. Unlike the other two models, it implements only
 * Serializable and not IModelArguments, so it offers no getArgumenets.
 */
package com.tencent.zb.models;

import java.io.Serializable;

public class GuildTaskStatics implements Serializable{

	private static final long serialVersionUID = -4715812363585251221L;
	private static final String TAG = "GuildTaskStatics";
	
	/**
	 * caseCnt and finishCaseCnt are stored independently. Nothing here keeps the finished count at
	 * or below the total, so any ratio worked out from them must guard against caseCnt being 0.
	 */
	private int caseCnt;
	private int finishCaseCnt;
	private int guildRankLimit;
	private int integral;
	private String name;
	/**
	 * processNum and notProcessNum are also separate counters, with no sum or range check.
	 */
	private int notProcessNum;
	private int processNum;
	private String taskIcon;
	private int taskId;
	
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
	@Override
	public String toString() {
		// Lists the fields in a different order from their declaration, starting with taskId.
		return "GuildTaskStatics [taskId=" + taskId + ", taskIcon=" + taskIcon
				+ ", name=" + name + ", guildRankLimit=" + guildRankLimit
				+ ", integral=" + integral + ", caseCnt=" + caseCnt
				+ ", finishCaseCnt=" + finishCaseCnt + ", processNum="
				+ processNum + ", notProcessNum=" + notProcessNum + "]";
	}
	
	
}
