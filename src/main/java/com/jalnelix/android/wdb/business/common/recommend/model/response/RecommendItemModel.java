/*
 * Holds the data for one recommendation feed card in public fields, with nested serializable types
 * for tags, experience notes, remarks, card style and bucket switches. A card's kind is kept
 * twice: cardType as the server defines it, and viewType chosen on the client. The ITEM_*
 * constants are the viewType values that the exposure code branches on. setViewType can replace
 * the passed viewType with the live card type, and the two static helpers read bucket switches,
 * treating null as off. Java serialization of an instance requires every field type it references,
 * including Feed, LiveInfo, ShopInfo and the filter and coupon types, to be serializable too.
 */
package com.jalnelix.android.wdb.business.common.recommend.model.response;

import com.jalnelix.android.wdb.business.common.recommend.model.response.filter.FilterItemInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 推荐Item实体
 */
public class RecommendItemModel implements Serializable {

    /**
     * setViewType and RecommendExposedUtil compare viewType with these values. No constant uses 1,
     * and 10005 to 10007 sit well apart from the 0 to 7 range.
     */
    public static final int ITEM_TYPE = 0;
    public static final int ITEM_OLD_CPM_TYPE = 2;
    public static final int ITEM_BANNER_TYPE = 3;
    public static final int ITEM_CPM_TYPE = 4;
    public static final int ITEM_LIVE_ROOM_TYPE = 5;
    public static final int ITEM_FEED_TYPE = 6;
    public static final int ITEM_VIDEO_AD_TYPE = 7;
    public static final int ITEM_LIVE_TYPE = 10005; // 推荐直播卡片，商詳直播卡片用cardType=5
    public static final int ITEM_FILTER_TYPE = 10006;//筛选词
    public static final int ITEM_COUPON_TYPE = 10007;//商详优惠券
    public String recommendedReasons;
    public String name;
    public String bannerUrl;
    public String type;
    public String btnName;

    public int itemDiscount;

    //旧版本NewItemInfo
    public String itemId;//优惠券需要
    public String sellerId;
    public String itemName;
    public String itemMainPic;
    public long itemOriginalPrice;
    public long itemPrice;
    //数据埋点
    public String picId;//图片id
    public String spoor;
    public String adsk;
    public boolean isFx;

    //<editor-fold desc="广告模型">
    public String adId;
    public String adShopId;
    public int jumpUrlType;//2：本地拉新：展示大图的商品推荐列表  1、2：跳转订单详情或查看物流
    public String subPageUrl;//订单详情或查看物流的url
    public int isPointPrice;
    public String titleBackgroudPicUrl; //视频推广卡片背景图片
    //</editor-fold>
    //<editor-fold desc="其他逻辑模型">
    public String coverUrl;//封面
    public String videoUrl;//视频地址
    public boolean newItem;//新品
    public boolean timingSold;//限时拍
    public long timingSoldDuration;
    public boolean isUnlikeShow;
    public boolean mcSafeSpu;
    //</editor-fold>

    //<editor-fold desc="微详情页新增字段">

    public String contentType;//内容类型：itemMedia:长帖；xxxx：图文
    //</editor-fold>

    public int itemType;
    public long monPay;
    public long itemStock;
    public long itemSoldout;
    public long itemPoint;
    public long itemPointPrice;
    public long itemPointOriginalPrice;
    public long recommendCnt;
    public long itemLowPrice;
    public long itemOriginalLowPrice;
    public int numOfInstalments;
    /**
     * This count is boxed, unlike the other counts, so it can be null, and unboxing a null value
     * throws.
     */
    public Long salesAll;

    public boolean tmallShopIcon;
    public boolean taobaoShopIcon;

    public boolean notReplacePicture;

    public int adIcon;
    public String recReason;
    public String similarRecommendSource;

    /**
     * cardType
     * 0:CommonI
     * 1:Saying I
     * 2:Pointes I
     * 2:推广CPM广告
     * 3:Banner
     * 4:CPM广告Item
     * 5:直播
     * 6:缘集缘圈
     * 7:游戏视频渠道广告
     * 10005:推荐直播卡片
     */
    // ---- 推荐信息流卡片布局信息
    public int cardType;//微店老版本定义的类型，定义直播cardType=5  微详情cardType=6
    @Deprecated
    public CardStyle cardStyle;//微店老版本推荐信息流有该模型， 返回值 type:0微详情 1自己定义的推荐卡片
    /**
     * It is static and not final, so one assignment changes the value for every instance in the
     * process.
     */
    public static int USER_PREFER_CARD = 3;//国内为3  国外为2

