/*
 * Holds the raw home feed JSON array and turns it into typed feed beans. parseFeedList reads each
 * element twice: first as BaseFeedBean to get its frontType, then as the subclass that the
 * matching HomeCardType code selects. The result is cached in baseFeedBeanList, a field that
 * fastjson neither writes nor reads, so the cache stays out of serialized JSON.
 */
package com.fenvolin.qualator.buyer.home.model;

import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.fenvolin.qualator.buyer.model.feed.BaseFeedBean;
import com.fenvolin.qualator.buyer.model.feed.CategoryTagsModel;
import com.fenvolin.qualator.buyer.model.feed.FeedImgActivitBean;
import com.fenvolin.qualator.buyer.model.feed.FeedVideoBeanVap;
import com.fenvolin.qualator.buyer.model.feed.GoodShopItemsFeedFlowBean;
import com.fenvolin.qualator.buyer.model.feed.HomeTagItemBean;
import com.fenvolin.qualator.buyer.model.feed.ReferenceFeedFlowBeanVap;
import com.fenvolin.qualator.buyer.model.feed.SingleCollectModel;
import com.fenvolin.qualator.buyer.model.feed.SingleTagModel;
import com.fenvolin.qualator.buyer.util.FastJsonConverUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HomeFeedBeanVap implements Serializable {
    @Nullable
    public List<HomeTagItemBean> tagList;

    @JSONField(serialize = false, deserialize = false)
    @Nullable
    public List<BaseFeedBean> baseFeedBeanList;

    @Nullable
    public JSONArray feedDatas;

    public List<BaseFeedBean> parseFeedList(boolean isTownMode) {
        List<BaseFeedBean> baseFeedBeans = null;
        // The cache is cleared first, so a missing or empty feedDatas leaves it null rather than
        // holding an older parse; in that case the method returns null, not an empty list.
        baseFeedBeanList = null;
        if (this.feedDatas == null || this.feedDatas.size() == 0) {
            return baseFeedBeans;
        }
        baseFeedBeans = new ArrayList<>();
        JSONArray jsonArray = this.feedDatas;
        JSONObject jsonTempObject;
        String jsonString;
        BaseFeedBean baseFeedBean;
        for (int i = 0; i < jsonArray.size(); i++) {
            jsonTempObject = jsonArray.getJSONObject(i);
            if (jsonTempObject == null) {
                continue;
            }
            jsonString = jsonTempObject.toJSONString();
            // This first parse only reads frontType; elements that are null, or that fail to
            // parse, are skipped.
            baseFeedBean = FastJsonConverUtil.JsonToObject(jsonString, BaseFeedBean.class);
            if (baseFeedBean == null) {
                continue;
            }
            // Front types with no case are dropped. Example: elements with types 47, 999 and 105
            // give a FeedVideoBeanVap and a SingleCollectModel, in that order.
            switch (baseFeedBean.frontType) {
                case HomeCardType.HOME_IMG_DYNAMIC:
                    baseFeedBeans.add(FastJsonConverUtil.JsonToObject(jsonString, ReferenceFeedFlowBeanVap.class));
                    break;
                case HomeCardType.HOME_SINGLE_BANNER: //单个活动banner
                    baseFeedBeans.add(FastJsonConverUtil.JsonToObject(jsonString, FeedImgActivitBean.class));
                    break;
                case HomeCardType.HOME_CATEGORY_TAGS: //分类列表
                    baseFeedBeans.add(FastJsonConverUtil.JsonToObject(jsonString, CategoryTagsModel.class));
                    break;
                case HomeCardType.HOME_VIDEO_CARD:
                    baseFeedBeans.add(FastJsonConverUtil.JsonToObject(jsonString, FeedVideoBeanVap.class));
                    break;
                case HomeCardType.HOME_SHOP_CARD:
                    GoodShopItemsFeedFlowBean goodShopItemsFeedFlowBean =
                            FastJsonConverUtil.JsonToObject(jsonString, GoodShopItemsFeedFlowBean.class);
                    if (goodShopItemsFeedFlowBean != null) {
                        // Shop cards copy the town-mode flag into isTextPrice; no other card type
                        // is changed by isTownMode.
                        goodShopItemsFeedFlowBean.isTextPrice = isTownMode;
                        baseFeedBeans.add(goodShopItemsFeedFlowBean);
                    }
                    break;
                case HomeCardType.HOME_SINGLE_COLLECT:
                    baseFeedBeans.add(FastJsonConverUtil.JsonToObject(jsonString, SingleCollectModel.class));
                    break;
                case HomeCardType.HOME_SINGLE_TAG:
                    baseFeedBeans.add(FastJsonConverUtil.JsonToObject(jsonString, SingleTagModel.class));
                    break;
            }
        }
        // The other cases add their parse result without a check, so parses that return null are
        // removed here. The cache and the return value are the same list object.
        baseFeedBeans.removeAll(Collections.singleton(null));
        baseFeedBeanList = baseFeedBeans;
        return baseFeedBeans;
    }

}
