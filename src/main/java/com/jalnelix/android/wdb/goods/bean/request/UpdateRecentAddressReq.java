package com.jalnelix.android.wdb.goods.bean.request;

import java.io.Serializable;

/**
 * Parameters of buyerUpdateRecentAddress: the address chosen and its region codes.
 */
public class UpdateRecentAddressReq implements Serializable {
    public String buyerAddressId;
    public int province;
    public int city;
    public int area;
    public int town;
}
