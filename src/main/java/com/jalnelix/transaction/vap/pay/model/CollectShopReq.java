package com.jalnelix.transaction.vap.pay.model;

import java.io.Serializable;
import java.util.List;

/**
 * Request to follow the shops of the paid orders.
 */
public class CollectShopReq implements Serializable {
    public List<String> shopIds;
}
