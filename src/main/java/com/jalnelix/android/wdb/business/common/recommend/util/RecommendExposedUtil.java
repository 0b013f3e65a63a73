/*
 * Builds and sends exposure tracking events for recommendation cards, choosing fields and event
 * names from the model's viewType. The model-based commitGuessLike is the main entry, and its
 * two-argument form passes an empty page id. Every branch except the coupon branch falls back to
 * WDUT.getCurPage() when the page id is empty. The coupon branch commits a trace event on the
 * current page directly and also requests the card's coupon while it is unreceived. The deprecated
 * string-based commitGuessLike and spoorTraceBuilderFactory build a trace event with event id 2201
 * and arg1 feedBackCard instead of calling trackExposure.
 */
package com.jalnelix.android.wdb.business.common.recommend.util;

import android.text.TextUtils;

import com.fenvolin.lib.utils.CollectionUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.jalnelix.android.wdb.business.common.recommend.model.response.AuthorInfo;
import com.jalnelix.android.wdb.business.common.recommend.model.response.Feed;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendItemModel;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendResp;
import com.jalnelix.android.wdb.business.common.recommend.model.response.filter.FilterItemInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 商详feedback工具包
 */
public class RecommendExposedUtil {

    /**
     * 猜你喜欢曝光
     */
    public static void commitGuessLike(RecommendItemModel model, int position) {
        // An empty page id makes the tracking calls use the current page.
        commitGuessLike(model, position,"");
    }

