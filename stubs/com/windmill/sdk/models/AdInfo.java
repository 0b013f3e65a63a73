// Stand-in for the ToBid (WindMill) ad SDK: no ad network here, so init fails and no splash ad loads.
package com.windmill.sdk.models;

public class AdInfo {
    private final String placementId;

    public AdInfo(String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    /** JSON, as the callers parse it into a map. */
    @Override
    public String toString() {
        return "{\"placementId\":\"" + placementId + "\"}";
    }
}
