package com.jalnelix.android.wdb.follow.model;

import java.io.Serializable;
import java.util.List;

/**
 * A returning customer's card: what a buyer who came back to a shop says about it, with pictures
 * and the items bought.
 */
public class BackUserFeedFlowBean extends BaseFollowCardFeedBean<BackUserFeedFlowBean.BackUserFeed> {
    /** The saying's own page, opened when the card is tapped. */
    public String skipURL;

    public static class BackUserFeed extends BaseFeedContent {
        public BackUserExper backuserExper;
        /**
         * 1 when the saying is pinned on top.
         */
        public int showTop;

        public boolean isShowTop() {
            return showTop == 1;
        }
    }

    public static class BackUserExper implements Serializable {
        public long id;
        public String title;
        public String content;
        public String text;
        public List<String> pics;
        public List<String> imgList;
        public int picNum;
        public List<Item> recItems;
        public ExperAuthor authorInfo;

        public String getUserName() {
            return authorInfo == null ? null : authorInfo.nickName;
        }

        /**
         * The writer's name cut to maxLength characters, with "..." when it was longer.
         */
        public String getUserName(int maxLength) {
            String name = getUserName();
            if (name == null || name.length() <= maxLength) {
                return name;
            }
            return name.substring(0, maxLength) + "...";
        }

        public String getDefaultShareContent() {
            String name = getUserName();
            return (name == null ? "" : name) + "的回头客说";
        }

        /**
         * The first picture of the saying, else the first bought item's picture, else null.
         */
        public String getShareImg() {
            if (imgList != null && !imgList.isEmpty()) {
                return imgList.get(0);
            }
            if (pics != null && !pics.isEmpty()) {
                return pics.get(0);
            }
            if (recItems != null && !recItems.isEmpty()) {
                return recItems.get(0).itemMainPic;
            }
            return null;
        }
    }

    public static class ExperAuthor implements Serializable {
        public String userId;
        public String nickName;
        public String userHeadUrl;
        public String userDesc;
    }

    /**
     * An item the returning customer bought.
     */
    public static class Item extends FollowCommodityBean {
    }
}
