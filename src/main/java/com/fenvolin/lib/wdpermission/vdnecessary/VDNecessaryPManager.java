/*
 * Makes sure a fixed set of one to four required permissions is granted before the caller goes on.
 * A manager is built by the shared Builder, and its constructor validates the listener and
 * permission list. checkNecessaryPermissions reports granted at once when all are held; otherwise
 * it either shows NecessaryPermissionDialog, whose confirm calls listener.rationaleCommit, or
 * requests directly when the tip switch is not "1". requestNecessaryPermission asks WDPermission
 * for every name: grant calls listener.granted, denial shows a dialog whose button calls
 * deniedCommit, and never-ask-again shows one whose button calls neverAskAgainCommit. The three
 * dialogs share mNecessaryPDialog, so while one is showing the others are not opened.
 */
package com.fenvolin.lib.wdpermission.vdnecessary;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fenvolin.lib.design.widget.dialog.CommonDialog;
import com.fenvolin.lib.wdpermission.Permission;
import com.fenvolin.lib.wdpermission.RequestListener;
import com.fenvolin.lib.wdpermission.WDPermission;

import java.util.ArrayList;
import java.util.List;

public class VDNecessaryPManager {

    private WDPermission mWDPermission;
    private Context mContext;
    private VDNecessaryPListener mListener;
    private Dialog mNecessaryPDialog;
    private String mTipSwitch;
    private List<VDNecessaryPInfo> mNecessaryPermissions;

    /**
     * The activity wins when both are set; otherwise builder.mFragment is used and must be
     * non-null, or getContext throws a NullPointerException. Validation runs after WDPermission is
     * created, so a bad list still throws from build().
     */
    private VDNecessaryPManager(Builder builder) {
        if (builder.mActivity != null) {
            mWDPermission = new WDPermission(builder.mActivity);
            mContext = builder.mActivity;
        } else {
            mWDPermission = new WDPermission(builder.mFragment);
            mContext = builder.mFragment.getContext();
        }
        mTipSwitch = builder.mTipSwitch;
        mListener = builder.mListener;
        mNecessaryPermissions = builder.mNecessaryPermissions;
        if (mListener == null) {
            throw new IllegalArgumentException("necessary permission listener is null");
        }
        if (mNecessaryPermissions == null) {
            throw new IllegalArgumentException("necessary permission is null");
        }
        if (mNecessaryPermissions.size() == 0) {
            throw new IllegalArgumentException("necessary permission need 1 at least");
        }
        // Four matches the four text slots in NecessaryPermissionDialog.
        if (mNecessaryPermissions.size() > 4) {
            throw new IllegalArgumentException("necessary permission Not more than 4 total");
        }
        // Each entry must also pass its own isCorrect check.
        for (VDNecessaryPInfo info : mNecessaryPermissions) {
            if (!info.isCorrect()) {
                throw new IllegalArgumentException("necessary permission info is wrong");
            }
        }
    }

    /**
     * Stops at the first ungranted permission; when all are held, granted is called synchronously
     * and no dialog appears.
     */
    public void checkNecessaryPermissions() {
        boolean canGranted = true;
        for (int i = 0; i < mNecessaryPermissions.size(); i++) {
            if (!mWDPermission.isGranted(mNecessaryPermissions.get(i).name)) {
                canGranted = false;
                break;
            }
        }
        if (canGranted) {
            mListener.granted();
        } else {
            showNecessaryPRationaleTip(mContext);
        }
    }


    /**
     * 必需使用 FragmentActivity 的上层，检查当前调用是否是 FragmentActivity
     */
    public boolean checkHasAttachedActivity() {
        return mWDPermission.getFragmentActivity() != null;
    }

    /**
     * 调用系统权限请求
     */
    void requestNecessaryPermission() {
        // Names are requested in the same order as the configured list.
        String[] permissions = new String[mNecessaryPermissions.size()];
        for (int i = 0; i < permissions.length; i++) {
            permissions[i] = mNecessaryPermissions.get(i).name;
        }
        mWDPermission.request(new RequestListener() {
            @Override
            public void onPermissionGranted() {
                if (mListener != null) {
                    mListener.granted();
                }
            }

            @Override
            public void onPermissionDenied(WDPermission permission, List<Permission> permissions) {
                showDeniedTip(permission.getFragmentActivity());
            }

            @Override
            public void onShowRationale(WDPermission permission, List<Permission> permissions) {
                // No extra explanation here; the same list goes straight to requestProceed.
                permission.requestProceed(permissions);
            }

            @Override
            public void onNeverAskAgain(WDPermission permission, List<Permission> permissions) {
                showNeverAskAgainTip(permission.getFragmentActivity());
            }
        }, permissions);
    }

