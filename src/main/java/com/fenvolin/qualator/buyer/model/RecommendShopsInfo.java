/*
 * Wraps a list of RecommendShopInfoBean in a public field plus accessors that hand back and store
 * the same reference.
 */
package com.fenvolin.qualator.buyer.model;

import java.util.List;

public class RecommendShopsInfo {


    public List<RecommendShopInfoBean> shops;

    public List<RecommendShopInfoBean> getShops() {
        return shops;
    }

    public void setShops(List<RecommendShopInfoBean> shops) {
        this.shops = shops;
    }


    }
