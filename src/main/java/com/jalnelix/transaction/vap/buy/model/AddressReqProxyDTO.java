package com.jalnelix.transaction.vap.buy.model;

import java.io.Serializable;

/**
 * Request of the buyer's address list; with a shop id, each address says whether that shop delivers there.
 */
public class AddressReqProxyDTO implements Serializable {
    public String buyerAddressId;
    public String shopId;
    public String keyword;
    public void setBuyerAddressId(String buyerAddressId) {
        this.buyerAddressId = buyerAddressId;
    }
}
