/*
 * Plain bean for one case and the task it belongs to, with a getter and setter per field and a
 * toString that prints all four. It has only the implicit no-argument constructor, so callers fill
 * it through the setters or the public fields.
 */
package com.tencent.zb.models.guild;

import java.io.Serializable;

/**
 * A case of a task the guild has drawn. Serializable: the list is handed to the feedback screen
 * through SharedPreferencesUtils.
 */
public class GuildTaskCase implements Serializable {

    /**
     * Fixed so that stored copies still deserialize after compatible class changes; changing it
     * makes stored lists unreadable, and SharedPreferencesUtils.getObject then returns its
     * default.
     */
    public static final long serialVersionUID = -2316547306421158712L;
    public int caseId;
    public String caseName;
    public int taskId;
    public String taskName;

    public int getCaseId() {
        return caseId;
    }

    public void setCaseId(int caseId) {
        this.caseId = caseId;
    }

    public String getCaseName() {
        return caseName;
    }

    public void setCaseName(String caseName) {
        this.caseName = caseName;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    @Override
    public String toString() {
        return "GuildTaskCase [caseId=" + caseId + ", caseName=" + caseName + ", taskId=" + taskId
                + ", taskName=" + taskName + "]";
    }
}
