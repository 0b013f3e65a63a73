package com.jalnelix.android.wdb.follow.model;

import com.fenvolin.qualator.buyer.model.ImagePreviewInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * What the big picture and full video pages of a feed show: the picture preview's info (the
 * pictures, the one opened first, the item the feed links with its prices as shown), or the video.
 */
public class FollowImageVideoPreInfo extends ImagePreviewInfo {
    public String videoUrl;
    public String videoImg;
    public String feedId;
    public String authorId;
    public String shopId;
    public String spoor;
    /** All items the feed links; with more than one the page offers a choice. */
    public ArrayList<String> itemIds;
    public List<FollowCommodityBean.PromotionTag> tags;

    public boolean hasMultipleItem() {
        return itemIds != null && itemIds.size() > 1;
    }
}