    public Saying saying;
    public int itemStatus;// 20预售；商品状态:9待审核,5售罄,4下架,3删除,2未卖出,1出售中
    public String jumpUrl;
    public String pointDeductTitle;

    public Experience experience;

    public Feed feed;        //缘集相关信息；数据埋点
    public LiveInfo liveInfo;//直播房间信息
    public ShopInfo shopInfo;

    /**
     * setViewType may store a different value than it was given. Because the field is public, a
     * direct write skips that rule.
     */
    public int viewType;     //客户端定义的卡片类型

    /**
     * It stays 0 unless client code sets it.
     */
    public int localSpecialType = 0;   //客户端内部用区分特殊类型，不返回服务端

    public boolean inCart;

    public List<FilterItemInfo> filterList;
    public RecommendResp.ItemCouponCard itemCouponCard;
    /**
     * 展示的商品标签
     */
    public List<TopTag> topTags;
    public List<TopTag> topRecTags;
    public List<TopTag> tagList;

    @Deprecated
    public TopTag topTag;

    public boolean exposed;

    /**
     * ugc信息
     */
    public CommentInfo commentInfo;
    /**
     * 视频id
     */
    public String videoId;

    /**
     * 桶信息
     */
    public BucketInfo bucketInfo;

    /**
     * 推荐桶流
     */
    public static boolean isRecommendBucket(BucketInfo bucketInfo) {
        // Null bucket info counts as outside the bucket, so callers need no null check.
        return bucketInfo != null && bucketInfo.commentFlood;
    }

    /**
     * 标题标签桶流
     */
    public static boolean isTitleTagBucket(BucketInfo bucketInfo) {
        // This applies the same null rule to the itemTitleTagFlood switch.
        return bucketInfo != null && bucketInfo.itemTitleTagFlood;
    }

    /**
     * 商品标题标签
     */
    public List<TopTag> itemTitleTags;

    /**
     * Each switch defaults to false, so a missing flag reads as off. The exposure code reads
     * itemLongPicFlood to report isBigPic as Y or N.
     */
    public static class BucketInfo implements Serializable {
        /**
         * 评论流
         */
        public boolean commentFlood;
        /**
         * 少图流
         */
        public boolean itemDetailListFlood;
        /**
         * 长图流
         */
        public boolean itemLongPicFlood;
        /**
         * 标题标签
         */
        public boolean itemTitleTagFlood;
        /**
         * 跳转直播间
         */
        public boolean jumpToLiveFlood;
    }

    /**
     * The live override depends on liveInfo, so liveInfo must be assigned before this call.
     */
    public void setViewType(int viewType) {
        // Any value other than 3 to 6 becomes ITEM_LIVE_TYPE once liveInfo is non-null. For
        // example, 0 with liveInfo set stores 10005, 4 with liveInfo set stays 4, and 0 without
        // liveInfo stays 0.
        if (viewType != 3 && viewType != 4 && viewType != 5
                && viewType != 6 && liveInfo != null) {
            this.viewType = ITEM_LIVE_TYPE;
        } else {
            this.viewType = viewType;
        }
    }

    /**
     * The exposure code joins these as name:data. A tag with showType 1 is reported with the word
     * 图片 in place of its data.
     */
    public static class TopTag implements Serializable {
        public int type;
        public String name;
        public String data;
        public String bgColor;
        public int showType;
        public String color;
    }

    /**
     * 心得对象
     */
    public static class Experience implements Serializable {
        public long id;
        public String content;//心得内容
        public String recommendReason;//推荐理由：普通商品:"%d人购买", 缘集:"推荐理由",
        public int buyItemNum;//购买数量
        public int type;//0:缘集 1:普通商品,
        public Creator creator;//创建者杂项
    }

    public static class Creator implements Serializable {
        public String userId;//用户id
        public String userNickName;//用户昵称
        public String userHeadUrl;//用户头像地址
    }

    /**
     * 备注
     */
    public static class Saying implements Serializable {
        public long id;
        public String text;
        public SayingAuthor sayingAuthor;
    }

    public static class SayingAuthor implements Serializable {
        public String userId;  //作者id
        public String nickName;//作者昵称
        public String headUrl; //作者头像图片
        public String userDes; //用户描述：如：微店频道商品搜索第一品牌。 在老版本中，SayingItem showType=1,并且source是0(用户)时显示
    }

    /**
     * The exposure code reports cardStyle 1 whenever this object is present, whatever its fields
     * hold.
     */
    public static class CardStyle implements Serializable {
        public int type;        //=0 微店 普通 =1 独立卡片
        public String borderImgUrl;//背景图图片（云图）
        public String bottomImgUrl;//"底部图片URL"
    }

}