    private void showNecessaryPRationaleTip(final Context context) {
        if (mNecessaryPDialog != null && mNecessaryPDialog.isShowing()) {
            return;
        }
        // Any value other than "1", including null, skips the explanation dialog and requests at
        // once; "1".equals avoids a null check.
        if (!"1".equals(mTipSwitch)) {
            requestNecessaryPermission();
        } else {
            // Given this manager so its confirm button can hand it to rationaleCommit.
            mNecessaryPDialog = new NecessaryPermissionDialog(context, this, mWDPermission, mNecessaryPermissions);
            ((NecessaryPermissionDialog) mNecessaryPDialog).setListener(mListener);
            mNecessaryPDialog.setCancelable(false);
            mNecessaryPDialog.setCanceledOnTouchOutside(false);
            mNecessaryPDialog.show();
        }
    }

    private void showNeverAskAgainTip(final Context context) {
        if (mNecessaryPDialog != null && mNecessaryPDialog.isShowing()) {
            return;
        }
        // The button does not dismiss the dialog itself; the listener receives the dialog and
        // button id to act on.
        mNecessaryPDialog = new CommonDialog.Builder(context).setTitle("")
                .setMessage(getPermissionDeniedTip())
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) {
                            // Passes mContext, the one chosen in the constructor, not the activity
                            // the dialog was built on.
                            mListener.neverAskAgainCommit(mContext, dialog, which);
                        }
                    }
                })
                .create();
        mNecessaryPDialog.setCancelable(false);
        mNecessaryPDialog.setCanceledOnTouchOutside(false);
        mNecessaryPDialog.show();
    }

    private void showDeniedTip(final Context context) {
        if (mNecessaryPDialog != null && mNecessaryPDialog.isShowing()) {
            return;
        }
        mNecessaryPDialog = new CommonDialog.Builder(context).setTitle("")
                .setMessage(getPermissionDeniedTip())
                .setPositiveButton("去允许", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissed before deniedCommit, which receives this manager.
                        dialog.dismiss();
                        if (mListener != null) {
                            mListener.deniedCommit(VDNecessaryPManager.this, dialog, which);
                        }
                    }
                })
                .create();
        mNecessaryPDialog.setCancelable(false);
        mNecessaryPDialog.setCanceledOnTouchOutside(false);
        mNecessaryPDialog.show();
    }

    /**
     * Same format as PermissionTips.buildRationaleMessage, but using each entry's own tip and
     * without dropping duplicates. Example: two ungranted entries give the prefix, a blank line,
     * then "1.<tip A>" and "2.<tip B>"; all granted gives "".
     */
    private String getPermissionDeniedTip() {
        StringBuilder sb = new StringBuilder();
        sb.append("为了保证你正常、安全地使用，请允许我们");
        List<String> permissionTips = new ArrayList<>();
        for (int i = 0; i < mNecessaryPermissions.size(); i++) {
            if (!mWDPermission.isGranted(mNecessaryPermissions.get(i).name)) {
                permissionTips.add(mNecessaryPermissions.get(i).tip);
            }
        }
        if (permissionTips.size() == 0) {
            return "";
        } else if (permissionTips.size() == 1) {
            sb.append(permissionTips.get(0));
        } else {
            sb.append("\n\n");
            int order = 0;
            for (int i = 0; i < permissionTips.size(); i++) {
                sb.append(++order).append(".").append(permissionTips.get(i));
                if (i != permissionTips.size() - 1) {
                    sb.append("\n");
                }
            }
        }
        return sb.toString();
    }

    /**
     * 快捷创建VDNecessaryPManager的工具类
     */
    public static class Builder {
        private Fragment mFragment;
        private FragmentActivity mActivity;
        private VDNecessaryPListener mListener;
        /**
         * Defaults to "1", so the explanation dialog is shown unless a caller sets another value.
         */
        private String mTipSwitch = "1";
        private List<VDNecessaryPInfo> mNecessaryPermissions;

        /**
         * getInstance always returns this one Builder, so the tip switch and permissions set for an
         * earlier build stay until overwritten. The activity, fragment and listener are cleared by
         * build().
         */
        private static volatile Builder mInstance;

        private Builder() {

        }

        /**
         * Double-checked locking; the volatile field ensures other threads see a fully constructed
         * Builder.
         */
        public static Builder getInstance() {
            if (mInstance == null) {
                synchronized (Builder.class) {
                    if (mInstance == null) {
                        mInstance = new Builder();
                    }
                }
            }
            return mInstance;
        }

        public Builder setFragmentActivity(FragmentActivity activity) {
            mActivity = activity;
            return this;
        }

        public Builder setFragment(Fragment fragment) {
            mFragment = fragment;
            return this;
        }

        public Builder setTipSwitch(String tipSwitch) {
            mTipSwitch = tipSwitch;
            return this;
        }

        public Builder setVDNecessaryPListener(VDNecessaryPListener listener) {
            mListener = listener;
            return this;
        }

        public Builder setNecessaryPermissions(List<VDNecessaryPInfo> permissions) {
            mNecessaryPermissions = permissions;
            return this;
        }

        /**
         * The finally block clears activity, fragment and listener even when the constructor
         * throws, so each build needs them set again.
         */
        public VDNecessaryPManager build() {
            try {
                return new VDNecessaryPManager(this);
            } finally {
                mActivity = null;
                mFragment = null;
                mListener = null;
            }
        }
    }

}
