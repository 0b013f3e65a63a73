/*
 * Carries the order-creation payload that createOrder sends and checkRepeatOrder also accepts,
 * serialized to JSON by fastjson. Public fields are written directly. Each package-private field
 * is exposed through a getter and setter pair. @JSONField gives the wire key wherever it differs
 * from the field name.
 */
package com.jalnelix.transaction.vap.buy.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.jalnelix.transaction.vap.TransactionBaseRequest;

import java.io.Serializable;
import java.util.List;

/**
 * 创建订单
 */
public class CreateOrderReqProxyDTO extends TransactionBaseRequest implements Serializable {
    Buyer buyer;
    public List<CustomInfoReq> custom_info;
    public int is_no_ship_addr;    //0:有店铺支持配送，1:所有店铺都不支持配送
    /**
     * Held as a String here, whereas the response's BuyerAddress.deliver_type is an int, so values
     * copied across must be converted.
     */
    public String deliver_type;     //交易投类型（String）1、自提 2、快递 3、同城配送
    public String installment_id;
    public String installment_inst_code;
    /**
     * The key total_vjifen matches the response field that ConfirmOrderRespProxyDTO stores in
     * totalIntegral.
     */
    @JSONField(name = "total_vjifen")
    public String totalVjifen;
    @JSONField(name = "pay_inst_code")
    public String payInstCode;
    @JSONField(name = "vcard_act_id")
    public String vcardActId;
    /**
     * The key keeps its capital S exactly as written, so the JSON key is pay_unique_Str.
     */
    @JSONField(name = "pay_unique_Str")
    public String payUniqueStr;
    @JSONField(name = "buyer_address")
    BuyerAddress buyerAddress;
    @JSONField(name = "total_pay_price")
    String totalPayPrice;
    //参与的优惠券列表
    @JSONField(name = "discount_list")
    List<Object> discountList;
    @JSONField(name = "source_id")
    String sourceId;  //来源id
    /**
     * channel, wfr and logid have no annotation, so they are sent under their field names.
     */
    String channel; //渠道类型
    @JSONField(name = "q_pv_id")
    String qPvId;
    @JSONField(name = "appid")
    String appId;
    String wfr;
    String logid;
    /**
     * int fields default to 0, so submit_button_type and pay_type are sent as 0 unless their
     * setters are called.
     */
    @JSONField(name = "submit_button_type")
    int buttonType;
    
    @JSONField(name = "pay_type")
    int payType;

    //风控信息
    @JSONField(name = "risk_control")
    RiskControl riskControl;

    /**
     * shop_list and contact_shop_list both hold CreateOrderReqShopInfo, matching the shop_list and
     * contact_shop_list ShopInfo lists of the confirmation response.
     */
    @JSONField(name = "shop_list")
    List<CreateOrderReqShopInfo> shopInfos;
    @JSONField(name = "contact_shop_list")
    List<CreateOrderReqShopInfo> contactShopInfos;


    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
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

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }


    public String getPayInstCode() {
        return payInstCode;
    }

    public void setPayInstCode(String payInstCode) {
        this.payInstCode = payInstCode;
    }

    public String getPayUniqueStr() {
        return payUniqueStr;
    }

    public void setPayUniqueStr(String payUniqueStr) {
        this.payUniqueStr = payUniqueStr;
    }

    public String getWfr() {
        return wfr;
    }

    public void setWfr(String wfr) {
        this.wfr = wfr;
    }

    public String getTotalPayPrice() {
        return totalPayPrice;
    }

    public void setTotalPayPrice(String totalPayPrice) {
        this.totalPayPrice = totalPayPrice;
    }

    public Buyer getBuyer() {
        return buyer;
    }

    public void setBuyer(Buyer buyer) {
        this.buyer = buyer;
    }

    public RiskControl getRiskControl() {
        return riskControl;
    }

    public void setRiskControl(RiskControl riskControl) {
        this.riskControl = riskControl;
    }

    public List<CreateOrderReqShopInfo> getShopInfos() {
        return shopInfos;
    }

    public void setShopInfos(List<CreateOrderReqShopInfo> shopInfos) {
        this.shopInfos = shopInfos;
    }

    public List<CreateOrderReqShopInfo> getContactShopInfos() {
        return contactShopInfos;
    }

    public void setContactShopInfos(List<CreateOrderReqShopInfo> contactShopInfos) {
        this.contactShopInfos = contactShopInfos;
    }

    public String getLogid() {
        return logid;
    }

    public void setLogid(String logid) {
        this.logid = logid;
    }

    public List<Object> getDiscountList() {
        return discountList;
    }

    public void setDiscountList(List<Object> discountList) {
        this.discountList = discountList;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setButtonType(int buttonType) {
        this.buttonType = buttonType;
    }

    public int getButtonType() {
        return buttonType;
    }

    public BuyerAddress getBuyerAddress() {
        return buyerAddress;
    }

    public void setBuyerAddress(BuyerAddress buyerAddress) {
        this.buyerAddress = buyerAddress;
    }



}
