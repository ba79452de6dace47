/*
 * Holds one push notification as a plain value object: the constructor sets every field at once,
 * the getters return them unchanged, and toString prints them all for logging. There are no
 * setters, but the fields are public, so any caller can still overwrite them.
 */
package com.tencent.zb.models;

/**
 * A push notification kept in the table t_xg_notification; the constructor takes the columns in
 * their order.
 */
public class XGNotification {

    /**
     * The only boxed field, so it alone can hold null; getId then returns null and toString prints
     * "null" for it.
     */
    public Integer id;
    public long msg_id;
    public String title;
    public String content;
    public String customContent;
    public String activity;
    public int notificationActionType;
    public String update_time;

    public XGNotification(Integer id, long msg_id, String title, String content, String customContent,
                          String activity, int notificationActionType, String update_time) {
        this.id = id;
        this.msg_id = msg_id;
        this.title = title;
        this.content = content;
        this.customContent = customContent;
        this.activity = activity;
        this.notificationActionType = notificationActionType;
        this.update_time = update_time;
    }

    public Integer getId() {
        return id;
    }

    public long getMsg_id() {
        return msg_id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCustomContent() {
        return customContent;
    }

    public String getActivity() {
        return activity;
    }

    public int getNotificationActionType() {
        return notificationActionType;
    }

    public String getUpdate_time() {
        return update_time;
    }

    @Override
    public String toString() {
        // String concatenation turns any null text field into "null", so a missing title reads as
        // title=null instead of throwing.
        return "XGNotification [id=" + id + ", msg_id=" + msg_id + ", title=" + title + ", content=" + content
                + ", customContent=" + customContent + ", activity=" + activity
                + ", notificationActionType=" + notificationActionType + ", update_time=" + update_time + "]";
    }
}
