package com.fenvolin.qualator.buyer.event;

/**
 * The goods on the detail page were collected or uncollected.
 */
public class GoodsCollectEvent {
    public String itemId;
    public boolean collected;
    public boolean isCollected;

    public GoodsCollectEvent() {
    }

    public GoodsCollectEvent(String itemId, boolean collected) {
        this.itemId = itemId;
        this.collected = collected;
        this.isCollected = collected;
    }
}
