/*
 * Carries one bug record as a serializable bean whose sixteen fields are public and also reachable
 * through getters and setters. The thirteen-argument constructor fills most fields, and the
 * remaining three must be set afterwards through setters. The no-argument constructor leaves every
 * field at its default so the record can be filled one field at a time.
 */
package com.tencent.zb.models;

import java.io.Serializable;

/**
 * @className: ExcellentBug
 * @packageName: com.tencent.zb.models
 */
public class ExcellentBug implements Serializable {

    /**
     * This uses the same value as the other model beans, and Java serialization checks it
     * separately for each class.
     */
    public static final long serialVersionUID = -4715812363585251221L;
    public long id;
    /**
     * It is a long like id, while taskId and caseId below are int, so values must fit each
     * declared type.
     */
    public long uin;
    public String userName;
    public int taskId;
    public int caseId;
    public String taskName;
    public String caseName;
    public String steps;
    public String feedback;
    public String imageUrl;
    public String envInfo;
    /**
     * Both time fields are stored as raw strings, and nothing here parses or checks their format.
     */
    public String startTime;
    public String updatedAt;
    /**
     * integration, avatar and caseImgs are not constructor parameters, so they stay 0 or null
     * unless set through their setters.
     */
    public int integration;
    public String avatar;
    public String caseImgs;

    public String getAvatar() {
        return avatar;
    }

    public int getCaseId() {
        return caseId;
    }

    public String getCaseImgs() {
        return caseImgs;
    }

    public String getCaseName() {
        return caseName;
    }

    public String getEnvInfo() {
        return envInfo;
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

    public int getIntegration() {
        return integration;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getSteps() {
        return steps;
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

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getUserName() {
        return userName;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCaseId(int caseId) {
        this.caseId = caseId;
    }

    public void setCaseImgs(String caseImgs) {
        this.caseImgs = caseImgs;
    }

    public void setCaseName(String caseName) {
        this.caseName = caseName;
    }

    public void setEnvInfo(String envInfo) {
        this.envInfo = envInfo;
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

    public void setIntegration(int integration) {
        this.integration = integration;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setSteps(String steps) {
        this.steps = steps;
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

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Concatenates all sixteen fields, with null strings printed as "null".
     */
    @Override
    public String toString() {
        return "id: " + id + ", " + "uin: " + uin + ", " + "taskId: " + taskId + ", " + "caseId: " + caseId + ", " +
                "envInfo: " + envInfo + ", " + "caseName:" + caseName + ", " + "taskName:" + taskName + ", " + "steps:" + steps + ", " +
                "caseImgs:" + caseImgs + ", " + "userName:" + userName + ", " + "avatar:" + avatar + ", " + "integration:" +
                integration + ", " + "imageUrl:" + imageUrl + ", " + "feedback:" + feedback + ", " + "startTime:" + startTime + ", " +
                "updatedAt:" + updatedAt;
    }

    /**
     * Assigns thirteen fields directly. updatedAt goes through its setter, which is a plain
     * assignment, so the effect is the same as assigning it directly.
     */
    public ExcellentBug(long id, long uin, String userName, int taskId, int caseId, String taskName, String caseName, String steps,
                        String feedback, String imageUrl, String envInfo, String startTime, String updatedAt) {

        this.id = id;
        this.uin = uin;
        this.userName = userName;
        this.taskId = taskId;
        this.caseId = caseId;
        this.taskName = taskName;
        this.caseName = caseName;
        this.steps = steps;
        this.feedback = feedback;
        this.imageUrl = imageUrl;
        this.envInfo = envInfo;
        this.startTime = startTime;
        setUpdatedAt(updatedAt);
    }

    /**
     * Leaves ids and integration at 0 and every string field at null until the setters run.
     */
    public ExcellentBug() {
    }

}
