/*
 * Feed entry listing towns, each with banner texts, a background image, forward links and shop
 * feeds made of author and post beans. getSelectIndex resolves the selected town id to a list
 * position.
 */
package com.fenvolin.qualator.buyer.model.feed;

import java.util.List;

public class SpecialTownModel extends BaseFeedBean {
    public SpecialTownFeed feed;

    public static class SpecialTownFeed{
        public Long selectedTownId;
        public List<SpecialTownBean> townFeeds;

        /**
         * Returns the first index whose townId equals selectedTownId by value, so ids [3, 7] with
         * selection 7 give 1. A missing list, an empty list, a null selection or no match all give
         * 0, the same result as a match at the head.
         */
        public int getSelectIndex(){
            if(townFeeds != null && townFeeds.size() > 0 && selectedTownId != null){
                for (int i = 0; i < townFeeds.size(); i++){
                    if(selectedTownId.equals(townFeeds.get(i).townId)){
                        return i;
                    }
                }
            }
            return 0;
        }
    }

    public static class SpecialTownBean{
        public Long townId;
        public String townName;
        public String townBrand;
        public String townTag;
        public String townBgImg;
        public ShopFeedsBean feeds;

        public String forwardH5Url;
        public String forwardWeexUrl;
    }

    public static class ShopFeedsBean{
        public List<TownFeedBean> feed;
    }

    public static class TownFeedBean{
        public TownAuthorInfo authorInfo;
        public TownFeedItemBean feed;
    }

    public static class TownAuthorInfo{
        public String authorId;
        public String authorLogo;
        public String authorName;       // 店铺名
        public String shopId;
        public String shopLocation;
        public String shopLocationIcon;
    }

    public static class TownFeedItemBean{
        public String feedId;       //动态id
        public String feedContent;  //标题
        public List<FeedImage> feedImg;
        public String tag;          //tag
        /**
         * likeNum is kept as a string, not a number.
         */
        public String likeNum;

        public String shareH5Url;
    }

    public static class FeedImage{
        public String url;
    }
}
