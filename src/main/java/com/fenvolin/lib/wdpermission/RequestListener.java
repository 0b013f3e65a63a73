package com.fenvolin.lib.wdpermission;

import java.util.List;

/**
 * Told how a permission request of {@link WDPermission} ended.
 */
public interface RequestListener {

    /** Every permission asked for is granted. */
    void onPermissionGranted();

    /** Some were refused this time. */
    void onPermissionDenied(WDPermission permission, List<Permission> permissions);

    /** The user refused before: explain, then call {@link WDPermission#requestProceed(List)}. */
    void onShowRationale(WDPermission permission, List<Permission> permissions);

    /** Some were refused with "never ask again": only the settings can grant them now. */
    void onNeverAskAgain(WDPermission permission, List<Permission> permissions);
}
