package com.jalnelix.transaction.vap.buy.model;

import java.io.Serializable;

/**
 * Request of one address.
 */
public class AddressDetailReqProxyDTO implements Serializable {
    public String buyerAddressId;
    public void setBuyerAddressId(String buyerAddressId) {
        this.buyerAddressId = buyerAddressId;
    }
}
