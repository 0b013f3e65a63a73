package com.jalnelix.transaction.vap.buy.model;

import java.io.Serializable;

/**
 * Answer to a new address: its id and parts.
 */
public class NewAddressRespProxyDTO implements Serializable {
    public Long id;
    public String name;
    public String phone;
    public int province;
    public int city;
    public int area;
    public String provinceVal;
    public String cityVal;
    public String areaVal;
    public String street;
    public int supportDelivery;
    public String getBuyerAddressId() {
        return id == null ? "" : String.valueOf(id);
    }
}
