/*
 * Activity base that handles the result of permission request code 0x64 (100). It tells
 * mPermissionListener which permissions were granted or denied and announces the end with an OVER
 * broadcast. When WDPermissionCompat.isShowRationaleUI rejects the denied list and the launching
 * intent set ShowRationale, it instead shows a settings dialog whose buttons send SURE or CANCEL
 * broadcasts rather than OVER. Other request codes go to the superclass.
 */
package com.fenvolin.compat.permission;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;

public class WDPermissionActivity extends FontBaseActivity {
    public static final int PERMISSIONS_REQUEST_CODE = 0x64;

    public static final String WD_PERMISSION_ACTION_OVER = "com.jalnelix.permission.OVER";
    public static final String WD_PERMISSION_ACTION_SETTING_DIALOG_CANCEL = "com.jalnelix.permission.SETTING_DIALOG_CANCEL";
    public static final String WD_PERMISSION_ACTION_SETTING_DIALOG_SURE = "com.jalnelix.permission.SETTING_DIALOG_SURE";

    /**
     * Public and may stay null; every call below is null-checked.
     */
    public OnPermissionListener mPermissionListener;
    protected static final String SHOW_RATIONALE = "ShowRationale";
    protected boolean showRationale = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read after super.onCreate; a missing extra means false, so a lasting denial ends with
        // OVER and no settings dialog.
        showRationale = getIntent().getBooleanExtra(SHOW_RATIONALE, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_CODE) {

            // On the grant path the listener gets the full requested list, not a filtered one.
            if (WDPermissionCompat.isPermissionGranted(grantResults)) {
                if (mPermissionListener != null) {
                    mPermissionListener.onGranted(Arrays.asList(permissions));
                }
                sendPermissionOver();
            } else {
                // On the denial paths the listener receives this filtered list, not the raw
                // request.
                final ArrayList<String> deniedPermissions = WDPermissionCompat.filterDeniedPermissions(this, Arrays.asList(permissions));
                if (WDPermissionCompat.isShowRationaleUI(this, deniedPermissions)) {
                    if (mPermissionListener != null) {
                        mPermissionListener.onDenied(deniedPermissions);
                    }
                    sendPermissionOver();
                } else {
                    // An empty denied list ends the flow with OVER and no listener call.
                    if (deniedPermissions.isEmpty()) {
                        sendPermissionOver();
                        return;
                    }
                    if (mPermissionListener != null) {
                        mPermissionListener.onDenied(deniedPermissions);
                    }
                    if (showRationale) {
                        // Posted to the decor view, so the dialog is shown on the UI thread after
                        // this callback returns.
                        getWindow().getDecorView().post(new Runnable() {
                            @Override
                            public void run() {
                                WDPermissionCompat.showPermissionSettingDialog(WDPermissionActivity.this, WDPermissionCompat.generateHelpMessage(WDPermissionActivity.this, deniedPermissions), new WDPermissionDialog.OnSureClickListener() {
                                    @Override
                                    public void onClick(int i) {
                                        // Opens the app settings, then sends SURE; neither button
                                        // path sends OVER.
                                        WDPermissionUtil.startSettingActivity(WDPermissionActivity.this);
                                        sendSettingDialogSureBroadcast();
                                    }
                                }, new WDPermissionDialog.OnCancelClickListener() {
                                    @Override
                                    public void onClick(int i) {
                                        sendSettingDialogCancelBroadcast();
                                    }
                                });
                            }
                        });
                    } else {
                        sendPermissionOver();
                    }
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Implicit broadcasts carrying only an action; receivers registered for these action strings
     * follow the flow.
     */
    private void sendSettingDialogCancelBroadcast() {
        Intent intent = new Intent();
        intent.setAction(WDPermissionActivity.WD_PERMISSION_ACTION_SETTING_DIALOG_CANCEL);
        sendBroadcast(intent);
    }

    private void sendSettingDialogSureBroadcast() {
        Intent intent = new Intent();
        intent.setAction(WDPermissionActivity.WD_PERMISSION_ACTION_SETTING_DIALOG_SURE);
        sendBroadcast(intent);
    }

    private void sendPermissionOver() {
        Intent intent = new Intent();
        intent.setAction(WDPermissionActivity.WD_PERMISSION_ACTION_OVER);
        sendBroadcast(intent);
    }
}
