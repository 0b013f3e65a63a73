package com.jalnelix.android.wdb.follow.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What the big picture and full video pages of a feed show: the pictures (and the one opened
 * first) or the video, and the item the feed links, with its prices as shown.
 */
public class FollowImageVideoPreInfo implements Serializable {
    public ArrayList<String> imageUrl;
    public int index;
    public String videoUrl;
    public String videoImg;
    public String feedId;
    public String authorId;
    public String shopId;
    public String spoor;
    public String adsk;
    public String itemId;
    /** All items the feed links; with more than one the page offers a choice. */
    public ArrayList<String> itemIds;
    public String itemName;
    public String itemImg;
    public String itemPrice;
    public String itemOriginalPrice;
    /** 1 when the item is sold for points: itemPointPrice and itemPoint then show. */
    public int isPointPrice;
    public String itemPointPrice;
    public String itemPoint;
    public List<FollowCommodityBean.PromotionTag> tags;

    public boolean hasMultipleItem() {
        return itemIds != null && itemIds.size() > 1;
    }
}
