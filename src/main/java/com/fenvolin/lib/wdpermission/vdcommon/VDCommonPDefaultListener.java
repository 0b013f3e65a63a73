package com.fenvolin.lib.wdpermission.vdcommon;

import com.fenvolin.lib.wdpermission.Permission;
import com.fenvolin.lib.wdpermission.RequestListener;
import com.fenvolin.lib.wdpermission.WDPermission;

import java.util.List;

/**
 * A request listener with the app's usual answers: an explanation dialog before asking again,
 * and a toast when permissions were refused. Screens say what happens when all are granted.
 */
public abstract class VDCommonPDefaultListener implements RequestListener {

    @Override
    public void onPermissionDenied(WDPermission permission, List<Permission> permissions) {
        PermissionTips.showDeniedToast(permission.getFragmentActivity(), permissions);
    }

    @Override
    public void onShowRationale(WDPermission permission, List<Permission> permissions) {
        PermissionTips.showRationaleDialog(permission, permissions);
    }

    @Override
    public void onNeverAskAgain(WDPermission permission, List<Permission> permissions) {
        PermissionTips.showNeverAskAgainToast(permission.getFragmentActivity(), permissions);
    }
}
