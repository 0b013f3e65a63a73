package com.fenvolin.qualator.buyer.model.search;

import com.fenvolin.qualator.buyer.model.BaseVapRequestDO;

public class ReqItemForSpuSubPageParam extends BaseVapRequestDO {

    /**
     * Boxed Integer, null until setSpuId is called.
     */
    private Integer spuId;
    /** Where the buyer is, so that the SPU's shops come nearest first. */
    private double lat;
    private double lng;

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setSpuId(Integer spuId) {
        this.spuId = spuId;
    }

    public Integer getSpuId() {
        return this.spuId;
    }
}
