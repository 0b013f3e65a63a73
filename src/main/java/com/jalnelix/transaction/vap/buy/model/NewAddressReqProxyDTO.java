package com.jalnelix.transaction.vap.buy.model;

import java.io.Serializable;

/**
 * Request to add an address.
 */
public class NewAddressReqProxyDTO implements Serializable {
    public String buyerAddressId;
    public int isDefault;
    public String buyerName;
    public String buyerPhone;
    public int buyerProvince;
    public int buyerCity;
    public int buyerArea;
    public int buyerTown;
    public String buyerStreet;
    public String phoneAreaCode;
    public String houseNum;
    public String longitude;
    public String latitude;
    public void setBuyerAddressId(String buyerAddressId) {
        this.buyerAddressId = buyerAddressId;
    }
    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }
    public void setIsDefault(String isDefault) {
        this.isDefault = "1".equals(isDefault) ? 1 : 0;
    }
    public void setBuyerName(String buyerName) {
        this.buyerName = buyerName;
    }
    public void setBuyerPhone(String buyerPhone) {
        this.buyerPhone = buyerPhone;
    }
    public void setBuyerProvince(int buyerProvince) {
        this.buyerProvince = buyerProvince;
    }
    public void setBuyerCity(int buyerCity) {
        this.buyerCity = buyerCity;
    }
    public void setBuyerArea(int buyerArea) {
        this.buyerArea = buyerArea;
    }
    public void setBuyerTown(int buyerTown) {
        this.buyerTown = buyerTown;
    }
    public void setBuyerStreet(String buyerStreet) {
        this.buyerStreet = buyerStreet;
    }
    public void setPhoneAreaCode(String phoneAreaCode) {
        this.phoneAreaCode = phoneAreaCode;
    }
    public void setHouseNum(String houseNum) {
        this.houseNum = houseNum;
    }
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }
}
