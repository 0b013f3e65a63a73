/*
 * Serializable trading-area request with an area id, coordinates held as strings, banner and
 * city-level switches, and a name. Each field is public and also has a setter that only assigns
 * it.
 */
package com.fenvolin.qualator.buyer.request;

import java.io.Serializable;

public class TradingAreaRequest implements Serializable {
    public String areaId;
    public boolean showBanner;
    public String lng;
    public String lat;
    public boolean cityLevel;
    public String name;

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public void setShowBanner(boolean showBanner) {
        this.showBanner = showBanner;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setCityLevel(boolean cityLevel) {
        this.cityLevel = cityLevel;
    }

    public void setName(String name) {
        this.name = name;
    }
}
