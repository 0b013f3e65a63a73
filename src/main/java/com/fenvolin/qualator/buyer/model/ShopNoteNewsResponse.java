/*
 * Models a response that holds a list of shop note posts, using nested static classes that mirror
 * the payload. The top level carries a type, a total count, a spool string, a recommend flag and
 * the FeedData list. Each FeedData extends ShopNewsFeed and wraps a note body, the shop summary,
 * and the current user's collect and like state. The note body has one image, a title and a link.
 * The classes hold data only.
 */
package com.fenvolin.qualator.buyer.model;

import com.android.internal.util.Predicate;

import java.util.ArrayList;

public class ShopNoteNewsResponse {
    /**
     * 客户端类型
     */
    public int frontType;
    /**
     * 新鲜事总数
     */
    public int newFeedNum;
    /**
     * accessKey
     */
    public String spool;
    /**
     * 是否是推荐词性
     */
    public boolean recommendIcon;
    /**
     * Has no default, so it stays null until the response is filled.
     */
    public ArrayList<FeedData> feedDatas;

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public static class FeedData extends ShopNewsFeed {
        /**
         * 新鲜事信息
         */
        public ShopNoteNewsFeed feed;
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
         * accessKey
         */
        public String spool;

        static {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }


        /**
         * Unlike the item and discount feeds, showTime is a String here, and the note carries a
         * single image path instead of an image list.
         */
        public static class ShopNoteNewsFeed {
            /**
             * 新鲜事ID
             */
            public String feedId;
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
             * 图片地址
             */
            public String noteImg;
            /**
             * 宝贝描述 标题
             */
            public String noteTitle;

            /**
             * 宝贝描述链接
             */
            public String noteUrl;

            /**
             * 新鲜事时间
             */
            public String showTime;

            static {
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
            }


        }

        /**
         * Adds an editor flag that the ShopInfoInNews classes of the other responses lack.
         */
        public static class ShopInfoInNews {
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
            /**
             * 是否是编辑
             */
            public boolean editor;

            static {
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
            }

        }

        /**
         * Is a distinct type from the same-named classes in the other responses, and both flags
         * default to false when not set.
         */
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
