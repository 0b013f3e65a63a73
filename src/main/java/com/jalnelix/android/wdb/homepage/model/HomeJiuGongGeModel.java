/*
 * Nested JSON model for a grid card: the feed holds one big child model and a list of small ones,
 * and each child's feed carries its images, reminder fields, target link and a list of CellItem
 * products. Every class here is a Serializable field holder with no logic, filled by JSON
 * deserialization.
 */
package com.jalnelix.android.wdb.homepage.model;

import java.util.List;

public class HomeJiuGongGeModel extends HomeBaseFeedBean implements java.io.Serializable{

    public JiuGongGeFeedBean feed;

    public static class CellItem implements java.io.Serializable{

        /**
         * 商品标签
         */
        public String tagText;

        /**
         * 图片链接
         */
        public String imgUrl;

        /**
         * 商品价格
         */
        public int itemPrice;

        /**
         * 商品ID
         */
        public String itemId;

        /**
         * 跳转链接
         */
        public String targetUrl;
    }

    /**
     * Extends HomeBaseFeedBean, so each big or small child keeps the common feed bean fields next
     * to its own feed.
     */
    public static class HomeJiuGongGeChildModel extends HomeBaseFeedBean implements java.io.Serializable {

        public JiuGongGeFeedChildBean feed;

        public static class JiuGongGeFeedChildBean extends HomeBaseFeedBean implements java.io.Serializable {

            public List<CellItem> itemImgList;

            /**
             * 左上角标签
             */
            public String tagImg;

            /**
             * 标题图片
             */
            public String titleImg;

            /**
             * 底部置灰图
             */
            public String maskImg;

            /**
             * 定时提醒图文
             */
            public String remindImg;

            public String remindId;

            /**
             * 跳转链接
             */
            public String targetUrl;

        }

    }


    public static class JiuGongGeFeedBean implements java.io.Serializable{
        public List<HomeJiuGongGeChildModel> smallModelViews;

        public HomeJiuGongGeChildModel bigModelView;
    }
}
