/*
 * One page of buyer experience posts, with banner image URLs, a server currentTime and the posts
 * themselves, each carrying its creator and a snapshot of the reviewed item.
 */
package com.fenvolin.qualator.buyer.goodsdetail.bean.response;

import com.fenvolin.qualator.buyer.goodsdetail.bean.response.comment.BaseCommentItem;

import java.io.Serializable;
import java.util.List;

public class BuyerExperienceResponse implements Serializable {
    public List<String> banner;
    /**
     * Tells the caller whether another page of posts can be requested after this one.
     */
    public boolean hasNext;
    public List<BuyerExperience> experienceList;
    public long currentTime;

    /**
     * Extends BaseCommentItem so a post can sit in the same mixed list as comment rows and
     * footers, told apart by the inherited type field.
     */
    public static class BuyerExperience extends BaseCommentItem implements Serializable {

        public Creator creator;
        public String createTime;
        public BuyerExperienceItemInfo buyerExperienceItemInfo;
        public String title;
        public String description;
        public List<String> pics;
        public long praiseCount;
        public long buyNum;
        public long createAt;
        public long updateAt;
        public int id;
        public boolean praised;
        public int creatorLevel;
        public long popularCount;
        public String memberUrl;
        public String levelIcon;
        public String recommendValue;
        public boolean privacy;
    }

    public static class Creator implements Serializable {
        public String headUrl;
        public String userId;
        public String nickName;
    }

    /**
     * Snapshot of the reviewed item: id, name, main picture, the two prices, discountRate and the
     * point fields, shown alongside a post.
     */
    public static class BuyerExperienceItemInfo implements Serializable {
        public long itemPirce;
        public long itemDiscountPrice;
        public String itemMainPic;
        public String itemId;
        public String itemName;
        public float discountRate;
        public int itemPoint;
        public boolean isPointItem;
    }
}
