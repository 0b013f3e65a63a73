package com.jalnelix.android.wdb.follow.request;

import java.io.Serializable;

/**
 * Asks for the lives a shop is running now.
 */
public class FluoroscopyShopLivesReq implements Serializable {
    public long shopId;
}
