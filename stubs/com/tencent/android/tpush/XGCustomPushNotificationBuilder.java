// Stand-in for the XG push SDK's XGCustomPushNotificationBuilder (the maker's SDK is not available): the layout and
// the view ids and icons a push notification is built from.
package com.tencent.android.tpush;

public class XGCustomPushNotificationBuilder {
    int layoutId;
    int layoutTextId;
    int layoutTitleId;
    int layoutTimeId;
    int layoutIconDrawableId;
    int notificationLargeIcon;
    int icon;

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    public void setLayoutTextId(int layoutTextId) {
        this.layoutTextId = layoutTextId;
    }

    public void setLayoutTitleId(int layoutTitleId) {
        this.layoutTitleId = layoutTitleId;
    }

    public void setLayoutTimeId(int layoutTimeId) {
        this.layoutTimeId = layoutTimeId;
    }

    public void setLayoutIconDrawableId(int layoutIconDrawableId) {
        this.layoutIconDrawableId = layoutIconDrawableId;
    }

    public void setNotificationLargeIcon(int notificationLargeIcon) {
        this.notificationLargeIcon = notificationLargeIcon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
