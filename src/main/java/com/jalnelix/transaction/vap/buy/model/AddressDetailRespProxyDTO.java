package com.jalnelix.transaction.vap.buy.model;

import java.io.Serializable;

/**
 * One address with all its parts.
 */
public class AddressDetailRespProxyDTO implements Serializable {
    public Long id;
    public String name;
    public String phone;
    public String phoneAreaCode;
    public String phoneAreaName;
    public String noMatchMsg;
    public String addressStr;
    public String street;
    public String houseNum;
    public int isDefault;
    public int supportDelivery;
    public String longitude;
    public String latitude;
    public int province;
    public int city;
    public int area;
    public int town;
    public int municipality;
    public String provinceVal;
    public String cityVal;
    public String areaVal;
    public String townVal;
    public Address address;
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getPhone() {
        return phone;
    }
    public void setPhone(String phone) {
        this.phone = phone;
    }
    public String getPhoneAreaCode() {
        return phoneAreaCode;
    }
    public void setPhoneAreaCode(String phoneAreaCode) {
        this.phoneAreaCode = phoneAreaCode;
    }
    public String getPhoneAreaName() {
        return phoneAreaName;
    }
    public void setPhoneAreaName(String phoneAreaName) {
        this.phoneAreaName = phoneAreaName;
    }
    public String getNoMatchMsg() {
        return noMatchMsg;
    }
    public void setNoMatchMsg(String noMatchMsg) {
        this.noMatchMsg = noMatchMsg;
    }
    public String getAddressStr() {
        return addressStr;
    }
    public String getStreet() {
        return street;
    }
    public void setStreet(String street) {
        this.street = street;
    }
    public String getHouseNum() {
        return houseNum;
    }
    public void setHouseNum(String houseNum) {
        this.houseNum = houseNum;
    }
    public int getIsDefault() {
        return isDefault;
    }
    public Address getAddress() {
        return address;
    }
    public void setAddress(Address address) {
        this.address = address;
    }
}
