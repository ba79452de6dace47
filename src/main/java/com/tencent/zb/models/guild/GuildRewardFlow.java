/*
 * Records one experience entry for a guild: the task and case it belongs to with their names, a
 * numeric type with its description, the experience amount, and creation and update times as
 * strings. Fields are public with pass-through accessors. Unlike the other IModelArguments models
 * here, getArgumenets returns an empty ContentValues rather than null.
 */
package com.tencent.zb.models.guild;

import android.content.ContentValues;

import com.tencent.zb.models.IModelArguments;

import java.io.Serializable;

public class GuildRewardFlow implements Serializable,IModelArguments {

	public static final long serialVersionUID = -4715812363585251221L;
	public static final String TAG = "GuildRewardFlow";
	
	/**
	 * The entry id is a long, while taskId, caseId and guildId are ints.
	 */
	public long id;
	public int taskId;
	public int caseId;
	public int guildId;
	/**
	 * type and typeDesc are set separately, and this class does not keep them consistent.
	 */
	public int type;
	public String typeDesc;
	public int experience;
	/**
	 * Timestamps stay as strings in whatever format they were given, and nothing here parses them.
	 */
	public String createdAt;
	public String caseName;
	public String taskName;
	public String updatedAt;
	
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
		return "GuildRewardFlow [id=" + id + ", taskId=" + taskId + ", caseId="
				+ caseId + ", guildId=" + guildId + ", type=" + type
				+ ", typeDesc=" + typeDesc + ", experience=" + experience
				+ ", createdAt=" + createdAt + ", caseName=" + caseName
				+ ", taskName=" + taskName + ", updatedAt=" + updatedAt + "]";
	}

	@Override
	public ContentValues getArgumenets() {
		// The map is new and empty, so callers never get null here but also receive no fields to
		// write.
		ContentValues values = new ContentValues();
		return values;
	}
}
