// Stand-in for the Meizu push SDK's notification look (the push service can't be had).
package com.meizu.cloud.pushsdk.notification;

public class PushNotificationBuilder {
    private int statusBarIcon;

    public void setStatusBarIcon(int statusBarIcon) {
        this.statusBarIcon = statusBarIcon;
    }

    public int getStatusBarIcon() {
        return statusBarIcon;
    }
}
