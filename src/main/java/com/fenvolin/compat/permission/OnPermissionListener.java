/*
 * Callback WDPermissionActivity uses: onGranted gets the requested list, onDenied the filtered
 * denied list.
 */
package com.fenvolin.compat.permission;

import java.util.List;

public interface OnPermissionListener extends IWDPermissionMix {
    void onGranted(List<String> permissionList);

    void onDenied(List<String> permissionList);
}
