/*
 * Holds one guild reward-flow record: the task and case it refers to, a numeric type with its
 * description, an experience amount, and creation and update times kept as text. It is a plain
 * Serializable value object whose setters do no checking. Its getArgumenets returns a fresh empty
 * ContentValues on each call, so it adds no columns.
 */
package com.tencent.zb.models;

import android.content.ContentValues;

import java.io.Serializable;

public class GuildRewardFlow implements IModelArguments, Serializable {
	/**
	 * This is the same number as in GuildMember; Java serialization matches the value per class,
	 * so the two classes sharing it causes no clash.
	 */
	private static final long serialVersionUID = -4715812363585251221L;
    private static final String TAG = "GuildRewardFlow";

	private int caseId;
	private String caseName;
	private String createdAt;
	private int experience;
	private int guildId;
    private long id;
	private int taskId;
	private String taskName;
	/**
	 * type and typeDesc are set independently; nothing here keeps the code and its description
	 * consistent.
	 */
	private int type;
	private String typeDesc;
	private String updatedAt;

	@Override
	public ContentValues getArgumenets() {
		// Each call returns a new empty instance, so a caller can add entries without affecting
		// later calls. Unlike GuildMember, a caller never receives null here.
		ContentValues values = new ContentValues();
		return values;
	}

	public int getCaseId() {
		return caseId;
	}

	public String getCaseName() {
		return caseName;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public int getExperience() {
		return experience;
	}

	public int getGuildId() {
		return guildId;
	}

	public long getId() {
		return id;
	}

	public int getTaskId() {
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

	public String getUpdatedAt() {
		return updatedAt;
	}

	public void setCaseId(int caseId) {
		this.caseId = caseId;
	}

	public void setCaseName(String caseName) {
		this.caseName = caseName;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public void setExperience(int experience) {
		this.experience = experience;
	}

	public void setGuildId(int guildId) {
		this.guildId = guildId;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setTaskId(int taskId) {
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

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}

	@Override
	public String toString() {
		// Prints every field; unset Strings appear as null and unset ints as 0.
		return "GuildRewardFlow [id=" + id + ", taskId=" + taskId + ", caseId="
				+ caseId + ", guildId=" + guildId + ", type=" + type
				+ ", typeDesc=" + typeDesc + ", experience=" + experience
				+ ", createdAt=" + createdAt + ", caseName=" + caseName
				+ ", taskName=" + taskName + ", updatedAt=" + updatedAt + "]";
	}

}
