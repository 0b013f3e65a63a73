package com.qualator.lib.face.permission;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Headless fragment that asks for a set of permissions once and tells the listener whether all
 * were granted.
 */
public class PermissionRequest extends Fragment {
    public interface PermissionListener {
        void onPermissionResult(boolean allGranted);

        void onError(Throwable e);
    }

    static final int REQUEST_CODE = 0x4641;
    private static final String ARG_PERMISSIONS = "permissions";
    private PermissionListener mListener;

    static PermissionRequest newInstance(String[] permissions, PermissionListener listener) {
        PermissionRequest request = new PermissionRequest();
        Bundle args = new Bundle();
        args.putStringArray(ARG_PERMISSIONS, permissions);
        request.setArguments(args);
        request.mListener = listener;
        return request;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getArguments() == null ? null : getArguments().getStringArray(ARG_PERMISSIONS);
        if (permissions == null || permissions.length == 0) {
            finish(true);
            return;
        }
        requestPermissions(permissions, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        boolean all = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                all = false;
            }
        }
        finish(all);
    }

    private void finish(boolean allGranted) {
        PermissionListener listener = mListener;
        mListener = null;
        if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
        if (listener != null) {
            listener.onPermissionResult(allGranted);
        }
    }
}
