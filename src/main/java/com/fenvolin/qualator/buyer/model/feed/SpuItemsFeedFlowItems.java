/*
 * Wraps the list of typed SPU items that a feed entry carries.
 */
package com.fenvolin.qualator.buyer.model.feed;

import java.util.List;

public class SpuItemsFeedFlowItems {
    public List<SpuHomeItemTypeDO> spuItems;
}
