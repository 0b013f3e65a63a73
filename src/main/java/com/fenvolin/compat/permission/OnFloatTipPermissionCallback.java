/*
 * Two-outcome callback; onGranted also carries an alreadyGranted flag and the permission list.
 */
package com.fenvolin.compat.permission;

import java.util.List;

public interface OnFloatTipPermissionCallback extends IWDPermissionMix {
    void onGranted(boolean alreadyGranted, List<String> permissionList);

    void onDenied(List<String> permissionList);
}
