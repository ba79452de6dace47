/*
 * Serializable value object for one feedback entry: its id, title, text, image URL, environment
 * info, reply, a status code, a type code and the update time held as a string. It is filled field
 * by field through setters or all at once through the full constructor, and read through getters.
 * The feedback list adapter, for example, uses the type code to choose a label and the reply to
 * decide whether to show the reply marker.
 */
package com.tencent.zb.models;

import java.io.Serializable;

public class Feedback implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances compatible for as long as it stays
	 * unchanged.
	 */
	private static final long serialVersionUID = -4715812363585251221L;

	private long id;
	private String title;
	private String feedback;
	private String imageUrl;
	private String envInfo;
	private String reply;
	private int status;
	private String updateAt;
	private int ftype;

	public Feedback() {

	}

	/**
	 * The arguments put ftype before updateAt, which is not the order the fields are declared in.
	 */
	public Feedback(long id, String title, String feedback, String imageUrl,
			String envInfo, String reply, int status, int ftype, String updateAt) {
		super();
		this.id = id;
		this.title = title;
		this.feedback = feedback;
		this.imageUrl = imageUrl;
		this.envInfo = envInfo;
		this.reply = reply;
		this.status = status;
		this.ftype = ftype;
		this.updateAt = updateAt;
	}

	public String getEnvInfo() {
		return envInfo;
	}

	public String getFeedback() {
		return feedback;
	}

	public int getFtype() {
		return ftype;
	}

	public long getId() {
		return id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getReply() {
		return reply;
	}

	public int getStatus() {
		return status;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * This getter and setUpateAt are the accessors for updateAt; the list adapter reads the time
	 * through this one.
	 */
	public String getUpateAt() {
		return updateAt;
	}

	public void setEnvInfo(String envInfo) {
		this.envInfo = envInfo;
	}

	public void setFeedback(String feedback) {
		this.feedback = feedback;
	}

	public void setFtype(int ftype) {
		this.ftype = ftype;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setReply(String reply) {
		this.reply = reply;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUpateAt(String updateAt) {
		this.updateAt = updateAt;
	}

	@Override
	public String toString() {
		// ftype is not part of this string.
		return "id: " + id
				+ ", title: " + title
				+ ", feedback: " + feedback
				+ ", imageUrl: " + imageUrl
				+", envInfo: " + envInfo
				+ ", reply:" + reply 
				+ ", status:" + status
				+ ", updateAt:" + updateAt;
	}

}
