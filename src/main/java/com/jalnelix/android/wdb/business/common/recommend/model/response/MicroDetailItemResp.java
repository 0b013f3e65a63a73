package com.jalnelix.android.wdb.business.common.recommend.model.response;

import java.io.Serializable;
import java.util.List;

/** A page of the goods of a micro detail list, each with a buyer's experience of it. */
public class MicroDetailItemResp implements Serializable {
    public List<Item> itemList;

    public static class Item implements Serializable {
        public String itemId;
        public String sellerId;
        public String itemName;
        public String itemMainPic;
        /** In cents. */
        public Long itemPrice;
        /** In cents. */
        public Long itemOriginalPrice;
        public String spoor;
        public String adsk;
        public boolean isCollect;
        /** The item the page was opened on, shown first. */
        public boolean isTop;
        /** How many people recommend it; null when unknown. */
        public Long recommendCnt;
        public CommentInfo commentInfo;
        public Experience experience;
    }

    public static class Experience implements Serializable {
        public String content;
        public String recommendReason;
        public Creator creator;
    }

    public static class Creator implements Serializable {
        public String userHeadUrl;
        public String userNickName;
    }
}
