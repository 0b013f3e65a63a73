package com.jalnelix.transaction.vap.buy.model;

import java.io.Serializable;
import java.util.List;

/**
 * One item of an order creation request.
 */
public class CreateOrderReqItemModel implements Serializable {
    public String quantity;
    public String itemId;
    public String itemSkuId;
    public String price;
    public List<ItemDiscount> discountList;
    public Object item_convey_info;
    public String priceType;
    public String vjifen;
    public String activityId;
    public int itemType;
    public String bizKey;
    public Object extend;
    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }
    public void setItemId(String itemId) {
        this.itemId = itemId;
    }
    public void setItemSkuId(String itemSkuId) {
        this.itemSkuId = itemSkuId;
    }
    public void setPrice(String price) {
        this.price = price;
    }
    public void setDiscountList(List<ItemDiscount> discountList) {
        this.discountList = discountList;
    }
    public void setExtend(Object extend) {
        this.extend = extend;
    }
}
