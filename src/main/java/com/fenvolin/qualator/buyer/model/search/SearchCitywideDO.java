/*
 * Holds one shop entry of a citywide search: shop identity and display strings, its SearchItemDO
 * items, shop tags, a distance, a collected flag and last-activity data. It is a plain bean whose
 * private fields are reached only through matching getters and setters, and no method checks or
 * converts a value.
 */
package com.fenvolin.qualator.buyer.model.search;

import com.fenvolin.qualator.buyer.model.productsearch.SearchItemDO;

import java.util.List;

public class SearchCitywideDO {

    private String shopId;
    private String shopName;
    private String shopLogo;
    /**
     * items and shopTags are kept by reference: setItems stores the caller's list and getItems
     * returns that same list, with no copy and no replacement of null by an empty list.
     */
    private List<SearchItemDO> items;
    private String placeName;
    private String spoor;
    private String shopSigns;
    /**
     * An int, so an unset distance reads as 0, the same as a stored zero; the code fixes no unit
     * and stores the value as given.
     */
    private int distanceToShop;
    private List<ShopTag> shopTags;
    private String adsk;
    private String safeShopIcon;
    private boolean collected;
    /**
     * Reads 0 when never set; the long is stored as given with no conversion.
     */
    private long lastActiveTime;
    private String lastActiveTitle;

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getShopLogo() {
        return shopLogo;
    }

    public void setShopLogo(String shopLogo) {
        this.shopLogo = shopLogo;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public String getSpoor() {
        return spoor;
    }

    public void setSpoor(String spoor) {
        this.spoor = spoor;
    }

    public String getShopSigns() {
        return shopSigns;
    }

    public void setShopSigns(String shopSigns) {
        this.shopSigns = shopSigns;
    }

    public int getDistanceToShop() {
        return distanceToShop;
    }

    public void setDistanceToShop(int distanceToShop) {
        this.distanceToShop = distanceToShop;
    }

    public List<SearchItemDO> getItems() {
        return items;
    }

    public void setItems(List<SearchItemDO> items) {
        this.items = items;
    }

    public List<ShopTag> getShopTags() {
        return shopTags;
    }

    public void setShopTags(List<ShopTag> shopTags) {
        this.shopTags = shopTags;
    }

    public String getAdsk() {
        return adsk;
    }

    public void setAdsk(String adsk) {
        this.adsk = adsk;
    }

    public String getSafeShopIcon() {
        return safeShopIcon;
    }

    public void setSafeShopIcon(String safeShopIcon) {
        this.safeShopIcon = safeShopIcon;
    }

    public boolean isCollected() {
        return collected;
    }

    public void setCollected(boolean collected) {
        this.collected = collected;
    }

    public long getLastActiveTime() {
        return lastActiveTime;
    }

    public void setLastActiveTime(long lastActiveTime) {
        this.lastActiveTime = lastActiveTime;
    }

    public String getLastActiveTitle() {
        return lastActiveTitle;
    }

    public void setLastActiveTitle(String lastActiveTitle) {
        this.lastActiveTitle = lastActiveTitle;
    }
}
