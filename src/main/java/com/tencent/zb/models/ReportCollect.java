/*
 * Holds one collected report item as serializable plain data: fourteen public fields, a getter and
 * setter for each, and a toString that prints all fourteen. Ten fields are int, including uin and
 * the ids of the task, case, report and guild it relates to, while feedback, collectUrl,
 * invalidTypeDesc and md5 are Strings.
 */
package com.tencent.zb.models;

import java.io.Serializable;

public class ReportCollect implements Serializable {
    public static final String TAG             = "ReportCollect";
    /**
     * This serialVersionUID value differs from the one most other models share; changing it stops
     * earlier serialized ReportCollect objects from being read.
     */
    public static final long serialVersionUID  = -4717815366585251221L;

    public int id;
    public int uin;
    public int subType;
    public int taskId;
    public int caseId;
    public int reportId;
    public int guildId;
    public String feedback;
    public String collectUrl;
    /**
     * isValid and isProcessed are ints rather than booleans, so any value can be stored; the class
     * itself never checks them against invalidType or invalidTypeDesc.
     */
    public int isValid;
    public int invalidType;
    public String invalidTypeDesc;
    public int isProcessed;
    /**
     * md5 is only stored and returned; nothing here computes it or compares it with anything.
     */
    public String md5;
    public int getCaseId() {
        return caseId;
    }
    public String getCollectUrl() {
        return collectUrl;
    }
    public String getFeedback() {
        return feedback;
    }
    public int getGuildId() {
        return guildId;
    }
    public int getId() {
        return id;
    }
    public int getInvalidType() {
        return invalidType;
    }
    public String getInvalidTypeDesc() {
        return invalidTypeDesc;
    }
    public int getIsProcessed() {
        return isProcessed;
    }
    public int getIsValid() {
        return isValid;
    }
    public String getMd5() {
        return md5;
    }
    public int getReportId() {
        return reportId;
    }
    public int getSubType() {
        return subType;
    }
    public int getTaskId() {
        return taskId;
    }
    public int getUin() {
        return uin;
    }
    public void setCaseId(int caseId) {
        this.caseId = caseId;
    }
    public void setCollectUrl(String collectUrl) {
        this.collectUrl = collectUrl;
    }
    public void setFeedback(String feedeack) {
        this.feedback = feedeack;
    }
    public void setGuildId(int guildId) {
        this.guildId = guildId;
    }
    public void setId(int id) {
        this.id = id;
    }
    public void setInvalidType(int invalidType) {
        this.invalidType = invalidType;
    }
    public void setInvalidTypeDesc(String invalidTypeDesc) {
        this.invalidTypeDesc = invalidTypeDesc;
    }
    public void setIsProcessed(int isProcessed) {
        this.isProcessed = isProcessed;
    }
    public void setIsValid(int isValid) {
        this.isValid = isValid;
    }
    public void setMd5(String md5) {
        this.md5 = md5;
    }
    public void setReportId(int reportId) {
        this.reportId = reportId;
    }
    public void setSubType(int subType) {
        this.subType = subType;
    }
    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }
    public void setUin(int uin) {
        this.uin = uin;
    }
    
    @Override
    public String toString() {
        // Builds a bracketed list of every field name and value, with Strings printed unquoted and
        // null shown as null.
        return "ReportCollect [id=" + id + ", uin=" + uin + ", subType=" + subType + ", taskId=" + taskId + ", caseId="
                + caseId + ", reportId=" + reportId + ", guildId=" + guildId + ", feedback=" + feedback
                + ", collectUrl=" + collectUrl + ", isValid=" + isValid + ", invalidType=" + invalidType
                + ", invalidTypeDesc=" + invalidTypeDesc + ", isProcessed=" + isProcessed + ", md5=" + md5 + "]";
    }
}
