package com.jalnelix.transaction.event;

/**
 * The sku picked in the mini sku dialog.
 */
public class MiniSkuEvent {
    public String skuId;
    public String skuTitle;
}
