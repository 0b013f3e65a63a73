/*
 * Defines the intent action strings used for broadcasts inside the library, one for each kind of
 * tracked event or page show or hide notice. IpcBroadcasts.registerReceivers adds every one of
 * them to its filter, and sendBroadcast2 sends an intent carrying one of them.
 */
package com.jalnelix.android.lib.ut.ipc;

/**
 * Each value is the package prefix plus an upper-case suffix, which keeps the actions unique to
 * this library. A new constant reaches the receiver only if it is also added to the IntentFilter
 * in registerReceivers.
 */
public class IpcActions {

    public static final String actionCommitClickEvent = "com.jalnelix.android.lib.ut.ACTION_COMMIT_CLICK_EVENT";
    public static final String actionCommitEvent = "com.jalnelix.android.lib.ut.ACTION_COMMIT_EVENT";
    public static final String actionFastCommitEvent = "com.jalnelix.android.lib.ut.ACTION_FAST_COMMIT_EVENT";
    public static final String actionCommitUserLogin = "com.jalnelix.android.lib.ut.ACTION_COMMIT_USER_LOGIN";
    public static final String actionCommitUserRegister = "com.jalnelix.android.lib.ut.ACTION_COMMIT_USER_REGISTER";
    public static final String actionCommitUserLogout = "com.jalnelix.android.lib.ut.ACTION_COMMIT_USER_LOGOUT";
    public static final String actionCommitCrash = "com.jalnelix.android.lib.ut.ACTION_COMMIT_CRASH";
    public static final String actionCommitPushArrive = "com.jalnelix.android.lib.ut.ACTION_COMMIT_PUSH_ARRIVE";
    public static final String actionCommitPushOpen = "com.jalnelix.android.lib.ut.ACTION_COMMIT_PUSH_OPEN";
    public static final String actionCommitPushDisplay = "com.jalnelix.android.lib.ut.ACTION_COMMIT_PUSH_DISPLAY";
    public static final String actionCommitExposure = "com.jalnelix.android.lib.ut.ACTION_COMMIT_EXPOSURE";
    public static final String actionOnPageShow = "com.jalnelix.android.lib.ut.ACTION_ON_PAGE_SHOW";
    public static final String actionOnPageHide = "com.jalnelix.android.lib.ut.ACTION_ON_PAGE_HIDE";
    public static final String actionTrackEvent ="com.jalnelix.android.lib.ut.ACTION_TRACK_EVENT";
    public static final String actionTrackClickEvent ="com.jalnelix.android.lib.ut.ACTION_TRACK_CLICK_EVENT";
    public static final String actionTrackExposure ="com.jalnelix.android.lib.ut.ACTION_TRACK_EXPOSURE";


}
