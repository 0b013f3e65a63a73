package com.jalnelix.transaction.vap.cart.model;

import java.io.Serializable;
import java.util.List;

/**
 * Request of the items that join a partition's promotion (the add-on page).
 */
public class QueryShopPromotionReqDTO2 implements Serializable {
    public String partitionId;
    public String activityId;
    public String toolCodeView;
    public String shopId;
    public String creatorId;
    public List<String> selectedItemIds;
    public int pageNum;
    public int pageSize;
}
