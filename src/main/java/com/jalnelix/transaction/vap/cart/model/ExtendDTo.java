package com.jalnelix.transaction.vap.cart.model;

import java.io.Serializable;

/**
 * The ext parameter of the order confirm page.
 */
public class ExtendDTo implements Serializable {
    public Extend extend;
    public static class Extend implements Serializable {
        /** itemId_skuId:discountId pairs joined by "|". */
        public String secret_discount;
    }
}
