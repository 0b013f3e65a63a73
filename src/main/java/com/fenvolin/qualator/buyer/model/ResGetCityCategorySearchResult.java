/*
 * Search response pairing a NearbyShopList payload with a systemTime long.
 */
package com.fenvolin.qualator.buyer.model;

public class ResGetCityCategorySearchResult {

    /***
     * data	self   见类型NearbyShopList
     */
    public NearbyShopList data;
    public long systemTime;

}
