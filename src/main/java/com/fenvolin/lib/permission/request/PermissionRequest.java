package com.fenvolin.lib.permission.request;

import android.app.Activity;
import android.content.Context;

/**
 * One ask for runtime permissions on behalf of an activity: its request code and the permissions, and what to do
 * when they are granted, when a rationale may be shown first, when they are denied and when the user said never ask.
 */
public abstract class PermissionRequest {

    private final Activity activity;
    private final int requestCode;
    private final String[] permissions;

    public PermissionRequest(Activity activity, int requestCode, String[] permissions) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.permissions = permissions;
    }

    public Activity getActivity() {
        return activity;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public Context getAppContext() {
        return activity;
    }

    public abstract void onReqSuccess();

    public abstract void onReqRational(RationalRequest rationalRequest);

    public abstract void onReqNeverAsk();

    public abstract void onReqDenied();
}
