package com.jalnelix.transaction.event;

/**
 * Result of a count edit on the order confirm page.
 */
public class EditOrderConfirmCardEvent {
    public String itemId;
    public String skuId;
    public boolean success;
    public int newCount;
}
