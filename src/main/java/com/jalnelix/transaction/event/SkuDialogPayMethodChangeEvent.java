package com.jalnelix.transaction.event;

/**
 * The pay method ("1" fixed price, "2" points) chosen in the sku dialog.
 */
public class SkuDialogPayMethodChangeEvent {
    public String itemId;
    public String priceType;
}
