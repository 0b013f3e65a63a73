/*
 * Response carrying the list of blocked contacts as shieldRelation.
 */
package com.fenvolin.qualator.buyer.model.box;

import java.util.List;

public class BlockListResponse {
    public List<BlockContact> shieldRelation;
}
