/*
 * Carries per-case progress figures within a task: task and case ids, the case name, its points
 * value, how many people ran it and passed it, and how many cases are in progress, not yet handled
 * or finished. Getters and setters pass values through unchanged, and no totals are derived, so
 * nothing checks that processNum, notProcessNum and finishCaseCnt add up. Unlike Guild, it does
 * not implement IModelArguments.
 */
package com.tencent.zb.models.guild;

import java.io.Serializable;

public class GuildCaseStatics implements Serializable {

	/**
	 * This literal is shared with the other guild models, but Java compares it only against
	 * serialized GuildCaseStatics data.
	 */
	public static final long serialVersionUID = -4715812363585251221L;
	public static final String TAG = "GuildCaseStatics";
	/**
	 * 任务id
	 */
	public int taskId;
	/**
	 * 案例id
	 */
	public int caseId;
	/**
	 * 用例名
	 */
	public String name;
	/**
	 * 任务积分
	 */
	public int integral;
	/**
	 * 当前任务陪跑人数
	 */
	public int execUinCnt;
	
	/**
	 * 当前任务通过人数
	 */
	public int passUinCnt;
	
	/**
	 * 当前任务进行中用例数
	 */
	public int processNum;
	/**
	 * 当前任务未处理用例数
	 */
	public int notProcessNum;
	
	/**
	 * 当前任务完成用例数
	 */
	public int finishCaseCnt;

	public int getCaseId() {
		return caseId;
	}

	public int getExecUinCnt() {
		return execUinCnt;
	}

	public int getFinishCaseCnt() {
		return finishCaseCnt;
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

	public int getPassUinCnt() {
		return passUinCnt;
	}

	public int getProcessNum() {
		return processNum;
	}

	public int getTaskId() {
		return taskId;
	}

	/**
	 * Setters accept any int, including negatives.
	 */
	public void setCaseId(int caseId) {
		this.caseId = caseId;
	}

	public void setExecUinCnt(int execUinCnt) {
		this.execUinCnt = execUinCnt;
	}

	public void setFinishCaseCnt(int finishCaseCnt) {
		this.finishCaseCnt = finishCaseCnt;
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

	public void setPassUinCnt(int passUinCnt) {
		this.passUinCnt = passUinCnt;
	}

	public void setProcessNum(int processNum) {
		this.processNum = processNum;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	/**
	 * This prints all nine fields, and an unset name shows as null.
	 */
	@Override
	public String toString() {
		return "GuildCaseStatics [taskId=" + taskId + ", caseId=" + caseId
				+ ", name=" + name + ", integral=" + integral
				+ ", execUinCnt=" + execUinCnt + ", passUinCnt=" + passUinCnt
				+ ", processNum=" + processNum + ", notProcessNum="
				+ notProcessNum + ", finishCaseCnt=" + finishCaseCnt + "]";
	}
}
