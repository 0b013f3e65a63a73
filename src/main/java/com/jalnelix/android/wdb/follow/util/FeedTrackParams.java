/*
 * Builds the string maps of tracking parameters that go with feed events: per feed card, per item
 * inside a card, per shop item, and one-entry action-type maps. The constants name the tracked
 * controls and parameter keys. The card map starts from buildFeedParams with the feed's position,
 * adds author, feed and item ids only for BaseFollowCardFeedBean, and derives an emergeType code.
 * buildCardParams puts an item id on top of that map. Each call returns a new map.
 */
package com.jalnelix.android.wdb.follow.util;

import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.follow.model.BaseFeedBean;
import com.jalnelix.android.wdb.follow.model.FollowCommodityBean;
import com.jalnelix.android.wdb.follow.model.BaseFollowCardFeedBean;

public class FeedTrackParams {

    public static final String POSITION_INDEX   = "positionIndex"; // 卡片位置
    public static final String FEEDCARD_SHOP    = "feedcard_shop";
    public static final String FEEDCARD_TOPIC   = "feedcard_topic"; // 话题
    public static final String FEEDCARD_PRAISE  = "feedcard_praise"; // 点赞
    public static final String FEEDCARD_COMMENT = "feedcard_comment"; // 评论
    public static final String FEEDCARD_SHARE   = "feedcard_share"; // 转发
    public static final String FEEDCARD_FOLLOW  = "feedcard_follow"; // 关注
    public static final String FEEDCARD_BLOCK   = "feedcard_block"; // 屏蔽卡片
    public static final String FEEDCARD_FOCUS   = "feedcard_focus"; // 特别关注
    public static final String FEEDCARD_DELETE  = "feedcard_delete"; // 删除
    public static final String FOLLOW_VIDEO_DETAIL = "follow_video_detail"; // 视频详情点击
    public static final String FOLLOW_SXCX_ALL  = "follow_sxcx_all";
    public static final String FEEDCARD_CONTENT = "feedcard_content";   // 卡片内容点击

    public static final String FEEDCARD_RECITEM = "feedcard_recitem"; // 推品 item 区域
    public static final String FEEDCARD_AUTHOR  = "feedcard_author"; // 卡片作者
    public static final String FEEDCARD_PIC     = "feedcard_pic"; // 卡片缩略图
    public static final String FEEDCARD_PIC_ITEM= "feedcard_pic_item"; // 缩略图中的商品item
    public static final String FEEDCARD_ITEM_DETAIL = "feedcard_item_detail"; // 商详
    public static final String FEEDCARD_MOREFEED= "feedcard_morefeed"; // 查看更多动态

    /**
     * Parameter keys; the builders below write spoor, adsk and type as literals with the same
     * text.
     */
    public static final String ADSK                 = "adsk";
    public static final String SPOOR                = "spoor";
    public static final String TYPE                 = "type";
    public static final String FOLLOW_LOGIN         = "follow_login";
    public static final String FOLLOW_REFRESH       = "follow_refresh";




    /**
     * Uses the feed's own position; feedBean must not be null, since getUTPosition is called on
     * it.
     */
    public static NullMap<String, String> buildFeedParams(BaseFeedBean feedBean) {
        return buildFeedParams(feedBean, feedBean.getUTPosition());
    }

    /**
     * An item of a feed card: its spoor, ad key and place in the card.
     */
    public static NullMap<String, String> buildFeedParams(FollowCommodityBean item) {
        NullMap<String, String> map = new NullMap<>();
        map.put("spoor", item.spoor);
        map.put("adsk", item.adsk);
        // position is an int turned into text, e.g. 3 becomes "3".
        map.put(POSITION_INDEX, String.valueOf(item.position));
        return map;
    }

    /**
     * The base keys come from BaseFeedBean for every feed; the rest are added only when the bean
     * is a follow card.
     */
    public static NullMap<String, String> buildFeedParams(BaseFeedBean feedBean, String positionIndex) {
        NullMap<String, String> map = new NullMap<>();
        map.put("isSug", feedBean.getFollowRecommendUt());
        map.put("type", feedBean.getUtType());
        map.put("spoor", feedBean.spoor);
        map.put("adsk", feedBean.adsk);
        map.put(POSITION_INDEX, positionIndex);
        if (feedBean instanceof BaseFollowCardFeedBean){
            BaseFollowCardFeedBean card = (BaseFollowCardFeedBean) feedBean;
            if (card.authorInfo != null) {
                map.put("shopId", card.authorInfo.shopId);
                map.put("authorId", card.authorInfo.authorId);
            }
            // feedId is written only when positive, so 0 or a negative id leaves the key absent.
            if (card.feed != null && card.feed.feedId > 0) {
                map.put("feedId", String.valueOf(card.feed.feedId));
            }

            if (card.feed != null && card.feed.itemInfo != null) {
                map.put("itemId", card.feed.itemInfo.itemId);
            }

            // emergeType is 1 when manualTop is set, which wins over everything else; 2 when there
            // is a feed and isDynamicAdd is true; 0 otherwise. Example: manualTop false, feed
            // present and isDynamicAdd true give "2".
            int emergeType = 0;
            if(feedBean.manualTop){
                emergeType = 1;
            }else if(!FollowCommonUtil.isNull(card.feed) && card.isDynamicAdd()){
                emergeType = 2;
            }
            map.put("emergeType", String.valueOf(emergeType));
        }
        return map;
    }

    /**
     * Same map as buildFeedParams for the card's own position, with the feed item's id put again.
     */
    public static NullMap<String, String> buildCardParams(BaseFollowCardFeedBean feedBean) {
        NullMap<String, String> map = buildFeedParams(feedBean, feedBean.getUTPosition());
        if (feedBean.feed != null && feedBean.feed.itemInfo != null) {
            map.put("itemId", feedBean.feed.itemInfo.itemId);
        }
        return map;
    }

    /**
     * The given itemId is put after the feed params, under the same key the feed's item id uses.
     */
    public static NullMap<String, String> buildCardParams(BaseFollowCardFeedBean feedBean, String itemId) {
        NullMap<String, String> map = buildFeedParams(feedBean, feedBean.getUTPosition());
        map.put("itemId", itemId);
        return map;
    }

    /**
     * Only shop and item ids, with no card context.
     */
    public static NullMap<String, String> buildShopItemParams(String shopId, String itemId) {
        NullMap<String, String> map = new NullMap<>();
        map.put("shopId", shopId);
        map.put("itemId", itemId);
        return map;
    }

    /**
     * The three actType builders differ only in the value, "0", "1" or "2"; each returns a fresh
     * one-entry map.
     */
    public static NullMap<String, String> buildActType0Params() {
        NullMap<String, String> map = new NullMap<>();
        map.put("actType", "0");
        return map;
    }

    public static NullMap<String, String> buildActType1Params() {
        NullMap<String, String> map = new NullMap<>();
        map.put("actType", "1");
        return map;
    }

    public static NullMap<String, String> buildActType2Params() {
        NullMap<String, String> map = new NullMap<>();
        map.put("actType", "2");
        return map;
    }
}
