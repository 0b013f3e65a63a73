package com.jalnelix.transaction.vap.buy.model;

import java.io.Serializable;

/**
 * Request to set only the place (longitude, latitude) of an address.
 */
public class BuyerSelectiveUpdateAddressRequest implements Serializable {
    public String addressId;
    public String longitude;
    public String latitude;
}
