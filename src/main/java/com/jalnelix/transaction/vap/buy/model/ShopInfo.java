/*
 * Holds one shop's block of an order-confirmation payload, bound from JSON through fastjson
 * annotations that map snake_case keys onto the fields, plus fields the client fills itself. The
 * JSON-bound parts cover the shop, its valid and invalid items, express options, discounts,
 * prices, gift and bundle areas, and presale data. Prices are kept as strings, so any arithmetic
 * needs parsing by the caller. The nested static classes describe the exchange-purchase section,
 * bundle rules and the gift tiers chosen in the order.
 */
package com.jalnelix.transaction.vap.buy.model;

import android.view.View;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShopInfo implements Serializable {

    /**
     * These three item lists carry no JSONField name, so fastjson matches them by their own field
     * names, unlike the annotated fields below.
     */
    public List<ItemOrderModel> giveawayItems;

    public List<ItemOrderModel> sendItems;

    public List<ItemOrderModel> proItems;

    /**
     * 是否展示券中心入口
     */
    @JSONField(name = "display_fetch_coupon")
    boolean displayFetchCoupon = false;

    /**
     * Package-private like most annotated fields here; code outside the package reaches it through
     * getShopBase and setShopBase.
     */
    @JSONField(name = "shop")
    ShopBase shopBase;

    @JSONField(name = "change_purchase")
    ChangePurchase changePurchase;

    @JSONField(name = "item_list")
    List<ItemOrderModel> itemInfoList;

    @JSONField(name = "invalid_item_list")
    ArrayList<InvalidItemInfo> invalidItemInfoList;

    /**
     * Starts as an empty list, so a read before binding gets size 0 rather than null;
     * setExpressList can still store null.
     */
    @JSONField(name = "express_list")
    List<Express> expressList = new ArrayList<Express>();

    /**
     * Also starts empty, and setDiscountList can replace it with null in the same way.
     */
    @JSONField(name = "discount_list")
    ArrayList<ShopDiscount> discountList = new ArrayList<ShopDiscount>();

    /**
     * Kept as a String rather than a boolean, so callers compare its text to decide whether an ID
     * card is needed.
     */
    @JSONField(name = "need_id_card")
    String  needIdCard;
    @JSONField(name = "id_card_code")
    String idCardCode;
    /**
     * Public, unlike the neighbouring price fields, which are package-private and read through
     * getters.
     */
    @JSONField(name = "discount_fee")
    public String discountFee;
    /**
     * The original total, total and total-to-pay values are returned unchanged by their getters,
     * and are null when the key is absent.
     */
    @JSONField(name = "ori_total_price")
    String oriTotalPrice;
    @JSONField(name = "total_price")
    String totalPrice;
    @JSONField(name = "total_pay_price")
    String totalPayPrice;

    @JSONField(name = "express_insurance")
    public ExpressInsurance expressInsurance;

    /**
     * 一起买
     */
    @JSONField(name = "mustbuy_area")
    public MustbuyArea mustbuyArea;

    //频道
    @JSONField(name = "biz_key")
    public Long bizKey;

    @JSONField(name = "thres_limit_desc")
    public String thresLimitDesc;

    @JSONField(name = "period_desc")
    public String periodDesc;

    @JSONField(name = "period_delivery_desc")
    public String periodDeliveryDesc;

    @JSONField(name = "shop_delivery")
    public ShopDelivery shopDelivery;

    /**
     * The points total is also a string as sent, not a number.
     */
    @JSONField(name = "total_vjifen")
    public String totalVjifen;

    /*赠品*/
    @JSONField(name = "present_area")
    public PresentArea presentArea;

    /**
     * A shop can hold several chosen gift tiers, each a CurrentPresentInfo entry.
     */
    @JSONField(name = "current_present_info")
    public List<CurrentPresentInfo> currentPresentInfo;//订单中选择的赠品档位

    /*隐藏的优惠券*/
    @JSONField(serialize = false)
    public List<ItemDiscount> hiddenShopDiscounts;

    /*商家级别顶部信息*/
    @JSONField(name = "top_tip")
    public TopTip topTip;

    /**
     * 预售信息
     */
    @JSONField(name = "presell_info")
    public PreSaleInfo preSellInfo;

    /**
     * 判断是否支持其他快递方式
     */
    public ExpressTypeData express_types;

    /*
    外卖期望时间
     */
    public String waiMaiExpectTime;
    /*
    自提期望时间
     */
    public String selfDeliveryExpectTime;

    /*
    本地流程期望时间
     */
    public String periodExpectTime;

    /*
    上次点击本地流程item的position，未选择时为-1
     */
    public int localTimeSelectedPositionInAdapter = -1;
    /*
    上次点击本地流程的view控件
     */
    public View localTimeSelectedView;

    /**
     * Returns the stored list itself, so changes made through it alter this ShopInfo; the other
     * list getters behave the same.
     */
    public ArrayList<InvalidItemInfo> getInvalidItemInfoList() {
        return invalidItemInfoList;
    }

    public void setInvalidItemInfoList(ArrayList<InvalidItemInfo> invalidItemInfoList) {
        this.invalidItemInfoList = invalidItemInfoList;
    }

    public ChangePurchase getChangePurchase() {
        return changePurchase;
    }

    public void setChangePurchase(ChangePurchase changePurchase) {
        this.changePurchase = changePurchase;
    }

    public ShopDelivery getShopDelivery() {
        return shopDelivery;
    }

    public void setShopDelivery(ShopDelivery shopDelivery) {
        this.shopDelivery = shopDelivery;
    }

    public ShopBase getShopBase() {
        return shopBase;
    }

    public void setShopBase(ShopBase shopBase) {
        this.shopBase = shopBase;
    }

    public String getOriTotalPrice() {
        return oriTotalPrice;
    }

    public void setOriTotalPrice(String oriTotalPrice) {
        this.oriTotalPrice = oriTotalPrice;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getTotalPayPrice() {
        return totalPayPrice;
    }

    public void setTotalPayPrice(String totalPayPrice) {
        this.totalPayPrice = totalPayPrice;
    }

    public List<Express> getExpressList() {
        return expressList;
    }

    public void setExpressList(List<Express> expressList) {
        this.expressList = expressList;
    }

    public List<ItemOrderModel> getItemInfoList() {
        return itemInfoList;
    }

    public void setItemInfoList(List<ItemOrderModel> itemInfoList) {
        this.itemInfoList = itemInfoList;
    }

    public ArrayList<ShopDiscount> getDiscountList() {
        return discountList;
    }

    public void setDiscountList(ArrayList<ShopDiscount> discountList) {
        this.discountList = discountList;
    }

    public String getNeedIdCard() {
        return needIdCard;
    }

    public void setNeedIdCard(String needIdCard) {
        this.needIdCard = needIdCard;
    }

    public String getIdCardCode() {
        return idCardCode;
    }

    public void setIdCardCode(String idCardCode) {
        this.idCardCode = idCardCode;
    }

    public boolean isDisplayFetchCoupon() {
        return displayFetchCoupon;
    }

    public void setDisplayFetchCoupon(boolean displayFetchCoupon) {
        this.displayFetchCoupon = displayFetchCoupon;
    }

    /**
     * limitBuyCount is a primitive int, so a missing limit_buy_count key leaves it at 0.
     */
    public static class ChangePurchase implements Serializable {
        @JSONField(name = "limit_buy_count")
        public int limitBuyCount;

        @JSONField(name = "change_purchase_item_list")
        public ArrayList<PromotionCommodityItem> changePurchaseItemList;
    }

    /**
     * No JSONField names here, so fastjson binds id, title and extend by their field names.
     */
    public static class Discount implements Serializable {
        public String id;
        public String title;
        public String extend;
    }

    /**
     * Bundle area bound from mustbuy_area; the rule_list key fills ruleList with Rule entries.
     */
    public static class MustbuyArea implements Serializable {
        @JSONField(name = "rule_list")
        public List<Rule> ruleList;
    }

    /**
     * One bundle rule: images of the main items, a tip, the items on offer and the activity id,
     * plus the client-side localFocused flag.
     */
    public static class Rule implements Serializable {

        @JSONField(name = "main_item_imgs")
        public List<String> mainItemImgs;

        public boolean localFocused;//本地判断是否选中

        public String tips;

        @JSONField(name = "item_list")
        public List<PromotionCommodityItem> itemList;

        @JSONField(name = "activity_id")
        public String activityId;

    }

    /**
     * 订单页赠品档位信息
     */
    public static class CurrentPresentInfo implements Serializable {
        /**
         * bizKey is a String here, while the bizKey field of ShopInfo is a Long.
         */
        @JSONField(name = "biz_key")
        public String bizKey;
        @JSONField(name = "tool_code")
        public String toolCode;
        @JSONField(name = "activity_id")
        public String activityId;
    }

}
