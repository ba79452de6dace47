/*
 * Holds one guild's profile and statistics as a plain value object: its id, name, badge and
 * declaration, creator and president details, member count and limit, rank and experience, task
 * and feedback counters, and flags about the viewing user. Every field is public and also has a
 * getter and a setter that read or store it unchanged, so direct field access and accessor calls
 * see the same state. Nothing here validates or links fields. The object is serializable, and its
 * IModelArguments method returns null.
 */
package com.tencent.zb.models.guild;

import android.content.ContentValues;

import com.tencent.zb.models.IModelArguments;

import java.io.Serializable;

public class Guild implements Serializable,IModelArguments {

	/**
	 * Java serialization checks this id when reading a stream, and a change makes earlier
	 * serialized Guild objects fail with InvalidClassException. The other guild models use the
	 * same literal, which does not clash because the id is compared only within its own class.
	 */
	public static final long serialVersionUID = -4715812363585251221L;
	/**
	 * This holds the class's simple name. Because it is static, it is not part of the serialized
	 * state.
	 */
	public static final String TAG = "Guild";
	/**
	 * 战队id
	 */
	public int id;
	/**
	 * 战队名称
	 */
	public String name;
	/**
	 * 战队徽章
	 */
	public String badge;
	/**
	 * 战队宣言
	 */
	public String declaration;
	/**
	 * 平台
	 */
	public int platform;
	/**
	 * 战队会员数量
	 */
	public int userNum;
	/**
	 * 战队会员数量上限
	 */
	public int userNumLimit;
	/**
	 * 战队状态
	 */
	public int state;
	/**
	 * 战队创建者腾讯号
	 */
	public long createUin;
	/**
	 * 战队创建者昵称
	 */
	public String createNick;
	/**
	 * 战队创建时间
	 */
	public String createdAt;
	/**
	 * 团队QQ群号
	 */
	public String qqGroup;
	/**
	 * 团队QQ群秘钥
	 */
	public String qqGroupKey;
	/**
	 * 团队会长腾讯号
	 */
	public long presidentUin;
	/**
	 * 团队会长昵称
	 */
	public String presidentNick;
	/**
	 * 副会长
	 */
	public String vicePresident;
	/**
	 * 团队排名
	 */
	public int rank;
	/**
	 * 团队经验值
	 */
	public int experience;
	/**
	 * 当前人是否加入
	 */
	public int isJoin;
	/**
	 * 当前人在战队中的身份
	 */
	public int identity;
	/**
	 * 战队覆盖产品数量
	 */
	public int coverModelNum;
	/**
	 * 战队活跃度
	 */
	public int activeDegree;
	/**
	 * 领取任务数
	 */
	public int drawedTaskCnt;
	/**
	 * 完成任务数
	 */
	public int finishedTaskCnt;
	/**
	 * 有效建议数
	 */
	public int validFeedbackCnt;
	/**
	 * 总共建议数
	 */
	public int feedbackCnt;
	/**
	 * 团队排名经验值得分
	 */
	public int rankScore;
	/**
	 * 上级战队名称
	 */
	public String upperGuildName;
	/**
	 * 离升级战队差距经验值
	 */
	public int upperGuildDiffExperience;
	/**
	 * 战队排名最大经验值
	 */
	public int rankMaxExperience;
	/**
	 * 是否可以创建战队
	 */
	public int createGuildEnable;

	/**
	 * Getters return the fields as stored. Int counters are 0 and String fields are null until
	 * they are set, so callers must expect null for the text values.
	 */
	public int getActiveDegree() {
		return activeDegree;
	}

	public String getBadge() {
		return badge;
	}

	public int getCoverModelNum() {
		return coverModelNum;
	}

	public int getCreateGuildEnable() {
		return createGuildEnable;
	}

	public String getCreateNick() {
		return createNick;
	}

