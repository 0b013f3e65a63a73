package com.fenvolin.qualator.buyer.buyertips.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Full tips article, as rendered by BuyerTipsHeadview. creator is required there;
 * buyerExperienceItemInfo and pics may be null.
 */
public class BuyerTipsResponse implements Serializable {

    //买家经验ID
    public long id;
    //标题
    public String title;
    //描述
    public String description;
    //创建时间
    public String createTime;
    //更新时间
    public long updateAt;
    //作者信息
    public AuthorInfo creator;
    //创作者等级 0：普卡会员；1：银卡会员；2：金卡会员；3：黑卡会员
    public int creatorLevel;
    //浏览量
    public int popularCount;
    //点赞量
    public int praiseCount;
    //推荐值，大于0为推荐
    public int recommendValue;
    //年度购买次数
    public int buyNum;
    //是否仅自己可见
    public boolean privacy;
    //是否已赞
    public boolean praised;
    //微店黑卡说明URL
    public String memberUrl;
    //宝贝信息
    public BuyerItemInfo buyerExperienceItemInfo;
    //图片集合
    public List<String> pics;
    //分享信息
    public ShareInfo shareInfo;

    public static class AuthorInfo implements Serializable {
        //用户ID
        public String userId;
        //用户昵称
        public String nickName;
        //头像URL
        public String headUrl;
    }

    /**
     * The price fields are ints that BuyerTipsHeadview divides by 100 for display. pointItem is
     * checked before hasDiscountPrice.
     */
    public static class BuyerItemInfo implements Serializable {
        //宝贝ID
        public String itemId;
        //宝贝名称
        public String itemName;
        //宝贝主图URL
        public String itemMainPic;
        //宝贝价格
        public int itemPrice;
        //宝贝划线价格
        public int itemOriginPrice;
        //宝贝促销价格
        public int itemDiscountPrice;
        //折扣
        public float discountRate;
        //是否开启兑换商品
        public boolean pointItem;
        //兑换积分
        public int itemPoint;
        //是否是促销商品
        public boolean hasDiscountPrice;
    }

    public static class ShareInfo implements Serializable {
        //分享标题
        public String title;
        //分享图片URL
        public String img;
        //分享描述
        public String desc;
        //分享URL
        public String url;
    }
}
