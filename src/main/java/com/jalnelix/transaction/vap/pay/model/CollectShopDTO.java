package com.jalnelix.transaction.vap.pay.model;

import java.io.Serializable;

/**
 * Answer to following shops.
 */
public class CollectShopDTO implements Serializable {
    public boolean success;
}
