package com.jalnelix.transaction.vap.cart.model;

import java.io.Serializable;
import java.util.List;

/**
 * Request of the totals of a partition with the rows the buyer selected.
 */
public class MergePromotionReq implements Serializable {
    public String source;
    public String shopId;
    public String partitionId;
    public String creatorId;
    public String addTimeFrom;
    public List<String> selectedIds;
}
