/*
 * Models one item line of an order as exchanged in JSON: identity and SKU, shown and paid prices,
 * quantity, stock and purchase limits, discounts, tax, weight and installment details, plus icons
 * and promises for display. Fastjson maps each @JSONField name to its key; private fields such as
 * stock are reached only through their getters and setters, while public fields are bound
 * directly. Counts such as stock, limit_num and minimum_limit are Strings, so any numeric check
 * must parse them and cope with null or non-numeric text. The class holds data only and runs no
 * logic.
 */
package com.jalnelix.transaction.vap.buy.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ItemOrderModel implements Serializable {
    /**
     * Names the item type code 1; itemType is a plain int that reads 0 until it is set.
     */
    public static final int CHANGE_ITEM_TYPE = 1;

    public String vjifen;

    public String tips;

    @JSONField(name = "available_date")
    public String availableDate;

    /**
     * Private with accessors, like the four fields below it; with no annotation the key is stock.
     */
    private String stock;

    @JSONField(name = "can_edit_count")
    private String canEditCount;

    @JSONField(name = "minimum_limit")
    private String minimumLimit;

    @JSONField(name = "limit_num")
    private String limitNum;

    @JSONField(name = "price_desc")
    private String priceDesc;

    /**
     * Package-private, like iconList, and reached through accessors; itemConveyInfo and the public
     * extend below are typed Object, so fastjson fills them with whatever generic JSON value
     * arrives.
     */
    @JSONField(name = "promise_list")
    List<Promise> promiseList;

    @JSONField(name = "item_convey_info")
    Object itemConveyInfo;

    @JSONField(name = "icon_list")
    List<ItemIcon> iconList;

    public Object extend;

    @JSONField(name = "item_id")
    public String itemId;

    @JSONField(name = "item_name")
    public String itemName;

    @JSONField(name = "item_discount_desc")
    public String itemDiscountDesc;

    @JSONField(name = "item_type")
    public int itemType;

    @JSONField(name = "item_head_img")
    public String itemHeadImg;


    @JSONField(name = "item_sku_id")
    public String itemSkuId;

    @JSONField(name = "item_sku_title")
    public String itemSkuTitle;

    @JSONField(name = "ori_price")
    public String oriPrice;

    public String price;

    /**
     * A primitive long, so an absent quantity reads as 0 rather than null.
     */
    public long quantity;

    @JSONField(name = "discount_list")
    public List<ItemDiscount> discountList;

    @JSONField(name = "discount_tips")
    public String discountTips;

    @JSONField(name = "item_pay_price")
    public String itemPayPrice;
    @JSONField(name = "tax_price")
    public String taxPrice;
    @JSONField(name = "cross_tax_desc")
    public String crossTaxDesc;
    /**
     * An int flag rather than a boolean, so any non-zero value from the server is kept as sent.
     */
    @JSONField(name = "hide_stock")
    public int hideStock;
    @JSONField(name = "price_type")
    public String priceType;

    public String reg_cate_id;

    /*虚拟物流字段*/
    @JSONField(name = "need_verify")
    public int needVerify;
    @JSONField(name = "item_weight_tips")
    public String itemWeightTips;
    @JSONField(name="item_weight_desc")
    public String itemWeightDesc;
    @JSONField(name = "installment_inst_code")
    public String installmentInstCode;

    /**
     * Declared as ArrayList rather than List, so anything assigned here must be an ArrayList.
     */
    @JSONField(name = "price_types")
    public ArrayList<PriceType> priceTypes;

    @JSONField(name = "activity_id")
    public String activityId;

    /**
     * A String here, while both shop-level request models hold biz_key as a Long.
     */
    @JSONField(name = "biz_key")
    public String bizKey;

    //头像名称下的图标
    @JSONField(name = "ahead_icon_list")
    public List<ItemNameHeadIconModel> aheadIconList;

    /**
     * The accessors below only read and write their fields, with no checks or copying, so a
     * returned list is the stored instance itself.
     */
    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemDiscountDesc() {
        return itemDiscountDesc;
    }

    public void setItemDiscountDesc(String itemDiscountDesc) {
        this.itemDiscountDesc = itemDiscountDesc;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getItemHeadImg() {
        return itemHeadImg;
    }

    public void setItemHeadImg(String itemHeadImg) {
        this.itemHeadImg = itemHeadImg;
    }

    public String getItemSkuId() {
        return itemSkuId;
    }

    public void setItemSkuId(String itemSkuId) {
        this.itemSkuId = itemSkuId;
    }

    public String getItemSkuTitle() {
        return itemSkuTitle;
    }

    public void setItemSkuTitle(String itemSkuTitle) {
        this.itemSkuTitle = itemSkuTitle;
    }

    public String getOriPrice() {
        return oriPrice;
    }

    public void setOriPrice(String oriPrice) {
        this.oriPrice = oriPrice;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public long getQuantity() {
        return quantity;
    }

    public void setQuantity(long quantity) {
        this.quantity = quantity;
    }

    public List<ItemDiscount> getDiscountList() {
        return discountList;
    }

    public void setDiscountList(List<ItemDiscount> discountList) {
        this.discountList = discountList;
    }

    public String getStock() {
        return stock;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public String getLimitNum() {
        return limitNum;
    }

    public void setLimitNum(String limitNum) {
        this.limitNum = limitNum;
    }

    public String getMinimumLimit() {
        return minimumLimit;
    }

    public void setMinimumLimit(String minimumLimit) {
        this.minimumLimit = minimumLimit;
    }

    public String getCanEditCount() {
        return canEditCount;
    }

    public void setCanEditCount(String canEditCount) {
        this.canEditCount = canEditCount;
    }

    public String getPriceDesc() {
        return priceDesc;
    }

    public void setPriceDesc(String priceDesc) {
        this.priceDesc = priceDesc;
    }

    public List<Promise> getPromiseList() {
        return promiseList;
    }

    public void setPromiseList(List<Promise> promiseList) {
        this.promiseList = promiseList;
    }

    public List<ItemIcon> getIconList() {
        return iconList;
    }

    public void setIconList(List<ItemIcon> iconList) {
        this.iconList = iconList;
    }

    /**
     * Returned as plain Object; callers must check the runtime type before casting.
     */
    public Object getExtend() {
        return extend;
    }

    public void setExtend(Object extend) {
        this.extend = extend;
    }

    public Object getItemConveyInfo() {
        return itemConveyInfo;
    }

    public void setItemConveyInfo(Object itemConveyInfo) {
        this.itemConveyInfo = itemConveyInfo;
    }
}
