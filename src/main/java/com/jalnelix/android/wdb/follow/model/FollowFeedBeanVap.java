package com.jalnelix.android.wdb.follow.model;

import com.fenvolin.qualator.buyer.model.feed.*;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvolin.qualator.buyer.util.FastJsonConverUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注动态
 */

public class FollowFeedBeanVap {
    public int newFeedCount;
    public JSONArray feedDatas;
    public List<HistoryBaseShopInfo> favouriteShops;

    /**
     * Returns null for a null or empty feedDatas. Otherwise it returns a list that leaves out null
     * entries and types parseBaseFeedBean has no case for.
     */
    public static List<BaseFeedBean> parseFollowFeedList(FollowFeedBeanVap bean) {
        List<BaseFeedBean> newFeedList = null;
        if(bean != null && bean.feedDatas != null && bean.feedDatas.size() != 0) {
            newFeedList = new ArrayList<BaseFeedBean>();
            JSONArray jsonArray = bean.feedDatas;
            for(int j = 0; j < jsonArray.size(); j++) {
                JSONObject itemObj = jsonArray.getJSONObject(j);
                if(itemObj != null) {
                    BaseFeedBean feedBean = parseBaseFeedBean(itemObj);
                    if(feedBean != null) {
                        newFeedList.add(feedBean);
                    }
                }
            }
        }
        return newFeedList;
    }

    /**
     * itemObj must not be null. The JSON is parsed once as BaseFeedBean to read frontType, then
     * again as the matching subclass. Returns null for a frontType with no case below, so callers
     * must check.
     */
    public static BaseFeedBean parseBaseFeedBean(JSONObject itemObj) {
        BaseFeedBean resultBean = null;
        String feedContent = itemObj.toJSONString();
        BaseFeedBean tempBean = FastJsonConverUtil.JsonToObject(feedContent, BaseFeedBean.class);
        switch (tempBean.frontType) {
            case 0:
            case 12:
                resultBean = FastJsonConverUtil.JsonToObject(feedContent, ReferenceFeedFlowBeanVap.class);
                break;
            case 5://banner
                resultBean = FastJsonConverUtil.JsonToObject(feedContent, SchemeBannerBean.class);
                break;
            case 6:
                // Types 6 and 40-42 all map to DiscountAndUpdateFeedFlowBeanVap. Each copies
                // showTime from the inner feed onto the outer bean.
                DiscountAndUpdateFeedFlowBeanVap discountBean = FastJsonConverUtil.JsonToObject(feedContent, DiscountAndUpdateFeedFlowBeanVap.class);
                discountBean.showTime = discountBean.feed.showTime;
                resultBean = discountBean;
                break;
            case 8://双跳转banner
                resultBean = FastJsonConverUtil.JsonToObject(feedContent, TwoBannerStyleFeed.class);
                break;
            case 59://推荐店铺
                // Type 59 is the only path in this file that builds a FollowRecShopsBean.
                resultBean = FastJsonConverUtil.JsonToObject(feedContent, FollowRecShopsBean.class);
                break;
            case 10:
                resultBean = FastJsonConverUtil.JsonToObject(feedContent, SellerNoteFeedFlowBeanVap.class);
                break;
            case 47:
            case 61://视频、小视频
                FeedVideoBeanVap feedVideoBeanVap = FastJsonConverUtil.JsonToObject(feedContent, FeedVideoBeanVap.class);
                resultBean = feedVideoBeanVap;
                break;
            case 40:
            case 41:
            case 42:
                DiscountAndUpdateFeedFlowBeanVap vimarketBean = FastJsonConverUtil.JsonToObject(feedContent, DiscountAndUpdateFeedFlowBeanVap.class);
                vimarketBean.showTime = vimarketBean.feed.showTime;
                resultBean = vimarketBean;
                break;
        }
        return resultBean;
    }


}
