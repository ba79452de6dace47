/*
 * Serializable holder of counters for one case of one task, such as executing and passing uin
 * counts, processed and unprocessed counts, and finished cases, with the case name and its
 * integral. There is no constructor, so every field is 0 or null until a setter runs. The setters
 * store any value without checks.
 */
package com.tencent.zb.models;

import java.io.Serializable;

public class GuildCaseStatics implements Serializable {
	private static final String TAG = "GuildCaseStatics";

	/**
	 * Fixes the serialized form. Changing it breaks reading objects that were serialized earlier.
	 */
	private static final long serialVersionUID = -4715812363585251221L;

	private int taskId;
	private int caseId;
	private String name;
	private int integral;
	private int execUinCnt;
	private int passUinCnt;
	private int processNum;
	private int notProcessNum;
	private int finishCaseCnt;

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
	 * Lists every field, so a new field has to be added here to appear in logs.
	 */
	@Override
	public String toString() {
		return "GuildCaseStatics [taskId=" + taskId + ", caseId=" + caseId
				+ ", name=" + name + ", integral=" + integral + ", execUinCnt="
				+ execUinCnt + ", passUinCnt=" + passUinCnt + ", processNum="
				+ processNum + ", notProcessNum=" + notProcessNum
				+ ", finishCaseCnt=" + finishCaseCnt + "]";
	}
	
	

	
}
