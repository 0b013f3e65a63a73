package com.jalnelix.transaction.event;

/**
 * Result of a cart row edit (count or sku): the row id, its count after the edit and the texts the
 * server sent back.
 */
public class EditCardEvent {
    public String id;
    public boolean success;
    public int newCount;
    public String priceDesc;
    public String toastPriceDesc;
    public String cashCouponText;
    public String crossTaxDesc;
}
