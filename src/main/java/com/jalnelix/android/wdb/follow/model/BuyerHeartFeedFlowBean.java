package com.jalnelix.android.wdb.follow.model;

import java.io.Serializable;
import java.util.List;

/**
 * A buyer's experience ("heart") card: a buyer's note on an item they bought, with its pictures,
 * the items it recommends and its writer.
 */
public class BuyerHeartFeedFlowBean extends BaseFollowCardFeedBean<BuyerHeartFeedFlowBean.BuyerHeartFeed> {
    /**
     * The page a tap on the card opens, when set.
     */
    public String skipURL;
    /**
     * Whether the note's text is folded.
     */
    public boolean isCollsped = true;

    public static class BuyerHeartFeed extends BaseFeedContent {
        public BuyerHeartExper buyerExper;
        /**
         * How many times the buyer bought the item; more than one shows a repeat-buyer mark.
         */
        public long buyNum;
        /**
         * 1 when the note is pinned on top.
         */
        public int showTop;

        public boolean isShowTop() {
            return showTop == 1;
        }
    }

    public static class BuyerHeartExper implements Serializable {
        public long id;
        public String title;
        public String content;
        public String text;
        public List<String> pics;
        public List<String> imgList;
        public int picNum;
        public List<FollowCommodityBean> recItems;
        public BaseContentCreator creator;

        /** The same pictures, in the same order, as the given list. */
        public boolean imgEquals(List<String> others) {
            return pics == null ? others == null : pics.equals(others);
        }

        public String getContent() {
            return content;
        }

        /**
         * The writer's nick name, or null when the note has no writer.
         */
        public String getUserName() {
            return creator == null ? null : creator.nickName;
        }

        public String getDefaultShareContent() {
            String name = getUserName();
            return (name == null ? "" : name) + "的买家心得";
        }

        /**
         * The first picture of the note, else the first recommended item's picture, else null.
         */
        public String getShareImg() {
            if (pics != null && !pics.isEmpty()) {
                return pics.get(0);
            }
            if (imgList != null && !imgList.isEmpty()) {
                return imgList.get(0);
            }
            if (recItems != null && !recItems.isEmpty()) {
                return recItems.get(0).itemMainPic;
            }
            return null;
        }
    }
}
