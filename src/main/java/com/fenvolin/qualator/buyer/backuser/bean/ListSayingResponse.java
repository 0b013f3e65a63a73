/*
 * Describes one page of a shop's sayings together with the shop's info, the viewer's rights to
 * write, like and comment, a share URL, counts and the shop's saying tags. Each row type extends
 * BaseSayingItem and sets its type code in its constructor: SayingRecItem to 1, Saying to 5 and
 * SayingFootLoading to 3, so a list of mixed rows can be told apart by that int. No subclass here
 * sets 2 or 4; those need the BaseSayingItem(int) constructor or a direct write to type. sayings
 * and shopInfo start non-null, while sayingTags stays null unless the response fills it.
 */
package com.fenvolin.qualator.buyer.backuser.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.jalnelix.android.wdb.business.tool.NumberParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListSayingResponse implements Serializable {

    public List<Saying> sayings = new ArrayList<>();
    public ShopInfo shopInfo = new ShopInfo();
    public boolean shopOwner;
    public int totalCount;
    public int moreCount;
    public boolean canWriteSaying;
    public boolean canAddFavour;
    public boolean canAddComment;
    public String shareUrl;
    public List<Tag> sayingTags;

    /**
     * 说说item
     */
    public static final class SayingRecItem extends BaseSayingItem{
        public String itemId;
        public String itemMainPic;
        public long itemPrice;
        public long itemOriginalPrice;
        public String itemName;
        /**
         * fastjson fills backUserRate from the JSON key recommendReason, the same key
         * BackBuyListResponse.Item reads into its own recommendReason field.
         */
        @JSONField(name = "recommendReason")
        public String backUserRate;//回头客专用
        public String spoor;
        public int isPointPrice;//是否是积分价格
        public int itemPoint;//积分
        public long itemPointPrice;//积分价格

        public SayingRecItem() {
            this.type = TYPE_SAYING_ITEM;
        }

        /**
         * Both formatters pass their price and 100.0 to NumberParser.parseDivision and return its
         * string; getGoodsPoint returns itemPoint unchanged.
         */
        public String getItemPriceFormat() {
            return NumberParser.parseDivision(itemPrice, 100.0);
        }
        public String getPointPriceFormat() {
            return NumberParser.parseDivision(itemPointPrice, 100.0);
        }

        public int getGoodsPoint(){
            return itemPoint;
        }
    }

    /**
     * 说说
     */
    public static final class Saying extends BaseSayingItem{
        public long id;//说说id
        public AuthorInfo authorInfo = new AuthorInfo();
        public String text;//说说文字
        public List<String> imgList = new ArrayList<>();//说说图片
        /**
         * fastjson reads the JSON key items into recItems, reusing BackBuyListResponse.Item, so
         * each item there has isInvalid and getItemPriceFormat.
         */
        @JSONField(name = "items")
        public List<BackBuyListResponse.Item> recItems;
        public String shopId;
        public int favourNum;
        public int CommentNum;
        public boolean hasFavoured;
        public long createTime;
        public List<BackUserFavourInfo> favours;
        public List<BackUserCommentInfo> comments; //首屏评论数据
        /**
         * Starts as true on each new Saying.
         */
        public boolean isCollsped = true;
        public String sellerReply;
        public boolean top;

        public static final class AuthorInfo implements Serializable {
            public String userId;//发说说的upuser的id
            public String userNickName;//发说说的用户昵称
            public String userHeadUrl;//发说说的用户头像
            public String userDesc;//发说说的用户简介
            public MemberInfo memberInfo = new MemberInfo();

            /**
             * The labels userName and userHead print userNickName and userHeadUrl, and memberInfo
             * prints through its own toString.
             */
            @Override
            public String toString() {
                return "AuthorInfo{" +
                        "memberInfo=" + memberInfo +
                        ", userId='" + userId + '\'' +
                        ", userName='" + userNickName + '\'' +
                        ", userHead='" + userHeadUrl + '\'' +
                        ", userDesc='" + userDesc + '\'' +
                        '}';
            }

            public static final class MemberInfo implements Serializable{
                public int level;
                public String memberInfoH5Url;
                public String score;

                @Override
                public String toString() {
                    return "MemberInfo{" +
                            "level=" + level +
                            ", memberInfoH5Url='" + memberInfoH5Url + '\'' +
                            ", score='" + score + '\'' +
                            '}';
                }
            }
        }

        public Saying() {
            this.type = TYPE_SAYING;
        }
    }

    /**
     * A footer row typed 3 that carries one int, overPlusNum.
     */
    public static final class SayingFootLoading extends BaseSayingItem{
        public int overPlusNum;

        public SayingFootLoading() {
            this.type = TYPE_SAYING_LOADING_FOOT;
        }
    }


    /**
     * Unlike BackBuyListResponse.ShopInfo, this one also carries hasFavorite, which its toString
     * prints along with shopDesc.
     */
    public static final class ShopInfo implements Serializable {
        public String shopId;//店铺的id
        public String shopLogo;//店铺的头像
        public String shopName;//店铺的名称
        public String shopDesc;//店铺的描述信息
        public boolean hasFavorite;
        @Override
        public String toString() {
            return "ShopInfo{" +
                    "shopId='" + shopId + '\'' +
                    ", shopLogo='" + shopLogo + '\'' +
                    ", shopName='" + shopName + '\'' +
                    ", shopDesc='" + shopDesc + '\'' +
                    ", hasFavorite=" + hasFavorite +
                    '}';
        }
    }

    /**
     * Base of every row type; type holds one of the five codes below, and the subclasses here set
     * it in their constructors.
     */
    public static class BaseSayingItem implements Serializable {
        public static final int TYPE_SAYING_ITEM         = 1; //说说商品
        public static final int TYPE_SAYING_ITEM_TITLE   = 2; //说说商品头
        public static final int TYPE_SAYING_LOADING_FOOT = 3; //说说底部上拉刷新
        public static final int TYPE_SAYING_EMPTY        = 4; //无内容
        public static final int TYPE_SAYING              = 5; //说说

        public int type;

        /**
         * Leaves type at 0, which matches none of the five codes.
         */
        public BaseSayingItem() { }

        /**
         * Lets a caller build a row with any code, such as 2 or 4, which no subclass here sets.
         */
        public BaseSayingItem(int type) {this.type = type;}
    }

    /**
     * A saying tag of the shop: its id, its name and how many sayings carry it.
     */
    public static final class Tag implements Serializable {
        public int tagId;
        public String tagName;
        public int sayingNum;
    }
}
