package com.fenvolin.qualator.buyer.event;

/**
 * The goods on the detail page were collected or uncollected; the pages read either name of the flag.
 */
public class GoodsCollectEvent {
    public boolean collected;
    public boolean isCollected;
}
