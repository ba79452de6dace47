/*
 * Plain data holder for a news item: every field is public and also has a getter and a setter that
 * only read or assign it. The fixed serialVersionUID lets serialized instances be read back while
 * the fields stay compatible.
 */
package com.tencent.zb.models;

import java.io.Serializable;

/**
 * One news item (动态) of the message list.
 */
public class Dynamic implements Serializable {

    /**
     * Fixed rather than computed, so changes to the class's methods do not break reading earlier
     * serialized objects.
     */
    public static final long serialVersionUID = 6402395135927208451L;
    /**
     * id is a long, so its getter and setter use long as well.
     */
    public long id;
    public int kind;
    public String kindDesc;
    public String title;
    public String description;
    public String icon;
    /**
     * Held as a String, and nothing in this class parses or formats it.
     */
    public String updatedAt;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public String getKindDesc() {
        return kindDesc;
    }

    public void setKindDesc(String kindDesc) {
        this.kindDesc = kindDesc;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
