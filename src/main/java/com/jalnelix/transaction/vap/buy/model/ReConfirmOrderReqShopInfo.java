/*
 * Carries one shop's part of a re-confirm request: shop ids, order type, delivery time, business
 * key and express type, the item lines as ItemOrderModel objects, shop discounts, a promo code, an
 * untyped extension, the invalid items and the current present choices. Unlike the create-order
 * shop model it has no price, fee, note or contact fields. Fastjson maps fields through the
 * accessors under their @JSONField names.
 */
package com.jalnelix.transaction.vap.buy.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReConfirmOrderReqShopInfo implements Serializable {
    @JSONField(name = "shop_id")
    String shopId;
    @JSONField(name = "f_shop_id")
    String fShopId;
    @JSONField(name = "sup_id")
    String supId;
    @JSONField(name = "order_type")
    int orderType;
    /**
     * Uses ItemOrderModel, the item type with stock, limits and tax fields, rather than the
     * create-order item type.
     */
    @JSONField(name = "item_list")
    List<ItemOrderModel> itemInfoList;
    @JSONField(name = "discount_list")
    List<ItemDiscount> discountList;
    @JSONField(name = "promo_code")
    String promoCode;
    @JSONField(name = "expect_delivery_time")
    String expectDeliveryTime;
    /**
     * Boxed Long, so an unset key stays null and is left out of the JSON by default.
     */
    @JSONField(name = "biz_key")
    Long bizKey;
    /**
     * Public with no accessor or annotation, so its JSON key is express_type exactly as spelled.
     */
    public String express_type;
    /**
     * Untyped Object; whatever JSON value arrives is kept as is, and callers must check its type
     * before use.
     */
    Object extend;
    /**
     * Declared as ArrayList, so the setter accepts only an ArrayList, not any List.
     */
    @JSONField(name = "invalid_item_list")
    ArrayList<InvalidItemInfo> invalidItemInfoList;

    @JSONField(name = "current_present_info")
    List<ShopInfo.CurrentPresentInfo> currentPresentInfo;

    public List<ShopInfo.CurrentPresentInfo> getCurrentPresentInfo() {
        return currentPresentInfo;
    }

    public void setCurrentPresentInfo(List<ShopInfo.CurrentPresentInfo> currentPresentInfo) {
        this.currentPresentInfo = currentPresentInfo;
    }

    public ArrayList<InvalidItemInfo> getInvalidItemInfoList() {
        return invalidItemInfoList;
    }

    public void setInvalidItemInfoList(ArrayList<InvalidItemInfo> invalidItemInfoList) {
        this.invalidItemInfoList = invalidItemInfoList;
    }

    public Object getExtend() {
        return extend;
    }

    public void setExtend(Object extend) {
        this.extend = extend;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getfShopId() {
        return fShopId;
    }

    public void setfShopId(String fShopId) {
        this.fShopId = fShopId;
    }

    public String getSupId() {
        return supId;
    }

    public void setSupId(String supId) {
        this.supId = supId;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public List<ItemOrderModel> getItemInfoList() {
        return itemInfoList;
    }

    public void setItemInfoList(List<ItemOrderModel> itemInfoList) {
        this.itemInfoList = itemInfoList;
    }

    public List<ItemDiscount> getDiscountList() {
        return discountList;
    }

    public void setDiscountList(List<ItemDiscount> discountList) {
        this.discountList = discountList;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public String getExpectDeliveryTime() {
        return expectDeliveryTime;
    }

    public void setExpectDeliveryTime(String expectDeliveryTime) {
        this.expectDeliveryTime = expectDeliveryTime;
    }

    public Long getBizKey() {
        return bizKey;
    }

    public void setBizKey(Long bizKey) {
        this.bizKey = bizKey;
    }
}
