/*
 * Serializable result for a shop tag page: tag details with creator and members, two raw JSON feed
 * arrays and a next-page flag. parseFeedList turns a raw array into typed feed beans, choosing the
 * class by each entry's frontType.
 */
package com.fenvolin.qualator.buyer.model.feed;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvolin.qualator.buyer.util.FastJsonConverUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShopTagsItemBean implements Serializable{
    public TagDetailInfo tagInfo;
    public JSONArray squareFeed;
    public JSONArray feedDatas;
    public boolean hasNext;

    public static class TagCreator {
        public String userNickName;
        public String userId;
    }

    public static class TagDetailInfo {
        public String tag;
        public String tagId;
        public String tagInfo;
        public String recReason;
        public String tagImage;
        public TagCreator creator;
        public List<TagCreator> memberList;
    }

    /**
     * Returns null, not an empty list, for a null or empty array; null entries and entries of any
     * other type are skipped.
     */
    public List<BaseFeedBean> parseFeedList(JSONArray feedArray) {
        if (feedArray == null || feedArray == null || feedArray.size() == 0) {
            return null;
        }
        List<BaseFeedBean> iPullToRefreshExps = new ArrayList<>();
        for (int i = 0; i < feedArray.size(); i++) {
            JSONObject feedItem = feedArray.getJSONObject(i);
            if (feedItem == null) {
                continue;
            }
            String feedJson = feedItem.toJSONString();
            // Each entry is parsed twice: first as BaseFeedBean only to read frontType, then again
            // into the concrete class.
            BaseFeedBean baseFeedBean = FastJsonConverUtil.JsonToObject(feedJson, BaseFeedBean.class);
            switch (baseFeedBean.frontType) {
                case 16:
                    iPullToRefreshExps.add(FastJsonConverUtil.JsonToObject(feedJson, GoodShopItemsFeedFlowBean.class));
                    break;
                case 55:
                // Types 55 and 56 both map to CategoryTagsModel, while 16 maps to
                // GoodShopItemsFeedFlowBean.
                case 56:
                    iPullToRefreshExps.add(FastJsonConverUtil.JsonToObject(feedJson, CategoryTagsModel.class));
                    break;
                default:
                    break;
            }
        }
        return iPullToRefreshExps;
    }
}
