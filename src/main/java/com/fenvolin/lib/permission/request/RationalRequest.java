package com.fenvolin.lib.permission.request;

import androidx.core.app.ActivityCompat;

/**
 * Handed to {@link PermissionRequest#onReqRational} once a rationale may be shown: proceed() asks the system.
 */
public class RationalRequest {

    private final PermissionRequest request;

    public RationalRequest(PermissionRequest request) {
        this.request = request;
    }

    public void proceed() {
        ActivityCompat.requestPermissions(request.getActivity(), request.getPermissions(), request.getRequestCode());
    }
}
