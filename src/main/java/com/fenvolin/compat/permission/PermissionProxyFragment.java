/*
 * Runs a permission request through a headless fragment attached to the caller's FragmentActivity,
 * with an explanation dialog before the system prompt and a settings dialog after some denials.
 * request() reuses or adds the fragment by tag, stores the tip, permissions and callback on it,
 * and calls doRequest, which posts a dialog whose confirm button issues the request through
 * PrivacyPermissionProxy. The result splits the permissions into granted and denied lists, removes
 * the fragment and reports once through the callback.
 */
package com.fenvolin.compat.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.yl.lib.privacy_proxy.PrivacyPermissionProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * 对需要弹框引导的权限请求的封装，带有该插件自己的交互。强制在fragment里面做。
 */
class PermissionProxyFragment extends Fragment {
    final static String TAG = "WDPermissionProxyFragment";
    private static final int REQUEST_CODE = 201;
    private String mTip;
    private String[] mPermissions;
    private OnFloatTipPermissionCallback mCallback;

    static void request(FragmentActivity activity, String tip, String[] permissions, OnFloatTipPermissionCallback callback) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // Looking up by tag reuses an attached fragment, so a second call overwrites the tip,
        // permissions and callback of one still pending.
        PermissionProxyFragment fragment = (PermissionProxyFragment) fragmentManager
                .findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new PermissionProxyFragment();
            // commitNow runs the add synchronously, so the fragment is attached before doRequest
            // calls requireActivity.
            fragmentManager.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
        }
        fragment.mTip = tip;
        fragment.mPermissions = permissions;
        fragment.mCallback = callback;
        fragment.doRequest();
    }

    private void doRequest() {
        final Activity host = requireActivity();
        // Posting defers the dialog to the host's main-thread queue, after the current call
        // returns.
        host.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                WDGlobalPermissionDialog.newInstance().
                        setPermissions(mTip).setOnSureClickListener(new WDGlobalPermissionDialog.OnSureClickListener() {
                    @Override
                    public void onClick(int which) {
                        // The system request is made only from the dialog's confirm button;
                        // REQUEST_CODE ties the result back to this fragment.
                        PrivacyPermissionProxy.Proxy.requestPermissions(PermissionProxyFragment.this, mPermissions, REQUEST_CODE);
                    }
                }).showDialog(host);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Other request codes, or results arriving after the callback has been consumed, go to the
        // default handling.
        if (requestCode != REQUEST_CODE || mCallback == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        List<String> allowed = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // No results means the request was interrupted; every requested permission is then counted
        // as denied.
        if (grantResults.length == 0) {
            for (String permission : mPermissions) {
                denied.add(permission);
            }
        }
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                allowed.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        // Moving the callback into a local and nulling the field means a repeated result for this
        // code falls through to super instead of reporting twice; the fragment is removed before
        // any report.
        OnFloatTipPermissionCallback callback = mCallback;
        mCallback = null;
        detachSelf();
        if (denied.isEmpty()) {
            callback.onGranted(true, allowed);
            return;
        }
        final Activity host = getActivity();
        // With no host or no results, denial is reported at once; when isShowRationaleUI is true
        // for the denied list it is also reported at once; otherwise a settings dialog built from
        // generateHelpMessage is shown, and both of its buttons report onDenied, the confirm
        // button after calling startSettingActivity.
        if (host == null || grantResults.length == 0) {
            callback.onDenied(denied);
        } else if (WDPermissionCompat.isShowRationaleUI(host, denied)) {
            callback.onDenied(denied);

        } else {
            WDPermissionCompat.showPermissionSettingDialog(host, WDPermissionCompat.
                    generateHelpMessage(host, denied), new WDPermissionDialog.OnSureClickListener() {
                @Override
                public void onClick(int which) {
                    WDPermissionUtil.startSettingActivity(host);
                    callback.onDenied(denied);
                }
            }, new WDPermissionDialog.OnCancelClickListener() {
                @Override
                public void onClick(int which) {
                    callback.onDenied(denied);
                }
            });
        }

    }

    private void detachSelf() {
        // The isAdded and null checks make removal a no-op once the fragment is detached; the
        // state-loss variant lets it run even after the host has saved its state.
        if (isAdded()) {
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
