/*
 * Builds the analytics parameter map for a feed card and reads a card's feed id as a string.
 * getTrackParams starts from the base map that FeedTrackParams.buildFeedParams makes from the bean
 * and its position, then switches on frontType to add card-specific ids. When a card carries
 * several shops or items, it joins their values into one string per key through joinWithSeparator.
 * getFeedId and formatFeedId turn the card's feed id into a string, with getFeedId first checking
 * that the bean is a card with a feed.
 */
package com.jalnelix.android.wdb.follow.util;

import android.text.TextUtils;

import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.follow.model.BaseFeedBean;
import com.jalnelix.android.wdb.follow.model.BaseFollowCardFeedBean;
import com.jalnelix.android.wdb.follow.model.FeedAutoRecShopContent;
import com.jalnelix.android.wdb.follow.model.FeedMarketActivityBean;
import com.jalnelix.android.wdb.follow.model.FollowCommodityBean;
import com.jalnelix.android.wdb.follow.model.FollowGuessLikeBean;
import com.jalnelix.android.wdb.follow.model.FollowHotTopicBannerBean;
import com.jalnelix.android.wdb.follow.model.FollowNewListRecShopBean;
import com.jalnelix.android.wdb.follow.model.FollowRecShopListBean;
import com.jalnelix.android.wdb.follow.model.FollowRecShopsBean;
import com.jalnelix.android.wdb.follow.viewHolder.FollowAutoRecShopBean;

import java.util.ArrayList;
import java.util.List;

public class FeedTrackUtil {

    /**
     * Returns null for a null bean, otherwise always the base map, with extra keys only when the
     * card's content is present. For frontType 59 and 1013 the bean is cast without an instanceof
     * check, so a bean with those types must be of that class or a ClassCastException is thrown.
     */
    public static NullMap<String, String> getTrackParams(BaseFeedBean bean) {
        if (bean == null) {
            return null;
        }
        NullMap<String, String> params = FeedTrackParams.buildFeedParams(bean, bean.getUTPosition());
        switch (bean.frontType) {
            case 59:
                FollowRecShopsBean card = (FollowRecShopsBean) bean;
                if (card.feed != null) {
                    // A single shop card puts one shopId, then one itemId and one adsk segment for
                    // each top item.
                    params.put("shopId", ((FollowRecShopsBean.FollowShopFeed) (card.feed)).shopId);
                    if (((FollowRecShopsBean.FollowShopFeed) (card.feed)).topItems != null && !((FollowRecShopsBean.FollowShopFeed) (card.feed)).topItems.isEmpty()) {
                        List<String> itemIds = new ArrayList<>();
                        List<String> adsks = new ArrayList<>();
                        for (FollowCommodityBean item : ((FollowRecShopsBean.FollowShopFeed) card.feed).topItems) {
                            itemIds.add(item.itemId);
                            adsks.add(item.adsk);
                        }
                        // A null separator falls back to "_" inside joinWithSeparator, so item ids
                        // here are joined with "_" just as in the other cases.
                        params.put("itemId", joinWithSeparator(itemIds, null));
                        params.put("adsk", joinWithSeparator(adsks, "~"));
                    }
                }
                return params;
            case 1013:
                FollowRecShopListBean cardList = (FollowRecShopListBean) bean;
                // "name" and the joined keys are added only when the list has shops, so an empty
                // list leaves the base map unchanged.
                if (cardList.shops != null && !cardList.shops.isEmpty()) {
                    List<String> shopIds = new ArrayList<>();
                    List<String> spoorList = new ArrayList<>();
                    List<String> adskList = new ArrayList<>();
                    for (FollowNewListRecShopBean shop : cardList.shops
                    ) {
                        shopIds.add(shop.getShopId());
                        spoorList.add(shop.getSpoor());
                        adskList.add(shop.getAdsk());
                    }
                    params.put("shopId", joinWithSeparator(shopIds, "_"));
                    params.put("adsk", joinWithSeparator(adskList, "~"));
                    params.put("spoor", joinWithSeparator(spoorList, "~"));
                    params.put("name", "sugshop_shop");
                }
                return params;
            case 1014:
            case 1016:
                // Types 1014 and 1016 add the itemId only when the bean really is a commodity;
                // otherwise the base map is returned.
                if (!(bean instanceof FollowCommodityBean)) {
                    return params;
                }
                FollowCommodityBean guessLikeIcon = (FollowCommodityBean) bean;
                params.put("itemId", guessLikeIcon.itemId);
                return params;
            case 500:
                if (bean instanceof FollowAutoRecShopBean) {
                    if (bean != null) {
                        // The card and its feed must both be present; the feed is then cast to
                        // FeedAutoRecShopContent and every recommended item's id is joined with
                        // "_".
                        if (FollowCommonUtil.isNull(((FollowAutoRecShopBean) bean))
                                || FollowCommonUtil.isNull(((FollowAutoRecShopBean) bean).getFeed())) {
                            return params;
                        }
                        List<String> itemIdList = new ArrayList<>();
                        for (FeedAutoRecShopContent.FollowAutoRecItemBean followAutoRecItemBean : ((FeedAutoRecShopContent) ((FollowAutoRecShopBean) bean).getFeed()).getFeedAutoItemInfoList()) {
                            itemIdList.add(followAutoRecItemBean.getBaseItem().itemId);
                        }
                        params.put("itemId", joinWithSeparator(itemIdList, "_"));
                        // shopId is optional: it is added only when author info exists, after
                        // itemId has already been put.
                        if (((FollowAutoRecShopBean) bean).authorInfo != null) {
                            params.put("shopId", ((FollowAutoRecShopBean) bean).authorInfo.shopId);
                        }
                        return params;
                    }
                }
                return params;
            case 85:
                if (!(bean instanceof FollowHotTopicBannerBean) || bean == null) {
                    return params;
                }
                if (FollowCommonUtil.isNull(((FollowHotTopicBannerBean) bean))
                        || FollowCommonUtil.isCollectionEmpty(((FollowHotTopicBannerBean.FollowHotTopicBannerFeed) ((FollowHotTopicBannerBean) bean).getFeed()).banners)) {
                    return params;
                }
                // Only a banner card that has at least one banner gets a url entry.
                params.put("url", ((FollowHotTopicBannerBean) bean).feed.getCurrentUrl());
                // falls through to the market activity handling
            case 103:
            case 1015:
                if (bean instanceof FeedMarketActivityBean) {
                    if (bean != null) {
                        if (FollowCommonUtil.isNull(((FeedMarketActivityBean) bean))
                                || FollowCommonUtil.isNull(((FeedMarketActivityBean) bean).getFeed())
                                || FollowCommonUtil.isNull(((FeedMarketActivityBean) bean).getFeed().getActivityInfo())) {
                            return params;
                        }
                        // activityType and activityId are put before the item-list check, so an
                        // activity with no items still reports them but gets no itemId.
                        params.put("activityType", String.valueOf(((FeedMarketActivityBean) bean).getFeed().getActivityInfo().getNewType()));
                        params.put("activityId", String.valueOf(((FeedMarketActivityBean) bean).getFeed().getActivityInfo().getActivityId()));
                        if (FollowCommonUtil.isCollectionEmpty(((FeedMarketActivityBean) bean).getFeed().getActivityInfo().getItemList())) {
                            return params;
                        }
                        List<String> itemIdList = new ArrayList<>();
                        for (FollowCommodityBean followAutoRecItemBean : ((FeedMarketActivityBean) bean).getFeed().getActivityInfo().getItemList()) {
                            itemIdList.add(followAutoRecItemBean.itemId);
                        }
                        params.put("itemId", joinWithSeparator(itemIdList, "_"));
                        return params;
                    }
                }
                return params;
            case 80:
            case 84:
                if (bean instanceof FollowGuessLikeBean) {
                    FollowGuessLikeBean guessLikeList = (FollowGuessLikeBean) bean;
                    if (guessLikeList.feed != null && !guessLikeList.feed.isEmpty()) {
                        List<String> shopIds = new ArrayList<>();
                        List<String> spoorList = new ArrayList<>();
                        List<String> adskList = new ArrayList<>();
                        List<String> itemIds = new ArrayList<>();
                        // shopId is taken from each item's sellerId, and all four lists grow by
                        // one entry per item, so the n-th segment of every joined value belongs to
                        // the same item.
                        for (FollowCommodityBean shop : ((FollowGuessLikeBean.FollowGuessLikeFeed) guessLikeList.feed).topItems
                        ) {
                            shopIds.add(shop.sellerId);
                            spoorList.add(shop.spoor);
                            adskList.add(shop.adsk);
                            itemIds.add(shop.itemId);
                        }
                        params.put("shopId", joinWithSeparator(shopIds, "_"));
                        params.put("adsk", joinWithSeparator(adskList, "~"));
                        params.put("spoor", joinWithSeparator(spoorList, "~"));
                        params.put("itemId", joinWithSeparator(itemIds, "_"));
                    }
                }
                return params;
            default:
                return params;
        }
    }

