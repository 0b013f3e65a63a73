package com.jalnelix.transaction.vap.buy.model;

import java.io.Serializable;

/**
 * Request of a valid delivery address for a shop.
 */
public class ValidAddressReqProxyDTO implements Serializable {
    public String shopId;
    public String addressId;
}
