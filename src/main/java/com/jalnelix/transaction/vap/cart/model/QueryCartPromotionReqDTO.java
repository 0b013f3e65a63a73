/*
 * Request parameters for querying a shop's cart promotions, built on TransactionBaseRequest.
 * Fields are package-private and reached through getters and setters. seller_id, f_seller_id and
 * sup_id carry explicit JSON keys, while channel and pvid use their field names.
 */
package com.jalnelix.transaction.vap.cart.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.jalnelix.transaction.vap.TransactionBaseRequest;

import java.io.Serializable;

/**
 * 商家活动参数
 */
public class QueryCartPromotionReqDTO extends TransactionBaseRequest implements Serializable {
    String channel;
    @JSONField(name = "seller_id")
    String sellerId;
    @JSONField(name = "f_seller_id")
    String fSellerId;
    @JSONField(name = "sup_id")
    String supId;
    String pvid;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getSellerId() {
        return sellerId;
    }

    public void setSellerId(String sellerId) {
        this.sellerId = sellerId;
    }

    /**
     * The lowercase f after get and set keeps these accessor names tied to the fSellerId field.
     */
    public String getfSellerId() {
        return fSellerId;
    }

    public void setfSellerId(String fSellerId) {
        this.fSellerId = fSellerId;
    }

    public String getSupId() {
        return supId;
    }

    public void setSupId(String supId) {
        this.supId = supId;
    }

    public String getPvid() {
        return pvid;
    }

    public void setPvid(String pvid) {
        this.pvid = pvid;
    }

}
