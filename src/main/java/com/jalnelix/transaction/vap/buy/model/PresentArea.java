package com.jalnelix.transaction.vap.buy.model;

import java.io.Serializable;
import java.util.List;

/**
 * The gifts area of a shop on the order page: the gifts, how many of them may be chosen, and the
 * text of the link that opens them.
 */
public class PresentArea implements Serializable {
    public String linkDesc;
    public String title;
    public int maxSelectCount;
    public List<PromotionCommodityItem> presentItemList;
}
