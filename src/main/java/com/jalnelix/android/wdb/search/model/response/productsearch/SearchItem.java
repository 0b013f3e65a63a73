/*
 * Search result card model on top of BaseProductBeen. One instance holds whatever a single card
 * needs: items, shop, live, ranking, banner, navigation or feed content. viewType, checked against
 * the constants below, selects which fields apply. getFinalName and getFinalHeadUrl choose a
 * display name and avatar from the author first, then the shop.
 */
package com.jalnelix.android.wdb.search.model.response.productsearch;

import android.text.TextUtils;
import com.fenvolin.qualator.buyer.model.productsearch.BaseProductBeen;

import com.jalnelix.android.wdb.search.model.response.shop.RecommendShop;
import com.jalnelix.android.wdb.search.model.response.shop.Shop;

import java.io.Serializable;
import java.util.List;

/**
 * 搜索结果Model
 */

public class SearchItem extends BaseProductBeen implements Serializable {

    public List<TagView> tagList;
    public long count;
    public VpointInfo vpointInfo;
    /**
     * Product entries shown inside the card. Each one carries its own price, tags and tracking
     * data.
     */
    public List<SearchItemDO> items;
    public int bucketId;
    public Shop shopInfo;
    public boolean hotItem;
    public LiveInfoDo liveInfo;
    public MoreView moreView;
    public boolean isJumpLive;
    public TitleInfo titleInfo;
    public RankInfo rankInfo;
    public OperationVO operationVO;
    public String jumpUrl;
    public String tagTitle;
    public String logo;
    public String pic;
    public String title;
    public String name;
    public String url;
    public String tagName;
    public String keyword;
    public String promotionText;
    public String recQueryText;
    public List<SearchStarAdGoodBean> recQualifiers;
    public String btnText;
    public String bannerUrl;
    public boolean showMore;
    public BannerInfo bannerInfo;
    public String aggregatePageUrl;
    public String linkUrl;
    public ShopRankInfo shopRankInfo;
    public RecommendShop shopCard;
    public ItemUnionInfo itemUnionInfo;
    public List<RelateShopDO> relatedShopList;
    public List<CollectRecShopDO> recommendedShopList;
    public ItemExperienceBean experience;
    public Navigation navigation;
    public CommentInfo commentInfo;
    public boolean isReport = false;
    public String recommendReason;

    /**
     * Card type constants for viewType. Most of them fall between 100 and 163, SAYING_TYPE sits at
     * 24, and the custom types sit above 10000.
     */
    @Deprecated
    public static final int SHOT_WITH_ITEMS_VAP_TYPE = 100;
    public static final int SINGLE_ITEM_VAP_TYPE = 101;
    public static final int RETURN_CUSTOM_VAP_TYPE = 103;
    public static final int SINGLE_ITEM_WITH_RETURN_CUSTOM_VAP_TYPE = 109;
    public static final int SINGLE_ITEM_WITH_RETURN_CUSTOM_VAP_TYPE_NEW = 142;
    public static final int VPOINT_RECOMMEND__VAP_TYPE = 104;
    public static final int VPOINT_TOP_VAP_TYPE = 105;
    public static final int HOT_RECOMMEND_VAP_TYPE = 108;
    public static final int TAG_RECOMMEND_VAP_TYPE = 106;
    public static final int TAG_CPC_RECOMMEND_VAP_TYPE = 102;
    public static final int EXPERIENCE_VAP_TYPE = 110;
    public static final int IMAGE_VAP_TYPE = 113;
    public static final int NAVIGATION_VAP_TYPE = 114;
    public static final int GOOD_GROUP_VAP_TYPE = 115;
    public static final int GODEN_AD_TYPE = 116;
    public static final int RANK_VAP_TYPE = 117;
    public static final int VIDEO_VPA_TYPE_NEW = 141;
    public static final int VIDEO_VPA_TYPE = 112;
    /**
     * Defaults to the deprecated type 100, so a response that omits viewType is still read as that
     * card kind.
     */
    public int viewType = SHOT_WITH_ITEMS_VAP_TYPE;

    /**
     * Common feed card kinds. They are read together with the content, authorInfo and buyerExper
     * fields declared at the end of the class.
     */
    public static final int COMMON_FEED_USER_CARD= 121;
    public static final int COMMON_FEED_BUYER_TIPS = 122;
    public static final int COMMON_FEED_VIDEO = 123;
    public static final int COMMON_FEED_IMAGE= 124;
    public static final int COMMON_FEED_MORE_USER= 125;

    //search home live
    public static final int SEARCH_LIVE_CARD = 128;
    public static final int SEARCH_RECOMMEND_LIST = 129;
    public static final int SEARCH_RECOMMEND_LIST_1 = 130;

    public static final int SEARCH_RECOMMEND_SHOP= 131;

    public static final int FEED_TOPIC_TITLE= 133;
    public static final int FEED_TOPIC_CARD= 134;
    public static final int FEED_TOPIC_MORE= 135;

    public static final int SEARCH_RECYCLE_MARKET= 136;

    public static final int SEARCH_RECYCLE_GOODS= 137;

    public static final int SEARCH_STAR_AD_GOODS = 138;
    public static final int SINGLE_ITEM_VAP_TYPE_NEW = 139;
    public static final int SEARCH_RECYCLE_GOODS_NEW = 140;

    public static final int SEARCH_COLLECT_REC_CARD = 151;

    //搜索结果页
    public static final int SEARCH_SPOT_ZONE = 158;
    public static final int SEARCH_CONTENT_VIDEO_VIEW = 160;
    public static final int SEARCH_CONTENT_IMAGE_VIEW = 161;
    public static final int SEARCH_CONTENT_EXPERIENCE_VIEW = 159;

    //整个tab好物
    public static final int SEARCH_WHOLE_TAB_PRODUCT_VIEW = 162;
    public static final int SEARCH_WHOLE_TAB_PRODUCT_VIEW_V2=163;

    public static final int SAYING_TYPE = 24;

    /**
     * Marks the bound of the custom range: the three types after it, 10001 to 10003, are numbered
     * above it, well clear of the card types below 200.
     */
    public static final int CUSTOM_TYPE_RANGE = 10000;
    public static final int GUESS_LIKE_HEAD_TYPE = 10001;
    public static final int GUESS_LIKE_TYPE = 10002;
    public static final int EXPERIENCE_FOOT = 10003;

    /**
     * Uses the same fallback as CommonFeedModel.getFinalName, but reads this class's authorInfo
     * and shopInfo fields. An empty author name falls back to the shop name, and a null shop gives
     * "".
     */
    public String getFinalName(){
        return (authorInfo != null && !TextUtils.isEmpty(authorInfo.name))?
                authorInfo.name:(shopInfo == null?"":shopInfo.shopName);
    }

    /**
     * Returns the author's headUrl when it is non-empty, else the shop logo, else "" when shopInfo
     * is null.
     */
    public String getFinalHeadUrl(){
        return (authorInfo != null && !TextUtils.isEmpty(authorInfo.headUrl))?
                authorInfo.headUrl:(shopInfo == null?"":shopInfo.shopLogo);
    }

    //CommonFeed
    public BuyerTipsBean buyerExper;
    public SayingAuthorInfo sayingAuthorInfo;
    public FeedContentBean content;
    public CommonAuthorInfo authorInfo;
}