    /**
     * Returns null unless the bean is a card whose feed is present, which is the precondition
     * formatFeedId needs.
     */
    public static String getFeedId(BaseFeedBean bean) {
        if (bean instanceof BaseFollowCardFeedBean) {
            BaseFollowCardFeedBean card = (BaseFollowCardFeedBean) bean;
            if (card.getFeed() != null) {
                return formatFeedId(card);
            }
        }
        return null;
    }

    /**
     * Null or "null" entries become empty segments rather than being dropped, which keeps the
     * positions of the joined values aligned. For example, ["a", null, "c"] with "~" gives "a~~c".
     * A null or empty list gives "", and a null or empty separator becomes "_".
     */
    private static String joinWithSeparator(List<String> stringList, String sep) {
        StringBuilder sb = new StringBuilder();
        if (stringList == null || stringList.isEmpty()) {
            return "";
        }
        if (TextUtils.isEmpty(sep)) {
            sep = "_";
        }
        for (String s : stringList) {
            if (TextUtils.isEmpty(s) || "null".equals(s)) {
                s = "";
            }
            sb.append(s).append(sep);
        }
        // Every element appended a separator, so the last character is the trailing one. Removing
        // one character is enough because each separator passed in this class is a single
        // character.
        sb = sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    public static String formatFeedId(BaseFollowCardFeedBean feedCard) {
        // Concatenating with "" turns the feed id into a String whatever its declared type. This
        // call fails if getFeed() is null, which getFeedId checks first.
        return feedCard.getFeed().feedId + "";
    }
}
