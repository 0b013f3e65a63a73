/*
 * Carries one shop's part of a create-order request: shop ids, prices, order type, delivery fee,
 * note and contact fields, the items to buy and the shop-level discounts. Fastjson reads and
 * writes it through the getters and setters and uses each @JSONField name as the JSON key, so a
 * Java field can be renamed without changing the wire format as long as its annotation stays.
 * Money values stay Strings, so they pass through as text with no parsing or rounding here. No
 * field is checked or linked to another; callers fill them before serializing.
 */
package com.jalnelix.transaction.vap.buy.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class CreateOrderReqShopInfo implements Serializable {
    @JSONField(name = "shop_id")
    String shopId;
    @JSONField(name = "f_shop_id")
    String fShopId;
    @JSONField(name = "sup_id")
    String supId;
    String price;
    @JSONField(name = "ori_price")
    String oriPrice;
    /**
     * A primitive int, so an unset order type is written as 0 rather than left out.
     */
    @JSONField(name = "order_type")
    int orderType;
    @JSONField(name = "express_fee")
    String expressFee;
    String note;
    String weixin;
    @JSONField(name = "id_card")
    String idCard;
    @JSONField(name = "item_list")
    List<CreateOrderReqItemModel> itemInfoList;
    /**
     * Public with no accessor and no annotation, so its JSON key is the field name itself,
     * underscore included.
     */
    public String express_type;
    @JSONField(name = "discount_list")
    List<ItemDiscount> discountList;
    @JSONField(name = "expect_delivery_time")
    String expectDeliveryTime;
    /**
     * Boxed Long, so an unset key stays null and fastjson leaves it out of the JSON by default,
     * unlike the int order type.
     */
    @JSONField(name = "biz_key")
    Long bizKey;

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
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

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getOriPrice() {
        return oriPrice;
    }

    public void setOriPrice(String oriPrice) {
        this.oriPrice = oriPrice;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public String getExpressFee() {
        return expressFee;
    }

    public void setExpressFee(String expressFee) {
        this.expressFee = expressFee;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }


    public String getWeixin() {
        return weixin;
    }

    public void setWeixin(String weixin) {
        this.weixin = weixin;
    }

    public List<CreateOrderReqItemModel> getItemInfoList() {
        return itemInfoList;
    }

    public void setItemInfoList(List<CreateOrderReqItemModel> itemInfoList) {
        this.itemInfoList = itemInfoList;
    }

    public List<ItemDiscount> getDiscountList() {
        return discountList;
    }

    public void setDiscountList(List<ItemDiscount> discountList) {
        this.discountList = discountList;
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
