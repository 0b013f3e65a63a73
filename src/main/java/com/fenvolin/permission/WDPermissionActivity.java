/*
 * Activity that receives runtime permission results for request code 10 and forwards them to an
 * OnPermissionListener. The listener is written to and read back from the saved instance state, so
 * it survives recreation. If every permission is granted, onGranted gets the full request list.
 * Otherwise the denied subset goes to onDenied when PermissionUtil reports a user denial, or to a
 * PermissionResultRunnable posted on the decor view. showPermissionSettingDialog offers a route to
 * the system settings screen.
 */
package com.fenvolin.permission;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.internal.util.Predicate;
import com.fenvolin.compat.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class WDPermissionActivity extends AppCompatActivity implements Serializable {

    /**
     * 系统授权返回码
     */
    public static final int PERMISSIONS_REQUEST_CODE = 10;

    /**
     * 回调监听
     */
    public OnPermissionListener mPermissionListener;

    /**
     * Bundle key under which the listener is saved and restored.
     */
    private static final String PERMISSIONS_LISTENER = "com.jalnelix.permissions.permission_listener";

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is written when no listener is set, so after a restore the field stays null.
        if (mPermissionListener != null) {
            outState.putSerializable(PERMISSIONS_LISTENER, mPermissionListener);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            Serializable serializable = savedInstanceState.getSerializable(PERMISSIONS_LISTENER);
            // A saved value of any other type is ignored, leaving the current listener in place.
            if (serializable != null && serializable instanceof OnPermissionListener) {
                mPermissionListener = (OnPermissionListener) serializable;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CODE: {
                //true:授权成功
                //false:含有至少授权失败权限
                boolean proved = PermissionUtil.isAllGranted(grantResults);
                if (proved) {
                    if (mPermissionListener != null) {
                        mPermissionListener.onGranted(Arrays.asList(permissions));
                    }
                } else {
                    // Only permissions that PermissionUtil reports as denied are passed on from
                    // here.
                    ArrayList<String> listDenied = PermissionUtil.getDeniedPermissions((Context) this, Arrays.asList(permissions));
                    //susDefinedDenied:true:至少有一个授权失败为用户自主拒绝
                    boolean susDefinedDenied = PermissionUtil.hasUserDenied(this, listDenied);
                    if (susDefinedDenied) {
                        if (mPermissionListener != null) {
                            mPermissionListener.onDenied(listDenied);
                        }
                    } else {
                        // Posting to the decor view runs the runnable on the UI thread after this
                        // callback returns; the listener is not called directly in this branch.
                        this.getWindow().getDecorView().post(new PermissionResultRunnable(this, listDenied));
                    }
                }
                break;
            }
            default:
                // Other request codes go to the superclass unchanged.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    final void showPermissionSettingDialog(Context context, String content) {
        String helpText;
        String cancel;
        // settingText gets its fallback before the try, so it keeps the fallback if an earlier
        // lookup throws. helpText and cancel get theirs in the catch.
        String settingText = "设置";
        try {
            helpText = context.getResources().getString(R.string.permission_help);
            cancel = context.getResources().getString(R.string.permission_cancel);
            settingText = context.getResources().getString(R.string.permission_setting);
        } catch (Resources.NotFoundException e) {
            helpText = "帮助";
            cancel = "取消";
        }
        WDPermissionDialog.builder()
                .setTitle(helpText)
                .setContent(content)
                .setCancelText(cancel)
                .setSureText(settingText)
                .setOnSureClickListener(new WDPermissionDialog.OnSureClickListener() {
                    @Override
                    public void onClick(int dialogId) {
                        // Only the sure button has a listener; it opens the settings screen
                        // through PermissionSettingHelper using this activity.
                        PermissionSettingHelper.openSettings(WDPermissionActivity.this);
                    }
                })
                .show(WDPermissionActivity.this);
    }
}
