package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class VapFlowFeedBean implements Serializable {
    public List<VapFeedFlowPicInfo> feedImg;
    public String feedId;
    public ItemInfoBean itemInfo;
    public String feedContent;
    public String tag;
    public int likeNum;
    public long showTime;
    public int commentNum;
    public List<FeedOneCommentBean> comments;
    public String shareH5Url;

    public static class ItemInfoBean implements Serializable {
        public String itemPriceFormat;
        public String itemId;
        public String itemName;
        public String itemOriginalPriceFormat;
        public String pointPriceFormat;
        public String goodsPoint;
        public String itemMainPic;

        public String getItemPriceFormat() {
            return itemPriceFormat;
        }

        public String getItemOriginalPriceFormat() {
            return itemOriginalPriceFormat;
        }

        public String getPointPriceFormat() {
            return pointPriceFormat;
        }

        public String getGoodsPoint() {
            return goodsPoint;
        }
    }
}
