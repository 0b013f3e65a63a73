package com.jalnelix.transaction.vap.buy.model;

import java.io.Serializable;
import java.util.List;

/**
 * The shop of an order part: the shop, its distributor shop and its supplier.
 */
public class ShopBase implements Serializable {
    public String shopId;
    public String fShopId;
    public String supId;
    public String curShopId;
    public String shopName;
    public String cShopId;
    public String purpleLogo;
    /** "1" when the shop lets the buyer switch the pay agreement. */
    public String canSwitchPay;
    public List<OrderType> orderTypeList;
    public String getShopName() {
        return shopName;
    }
    public String getPurpleLogo() {
        return purpleLogo;
    }
    public String getCanSwitchPay() {
        return canSwitchPay;
    }
    public List<OrderType> getOrderTypeList() {
        return orderTypeList;
    }
    public String getShopId() {
        return shopId;
    }
    public String getFShopId() {
        return fShopId;
    }
    public String getSupId() {
        return supId;
    }
}
