package com.fenvolin.qualator.buyer.fragment;

import com.fenvolin.qualator.buyer.util.LocationHelper;

/**
 * Asks for the mechanics once locating has finished, with or without a fix.
 */
class LocationCallback implements LocationHelper.LocationCallback {
    private final MechanicListFragment fragment;

    LocationCallback(MechanicListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void locationFinished() {
        if (fragment.getActivity() != null) {
            fragment.requestMechanics();
        }
    }
}
