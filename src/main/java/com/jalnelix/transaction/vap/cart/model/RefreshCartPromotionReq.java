package com.jalnelix.transaction.vap.cart.model;

import java.io.Serializable;
import java.util.List;

/**
 * Request to recompute the promotions of the selected cart rows.
 */
public class RefreshCartPromotionReq implements Serializable {
    public List<List<String>> groupedIds;
    public List<String> shopIds;
    public List<PromotionPartition> promotionPartitions;
    public static class PromotionPartition implements Serializable {
        public String promotionPartitionId;
        public String shopId;
        public String creatorId;
        public String activityId;
        public List<String> ids;
    }
}
