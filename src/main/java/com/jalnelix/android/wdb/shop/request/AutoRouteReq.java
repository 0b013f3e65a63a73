package com.jalnelix.android.wdb.shop.request;

import java.io.Serializable;
import java.util.List;

/** Parameters of route.autoroute: the chain shop and the buyer's place, to pick the nearest branch shop. */
public class AutoRouteReq implements Serializable {
    public String shopId;
    public long masterShopId;
    public String itemId;
    public String buyerAddressId;
    public String province;
    public String city;
    public String area;
    public String town;
    public double lat;
    public double lng;

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public long getMasterShopId() {
        return masterShopId;
    }

    public void setMasterShopId(long masterShopId) {
        this.masterShopId = masterShopId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getBuyerAddressId() {
        return buyerAddressId;
    }

    public void setBuyerAddressId(String buyerAddressId) {
        this.buyerAddressId = buyerAddressId;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getTown() {
        return town;
    }

    public void setTown(String town) {
        this.town = town;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

}
