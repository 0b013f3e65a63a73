package com.fenvolin.qualator.buyer.fragment;

import com.amap.api.location.AMapLocation;
import com.fenvolin.compat.permission.PermissionCallback;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.LocationHelper;

import java.util.List;

/**
 * The find page's location: once the permission is granted the page's helper locates, and the
 * first fix (or the failure, when locating ends without one or the permission is denied) goes to
 * the page.
 */
class LocationPermissionCallback implements PermissionCallback, LocationHelper.LocationCallback {
    private final FindFragment fragment;
    private boolean located;

    LocationPermissionCallback(FindFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGranted(List<String> permissionList) {
        if (fragment.locationHelper != null) {
            fragment.locationHelper.stop(AppUtil.getAppContext());
        }
        fragment.locationHelper = new LocationHelper(AppUtil.getAppContext(), this);
        fragment.locationHelper.start(300000L, 1000);
    }

    @Override
    public void onDenied(List<String> permissionList) {
        fragment.onLocationResult(false, 0, 0);
    }

    @Override
    public void locationSuccess(AMapLocation location) {
        if (!located && fragment.getActivity() != null) {
            located = true;
            fragment.onLocationResult(true, location.getLatitude(), location.getLongitude());
        }
    }

    @Override
    public void locationFinished() {
        if (!located && fragment.getActivity() != null) {
            located = true;
            fragment.onLocationResult(false, 0, 0);
        }
    }
}
