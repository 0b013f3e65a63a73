package com.qualator.lib.face.permission;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

/**
 * Asks for the permissions the face and ID card pages need: granted ones answer at once, the
 * rest are asked through a PermissionRequest on the activity.
 */
public class PermissionManager {
    private final FragmentActivity mActivity;

    private PermissionManager(FragmentActivity activity) {
        this.mActivity = activity;
    }

    public static PermissionManager from(FragmentActivity activity) {
        return new PermissionManager(activity);
    }

    public void request(String[] permissions, PermissionRequest.PermissionListener listener) {
        boolean all = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                all = false;
            }
        }
        if (all) {
            if (listener != null) {
                listener.onPermissionResult(true);
            }
            return;
        }
        try {
            mActivity.getSupportFragmentManager().beginTransaction()
                    .add(PermissionRequest.newInstance(permissions, listener), "face_permission_request")
                    .commitNowAllowingStateLoss();
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(e);
            }
        }
    }
}
