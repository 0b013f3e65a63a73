// Stand-in for the ToBid (WindMill) ad SDK: no ad network here, so init fails and no splash ad loads.
package com.windmill.sdk;

public interface WMNetworkInitListener {
    void onNetworkInitBefore(int placementId, Object initInstance);

    void onNetworkInitSuccess(int placementId);

    void onNetworkInitFailed(int placementId, int errorCode, String errorMsg);
}