    /**
     * 猜你喜欢曝光
     */
    public static void commitGuessLike(RecommendItemModel model, int position,String curPageId) {
        // The tag is "1" only when jumpUrlType is 2, otherwise "0". For example, jumpUrlType 1
        // gives "0".
        String experienceTag = model.jumpUrlType == 2 ? "1" : "0";
        HashMap<String, String> hashMap = new HashMap<>();
        // The banner branch sends only a fixed name and the jump url.
        if (model.viewType == 3) {
            hashMap.put("name", "recitem");
            hashMap.put("url", model.jumpUrl);
            WDUT.trackExposure(hashMap, TextUtils.isEmpty(curPageId) ? WDUT.getCurPage() : curPageId);
        } else if (model.viewType == 4) {
            hashMap.put("itemId", model.itemId);
            hashMap.put("spoor", model.spoor);
            if (!TextUtils.isEmpty(model.adsk)) {
                hashMap.put("adsk", model.adsk);
            }
            if (!TextUtils.isEmpty(model.adShopId)) {
                hashMap.put("shopId", model.adShopId);
            }
            hashMap.put("positionIndex", String.valueOf(position));
            hashMap.put("type", String.valueOf(model.feed.feedType));

            //添加itemId标签
            if (model.tagList != null && model.tagList.size() > 0) {
                // Tags are joined as name:data with a '/' after each one, and the last '/' is cut.
                // For example, (a, data x) and (b, showType 1) give "a:x/b:图片". The size check
                // guarantees there is at least one '/' to cut.
                StringBuilder labelInfo = new StringBuilder();
                for (RecommendItemModel.TopTag tag : model.tagList) {
                    if (tag.showType == 1) {
                        labelInfo.append(tag.name + ":" + "图片");
                    } else {
                        labelInfo.append(tag.name + ":" + tag.data);
                    }
                    labelInfo.append("/");
                }
                hashMap.put("labelInfo", labelInfo.substring(0, labelInfo.length() - 1));
            }
            WDUT.trackExposure(hashMap, TextUtils.isEmpty(curPageId) ? WDUT.getCurPage() : curPageId);
        } else if (model.viewType == RecommendItemModel.ITEM_FILTER_TYPE) {
            // An empty or null filterList sends no event at all for this card.
            if (!CollectionUtil.isEmpty(model.filterList)) {
                StringBuilder builder = new StringBuilder();
                for (FilterItemInfo info : model.filterList) {
                    // A separator is added only once the builder holds text, so titles A and B
                    // give "A_B", and an empty first title adds no leading '_'.
                    if (!TextUtils.isEmpty(builder)) {
                        builder.append("_");
                    }
                    builder.append(info.title);
                }
                hashMap.put("filterword", builder.toString());
                WDUT.trackExposure(hashMap, TextUtils.isEmpty(curPageId) ? WDUT.getCurPage() : curPageId, "filter");
            }

        } else if (model.viewType == RecommendItemModel.ITEM_LIVE_ROOM_TYPE) {
            hashMap.put("itemId", model.itemId);
            hashMap.put("spoor", model.spoor);
            if (!TextUtils.isEmpty(model.adsk)) {
                hashMap.put("adsk", model.adsk);
            }
            if (!TextUtils.isEmpty(model.sellerId)) {
                hashMap.put("shopId", model.sellerId);
            }
            hashMap.put("name", model.itemId);
            hashMap.put("index", String.valueOf(position));
            hashMap.put("cardType", "" + model.viewType);
            if (!TextUtils.isEmpty(experienceTag)) {
                hashMap.put("experienceTag", experienceTag);
            }
            if (!TextUtils.isEmpty(model.picId)) {
                hashMap.put("picId", model.picId);//交互数据用，列表数据
                hashMap.put("url", model.itemMainPic);
            }
            // Only the presence of the deprecated cardStyle object matters here: absent sends "0",
            // present sends "1".
            hashMap.put("cardStyle", model.cardStyle == null ? "0" : "1");
            if (model.liveInfo != null) {
                hashMap.put("liveName", model.liveInfo.liveTitle);
            }
            // A later put replaces the key, so shopInfo.shopId wins over sellerId when both are
            // set.
            if (model.shopInfo != null) {
                hashMap.put("shopId", model.shopInfo.shopId);
            }
            WDUT.trackExposure(hashMap, TextUtils.isEmpty(curPageId) ? WDUT.getCurPage() : curPageId, "livecard");
        } else if (model.viewType == RecommendItemModel.ITEM_COUPON_TYPE) {
            RecommendResp.ItemCouponCard itemCouponCard = model.itemCouponCard;
            if (itemCouponCard != null) {
                hashMap.put("itemId", itemCouponCard.itemId);
                hashMap.put("shopId", itemCouponCard.sellerId);
                hashMap.put("spoor", itemCouponCard.spoor);
                hashMap.put("adsk", itemCouponCard.adsk);
                // This branch commits a trace event directly instead of calling trackExposure,
                // with arg1 couponCard, and always uses the current page whatever curPageId holds.
                TraceInfo.TraceBuilder traceBuilder = new TraceInfo.TraceBuilder().setEventId(2201);
                traceBuilder.setArgs(hashMap);
                traceBuilder.setPage(WDUT.getCurPage());
                traceBuilder.setArg1("couponCard");
                WDUT.commitEvent(traceBuilder);
            }
            if (itemCouponCard != null && itemCouponCard.couponInfo != null && !itemCouponCard.couponInfo.received) {
                // Exposures of this card request the coupon until a success marks it received.
                final RecommendResp.CouponInfo couponInfo = model.itemCouponCard.couponInfo;
                // couponInfo is final so the anonymous callback can capture it. On success, the
                // flag is set on the same object the model holds, and a failure leaves it false,
                // so the next exposure tries again.
                RecommendUtil.receiveCoupon(couponInfo.couponId, couponInfo.shopId, couponInfo.bizType, model.itemCouponCard.sellerId, new RecommendUtil.CouponCallback() {
                    @Override
                    public void onReceiveSuccess() {
                        couponInfo.received = true;

                    }

                    @Override
                    public void onReceiveFailure() {
                    }
                });
            }
        } else if (model.viewType == RecommendItemModel.ITEM_FEED_TYPE) {//信息流feed
            Feed feed = model.feed;
            // This branch uses its own map and sends nothing when feed is null. authorId is sent
            // only when authorInfo is present.
            HashMap<String, String> feedHashMap = new HashMap<>();
            if (feed != null) {
                AuthorInfo authorInfo = model.feed.authorInfo;
                if (authorInfo != null) {
                    feedHashMap.put("authorId", authorInfo.authorId);
                }
                feedHashMap.put("spoor", model.spoor);
                if (!TextUtils.isEmpty(model.adsk)) {
                    feedHashMap.put("adsk", model.adsk);
                }
                feedHashMap.put("feedId", feed.feedId);
                // feedType 61 sends "1", and any other value, such as 60, sends "0".
                feedHashMap.put("cardType", feed.feedType == 61 ? "1" : "0");//0:普通feed,1:资讯feed
                if (!TextUtils.isEmpty(model.contentType)) {
                    feedHashMap.put("contentType", model.contentType);  //长帖/图文
                }
                WDUT.trackExposure(feedHashMap, TextUtils.isEmpty(curPageId) ? WDUT.getCurPage() : curPageId,"feedDetailCard");
            }
        } else if (model.viewType == RecommendItemModel.ITEM_VIDEO_AD_TYPE) { //游戏视频渠道广告
            // Unlike the item branches, this branch sends adsk and spoor even when they are empty
            // or null.
            HashMap<String, String> videoCpmHashMap = new HashMap<>();
            videoCpmHashMap.put("url", model.jumpUrl);
            videoCpmHashMap.put("spoor", model.spoor);
            videoCpmHashMap.put("adsk", model.adsk);
            WDUT.trackExposure(videoCpmHashMap, TextUtils.isEmpty(curPageId) ? WDUT.getCurPage() : curPageId,"recitemGameVideo");
        } else {
            // Every other viewType lands here, including 0, 2 and ITEM_LIVE_TYPE. model.bucketInfo
            // must be non-null because isBigPic reads it directly.
            hashMap.put("itemId", model.itemId);
            hashMap.put("spoor", model.spoor);
            if (!TextUtils.isEmpty(model.adsk)) {
                hashMap.put("adsk", model.adsk);
            }
            if (!TextUtils.isEmpty(model.sellerId)) {
                hashMap.put("shopId", model.sellerId);
            }
            hashMap.put("name", model.itemId);
            hashMap.put("index", String.valueOf(position));
            hashMap.put("cardType", "" + model.viewType);
            hashMap.put("isBigPic", model.bucketInfo.itemLongPicFlood ? "Y" : "N");
            if (!TextUtils.isEmpty(experienceTag)) {
                hashMap.put("experienceTag", experienceTag);
            }
            if (!TextUtils.isEmpty(model.picId)) {
                hashMap.put("picId", model.picId);//交互数据用，列表数据
                hashMap.put("url", model.itemMainPic);
            }
            hashMap.put("cardStyle", model.cardStyle == null ? "0" : "1");

            // Only the first title tag's data is sent, and only when the list, that element and
            // its data are all present.
            if (model.itemTitleTags != null && !model.itemTitleTags.isEmpty() && model.itemTitleTags.get(0) != null && !TextUtils.isEmpty(model.itemTitleTags.get(0).data)) {  //标题标签
                hashMap.put("tagInfo", model.itemTitleTags.get(0).data);
            }

            //添加itemId标签
            if (model.tagList != null && model.tagList.size() > 0) {
                StringBuilder labelInfo = new StringBuilder();
                for (RecommendItemModel.TopTag tag : model.tagList) {
                    if (tag.showType == 1) {
                        labelInfo.append(tag.name + ":" + "图片");
                    } else {
                        labelInfo.append(tag.name + ":" + tag.data);
                    }
                    labelInfo.append("/");
                }
                hashMap.put("labelInfo", labelInfo.substring(0, labelInfo.length() - 1));
            }

            // A model with liveInfo is reported as a live card even here, for example viewType
            // 10005 set by setViewType. Otherwise the event is rec_feed_card, and arg1 is also
            // copied into the parameters.
            if (model.liveInfo != null) {
                hashMap.put("liveName", model.liveInfo.liveTitle);
                if (model.shopInfo != null) {
                    hashMap.put("shopId", model.shopInfo.shopId);
                }
                WDUT.trackExposure(hashMap, TextUtils.isEmpty(curPageId) ? WDUT.getCurPage() : curPageId, "livecard");
            } else {
                hashMap.put("arg1", "rec_feed_card");
                WDUT.trackExposure(hashMap, TextUtils.isEmpty(curPageId) ? WDUT.getCurPage() : curPageId, "rec_feed_card");
            }


        }
    }


