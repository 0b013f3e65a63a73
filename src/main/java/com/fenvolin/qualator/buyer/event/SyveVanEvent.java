package com.fenvolin.qualator.buyer.event;

/**
 * A shop was collected or uncollected (posted on "shop_collect_from_Shop").
 */
public class SyveVanEvent {
    public String shopId;
    public boolean collected;
}
