/*
 * Models a response that holds a list of shop item posts with images, using nested static classes
 * that mirror the payload. The top level carries a type, a total count, a spoor string, a
 * recommend flag and the FeedData list. Each FeedData extends ShopNewsFeed and wraps the feed
 * body, the shop summary, and the current user's collect and like state. The feed body holds a
 * list of FeedImg, and each image holds FeedTag entries positioned by float x and y values. Only
 * data lives here, and no method reads or checks it.
 */
package com.fenvolin.qualator.buyer.model;

import com.android.internal.util.Predicate;

import java.util.ArrayList;

public class ShopItemNewsResponse {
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
    public String spoor;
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

    /**
     * Repeats recommendIcon and spoor at item level as fields separate from the top-level ones of
     * the same names. It also inherits its own frontType from ShopNewsFeed.
     */
    public static class FeedData extends ShopNewsFeed {
        /**
         * 新鲜事信息
         */
        public ShopItemNewsFeed feed;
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
        public String  spoor;

        static {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }


        /**
         * Here feedId is a String and showTime a long, unlike the discount feed, which uses a long
         * id, and the note feed, which uses a String time.
         */
        public static class ShopItemNewsFeed {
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
             * 新鲜事展示时间
             */
            public long showTime;
            public ArrayList<FeedImg> feedImg;

            static {
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
            }

            /**
             * One image of a post, with full and thumbnail paths and the tags placed on it.
             * feedTags has no default, so it is null unless set.
             */
            public static class FeedImg {
                /**
                 * 图片地址
                 */
                public String url;
                /**
                 * 图片缩略图路径
                 */
                public String thumbnail;

                public ArrayList<FeedTag> feedTags;

                static {
                    if (Boolean.FALSE) {
                        System.out.println(Predicate.class);
                    }
                }

                public static class FeedTag {
                    /**
                     * 用于分析是否是链接等
                     */
                    public String tagUrl;
                    /**
                     * 商品标签描述
                     */
                    public String description;
                    /**
                     * 标签x坐标
                     */
                    public float locX;
                    /**
                     * left表示是否向左，连接打开不需要，直接根据locX判断
                     */
                    public boolean left;
                    /**
                     * 标签y坐标
                     */
                    public float locY;
                    /**
                     * tag类型 0是link
                     */
                    public int type;
                    /**
                     * 标签是否是分销商品
                     */
                    public int isFx;

                    static {
                        if (Boolean.FALSE) {
                            System.out.println(Predicate.class);
                        }
                    }
                }

            }
        }

        /**
         * Is a separate type from the ShopInfoInNews classes in the other responses despite
         * sharing their fields, so an instance of one cannot be assigned to another.
         * ShopNoteNewsResponse's version adds an editor flag.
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

            static {
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
            }

        }

        /**
         * Is a distinct type from the same-named classes elsewhere, and both flags default to
         * false when not set.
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
