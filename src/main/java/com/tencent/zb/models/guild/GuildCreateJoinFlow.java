/*
 * Records one guild create-or-join entry: the guild's id, name, badge, declaration and platform, a
 * numeric status with a separate text description, creator and president ids and nicknames, the
 * creation time, and an int that tells creation from joining. Fields are public, with accessors
 * that pass values through and check nothing. Creator and president ids are Strings here, while
 * Guild keeps them as long, so moving data between the two needs parsing. Its IModelArguments
 * method returns null.
 */
package com.tencent.zb.models.guild;

import android.content.ContentValues;

import com.tencent.zb.models.IModelArguments;

import java.io.Serializable;

public class GuildCreateJoinFlow implements Serializable,IModelArguments {

	public static final long serialVersionUID = -4715812363585251221L;
	public static final String TAG = "GuildCreateJoinFlow";

	/**
	 * 战队Id
	 */
	public int guildId;
	/**
	 * 战队名称
	 */
	public String guildName;
	/**
	 * 战队徽章
	 */
	public String guildBadge;
	/**
	 * 战队宣言
	 */
	public String declaration;
	/**
	 * 平台
	 */
	public int platform;
	/**
	 * 状态
	 */
	public int status;
	/**
	 * 状态描述
	 */
	public String statusDesc;
	/**
	 * 创建者uin
	 */
	public String createUin;
	/**
	 * 创建者昵称
	 */
	public String createNick;
	/**
	 * 创建时间
	 */
	public String createdAt;
	/**
	 * 会长uin
	 */
	public String presidentUin;
	/**
	 * 会长昵称
	 */
	public String presidentNick;
	/**
	 * 创建或加入
	 */
	public int isCreateOrJoin;



	/**
	 * Guild id, name and badge carry a guild prefix here, unlike in Guild. Mapping code must
	 * therefore pair guildName with name and guildBadge with badge.
	 */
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

	/**
	 * status and statusDesc are independent, so setting one does not update the other.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	public void setStatusDesc(String statusDesc) {
		this.statusDesc = statusDesc;
	}

	/**
	 * This prints all 13 fields in declaration order, and unset Strings appear as null.
	 */
	@Override
	public String toString() {
		return "GuildCreateJoinFlow [guildId=" + guildId + ", guildName="
				+ guildName + ", guildBadge=" + guildBadge + ", declaration="
				+ declaration + ", platform=" + platform + ", status="
				+ status + ", statusDesc=" + statusDesc + ", createUin="
				+ createUin + ", createNick=" + createNick + ", createdAt="
				+ createdAt + ", presidentUin=" + presidentUin
				+ ", presidentNick=" + presidentNick + ", isCreateOrJoin="
				+ isCreateOrJoin + "]";
	}

	/**
	 * This returns null, so the result cannot be used as ContentValues without a null check.
	 */
	@Override
	public ContentValues getArgumenets() {
		ContentValues values = null;
		return values;
	}
}
