package com.fenvolin.qualator.buyer.model.search;

import com.fenvolin.qualator.buyer.model.BaseVapRequestDO;

public class ReqItemForSpuSubPageParam extends BaseVapRequestDO {

    /**
     * Boxed Integer, null until setSpuId is called.
     */
    private Integer spuId;

    public void setSpuId(Integer spuId) {
        this.spuId = spuId;
    }

    public Integer getSpuId() {
        return this.spuId;
    }
}