    /**
     * A banner cardType "3" sends only fixed name and url values. Any other cardType sends spoor
     * and index plus whichever optional ids are non-empty. The event goes through
     * spoorTraceBuilderFactory on the current page.
     */
    @Deprecated
    public static void commitGuessLike(String spoor, String adsk, String shopId, String itemId, int position, String cardType, String experienceTag) {
        HashMap<String, String> hashMap = new HashMap<>();
        if ("3".equals(cardType)) {//Banner，上报数据与原先一样
            hashMap.put("name", "recitem");
            hashMap.put("url", "recitem");
        } else {
            hashMap.put("spoor", spoor);
            if (!TextUtils.isEmpty(adsk)) {
                hashMap.put("adsk", adsk);
            }
            if (!TextUtils.isEmpty(shopId)) {
                hashMap.put("shopId", shopId);
            }
            if (!TextUtils.isEmpty(itemId)) {
                hashMap.put("itemId", itemId);
            }
            hashMap.put("index", String.valueOf(position));
            if (!TextUtils.isEmpty(cardType)) {
                hashMap.put("cardType", cardType);
            }
            if (!TextUtils.isEmpty(experienceTag)) {
                hashMap.put("experienceTag", experienceTag);
            }
            if (!TextUtils.isEmpty(experienceTag)) {
                hashMap.put("experienceTag", experienceTag);
            }
        }
        TraceInfo.TraceBuilder traceBuilder = spoorTraceBuilderFactory(hashMap);
        WDUT.commitEvent(traceBuilder);
    }

    /**
     * This passes an empty page id, so the built event uses the current page.
     */
    public static TraceInfo.TraceBuilder spoorTraceBuilderFactory(HashMap<String, String> hashMap) {
        return spoorTraceBuilderFactory(hashMap, "");
    }

    public static TraceInfo.TraceBuilder spoorTraceBuilderFactory(Map<String, String> hashMap, String curPageId) {
        // The event id matches the coupon branch, but arg1 is feedBackCard. Only the args and page
        // vary between calls.
        TraceInfo.TraceBuilder traceBuilder = new TraceInfo.TraceBuilder().setEventId(2201);
        traceBuilder.setArgs(hashMap);
        traceBuilder.setPage(TextUtils.isEmpty(curPageId) ? WDUT.getCurPage() : curPageId);
        traceBuilder.setArg1("feedBackCard");
        return traceBuilder;
    }
}
