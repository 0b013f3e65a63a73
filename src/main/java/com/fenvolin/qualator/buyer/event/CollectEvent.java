package com.fenvolin.qualator.buyer.event;

import java.util.List;

/**
 * Goods were collected or uncollected (posted on "goods_collect"): the collection list either reloads
 * (refresh) or drops the listed items.
 */
public class CollectEvent {
    public boolean collected;
    public boolean refresh;
    /** The items as the collection list knows them. */
    public List<String> itemIds;
    /** The goods as the collect request named them. */
    public List<String> productIds;
}
