/*
 * Shows the user-facing prompts for a permission request: a rationale dialog and two fixed long
 * toasts for denial. The static rationaleDialog field keeps one rationale dialog on screen across
 * all callers and is cleared when that dialog's window view detaches. buildRationaleMessage turns
 * the still-ungranted permissions into distinct string-resource tips via getPermissionTip, then
 * formats them as one inline tip or a numbered list. The dialog's positive button hands the same
 * permission list back to WDPermission.requestProceed, and the negative button only dismisses.
 */
package com.fenvolin.lib.wdpermission.vdcommon;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.widget.Toast;

import com.fenvolin.lib.design.widget.dialog.CommonDialog;
import com.fenvolin.lib.wdpermission.Permission;
import com.fenvolin.lib.wdpermission.R;
import com.fenvolin.lib.wdpermission.WDPermission;

import java.util.ArrayList;
import java.util.List;

/**
 * 提示信息管理器
 *
 */
public class PermissionTips {

    /**
     * Shared by every call; a second call while this dialog is showing returns early instead of
     * stacking dialogs.
     */
    private static Dialog rationaleDialog;

    public static void showRationaleDialog(final WDPermission permission, final List<Permission> permissions) {
        if(rationaleDialog != null && rationaleDialog.isShowing()){
            return;
        }
        rationaleDialog = new CommonDialog.Builder(permission.getFragmentActivity())
                .setTitle("")
                .setMessage(buildRationaleMessage(permission, permissions))
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("去允许", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Dismisses first, then passes the unchanged list to requestProceed; the
                        // message was built before the dialog opened, so it is not rebuilt here.
                        permission.requestProceed(permissions);
                    }
                })
                .create();
        // Captured in a final local so the detach listener clears the field only if it still
        // points at this dialog, not at a newer one created after it.
        final Dialog shownDialog = rationaleDialog;
        shownDialog.getWindow().getDecorView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (rationaleDialog == shownDialog) {
                    rationaleDialog = null;
                }
            }
        });
        // With cancel and outside-touch disabled, only the two buttons can close the dialog.
        rationaleDialog.setCancelable(false);
        rationaleDialog.setCanceledOnTouchOutside(false);
        rationaleDialog.show();
    }
    public static void showNeverAskAgainToast(final Context context, final List<Permission> permissions){
        Toast.makeText(context,"已禁止使用权限，如需正常使用请到设置中更改",Toast.LENGTH_LONG).show();
    }
    public static void showDeniedToast(final Context context, final List<Permission> permissions){
        Toast.makeText(context,"已禁止使用权限，如需正常使用请允许权限",Toast.LENGTH_LONG).show();
    }

    /**
     * Returns "" for an empty list or when every permission is already granted. Example: CAMERA
     * and READ_CONTACTS ungranted gives the prefix, a blank line, then "1.<camera tip>" and
     * "2.<contacts tip>"; READ_SMS plus SEND_SMS map to one SMS tip and give the prefix followed
     * directly by that tip.
     */
    private static String buildRationaleMessage(WDPermission permission, List<Permission> permissions) {
        if (permissions.size() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("为了保证你正常、安全地使用，请允许我们");
        List<String> permissionTips = new ArrayList<>();
        for (Permission p : permissions) {
            if (!permission.isGranted(p.name)) {
                String tip = getPermissionTip(permission.getFragmentActivity(), p.name);
                // Several permissions share one resource, so duplicates are dropped to list each
                // group once; an unrecognised name contributes a single "" entry.
                if (!permissionTips.contains(tip)) {
                    permissionTips.add(tip);
                }
            }
        }
        if (permissionTips.size() == 0) {
            return "";
        } else if (permissionTips.size() == 1) {
            sb.append(permissionTips.get(0));
        } else {
            // order is pre-incremented from 0, so numbering runs 1..n, with a newline between
            // items but none after the last.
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
     * Maps a permission name to its group's string resource. Names not listed leave tipStrId at 0
     * and return "" without touching resources; a missing resource also yields "" after its stack
     * trace is printed.
     */
    private static String getPermissionTip(Context context, String permission) {
        int tipStrId = 0;
        switch (permission) {
            case "android.permission.CAMERA":
                tipStrId = R.string.permission_tip_camera;
                break;
            case "android.permission.WRITE_CONTACTS":
            case "android.permission.GET_ACCOUNTS":
            case "android.permission.READ_CONTACTS":
                tipStrId = R.string.permission_tip_contacts;
                break;
            case "android.permission.READ_SMS":
            case "android.permission.RECEIVE_WAP_PUSH":
            case "android.permission.RECEIVE_MMS":
            case "android.permission.RECEIVE_SMS":
            case "android.permission.SEND_SMS":
                tipStrId = R.string.permission_tip_sms;
                break;
            case "android.permission.RECORD_AUDIO":
                tipStrId = R.string.permission_tip_microphone;
                break;
            case "android.permission.READ_EXTERNAL_STORAGE":
            case "android.permission.WRITE_EXTERNAL_STORAGE":
                tipStrId = R.string.permission_tip_storage;
                break;
            case "android.permission.BODY_SENSORS":
                tipStrId = R.string.permission_tip_sensors;
                break;
            case "android.permission.ACCESS_FINE_LOCATION":
            case "android.permission.ACCESS_COARSE_LOCATION":
                tipStrId = R.string.permission_tip_location;
                break;
            case "android.permission.READ_CALENDAR":
            case "android.permission.WRITE_CALENDAR":
                tipStrId = R.string.permission_tip_calendar;
                break;
            case "android.permission.READ_CALL_LOG":
            case "android.permission.READ_PHONE_STATE":
            case "android.permission.CALL_PHONE":
            case "android.permission.WRITE_CALL_LOG":
            case "android.permission.USE_SIP":
            case "android.permission.PROCESS_OUTGOING_CALLS":
            case "com.android.voicemail.permission.ADD_VOICEMAIL":
                tipStrId = R.string.permission_tip_phone;
                break;
            default:
                break;
        }
        // 0 is never a valid Android resource id, so it serves as the no-match value.
        if (tipStrId == 0) {
            return "";
        }
        String tipStr = "";
        try {
            tipStr = context.getResources().getString(tipStrId);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return tipStr;
    }
}
