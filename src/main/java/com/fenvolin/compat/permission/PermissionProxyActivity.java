/*
 * Shows a floating tip and runs a runtime-permission request from a title-less activity, reporting
 * the result to a callback held only through a static weak reference. start() stores the reference
 * and launches the activity in a new task; onCreate checks the extras, and a posted step shows the
 * tip and then asks for the permissions. A result under request code 100 dismisses the tip, splits
 * the permissions into granted and denied lists, reports them and finishes; onDestroy clears the
 * reference.
 */
package com.fenvolin.compat.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PermissionProxyActivity extends WDPermissionActivity {
    private static final String EXTRA_TIP = "extra_tip";
    private static final String EXTRA_PERMISSIONS = "extra_permissions";

    /**
     * Weak, so this activity does not keep the caller alive; if the callback has been collected,
     * results are dropped and the activity just finishes.
     */
    private static WeakReference<OnFloatTipPermissionCallback> sCallbackRef;
    private String mTip;
    private String[] mPermissions;
    private WDGlobalPermissionTip mFloatTip;

    static void start(Context context, String tip, String[] permissions, OnFloatTipPermissionCallback callback) {
        sCallbackRef = new WeakReference<>(callback);
        Intent proxyIntent = new Intent(context, PermissionProxyActivity.class);
        proxyIntent.putExtra(EXTRA_TIP, tip);
        proxyIntent.putExtra(EXTRA_PERMISSIONS, permissions);
        // Always added, so start() works from any context, not only from an Activity.
        proxyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(proxyIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        // A missing intent or an empty permission array reports onDenied with an empty list before
        // finishing.
        if (intent == null) {
            finishWithError();
            return;
        }
        mTip = intent.getStringExtra(EXTRA_TIP);
        mPermissions = intent.getStringArrayExtra(EXTRA_PERMISSIONS);
        if (mPermissions == null || mPermissions.length == 0) {
            finishWithError();
            return;
        }
        showTipAndRequest();
    }

    private void showTipAndRequest() {
        // Posted so the tip is shown after onCreate returns; the permission request is made right
        // after the dialog is shown.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                StringBuilder stringBuilder = WDPermissionCompat.buildPermissionDesc(PermissionProxyActivity.this, mPermissions);
                mFloatTip = WDGlobalPermissionTip.newInstance();
                mFloatTip.setPermissions(stringBuilder.toString(), mTip).showDialog(PermissionProxyActivity.this);
                WDPermissionCompat.requestPermissions(PermissionProxyActivity.this, mPermissions);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 100 is handled here; results under other codes get the superclass handling
        // alone.
        if (requestCode == 100) {
            handleResult(permissions, grantResults);
        }
    }

    private void handleResult(String[] permissions, int[] grantResults) {
        if (mFloatTip != null) {
            // A failing dismiss is swallowed so the callback is still reached.
            try {
                mFloatTip.dismissAllowingStateLoss();
            } catch (Exception ignore) {}
        }
        OnFloatTipPermissionCallback callback = getCallback();
        if (callback == null) {
            finish();
            return;
        }

        List<String> allowed = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // permissions and grantResults are read as parallel arrays of equal length. An empty
        // result is a cancelled request and reports all requested permissions as denied.
        if (grantResults.length == 0) {
            Collections.addAll(denied, mPermissions);
        }
        // Example: permissions [CAMERA, RECORD_AUDIO] with results [GRANTED, DENIED] give allowed
        // [CAMERA] and denied [RECORD_AUDIO], so onDenied receives [RECORD_AUDIO].
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                allowed.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            // The first argument is always true on this path.
            callback.onGranted(true, allowed);
            finish();
        } else {
            // On denial the activity is finished as well.
            callback.onDenied(denied);
            finish();
        }

    }

    private OnFloatTipPermissionCallback getCallback() {
        return sCallbackRef == null ? null : sCallbackRef.get();
    }

    private void finishWithError() {
        OnFloatTipPermissionCallback callback = getCallback();
        if (callback != null) {
            callback.onDenied(new ArrayList<>());
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the reference once the activity is gone; start() sets a new one for the next
        // request.
        sCallbackRef = null;
    }
}
