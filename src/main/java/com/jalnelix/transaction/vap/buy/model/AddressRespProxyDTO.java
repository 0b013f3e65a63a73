package com.jalnelix.transaction.vap.buy.model;

import java.io.Serializable;

/**
 * One address of the buyer's address list.
 */
public class AddressRespProxyDTO implements Serializable {
    public String id;
    public String name;
    public String phone;
    public int isDefault;
    /** The whole address as one line, and its region part. */
    public String addressStr;
    public String addressStrTown;
    public String street;
    public String houseNum;
    public String longitude;
    public String latitude;
    /** "1" the shop delivers there, "0" it does not. */
    public String supportDelivery;
    public int isSelect;
    public Address address;
    /** A list row made on the device: the head of the addresses the shop does not reach. */
    public boolean unReachAddressHead;
    public String getId() {
        return id;
    }
    public String getName() {
        return name;
    }
    public String getPhone() {
        return phone;
    }
    public int getIsDefault() {
        return isDefault;
    }
    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }
    public Address getAddress() {
        return address;
    }
    public static class Address extends com.jalnelix.transaction.vap.buy.model.Address {
    }
}
