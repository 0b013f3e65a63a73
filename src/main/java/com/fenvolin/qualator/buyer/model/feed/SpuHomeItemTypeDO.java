/*
 * Pairs one SPU search item with an integer view type.
 */
package com.fenvolin.qualator.buyer.model.feed;

import com.fenvolin.qualator.buyer.model.productsearch.SPUSearchItemDO;

public class SpuHomeItemTypeDO {
    public int viewType;
    public SPUSearchItemDO spuItem;

}
