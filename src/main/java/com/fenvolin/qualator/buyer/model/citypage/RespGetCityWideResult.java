/*
 * Pairs a DiscoveryChannel payload with a long systemTime through plain getters and setters, and
 * adds them to what BaseRequest declares.
 */
package com.fenvolin.qualator.buyer.model.citypage;

import com.jalnelix.vap.android.BaseRequest;

public class RespGetCityWideResult extends BaseRequest{
    DiscoveryChannel data;
    long systemTime;

    public void setData(DiscoveryChannel data) {
        this.data = data;
    }

    public DiscoveryChannel getData() {
        return data;
    }

    public long getSystemTime() {
        return systemTime;
    }

    public void setSystemTime(long systemTime) {
        this.systemTime = systemTime;
    }
}
