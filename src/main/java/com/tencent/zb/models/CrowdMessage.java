/*
 * Carries one message record as a serializable bean whose fields are public and also reachable
 * through getters and setters. The no-argument constructor leaves the fields to be filled one by
 * one, and the ten-argument constructor sets all of them at once.
 */
package com.tencent.zb.models;

import java.io.Serializable;

/**
 * @className: CrowdMessage
 * @packageName: com.tencent.zb.models
 */
public class CrowdMessage implements Serializable {

    /**
     * CrowdMessage, ExcellentBug, FeedbackProduct and FeedbackTask share this constant, and Java
     * serialization checks it separately for each class.
     */
    public static final long serialVersionUID = -4715812363585251221L;
    public long id;
    public String title;
    public String content;
    public int type;
    public String typeDesc;
    public String typeImage;
    public int status;
    public int isRedPoint;
    public int redPointCount;
    /**
     * The update time is kept as the raw string, and nothing here parses or validates it.
     */
    public String updateAt;

    public CrowdMessage() {
    }

    public String getContent() {
        return content;
    }

    public long getId() {
        return id;
    }

    public int getIsRedPoint() {
        return isRedPoint;
    }

    public int getRedPointCount() {
        return redPointCount;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getTypeDesc() {
        return typeDesc;
    }

    public String getTypeImage() {
        return typeImage;
    }

    public String getUpdateAt() {
        return updateAt;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIsRedPoint(int isRedPoint) {
        this.isRedPoint = isRedPoint;
    }

    public void setRedPointCount(int redPointCount) {
        this.redPointCount = redPointCount;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTypeDesc(String typeDesc) {
        this.typeDesc = typeDesc;
    }

    public void setTypeImage(String typeImage) {
        this.typeImage = typeImage;
    }

    public void setUpdateAt(String updateAt) {
        this.updateAt = updateAt;
    }

    /**
     * Includes all ten fields, and prints null fields as "null".
     */
    @Override
    public String toString() {
        return "CrowdMessage [id=" + id + ", title=" + title + ", content="
                + content + ", type=" + type + ", typeDesc=" + typeDesc
                + ", typeImage=" + typeImage + ", status=" + status
                + ", isRedPoint=" + isRedPoint + ", redPointCount="
                + redPointCount + ", updateAt=" + updateAt + "]";
    }

    /**
     * Assigns each argument directly in declaration order without checks, so null strings are
     * stored as given.
     */
    public CrowdMessage(long id, String title, String content, int type,
                        String typeDesc, String typeImage, int status, int isRedPoint,
                        int redPointCount, String updateAt) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.type = type;
        this.typeDesc = typeDesc;
        this.typeImage = typeImage;
        this.status = status;
        this.isRedPoint = isRedPoint;
        this.redPointCount = redPointCount;
        this.updateAt = updateAt;
    }

}
