/*
 * Serializable bean describing one test case: its text fields, an integral value, several integer
 * status codes, run start and end times, and a per-key map of log sizes. All fields are public and
 * are also exposed through getters and setters. Nothing here validates or links the fields, and
 * toString prints every one of them.
 */
package com.tencent.zb.models;

import java.io.Serializable;
import java.util.HashMap;

public class TestCase implements Serializable {

	
	/**
	 * A fixed value keeps serialized instances readable after compatible class changes.
	 * TestCaseFeedback uses the same number, and the two do not clash because serialization also
	 * matches the class name.
	 */
	public static final long serialVersionUID = -3628233600781082087L;
	public int id;
	public String name;
	public int type;
	public String scheme;
	public String desc;
	public String notice;
	public String step;
	public int integral;
	public int result;
	public int status;
	public int reportStatus;
	public String expectResult;
	public String logPath;
	public String detailImgs;
	/**
	 * Start and end of a run, kept as raw longs; no method here computes a duration or checks
	 * their order.
	 */
	public long startRunTime;
	public long endRunTime;
	/**
	 * HashMap is Serializable, so a filled map goes along when the case is serialized. The field
	 * is null until setLogSizeMap is called.
	 */
	public HashMap<String, Long> logSizeMap; 
	public int executeStatus;
	
	public String getDesc() {
		return desc;
	}
	public String getDetailImgs() {
		return detailImgs;
	}
	public long getEndRunTime() {
		return endRunTime;
	}
	
	public int getExecuteStatus() {
		return executeStatus;
	}
	public String getExpectResult() {
		return expectResult;
	}
	public int getId() {
		return id;
	}
	public int getIntegral() {
		return integral;
	}
	

	public String getLogPath() {
		return logPath;
	}
	public HashMap<String, Long> getLogSizeMap() {
		return logSizeMap;
	}
	public String getName() {
		return name;
	}
	public String getNotice() {
		return notice;
	}
	
	public int getReportStatus() {
		return reportStatus;
	}
	public int getResult() {
		return result;
	}
	public String getScheme() {
		return scheme;
	}
	public long getStartRunTime() {
		return startRunTime;
	}
	public int getStatus() {
		return status;
	}
	public String getStep() {
		return step;
	}
	public int getType() {
		return type;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public void setDetailImgs(String detailImgs) {
		this.detailImgs = detailImgs;
	}
	public void setEndRunTime(long endRunTime) {
		this.endRunTime = endRunTime;
	}
	
	
	public void setExecuteStatus(int executeStatus) {
		this.executeStatus = executeStatus;
	}
	public void setExpectResult(String expectResult) {
		this.expectResult = expectResult;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setIntegral(int integral) {
		this.integral = integral;
	}
	
	
	
	public void setLogPath(String logPath) {
		this.logPath = logPath;
	}
	/**
	 * Keeps the caller's map itself, so later changes to that map show through getLogSizeMap.
	 */
	public void setLogSizeMap(HashMap<String, Long> logSizeMap) {
		this.logSizeMap = logSizeMap;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setNotice(String notice) {
		this.notice = notice;
	}
	
	public void setReportStatus(int reportStatus) {
		this.reportStatus = reportStatus;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public void setScheme(String scheme) {
		this.scheme = scheme;
	}

	public void setStartRunTime(long startRunTime) {
		this.startRunTime = startRunTime;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	public void setStep(String step) {
		this.step = step;
	}
	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String toString() {
		// Appends logSizeMap through HashMap.toString, printing null when it was never set.
		return "TestCase [id=" + id + ", name=" + name + ", type=" + type
				+ ", scheme=" + scheme + ", desc=" + desc + ", notice="
				+ notice + ", step=" + step + ", integral=" + integral
				+ ", result=" + result + ", status=" + status
				+ ", reportStatus=" + reportStatus + ", expectResult="
				+ expectResult + ", logPath=" + logPath + ", detailImgs="
				+ detailImgs + ", startRunTime=" + startRunTime
				+ ", endRunTime=" + endRunTime + ", executeStatus="
				+ executeStatus + ", logSizeMap=" + logSizeMap + "]";
	}
	
	
}
