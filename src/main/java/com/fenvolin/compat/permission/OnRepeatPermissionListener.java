/*
 * Single callback for repeated denial that returns a boolean; unlike its siblings it doesn't
 * extend IWDPermissionMix.
 */
package com.fenvolin.compat.permission;

import java.util.List;

public interface OnRepeatPermissionListener {
    boolean onRepeatDenied(List<String> permissionList);
}
