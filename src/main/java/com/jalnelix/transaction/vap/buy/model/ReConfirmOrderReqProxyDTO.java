/*
 * Holds the request to re-confirm an order: an action code for what changed, the valid, invalid
 * and contact shop lists, discounts, a present area, the buyer, location, delivery type and wfr.
 * It extends TransactionBaseRequest, so the base request's fields travel with it. actionType holds
 * one of the ReConfirmAction codes as a plain int. Fastjson maps fields to keys by their
 * @JSONField names, otherwise by field or accessor name.
 */
package com.jalnelix.transaction.vap.buy.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.jalnelix.transaction.vap.TransactionBaseRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReConfirmOrderReqProxyDTO extends TransactionBaseRequest implements Serializable {
    @JSONField(name = "q_pv_id")
    public String qPvId;

    @JSONField(name = "source_id")
    public String sourceId;

    public String channel;
    public String logid;

    /**
     * Location values are Strings, so no range or format check on longitude or latitude happens
     * here.
     */
    public String longitude;

    public String latitude;

    @JSONField(name = "shop_list")
    public List<ReConfirmOrderReqShopInfo> shopInfos;

    @JSONField(name = "invalid_shop_list")
    public List<ReConfirmOrderReqShopInfo> invalidShopInfos;

    @JSONField(name = "vcard_act_id")
    public String vcardActId;

    @JSONField(name = "contact_shop_list")
    public List<ReConfirmOrderReqShopInfo> contactShopInfos;

    @JSONField(name = "buy_shop_member")
    public String buyShopMemberType;

    /**
     * A primitive int that stays 0, the code of RECONFIRM_DEFAULT, when never set.
     */
    @JSONField(name = "action_type")
    public int actionType;

    /**
     * Package-private and untyped: entries are plain Objects, reached only through getDiscountList
     * and setDiscountList.
     */
    @JSONField(name = "discount_list")
    ArrayList<Object> discountList;

    @JSONField(name = "present_area")
    public PresentArea presentArea;

    public Buyer buyer;

    /**
     * Starts as the string "0", so it is written even when no caller sets it.
     */
    public String deliver_type = "0";
    public String wfr;


    /**
     * Maps each re-confirm action to the int sent as action_type; codes 7, 11 and 14 have no
     * constant, and a caller passes for example RECONFIRM_COUPON_SWITCH.action, which is 3, to
     * setActionType.
     */
    public enum ReConfirmAction {
        RECONFIRM_DEFAULT(0),
        RECONFIRM_PAY_SWITCH(1),
        RECONFIRM_ITEM_NUM_ALTER(2),
        RECONFIRM_COUPON_SWITCH(3),
        RECONFIRM_POINT_SWITCH(4),
        RECONFIRM_PAY_TYPE_SWITCH(5),
        RECONFIRM_ZITI_DELIVERY_TYPE(6),
        RECONFIRM_SHOP_MEMBER_TYPE(8),
        RECONFIRM_ADDRESS_TYPE(9),
        RECONFIRM_CITY_DELIVERY_TYPE(10),
        RECONFIRM_IME_CHANGE_TYPE(12),
        RECONFIRM_PRESENT_CHANGE(13),
        RECONFIRM_STORE_PRICE(15);

        /**
         * This is the numeric code to send; the ordinal differs from it from
         * RECONFIRM_SHOP_MEMBER_TYPE on (ordinal 7, code 8), so use action, not ordinal().
         */
        public int action;

        ReConfirmAction(int action) {
            this.action = action;
        }
    }

    public List<ReConfirmOrderReqShopInfo> getInvalidShopInfos() {
        return invalidShopInfos;
    }

    public void setInvalidShopInfos(List<ReConfirmOrderReqShopInfo> invalidShopInfos) {
        this.invalidShopInfos = invalidShopInfos;
    }

    public List<ReConfirmOrderReqShopInfo> getContactShopInfos() {
        return contactShopInfos;
    }

    public void setContactShopInfos(List<ReConfirmOrderReqShopInfo> contactShopInfos) {
        this.contactShopInfos = contactShopInfos;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public Buyer getBuyer() {
        return buyer;
    }

    public void setBuyer(Buyer buyer) {
        this.buyer = buyer;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getqPvId() {
        return qPvId;
    }

    public void setqPvId(String qPvId) {
        this.qPvId = qPvId;
    }

    public List<ReConfirmOrderReqShopInfo> getShopInfos() {
        return shopInfos;
    }

    public void setShopInfos(List<ReConfirmOrderReqShopInfo> shopInfos) {
        this.shopInfos = shopInfos;
    }

    public String getLogid() {
        return logid;
    }

    public void setLogid(String logid) {
        this.logid = logid;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public ArrayList<Object> getDiscountList() {
        return discountList;
    }

    public void setDiscountList(ArrayList<Object> discountList) {
        this.discountList = discountList;
    }

    public void setWfr(String wfr) {
        this.wfr = wfr;
    }

    public String getWfr() {
        return wfr;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }
}
