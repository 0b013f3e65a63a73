package com.jalnelix.android.wdb.follow.model;

import java.io.Serializable;

/**
 * A shop's basic information, as a feed's watermark names it.
 */
public class WaterMarkShopBean implements Serializable {
    public String shopId;
    public String shopName;
    public String shopLogo;
}
