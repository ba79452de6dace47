/*
 * Carries one feedback record as a serializable bean of thirteen public fields with getters and
 * setters. Records can be built empty and filled field by field, or built in one call through the
 * thirteen-argument constructor. Status and type are stored as plain integer codes, and all times
 * are stored as strings without parsing.
 */
package com.tencent.zb.models;

import java.io.Serializable;

/**
 * @className: FeedbackProduct
 * @packageName: com.tencent.zb.models
 */
public class FeedbackProduct implements Serializable {

    /**
     * This uses the same value as the other model beans, and Java serialization checks it
     * separately for each class.
     */
    public static final long serialVersionUID = -4715812363585251221L;
    public long id;
    public String title;
    public String feedback;
    public String imageUrl;
    public String envInfo;
    public String reply;
    /**
     * status and ftype are raw integer codes, and this class defines no meaning or allowed range
     * for them.
     */
    public int status;
    public int ftype;
    /**
     * createdAt, updatedAt and redPointTime are kept as the strings supplied, with no parsing or
     * ordering checks.
     */
    public String createdAt;
    public String updatedAt;
    public String productName;
    public String version;
    public String redPointTime;

    /**
     * Leaves id, status and ftype at 0 and every string field at null.
     */
    public FeedbackProduct() {
    }

    public String getCreatedAt() {
        return createdAt;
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

    public String getProductName() {
        return productName;
    }

    public String getRedPointTime() {
        return redPointTime;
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

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getVersion() {
        return version;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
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

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setRedPointTime(String redPointTime) {
        this.redPointTime = redPointTime;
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

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Lists all thirteen fields, with null strings printed as "null".
     */
    @Override
    public String toString() {
        return "FeedbackProduct [id=" + id + ", title=" + title
                + ", feedback=" + feedback + ", imageUrl=" + imageUrl
                + ", envInfo=" + envInfo + ", reply=" + reply + ", status="
                + status + ", ftype=" + ftype + ", createdAt=" + createdAt
                + ", updatedAt=" + updatedAt + ", productName=" + productName
                + ", version=" + version + ", redPointTime="
                + redPointTime + "]";
    }

    /**
     * Assigns every argument directly without validation. Its parameter order matches the field
     * order, so callers passing positional values must follow it exactly.
     */
    public FeedbackProduct(long id, String title, String feedback,
                           String imageUrl, String envInfo, String reply, int status,
                           int ftype, String createdAt, String updatedAt, String productName,
                           String version, String redPointTime) {
        this.id = id;
        this.title = title;
        this.feedback = feedback;
        this.imageUrl = imageUrl;
        this.envInfo = envInfo;
        this.reply = reply;
        this.status = status;
        this.ftype = ftype;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.productName = productName;
        this.version = version;
        this.redPointTime = redPointTime;
    }

}
