package com.jalnelix.transaction.vap.cart.model;

import java.io.Serializable;

/**
 * Totals of a partition: price (yuan text), points and the promotion text.
 */
public class MergePromotionResp implements Serializable {
    public String totalPrice;
    public long totalVpoint;
    public String cartAct;
}
