/*
 * Serializable record of one case flow entry. It holds task and case ids and names, status codes
 * with matching description strings, feedback text and integrals, timestamps kept as strings, and
 * a list of ReportCollect results. Every field is public with a plain getter and setter, and none
 * of them converts, validates or cross-checks values. Agreement between a code and its description
 * therefore rests on whoever fills the object.
 */
package com.tencent.zb.models;

import java.io.Serializable;
import java.util.ArrayList;

public class TestCaseFlow implements Serializable {

	/**
	 * Explicit value that keeps the stream class identity stable; changing it makes deserializing
	 * previously written flows throw InvalidClassException.
	 */
	public static final long serialVersionUID = 1L;
	/**
	 * The only long id; taskId and caseId are ints.
	 */
	public long id;
	public String uin;
	/**
	 * The status code and its text are set separately, and nothing here keeps them in agreement.
	 */
	public int caseStatus;
	public String caseStatusDesc;
	/**
	 * Timestamps stay as strings with no parsing, so their format is whatever the supplier used.
	 */
	public String createdAt;
	public int integral;
	/**
	 * The result exists both as text here and as an int in resultValue, and each has its own
	 * setter.
	 */
	public String result;
	public int resultValue;
	public int feedbackProcessStatus;
	public String feedbackProcessStatusDesc;
	public int quesId;
	public int quesType;
	public String processResultDesc;
	public int guildProcessResult;
	/**
	 * feedbackIntegral, integral and needExecuteIntegral are three separate counts; no method here
	 * sums or compares them.
	 */
	public int feedbackIntegral;
	/**
	 * An int rather than a boolean, read through getIsFeedbackProcessed.
	 */
	public int isFeedbackProcessed;
	public String feedbackReply;
	public String feedbackContent;
	public String updatedAt;
	public int taskId;
	public String taskName;
	public int caseId;
	public String caseName;
	/**
	 * Kept as a string, like the other timestamps.
	 */
	public String redPointTime;
	public String imageUrl;
	public String attachment;
	/**
	 * Serializing a flow with a non-empty list requires ReportCollect to be serializable, because
	 * ArrayList writes each element.
	 */
	public ArrayList<ReportCollect> collectResult;
	/**
	 * The only field with an initializer, so new flows start with it false; its accessors use the
	 * boolean bean names isShowCheckBox and setShowCheckBox.
	 */
	public boolean isShowCheckBox = false;
	/**
	 * needProcess, handleOrShow and showAppeal are plain int flags, and nothing in this class
	 * checks their values.
	 */
	public int needProcess;
	public int needExecuteIntegral;
	public int handleOrShow;
	public int showAppeal;
	public String getAttachment() {
		return attachment;
	}
	public int getCaseId() {
		return caseId;
	}
	public String getCaseName() {
		return caseName;
	}
	public int getCaseStatus() {
		return caseStatus;
	}
	public String getCaseStatusDesc() {
		return caseStatusDesc;
	}
	/**
	 * Returns the stored list itself, so callers edit the flow's own list.
	 */
	public ArrayList<ReportCollect> getCollectResult() {
		return collectResult;
	}
	public String getCreatedAt() {
		return createdAt;
	}
	public String getFeedbackContent() {
		return feedbackContent;
	}
	public int getFeedbackIntegral() {
		return feedbackIntegral;
	}
	public int getFeedbackProcessStatus() {
		return feedbackProcessStatus;
	}
	public String getFeedbackProcessStatusDesc() {
		return feedbackProcessStatusDesc;
	}
	public String getFeedbackReply() {
		return feedbackReply;
	}
	public int getGuildProcessResult() {
		return guildProcessResult;
	}
	public int getHandleOrShow() {
		return handleOrShow;
	}
	/**
	 * Returns long to match the id field, unlike getTaskId and getCaseId.
	 */
	public long getId() {
		return id;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public int getIntegral() {
		return integral;
	}
	public int getIsFeedbackProcessed() {
		return isFeedbackProcessed;
	}
	public int getNeedExecuteIntegral() {
		return needExecuteIntegral;
	}
	public int getNeedProcess() {
		return needProcess;
	}
	public String getProcessResultDesc() {
		return processResultDesc;
	}
	public int getQuesId() {
		return quesId;
	}
	public int getQuesType() {
		return quesType;
	}
	public String getRedPointTime() {
		return redPointTime;
	}
	public String getResult() {
		return result;
	}
	public int getResultValue() {
		return resultValue;
	}
	public int getShowAppeal() {
		return showAppeal;
	}
	public int getTaskId() {
		return taskId;
	}
	public String getTaskName() {
		return taskName;
	}
	public String getUin() {
		return uin;
	}
	public String getUpdatedAt() {
		return updatedAt;
	}
	public boolean isShowCheckBox() {
		return isShowCheckBox;
	}
	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}
	public void setCaseId(int caseId) {
		this.caseId = caseId;
	}
	public void setCaseName(String caseName) {
		this.caseName = caseName;
	}
	public void setCaseStatus(int caseStatus) {
		this.caseStatus = caseStatus;
	}
	public void setCaseStatusDesc(String caseStatusDesc) {
		this.caseStatusDesc = caseStatusDesc;
	}
	/**
	 * Keeps the caller's list reference without copying it.
	 */
	public void setCollectResult(ArrayList<ReportCollect> collectResult) {
		this.collectResult = collectResult;
	}
	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}
	public void setFeedbackContent(String feedbackContent) {
		this.feedbackContent = feedbackContent;
	}
	public void setFeedbackIntegral(int feedbackIntegral) {
		this.feedbackIntegral = feedbackIntegral;
	}
	public void setFeedbackProcessStatus(int feedbackProcessStatus) {
		this.feedbackProcessStatus = feedbackProcessStatus;
	}
	public void setFeedbackProcessStatusDesc(String feedbackProcessStatusDesc) {
		this.feedbackProcessStatusDesc = feedbackProcessStatusDesc;
	}
	public void setFeedbackReply(String feedbackReply) {
		this.feedbackReply = feedbackReply;
	}
	public void setGuildProcessResult(int guildProcessResult) {
		this.guildProcessResult = guildProcessResult;
	}
	public void setHandleOrShow(int handleOrShow) {
		this.handleOrShow = handleOrShow;
	}
	/**
	 * Takes a long, so ids beyond the int range fit here but not in taskId or caseId.
	 */
	public void setId(long id) {
		this.id = id;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public void setIntegral(int integral) {
		this.integral = integral;
	}
	public void setIsFeedbackProcessed(int isFeedbackProcessed) {
		this.isFeedbackProcessed = isFeedbackProcessed;
	}
	public void setNeedExecuteIntegral(int needExecuteIntegral) {
		this.needExecuteIntegral = needExecuteIntegral;
	}

	public void setNeedProcess(int needProcess) {
		this.needProcess = needProcess;
	}
	public void setProcessResultDesc(String processResultDesc) {
		this.processResultDesc = processResultDesc;
	}
	public void setQuesId(int quesId) {
		this.quesId = quesId;
	}
	public void setQuesType(int quesType) {
		this.quesType = quesType;
	}
	public void setRedPointTime(String redPointTime) {
		this.redPointTime = redPointTime;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public void setResultValue(int resultValue) {
		this.resultValue = resultValue;
	}
	public void setShowAppeal(int showAppeal) {
		this.showAppeal = showAppeal;
	}
	public void setShowCheckBox(boolean isShowCheckBox) {
		this.isShowCheckBox = isShowCheckBox;
	}
	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}
	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}
	public void setUin(String uin) {
		this.uin = uin;
	}
	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}
	@Override
	public String toString() {
		// Quotes string fields, so a null prints as 'null' and reads the same as the literal text
		// null; collectResult prints through ArrayList.toString, which calls each ReportCollect's
		// toString.
		return "TestCaseFlow{" +
				"id=" + id +
				", uin='" + uin + '\'' +
				", caseStatus=" + caseStatus +
				", caseStatusDesc='" + caseStatusDesc + '\'' +
				", createdAt='" + createdAt + '\'' +
				", integral=" + integral +
				", result='" + result + '\'' +
				", resultValue=" + resultValue +
				", feedbackProcessStatus=" + feedbackProcessStatus +
				", feedbackProcessStatusDesc='" + feedbackProcessStatusDesc + '\'' +
				", quesId=" + quesId +
				", quesType=" + quesType +
				", processResultDesc='" + processResultDesc + '\'' +
				", guildProcessResult=" + guildProcessResult +
				", feedbackIntegral=" + feedbackIntegral +
				", isFeedbackProcessed=" + isFeedbackProcessed +
				", feedbackReply='" + feedbackReply + '\'' +
				", feedbackContent='" + feedbackContent + '\'' +
				", updatedAt='" + updatedAt + '\'' +
				", taskId=" + taskId +
				", taskName='" + taskName + '\'' +
				", caseId=" + caseId +
				", caseName='" + caseName + '\'' +
				", redPointTime='" + redPointTime + '\'' +
				", imageUrl='" + imageUrl + '\'' +
				", attachment='" + attachment + '\'' +
				", collectResult=" + collectResult +
				", isShowCheckBox=" + isShowCheckBox +
				", needProcess=" + needProcess +
				", needExecuteIntegral=" + needExecuteIntegral +
				", handleOrShow=" + handleOrShow +
				", showAppeal=" + showAppeal +
				'}';
	}
}