	/**
	 * Creator and president ids are long here, while GuildCreateJoinFlow keeps the same kinds of
	 * ids as String, so copying between the two needs an explicit conversion.
	 */
	public long getCreateUin() {
		return createUin;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public String getDeclaration() {
		return declaration;
	}

	public int getDrawedTaskCnt() {
		return drawedTaskCnt;
	}

	public int getExperience() {
		return experience;
	}

	public int getFeedbackCnt() {
		return feedbackCnt;
	}

	public int getFinishedTaskCnt() {
		return finishedTaskCnt;
	}

	public int getId() {
		return id;
	}

	public int getIdentity() {
		return identity;
	}

	public int getIsJoin() {
		return isJoin;
	}

	public String getName() {
		return name;
	}

	public int getPlatform() {
		return platform;
	}

	public String getPresidentNick() {
		return presidentNick;
	}

	public long getPresidentUin() {
		return presidentUin;
	}

	public String getQqGroup() {
		return qqGroup;
	}

	public String getQqGroupKey() {
		return qqGroupKey;
	}

	public int getRank() {
		return rank;
	}

	public int getRankMaxExperience() {
		return rankMaxExperience;
	}

	public int getRankScore() {
		return rankScore;
	}

	public int getState() {
		return state;
	}

	public int getUpperGuildDiffExperience() {
		return upperGuildDiffExperience;
	}

	public String getUpperGuildName() {
		return upperGuildName;
	}

	public int getUserNum() {
		return userNum;
	}

	public int getUserNumLimit() {
		return userNumLimit;
	}

	public int getValidFeedbackCnt() {
		return validFeedbackCnt;
	}

	public String getVicePresident() {
		return vicePresident;
	}

	/**
	 * Setters store the argument with no range or null checks. For example, setUserNum(60) is
	 * accepted even when userNumLimit is 50.
	 */
	public void setActiveDegree(int activeDegree) {
		this.activeDegree = activeDegree;
	}

	public void setBadge(String badge) {
		this.badge = badge;
	}

	public void setCoverModelNum(int coverModelNum) {
		this.coverModelNum = coverModelNum;
	}

	public void setCreateGuildEnable(int createGuildEnable) {
		this.createGuildEnable = createGuildEnable;
	}

	public void setCreateNick(String createNick) {
		this.createNick = createNick;
	}

	public void setCreateUin(long createUin) {
		this.createUin = createUin;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public void setDeclaration(String declaration) {
		this.declaration = declaration;
	}

	public void setDrawedTaskCnt(int drawedTaskCnt) {
		this.drawedTaskCnt = drawedTaskCnt;
	}

	public void setExperience(int experience) {
		this.experience = experience;
	}

	public void setFeedbackCnt(int feedbackCnt) {
		this.feedbackCnt = feedbackCnt;
	}

	public void setFinishedTaskCnt(int finishedTaskCnt) {
		this.finishedTaskCnt = finishedTaskCnt;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIdentity(int identity) {
		this.identity = identity;
	}

	public void setIsJoin(int isJoin) {
		this.isJoin = isJoin;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPlatform(int platform) {
		this.platform = platform;
	}

	public void setPresidentNick(String presidentNick) {
		this.presidentNick = presidentNick;
	}

	public void setPresidentUin(long presidentUin) {
		this.presidentUin = presidentUin;
	}

	public void setQqGroup(String qqGroup) {
		this.qqGroup = qqGroup;
	}

	public void setQqGroupKey(String qqGroupKey) {
		this.qqGroupKey = qqGroupKey;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setRankMaxExperience(int rankMaxExperience) {
		this.rankMaxExperience = rankMaxExperience;
	}

	public void setRankScore(int rankScore) {
		this.rankScore = rankScore;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setUpperGuildDiffExperience(int upperGuildDiffExperience) {
		this.upperGuildDiffExperience = upperGuildDiffExperience;
	}

	public void setUpperGuildName(String upperGuildName) {
		this.upperGuildName = upperGuildName;
	}

	public void setUserNum(int userNum) {
		this.userNum = userNum;
	}

	public void setUserNumLimit(int userNumLimit) {
		this.userNumLimit = userNumLimit;
	}

	public void setValidFeedbackCnt(int validFeedbackCnt) {
		this.validFeedbackCnt = validFeedbackCnt;
	}

	public void setVicePresident(String vicePresident) {
		this.vicePresident = vicePresident;
	}

	/**
	 * This lists all 31 instance fields, grouped differently from their declaration order. A new
	 * field must be added here by hand, or it will not appear in the text.
	 */
	@Override
	public String toString() {
		// Concatenation prints null fields as the word null. For example, new Guild(5, 1, 0,
		// "A").toString() starts with Guild [id=5, name=A, badge=null, declaration=null and shows
		// 0 for every unset number.
		return "Guild [id=" + id + ", name=" + name + ", badge=" + badge
				+ ", declaration=" + declaration + ", qqGroup=" + qqGroup
				+ ", qqGroupKey=" + qqGroupKey + ", platform=" + platform
				+ ", state=" + state
				+ ", createUin=" + createUin + ", createNick=" + createNick
				+ ", createdAt=" + createdAt + ", presidentUin=" + presidentUin
				+ ", presidentNick=" + presidentNick + ", vicePresident="
				+ vicePresident + ", rank=" + rank + ", experience="
				+ experience + ", userNum=" + userNum + ", userNumLimit="
				+ userNumLimit + ", isJoin=" + isJoin + ", identity="
				+ identity + ", coverModelNum=" + coverModelNum
				+ ", activeDegree=" + activeDegree + ", drawedTaskCnt="
				+ drawedTaskCnt + ", finishedTaskCnt=" + finishedTaskCnt
				+ ", validFeedbackCnt=" + validFeedbackCnt + ", feedbackCnt="
				+ feedbackCnt + ", rankScore=" + rankScore
				+ ", upperGuildName=" + upperGuildName
				+ ", upperGuildDiffExperience=" + upperGuildDiffExperience
				+ ", rankMaxExperience=" + rankMaxExperience
				+ ", createGuildEnable=" + createGuildEnable + "]";
	}

	/**
	 * This constructor leaves every field at its Java default, for code that fills the object
	 * later through setters or the public fields.
	 */
	public Guild(){
		
	}
	
	/**
	 * The argument order is id, identity, state, name, which differs from the field order. All
	 * other fields stay at 0 or null.
	 */
	public Guild(int id, int identity, int state, String name) {
		super();
		this.id = id;
		this.identity = identity;
		this.state = state;
		this.name = name;
	}

	/**
	 * This returns null rather than a filled ContentValues, so a caller must null-check the result
	 * before reading from it or inserting it.
	 */
	@Override
	public ContentValues getArgumenets() {
		ContentValues values = null;
		return values;
	}
}
