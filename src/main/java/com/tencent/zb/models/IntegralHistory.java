/*
 * Holds one points entry as serializable plain data: fourteen public fields covering the user,
 * task, case and gift it relates to, plus getters, setters and a toString that prints all
 * fourteen. Nothing ties the fields together: type and typeDesc, or giftId and giftName, are
 * stored independently, so a caller that changes one must update the other itself.
 */
package com.tencent.zb.models;

import java.io.Serializable;

public class IntegralHistory implements Serializable {

    public static final String TAG              = "IntegralHistory";
    /**
     * Shares its serialVersionUID value with Gift and other models; keep it unchanged while
     * earlier serialized entries must still load.
     */
    public static final long   serialVersionUID = -4715812363585251221L;
    /**
     * uin is long here, while Profile keeps it as a String and ReportCollect as an int, so moving
     * it between these models needs a conversion.
     */
    public long                uin;
    public long                taskId;
    public long                caseId;
    public int                 type;
    /**
     * integral and experience are long and unchecked; this class never looks at the sign of
     * integral, and the gain-or-spend direction is held separately in integralAndOrSub.
     */
    public long                integral;
    public long                experience;
    public long                giftId;
    public String              caseName;
    public String              createdAt;
    public String              typeDesc;
    public String              taskName;
    public String              giftName;
    public String              detail;
    // 流水是获取还是支出的标志
    public int                 integralAndOrSub;

    public long getCaseId() {
        return caseId;
    }

    public String getCaseName() {
        return caseName;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getDetail() {
        return detail;
    }

    public long getExperience() {
        return experience;
    }

    public long getGiftId() {
        return giftId;
    }

    public String getGiftName() {
        return giftName;
    }

    public long getIntegral() {
        return integral;
    }

    public int getIntegralAndOrSub() {
        return integralAndOrSub;
    }

    public long getTaskId() {
        return taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public int getType() {
        return type;
    }

    public String getTypeDesc() {
        return typeDesc;
    }

    /**
     * The getter is spelled getuin while the setter is setUin, so callers and any tool that pairs
     * accessors by name must use these exact spellings.
     */
    public long getuin() {
        return uin;
    }

    public void setCaseId(long caseId) {
        this.caseId = caseId;
    }

    public void setCaseName(String caseName) {
        this.caseName = caseName;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setExperience(long experience) {
        this.experience = experience;
    }

    public void setGiftId(long giftId) {
        this.giftId = giftId;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public void setIntegral(long integral) {
        this.integral = integral;
    }

    public void setIntegralAndOrSub(int integralAndOrSub) {
        this.integralAndOrSub = integralAndOrSub;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTypeDesc(String typeDesc) {
        this.typeDesc = typeDesc;
    }

    public void setUin(long uin) {
        this.uin = uin;
    }

    @Override
    public String toString() {
        return "IntegralHistory{" + "uin=" + uin + ", taskId=" + taskId + ", caseId=" + caseId
                + ", type=" + type + ", typeDesc='" + typeDesc + '\'' + ", integral=" + integral
                + ", experience=" + experience + ", createdAt='" + createdAt + '\'' + ", giftId="
                + giftId + ", caseName='" + caseName + '\'' + ", taskName='" + taskName + '\''
                + ", giftName='" + giftName + '\'' + ", detail='" + detail + '\''
                + ", integralAndOrSub=" + integralAndOrSub + '}';
    }
}
