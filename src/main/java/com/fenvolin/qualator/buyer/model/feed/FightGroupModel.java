/*
 * Holds a group-buy feed card parsed by fastjson. The outer model carries one FightGroupItemFeed,
 * which holds the card title, a jump link and a list of item beans. Each item bean exposes its two
 * price strings through formatting getters.
 */
package com.fenvolin.qualator.buyer.model.feed;

import com.alibaba.fastjson.annotation.JSONField;
import com.jalnelix.android.wdb.business.tool.NumberParser;

import java.util.List;

/**
 * 微店拼团卡片
 */

public class FightGroupModel extends SupportTweetFeedBeanVap {
    public FightGroupItemFeed feed;

    public static class FightGroupItemFeed {
        @JSONField(name = "marketcardJumpUrl")
        public String moreUrl;          //卡片跳转链接
        @JSONField(name = "list")
        public List<FightGroupItemBean> items;
        @JSONField(name = "name")
        public String title;            //卡片标题
    }
    public static class FightGroupItemBean {
        @JSONField(name = "itemTitle")
        public String itemName;
        public String groupUrl;         //点击跳转链接
        public int joinedCount;         //参团用户人数
        public String itemId;
        public String itemPic;          //商品主图
        @JSONField(name = "itemPrice")
        public String price;
        @JSONField(name = "itemDiscountPrice")
        public String originalPrice;
        public String saleText;
        //卖家店铺信息
        public String shopName;
        public String shopLogo;
        public String shopId;

        /**
         * Passes the field read from JSON key "itemPrice" (price), together with 100.0, to
         * NumberParser.parseDivision.
         */
        public String getFormatItemOriginalPrice() {
            return NumberParser.parseDivision(this.price, 100.0D);
        }

        /**
         * Passes the field read from JSON key "itemDiscountPrice" (originalPrice), together with
         * 100.0, to NumberParser.parseDivision.
         */
        public String getFormatItemPrice() {
            return NumberParser.parseDivision(this.originalPrice, 100.0D);
        }
    }
}
