/*
 * Converts the untyped JSON array of a feed response into a list of typed BaseFeedBean subclasses.
 * parseFeedList walks feedDatas in order and turns each element back into a JSON string. It parses
 * that string once as BaseFeedBean to read frontType, then again as the subclass that code
 * selects. Null elements and unknown codes are dropped, so the result can be shorter than the
 * array while the kept cards stay in server order.
 */
package com.fenvolin.qualator.buyer.model.feed;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvolin.qualator.buyer.util.FastJsonConverUtil;

import java.util.ArrayList;
import java.util.List;

public class FeedBeanVap {
    /**
     * Raw elements; nothing is typed until parseFeedList runs.
     */
    public JSONArray feedDatas;                   //推荐分类合集

    /**
     * Returns null, not an empty list, when the wrapper, its array or the array's contents are
     * missing, so callers must check for null; an array whose elements are all skipped returns an
     * empty list instead.
     */
    public static List<BaseFeedBean> parseFeedList(FeedBeanVap vapFeedBean) {

        if (vapFeedBean == null || vapFeedBean.feedDatas == null || vapFeedBean.feedDatas.size() == 0) {
            return null;
        }
        JSONArray feedDatas = vapFeedBean.feedDatas;
        List<BaseFeedBean> data = new ArrayList<BaseFeedBean>();
        for (int i = 0; i < feedDatas.size(); i++) {
            JSONObject object = feedDatas.getJSONObject(i);
            // Null entries are skipped rather than parsed.
            if (object == null) {
                continue;
            }
            // The element goes back to text because FastJsonConverUtil parses from a string; the
            // same string is read twice below, so each element is parsed twice.
            String output = object.toJSONString();

            // This pass is only for frontType; the other fields it fills are discarded once the
            // switch picks the real class.
            BaseFeedBean fontBaseBean = FastJsonConverUtil.JsonToObject(output, BaseFeedBean.class);
            BaseFeedBean backObj;
            // Some codes share a class: 29 and 30 give FightGroupModel, 31 and 32 give
            // FeedFullCutModel, and 49 and 53 both give HomeHotCategoryBean. A code with no case,
            // such as 40, falls to default.
            switch (fontBaseBean.frontType) {
                case 28: {
                    FeedImgActivitBean activityBanner = FastJsonConverUtil.JsonToObject(output, FeedImgActivitBean.class);
                    backObj = activityBanner;
                    break;
                }
                case 19: {
                    CityWdRefreshFeedFlowBean town = FastJsonConverUtil.JsonToObject(output, CityWdRefreshFeedFlowBean.class);
                    backObj = town;
                    break;
                }
                case 52: {
                    SpecialTownModel specialTownModel = FastJsonConverUtil.JsonToObject(output, SpecialTownModel.class);
                    backObj = specialTownModel;
                    break;
                }
                case 43: {
                    LikeTownModel likeTownModel = FastJsonConverUtil.JsonToObject(output, LikeTownModel.class);
                    backObj = likeTownModel;
                    break;
                }
                case 21: {
                    HomeDailyCollectBean homeDailyCollect = FastJsonConverUtil.JsonToObject(output, HomeDailyCollectBean.class);
                    backObj = homeDailyCollect;
                    break;
                }
                case 23: {
                    SingleCollectModel singleCollectModel = FastJsonConverUtil.JsonToObject(output, SingleCollectModel.class);
                    backObj = singleCollectModel;
                    break;
                }
                case 29:
                case 30: {
                    FightGroupModel fightGroup = FastJsonConverUtil.JsonToObject(output, FightGroupModel.class);
                    backObj = fightGroup;
                    break;
                }
                case 31:
                case 32: {
                    FeedFullCutModel fullCutModel = FastJsonConverUtil.JsonToObject(output, FeedFullCutModel.class);
                    backObj = fullCutModel;
                    break;
                }
                case 54: {
                    SelectTagsModel selectTagsModel = FastJsonConverUtil.JsonToObject(output, SelectTagsModel.class);
                    backObj = selectTagsModel;
                    break;
                }
                case 27: {
                    SingleTagModel singleTagModel = FastJsonConverUtil.JsonToObject(output, SingleTagModel.class);
                    // This is the only case that rewrites the type: an element sent with frontType
                    // 27 leaves this loop as a SingleTagModel reporting frontType 24.
                    singleTagModel.frontType = 24;
                    backObj = singleTagModel;
                    break;
                }
                case 22: {
                    CategoryTagsModel categoryTagsModel = FastJsonConverUtil.JsonToObject(output, CategoryTagsModel.class);
                    backObj = categoryTagsModel;
                    break;
                }
                case 16: {
                    GoodShopItemsFeedFlowBean goodShop = FastJsonConverUtil.JsonToObject(output, GoodShopItemsFeedFlowBean.class);
                    backObj = goodShop;
                    break;
                }
                case 26: {
                    HomeOfflineModel model = FastJsonConverUtil.JsonToObject(output, HomeOfflineModel.class);
                    backObj = model;
                    break;
                }
                case 25: {
                    HomeGroupModel model = FastJsonConverUtil.JsonToObject(output, HomeGroupModel.class);
                    backObj = model;
                    break;
                }
                case 48: {
                    HomePointShopBean model = FastJsonConverUtil.JsonToObject(output, HomePointShopBean.class);
                    backObj = model;
                    break;
                }
                case 49: {
                    HomeHotCategoryBean homeHotCategoryBean = FastJsonConverUtil.JsonToObject(output, HomeHotCategoryBean.class);
                    backObj = homeHotCategoryBean;
                    break;
                }
                case 45: {
                    HomeMayLikeStreetBean homeMayLikeStreetBean = FastJsonConverUtil.JsonToObject(output, HomeMayLikeStreetBean.class);
                    backObj = homeMayLikeStreetBean;
                    break;
                }
                // Same class as case 49, but unlike case 27 the frontType is not rewritten.
                case 53: {
                    backObj = (HomeHotCategoryBean) FastJsonConverUtil.JsonToObject(output, HomeHotCategoryBean.class);
                    break;
                }
                case 58: {
                    backObj = (HomeCommonDividerBean) FastJsonConverUtil.JsonToObject(output, HomeCommonDividerBean.class);
                    break;
                }
                // A new card type needs its own case here; without one, its elements are dropped
                // with no log or error.
                default:
                    // 未知类型不加入列表
                    continue;
            }
            // Reached only from a matched case, since default continues past it.
            data.add(backObj);
        }
        return data;
    }
}
