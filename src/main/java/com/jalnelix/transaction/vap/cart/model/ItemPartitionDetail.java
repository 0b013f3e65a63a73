package com.jalnelix.transaction.vap.cart.model;

import java.io.Serializable;
import java.util.List;

/**
 * One partition of a cart shop: the rows that share a promotion, with the promotion itself.
 */
public class ItemPartitionDetail implements Serializable {
    public String partitionId;
    public String activityId;
    public String toolCodeView;
    public String creatorId;
    public List<ItemCartModel2> itemList;
    public PartitionAct cartPartitionActs;
    /** Set from the promotion refresh, not by the server's cart list. */
    public PartitionAct refreshPartitionAct;
}
