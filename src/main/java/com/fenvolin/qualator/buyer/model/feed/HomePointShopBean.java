/*
 * Home feed bean for the points mall card: a list of entries with link, price, tag, subtitle and
 * pictures.
 */
package com.fenvolin.qualator.buyer.model.feed;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 积分商城卡片
 */
public class HomePointShopBean extends BaseFeedBean {

    public PointShopContent feed;

    public static class PointShopContent {
        public List<PointShopItem> vPoints;
    }

    public static class PointShopItem {
        public String linkUrl;
        public String spoor;
        public String lowPrice;
        public String tag;
        public String subTitle;
        /**
         * The JSON "title" value fills titleImg.
         */
        @JSONField(name = "title")
        public String titleImg;
        public List<String> itemPics;
    }
}
