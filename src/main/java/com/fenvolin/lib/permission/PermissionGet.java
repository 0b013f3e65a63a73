package com.fenvolin.lib.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fenvolin.lib.permission.request.PermissionRequest;
import com.fenvolin.lib.permission.request.RationalRequest;

/**
 * Asks for runtime permissions: granted ones answer at once, otherwise the system is asked (after the request's
 * rationale where the system says one should be shown), and the activity hands the answer back through
 * {@link #onRequestPermissionsResult}.
 */
public class PermissionGet {

    private static final PermissionGet INSTANCE = new PermissionGet();

    private final SparseArray<PermissionRequest> pending = new SparseArray<>();

    public static PermissionGet getInstance() {
        return INSTANCE;
    }

    public void requestPermissions(Activity activity, PermissionRequest request) {
        boolean granted = true;
        boolean rational = false;
        for (String permission : request.getPermissions()) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                rational |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
        }
        if (granted) {
            request.onReqSuccess();
            return;
        }
        pending.put(request.getRequestCode(), request);
        RationalRequest rationalRequest = new RationalRequest(request);
        if (rational) {
            request.onReqRational(rationalRequest);
        } else {
            rationalRequest.proceed();
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        PermissionRequest request = pending.get(requestCode);
        if (request == null || request.getActivity() != activity) {
            return;
        }
        pending.remove(requestCode);
        boolean granted = grantResults.length > 0;
        boolean neverAsk = false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                neverAsk |= !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]);
            }
        }
        if (granted) {
            request.onReqSuccess();
        } else if (neverAsk) {
            request.onReqNeverAsk();
        } else {
            request.onReqDenied();
        }
    }
}
