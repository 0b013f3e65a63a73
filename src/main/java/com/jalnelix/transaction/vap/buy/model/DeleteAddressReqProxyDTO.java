package com.jalnelix.transaction.vap.buy.model;

import java.io.Serializable;

/**
 * Request to delete one address.
 */
public class DeleteAddressReqProxyDTO implements Serializable {
    public String buyerAddressId;
    public void setBuyerAddressId(String buyerAddressId) {
        this.buyerAddressId = buyerAddressId;
    }
}
