/*
 * Request built on BaseVapRequestDO rather than BaseVapRequest, carrying a list of shop ids.
 */
package com.fenvolin.qualator.buyer.request;

import com.fenvolin.qualator.buyer.model.BaseVapRequestDO;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 标签推荐推荐商品接口
 */

public class SelectItemsRequest extends BaseVapRequestDO{

    ArrayList<String> shopIdList;

    /**
     * Stores the caller's list itself, so later changes made by the caller show up here.
     */
    public void setShopIdList(ArrayList<String> shopIdList) {
        this.shopIdList = shopIdList;
    }

    public List<String> getShopIdList() {
        return shopIdList;
    }
}
