package com.jalnelix.android.wdb.business.common.recommend.model.response;

import java.io.Serializable;

/** The shop of a recommended goods. */
public class ShopInfo implements Serializable {
    public String shopId;
    public String shopLogo;
    public String sellerLogo;
}
