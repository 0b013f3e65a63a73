package com.jalnelix.transaction.vap.buy.model;

import java.io.Serializable;

/**
 * A delivery region: province, city, area and town codes with their names, and the street.
 */
public class Address implements Serializable {
    public int country;
    public int province;
    public int city;
    public int area;
    public int town;
    /** 1 when the province is a municipality (city and province are one). */
    public int municipality;
    public String provinceName;
    public String cityName;
    public String areaName;
    public String townName;
    public String street;
    public String houseNum;
    public int getProvince() {
        return province;
    }
    public void setProvince(int province) {
        this.province = province;
    }
    public int getCity() {
        return city;
    }
    public void setCity(int city) {
        this.city = city;
    }
    public int getArea() {
        return area;
    }
    public void setArea(int area) {
        this.area = area;
    }
    public int getTown() {
        return town;
    }
    public void setTown(int town) {
        this.town = town;
    }
    public String getProvinceVal() {
        return provinceName;
    }
    public String getCityVal() {
        return cityName;
    }
    public String getAreaVal() {
        return areaName;
    }
    public String getTownVal() {
        return townName;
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
}
