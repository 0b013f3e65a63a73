package com.fenvolin.qualator.buyer.model.citylocation;

import java.util.List;

/**
 * Fields are package-private, so outside code reads and writes them only through these accessors.
 */
public class RespLocationResult {

    long systemTime;//系统时间

    List<QqPOIDO> pois;

    public List<QqPOIDO> getPois() {
        return pois;
    }

    public void setPois(List<QqPOIDO> pois) {
        this.pois = pois;
    }

    public long getSystemTime() {
        return systemTime;
    }

    public void setSystemTime(long systemTime) {
        this.systemTime = systemTime;
    }

}
