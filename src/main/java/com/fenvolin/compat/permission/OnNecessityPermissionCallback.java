/*
 * Two-outcome callback without permission lists; onGranted carries only the alreadyGranted flag.
 */
package com.fenvolin.compat.permission;

public interface OnNecessityPermissionCallback extends IWDPermissionMix {
    void onGranted(boolean alreadyGranted);

    void onDenied();
}
