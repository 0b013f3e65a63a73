package com.jalnelix.transaction.vap.buy.model;

import java.io.Serializable;

/**
 * An order type offered (orderType 1 marks pay on delivery), with its service fee text.
 */
public class OrderType implements Serializable {
    public int orderType;
    public int isDefault;
    public String servicePay;
    public int getOrderType() {
        return orderType;
    }
    public int getIsDefault() {
        return isDefault;
    }
    public String getServicePay() {
        return servicePay;
    }
}
