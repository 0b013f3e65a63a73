/*
 * Models a response that holds a list of shop discount and new-item posts, using nested static
 * classes that mirror the payload. The top level carries a type, a total count, a recommend flag,
 * a spool string and the FeedData list. Each FeedData extends ShopNewsFeed and wraps the feed
 * body, the shop summary, and the current user's collect and like state. The feed body holds a
 * list of DiscountAndUpdateItem entries. The classes only hold data.
 */
package com.fenvolin.qualator.buyer.model;

import com.android.internal.util.Predicate;

import java.util.ArrayList;

public class ShopDiscountAndUpdateNewsResponse {
    /**
     * 客户端类型
     */
    public int frontType;
    /**
     * 新鲜事总数
     */
    public int newFeedNum;
    /**
     *是否是推荐词性
     */
    public boolean recommendIcon;
    /**
     *accessKey
     */
    public String  spool;
    /**
     * Has no default, so it stays null until the response is filled.
     */
    public ArrayList<FeedData> feedDatas;

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    /**
     * Declares recommendIcon and spool again at item level, as fields separate from the top-level
     * ones of the same names. Its frontType, inherited from ShopNewsFeed, is also distinct from
     * the outer frontType.
     */
    public static class FeedData extends ShopNewsFeed{
        /**
         * 新鲜事信息
         */
        public ShopDiscountAndUpdateFeed feed;
        /**
         * 是否是推荐词性
         */
        public boolean recommendIcon;
        /**
         * 店铺基本信息
         */
        public ShopInfoInNews shopInfo;
        /**
         * 用户信息
         */
        public CurrentUserInfo currentUserInfo;
        /**
         *accessKey
         */
        public String  spool;

        static {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }

        /**
         * Here feedId and showTime are longs. ShopItemNewsResponse keeps feedId as a String, and
         * ShopNoteNewsResponse keeps both feedId and showTime as Strings, so code shared across
         * the feed kinds must handle each type.
         */
        public static class ShopDiscountAndUpdateFeed{
            /**
             * 新鲜事包含的商品最大条目数
             */
            public int discountCount;
            /**
             * 新鲜事包含的商品更新最大条目数
             */
            public int newItemCount;
            /**
             * 新鲜事ID
             */
            public long feedId;
            /**
             * 新鲜事内容
             */
            public String feedContent;
            /**
             * 分享出去的H5的url
             */
            public String shareH5Url;
            /**
             * 我喜欢的数量
             */
            public int likeNum;
            /**
             * 新鲜事展示时间
             */
            public long showTime;
            public ArrayList<DiscountAndUpdateItem> items;

            static {
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
            }

            public static class DiscountAndUpdateItem{
                /**
                 * 打折扣、宝贝更新商品ID
                 */
                public String itemId;
                /**
                 * 打折扣、宝贝更新商品缩略图
                 */
                public String itemImg;
                /**
                 * 打折扣、宝贝更新商品原价
                 */
                public int itemOriginalPrice;
                /**
                 * 打折扣、宝贝更新商品现价
                 */
                public int itemPrice;
                /**
                 * 当前商品是否是打折扣、商品更新
                 */
                public int isDiscount;

                static {
                    if (Boolean.FALSE) {
                        System.out.println(Predicate.class);
                    }
                }

            }
        }

        /**
         * Is a separate type from the same-named classes in the other news responses, so instances
         * cannot be assigned across them.
         */
        public static class ShopInfoInNews{
            /**
             * 店铺ID
             */
            public String shopId;
            /**
             * 店铺LOGO
             */
            public String shopLogo;
            /**
             * 店铺名称
             */
            public String shopName;

            static {
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
            }

        }
        public static class CurrentUserInfo {
            /**
             * 是否收藏店铺
             */
            public boolean isCollectShop;
            /**
             * 是否喜欢
             */
            public boolean isLike;

            static {
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
            }

        }

    }
}
