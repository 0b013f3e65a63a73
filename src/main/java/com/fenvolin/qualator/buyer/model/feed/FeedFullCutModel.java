/*
 * Feed card whose content lists shops, each with its recommended items, logo, name and promotion
 * text.
 */
package com.fenvolin.qualator.buyer.model.feed;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class FeedFullCutModel extends SupportTweetFeedBeanVap {

    public FullCutItemFeed feed;


    public static class FullCutItemFeed {
        /**
         * JSONField maps the server keys name, marketcardJumpUrl and list onto these field names,
         * so renaming the Java fields does not change parsing.
         */
        @JSONField(name = "name")
        public String title;
        @JSONField(name = "marketcardJumpUrl")
        public String moreUrl;
        @JSONField(name = "list")
        public List<FullCutItemBean> items;
    }

    public static class FullCutItemBean {
        public String shopId;
        @JSONField(name = "shopRecItems")
        public List<FullCutItem> topItems;
        public String shopLogo;
        public String shopName;
        @JSONField(name = "shopMJPromotion")
        public String saleText;
    }

    /**
     * Reuses GuessYouLikeItemNew and adds only a picture field.
     */
    public static class FullCutItem extends GuessYouLikeItemNew {
        public String itemPic;
    }

}
