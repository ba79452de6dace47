/*
 * Carries one task-feedback record as a serializable bean of nineteen public fields with getters
 * and setters. The nineteen-argument constructor sets every field in declaration order, and the
 * no-argument constructor leaves them at defaults for setter-based filling. Numeric fields hold
 * result, status, reward and flag values as plain ints, and realCoverRate is a double. The times
 * are stored as strings.
 */
package com.tencent.zb.models;

import java.io.Serializable;

public class FeedbackTask implements Serializable{

    /**
     * This uses the same value as the other model beans, and Java serialization checks it
     * separately for each class.
     */
    public static final long serialVersionUID = -4715812363585251221L;
    public long id;
    public long uin;
    public int taskId;
    public int caseId;
    public int result;
    public int status;
    public int caseStatus;
    /**
     * realCoverRate is the only floating-point field, so it is set through a double setter and
     * printed as a double in toString.
     */
    public double realCoverRate;
    public String imageUrl;
    public String feedback;
    /**
     * The field is spelled updateAt here, with accessors getUpdateAt and setUpdateAt. ExcellentBug
     * and FeedbackProduct use updatedAt instead.
     */
    public String updateAt;
    public String reply;
    public int integral;
    public int experience;
    /**
     * isExcellent and isProcessed are int values rather than booleans, and this class does not
     * restrict them to 0 or 1.
     */
    public int isExcellent;
    public int isProcessed;
    /**
     * redPointTime is stored as a raw string, like the other time fields.
     */
    public String redPointTime;
    public String taskName;
    public String caseName;

    public int getCaseId() {
        return caseId;
    }

    public String getCaseName() {
        return caseName;
    }

    public int getCaseStatus() {
        return caseStatus;
    }

    public int getExperience() {
        return experience;
    }

    public String getFeedback() {
        return feedback;
    }

    public long getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getIntegral() {
        return integral;
    }

    public int getIsExcellent() {
        return isExcellent;
    }

    public int getIsProcessed() {
        return isProcessed;
    }

    public double getRealCoverRate() {
        return realCoverRate;
    }

    public String getRedPointTime() {
        return redPointTime;
    }

    public String getReply() {
        return reply;
    }

    public int getResult() {
        return result;
    }

    public int getStatus() {
        return status;
    }

    public int getTaskId() {
        return taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public long getUin() {
        return uin;
    }

    public String getUpdateAt() {
        return updateAt;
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

    public void setExperience(int experience) {
        this.experience = experience;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    public void setIsExcellent(int isExcellent) {
        this.isExcellent = isExcellent;
    }

    public void setIsProcessed(int isProcessed) {
        this.isProcessed = isProcessed;
    }

    public void setRealCoverRate(double realCoverRate) {
        this.realCoverRate = realCoverRate;
    }

    public void setRedPointTime(String redPointTime) {
        this.redPointTime = redPointTime;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public void setUin(long uin) {
        this.uin = uin;
    }

    public void setUpdateAt(String updateAt) {
        this.updateAt = updateAt;
    }

    /**
     * Lists all nineteen fields in declaration order, with null strings printed as "null".
     */
    @Override
    public String toString() {
        return "FeedbackTask [id=" + id + ", uin=" + uin + ", taskId="
                + taskId + ", caseId=" + caseId + ", result=" + result
                + ", status=" + status + ", caseStatus=" + caseStatus
                + ", realCoverRate=" + realCoverRate + ", imageUrl="
                + imageUrl + ", feedback=" + feedback + ", updateAt="
                + updateAt + ", reply=" + reply + ", integral=" + integral
                + ", experience=" + experience + ", isExcellent="
                + isExcellent + ", isProcessed=" + isProcessed
                + ", redPointTime=" + redPointTime + ", taskName="
                + taskName + ", caseName=" + caseName + "]";
    }

    /**
     * Positional arguments map one-to-one onto the fields in declaration order. Several adjacent
     * parameters share a type, such as taskId, caseId, result, status and caseStatus, so a swapped
     * argument compiles without error. Values are stored as given, without checks.
     */
    public FeedbackTask(long id, long uin, int taskId, int caseId,
                        int result, int status, int caseStatus, double realCoverRate,
                        String imageUrl, String feedback, String updateAt, String reply,
                        int integral, int experience, int isExcellent, int isProcessed,
                        String redPointTime, String taskName, String caseName) {

        this.id = id;
        this.uin = uin;
        this.taskId = taskId;
        this.caseId = caseId;
        this.result = result;
        this.status = status;
        this.caseStatus = caseStatus;
        this.realCoverRate = realCoverRate;
        this.imageUrl = imageUrl;
        this.feedback = feedback;
        this.updateAt = updateAt;
        this.reply = reply;
        this.integral = integral;
        this.experience = experience;
        this.isExcellent = isExcellent;
        this.isProcessed = isProcessed;
        this.redPointTime = redPointTime;
        this.taskName = taskName;
        this.caseName = caseName;
    }

    /**
     * Leaves every numeric field at 0 and every string at null until the setters fill them.
     */
    public FeedbackTask(){
    }


}
