/*
 * Turns a raw JSON array of banner cards into typed feed objects. Each element is first parsed as
 * BaseBannerFeed just to read frontType. The same JSON text is then parsed again into the subclass
 * matching that type. Elements whose type has no case are dropped.
 */
package com.fenvolin.qualator.buyer.model.feed;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvolin.qualator.buyer.util.FastJsonConverUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BannerFeedBeanVap implements Serializable {
    public JSONArray feedDatas;

    /**
     * Returns null, not an empty list, when resp is null or feedDatas is null or empty, so callers
     * must check.
     */
    public static List<BaseBannerFeed> parseFeedData(BannerFeedBeanVap resp) {
        List<BaseBannerFeed> feeds = null;
        if (resp != null) {
            JSONArray jsonArray = resp.feedDatas;
            if (jsonArray != null && jsonArray.size() != 0) {
                feeds = new ArrayList<>();

                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Null elements are skipped.
                    if (jsonObject != null) {
                        String jsonString = jsonObject.toJSONString();
                        BaseBannerFeed bannerFeed = FastJsonConverUtil.JsonToObject(jsonString, BaseBannerFeed.class);
                        if (bannerFeed != null) {
                            // A frontType with no case, such as 0, adds nothing.
                            switch (bannerFeed.frontType) {
                                case BaseBannerFeed.VIP_POINT_CARD:
                                    feeds.add(FastJsonConverUtil.JsonToObject(jsonString, PointCardFeedBean.class));
                                    break;
                                case BaseBannerFeed.HOME_TOP_BANNER:
                                    feeds.add(FastJsonConverUtil.JsonToObject(jsonString, TopBannerFeedBean.class));
                                    break;
                                case BaseBannerFeed.POINTS_TO_MONEY:
                                    feeds.add(FastJsonConverUtil.JsonToObject(jsonString, PointBannerFeedBean.class));
                                    break;
                                case BaseBannerFeed.HIDDEN_LIST_BANNER:
                                    feeds.add(FastJsonConverUtil.JsonToObject(jsonString, HiddenListBannerFeedBean.class));
                                    break;
                                case BaseBannerFeed.LITTLE_TOWN_BANNER:
                                    feeds.add(FastJsonConverUtil.JsonToObject(jsonString, TownBannerFeedBean.class));
                                    break;
                                case BaseBannerFeed.ZHU_NONG_BANNER:
                                    feeds.add(FastJsonConverUtil.JsonToObject(jsonString, ZhuNongFeedBean.class));
                                    break;
                            }
                        }
                    }
                }
                // Removes every null the typed parse may have added, so the result has no null
                // entries; it can still be empty when no element matched.
                feeds.removeAll(Collections.singleton(null));
            }
        }
        return feeds;
    }
}
