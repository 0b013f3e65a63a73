package com.fenvolin.compat.permission;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Builder for a permission request from any context. Permissions already held are reported
 * granted at once; otherwise a WDPermissionActivity asks through WDPermissions and any other
 * context through the transparent PermissionDelegateActivity.
 */
public class PermissionRequest {
    private final Context mContext;
    private final ArrayList<String> mPermissions = new ArrayList<>();
    private OnPermissionListener mListener;

    private PermissionRequest(Context context) {
        mContext = WDPermissionUtil.checkNotNull(context);
    }

    public static PermissionRequest with(Context context) {
        return new PermissionRequest(context);
    }

    public PermissionRequest permission(String permission) {
        if (!TextUtils.isEmpty(permission) && !mPermissions.contains(permission)) {
            mPermissions.add(permission);
        }
        return this;
    }

    public PermissionRequest callback(PermissionCallback callback) {
        mListener = callback;
        return this;
    }

    public PermissionRequest listener(OnPermissionListener listener) {
        mListener = listener;
        return this;
    }

    public void request() {
        final List<String> permissions = new ArrayList<>(mPermissions);
        if (WDPermissionCompat.hasPermissions(mContext, permissions)) {
            if (mListener != null) {
                mListener.onGranted(permissions);
            }
            return;
        }
        if (mContext instanceof WDPermissionActivity) {
            WDPermissions permissionRequest = WDPermissions.init((WDPermissionActivity) mContext)
                    .withPermissions(permissions.toArray(new String[0]));
            if (mListener != null) {
                permissionRequest.setPermissionListener(mListener);
            }
            permissionRequest.request();
            return;
        }
        final OnPermissionListener listener = mListener;
        PermissionDelegateActivity.request(mContext, null, new PermissionDelegateActivity.PermissionDelegateCallback() {
            @Override
            public void onGranted() {
                if (listener != null) {
                    listener.onGranted(permissions);
                }
            }

            @Override
            public void onDenied() {
                if (listener != null) {
                    listener.onDenied(WDPermissionCompat.filterDeniedPermissions(mContext, permissions));
                }
            }
        }, permissions.toArray(new String[0]));
    }
}
