/*
 * Serializable record of one guild create or join entry. It holds the guild's id, name, badge and
 * declaration, its numeric status with a status text, and the creator and president. Both uins are
 * kept as strings here, unlike the long uins in Guild. There is no constructor, so fields stay 0
 * or null until set, and the setters store values unchecked.
 */
package com.tencent.zb.models;

import android.content.ContentValues;

import java.io.Serializable;

public class GuildCreateJoinFlow implements IModelArguments, Serializable {
	private static final String TAG = "GuildCreateJoinFlow";

	/**
	 * Fixes the serialized form. Changing it stops older serialized objects from being read.
	 */
	private static final long serialVersionUID = -4715812363585251221L;
	private int guildId;
	private String guildName;
	private String guildBadge;
	private String declaration;
	private int platform;
	/**
	 * The numeric status and statusDesc are set separately, and nothing here keeps them
	 * consistent.
	 */
	private int status;
	private String statusDesc;
	private String createUin;
	private String createNick;
	private String createdAt;
	private String presidentUin;
	private String presidentNick;
	/**
	 * A plain int. Nothing in this class limits the values it may take.
	 */
	private int isCreateOrJoin;

	public ContentValues getArgumenets() {
		return null;
	}

	public String getCreateNick() {
		return createNick;
	}

	public String getCreateUin() {
		return createUin;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public String getDeclaration() {
		return declaration;
	}

	public String getGuildBadge() {
		return guildBadge;
	}

	public int getGuildId() {
		return guildId;
	}

	public String getGuildName() {
		return guildName;
	}

	public int getIsCreateOrJoin() {
		return isCreateOrJoin;
	}

	public int getPlatform() {
		return platform;
	}

	public String getPresidentNick() {
		return presidentNick;
	}

	public String getPresidentUin() {
		return presidentUin;
	}

	public int getStatus() {
		return status;
	}

	public String getStatusDesc() {
		return statusDesc;
	}

	public void setCreateNick(String createNick) {
		this.createNick = createNick;
	}

	/**
	 * Stored as given, as text, so no numeric parsing happens here.
	 */
	public void setCreateUin(String createUin) {
		this.createUin = createUin;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public void setDeclaration(String declaration) {
		this.declaration = declaration;
	}

	public void setGuildBadge(String guildBadge) {
		this.guildBadge = guildBadge;
	}

	public void setGuildId(int guildId) {
		this.guildId = guildId;
	}

	public void setGuildName(String guildName) {
		this.guildName = guildName;
	}

	public void setIsCreateOrJoin(int isCreateOrJoin) {
		this.isCreateOrJoin = isCreateOrJoin;
	}

	public void setPlatform(int platform) {
		this.platform = platform;
	}

	public void setPresidentNick(String presidentNick) {
		this.presidentNick = presidentNick;
	}

	public void setPresidentUin(String presidentUin) {
		this.presidentUin = presidentUin;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setStatusDesc(String statusDesc) {
		this.statusDesc = statusDesc;
	}

	/**
	 * Lists every field, so a field added later must be added here to appear in logs.
	 */
	@Override
	public String toString() {
		return "GuildCreateJoinFlow [guildId=" + guildId + ", guildName="
				+ guildName + ", guildBadge=" + guildBadge + ", declaration="
				+ declaration + ", platform=" + platform + ", status=" + status
				+ ", statusDesc=" + statusDesc + ", createUin=" + createUin
				+ ", createNick=" + createNick + ", createdAt=" + createdAt
				+ ", presidentUin=" + presidentUin + ", presidentNick="
				+ presidentNick + ", isCreateOrJoin=" + isCreateOrJoin + "]";
	}

	
	
}
