/*
 * Turns a raw JSON array of feed entries into typed feed beans. parseFeedList first parses each
 * entry as BaseFeedBean to read its frontType. It then parses the same JSON text again into the
 * subclass chosen for that type, so the result mixes BaseFeedBean subclasses.
 */
package com.fenvolin.qualator.buyer.model.feed;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvolin.qualator.buyer.util.FastJsonConverUtil;

import java.util.ArrayList;
import java.util.List;

public class FocusBeanVap {
    public JSONArray feedList;

    /**
     * Returns null, not an empty list, when the bean, its feedList or the array is missing or
     * empty. Otherwise it returns a list in array order that skips null entries and unlisted
     * frontType values, so the list can be empty.
     */
    public static List<BaseFeedBean> parseFeedList(FocusBeanVap focusBeanVap) {
        ArrayList<BaseFeedBean> newFeedList = null;
        if(focusBeanVap != null && focusBeanVap.feedList != null && focusBeanVap.feedList.size() != 0) {
            newFeedList = new ArrayList<BaseFeedBean>();
            JSONArray jsonArray = focusBeanVap.feedList;
            for(int j = 0; j < jsonArray.size(); j++) {
                JSONObject tmpJsonObject = jsonArray.getJSONObject(j);
                if(tmpJsonObject != null) {
                    String feedContent = tmpJsonObject.toJSONString();
                    BaseFeedBean baseBean = FastJsonConverUtil.JsonToObject(feedContent, BaseFeedBean.class);
                    switch (baseBean.frontType) {
                        case 0:
                        case 12:
                            ReferenceFeedFlowBeanVap feedFlow =FastJsonConverUtil.JsonToObject(feedContent, ReferenceFeedFlowBeanVap.class);
                            newFeedList.add(feedFlow);
                            break;
                        case 47:
                        case 61://视频、小视频
                            FeedVideoBeanVap feedVideoBeanVap = FastJsonConverUtil.JsonToObject(feedContent, FeedVideoBeanVap.class);
                            newFeedList.add(feedVideoBeanVap);
                            break;
                        case 40:
                        case 41:
                        case 42:
                            DiscountAndUpdateFeedFlowBeanVap vimarketBean = FastJsonConverUtil.JsonToObject(feedContent, DiscountAndUpdateFeedFlowBeanVap.class);
                            // Discount-style beans get their top-level showTime copied from the
                            // nested feed, so the JSON for these types needs a feed object.
                            vimarketBean.showTime = vimarketBean.feed.showTime;
                            newFeedList.add(vimarketBean);
                            break;
                        default:
                    }
                }
            }
        }
        return newFeedList;
    }

}
