/*
 * Process-wide singleton recording whether the app is in the foreground. The lifecycle callbacks
 * set it, it is read back as the string "active" or "background", and both accessors are
 * synchronized.
 */
package com.fenvolin.lib.analysis;

public class AppStatus {
    public static final String ACTIVE = "active";
    public static final String BACKGROUND = "background";
    private boolean isForeground;
    private static final AppStatus instance = new AppStatus();

    private AppStatus() {
    }

    public static AppStatus getInstance() {
        return instance;
    }

    public synchronized void setAppStatus(boolean foreground) {
        isForeground = foreground;
    }

    public synchronized String getAppStatus() {
        return isForeground ? ACTIVE : BACKGROUND;
    }


}
