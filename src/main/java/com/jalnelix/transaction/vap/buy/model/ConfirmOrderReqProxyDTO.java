package com.jalnelix.transaction.vap.buy.model;

import java.io.Serializable;

/**
 * Request to confirm an order: the items ("itemId_count_skuId_payType__activityId_itemType_bizKey" joined by ","), the address and the choices made on the page.
 */
public class ConfirmOrderReqProxyDTO implements Serializable {
    public String items;
    public String sourceId;
    public String extend;
    public String secret;
    public String addressId;
    public int expressType;
    public int payType;
    public String installmentId;
}
