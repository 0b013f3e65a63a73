/*
 * Lets shop types expose an express fee, a privilege alert and a delivery-up count, all as
 * strings.
 */
package com.fenvolin.qualator.buyer.model;

public interface IShopInfoGetter {
    String getExpressFee();

    String getPrivilegeAlert();

    String getDeliveryUpCount();
}
