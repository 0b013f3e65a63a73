package com.jalnelix.android.wdb.follow.request;

import java.io.Serializable;

/**
 * Asks for a shop's basic information by its id.
 */
public class BaseShopRequest implements Serializable {
    public String shopId;
}
