/*
 * Serializable record for one feed card: post content, author and buyer statistics, engagement
 * flags and counts, the linked item and recommendation data.
 */
package com.jalnelix.android.wdb.buyertip.bean.base;

import java.io.Serializable;
import java.util.List;

/**
 * BuyerTipsFeedBase does not implement Serializable, so Java serialization does not write the
 * inherited dataType, and it comes back as 0 (NORMAL_TYPE) after deserialization.
 */
public class BuyerTipsFeedCardBean extends BuyerTipsFeedBase implements Serializable {

    public static final int TYPE_BUYER_TIPS = 1;
    public static final int TYPE_BACK_USER = 2;

    public long id;
    public long updateAt;
    public long createAt;
    public String createTime;
    public int type; // 1 买家说 2 回头客
    public String sellerId;
    public String title;
    public String description;
    public List<String> pics;
    public BuyerTipsShareInfo shareInfo;
    public boolean follow;
    public boolean praised;
    public boolean privacy;
    public long praiseCount;
    public int recommendValue;
    public int authorLastTopicCount;
    public long buyNum;           // 用户累计购买次数
    public long buyItemNum;       // 用户累计购买商品种数
    public long recExptotalNum;   // 用户推荐口碑总个数
    public long popularCount;
    public List<BuyerTipsRecommendBean> recExperienceList;
    public ItemInfoBean buyerExperienceItemInfo;
    public AuthorInfo creator;
    public String adsk;
    public List<ShopTagInfoBean> shopTagInfoList;
    public int pictureIndex;
    public String spoor;        // 埋点来源
    public String itemRecRean;  // 推荐理由
    public String recRean;  // 推荐理由
}
