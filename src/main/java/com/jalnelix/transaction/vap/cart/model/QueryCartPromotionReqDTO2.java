package com.jalnelix.transaction.vap.cart.model;

import java.io.Serializable;

/**
 * Request to change a cart row's count, sku or pay type.
 */
public class QueryCartPromotionReqDTO2 implements Serializable {
    public String id;
    public String skuId;
    public int count;
    public String payType;
}
