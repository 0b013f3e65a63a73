/*
 * Response model for a shop tag page: tag details, share info, a paging flag and raw feedDatas,
 * plus parseFeedList, which turns a JSON array into typed feed beans. Each element is read once as
 * HomeBaseFeedBean to get its frontType and read again as the concrete class a switch picks for
 * it; frontTypes the switch does not list are dropped. The parsed list is also stored in
 * feedListData.
 */
package com.jalnelix.android.wdb.homepage.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.homepage.util.JsonUtil2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShopTagsItemBean implements java.io.Serializable{
    /**
     * 标签信息
     */
    public TagDetailInfo tagInfo;

    public TagShareInfo shareDO;//"分享信息"

    public JSONArray feedDatas;
    public ThorStatus status;
    public boolean hasNext;

    public List<HomeBaseFeedBean> feedListData;//标签下feed流数据

    /**
     * Returns null, not an empty list, for null or empty input, and in that case feedListData
     * keeps its previous value.
     */
    public List<HomeBaseFeedBean> parseFeedList(JSONArray jsonArray) {
        if(jsonArray == null){
            return null;
        }
        if (jsonArray == null) {
            return null;
        }
        if (jsonArray.size() == 0) {
            return null;
        }

        List<HomeBaseFeedBean> feedList = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject feedObject = jsonArray.getJSONObject(i);
            if (feedObject == null) {
                continue;
            }
            String jsonStr = feedObject.toJSONString();
            HomeBaseFeedBean baseBean = (HomeBaseFeedBean) JsonUtil2.fromJson(jsonStr, HomeBaseFeedBean.class);
            // frontType 0, 16, 55 or 56, and 75 map to four bean classes, with 55 and 56 sharing
            // CategoryTagsModel. Any other value skips the element, so input types [0, 99, 75]
            // yield two beans.
            switch (baseBean.frontType){
                case 0:
                    feedList.add((ReferenceFeedFlowBeanVap) JsonUtil2.fromJson(jsonStr, ReferenceFeedFlowBeanVap.class));
                    break;
                case 16:
                    feedList.add((GoodShopItemsFeedFlowBean) JsonUtil2.fromJson(jsonStr, GoodShopItemsFeedFlowBean.class));
                    break;
                case 55:
                case 56:
                    feedList.add((CategoryTagsModel) JsonUtil2.fromJson(jsonStr, CategoryTagsModel.class));
                    break;
                case 75:
                    feedList.add((TagCPCItemsFeedFlowBean)JsonUtil2.fromJson(jsonStr, TagCPCItemsFeedFlowBean.class));
                    break;
            }
        }

        // Stored only after the loop finishes, replacing any earlier parse.
        feedListData = feedList;

        return feedList;
    }

    /**
     * Header data for the tag: identity, text, creator and member list, type and shop counts,
     * filled by JSON deserialization.
     */
    public static class TagDetailInfo implements java.io.Serializable {

        /**
         * 标签ID
         */
        public String tagId;

        /**
         * 标签名称
         */
        public String tag;
        /**
         * 标签图片信息
         */
        public String tagImage;

        /**
         * 标签简介信息
         */
        public String tagInfo;
        /**
         * 创建人信息
         */
        public TagCreator creator;

        /**
         * 标签类型
         */
        public int tagType;
        /**
         * 最新店铺数量
         */
        public int newShopCount;

        public int lastShopCount;
        /**
         * 标签推荐理由
         */
        public String recReason;

        /**
         * 创建人列表
         */
        public List<TagCreator> memberList;

        public String cityWide;

        public long timeStamp;
    }

    /**
     * Text, image and page link used when the tag is shared as an H5 page.
     */
    public static class TagShareInfo implements Serializable{
        /**
         * H5的url
         */
        public String h5ShareUrl;
        /**
         * 分享标题
         */
        public String h5ShareTitle;
        /**
         * 分享描述
         */
        public String h5ShareDesc;
        /**
         * h5分享图片url地址
         */
        public String h5ShareImg;
    }

    public static class TagCreator implements Serializable{
        /**
         * 创建人Id
         */
        public String userId;
        /**
         * 创建人昵称
         */
        public String userNickName;
    }
}
