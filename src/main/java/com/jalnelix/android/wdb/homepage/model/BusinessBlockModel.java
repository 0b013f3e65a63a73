/*
 * Holds a business block whose feed arrives as a raw JSON array and turns each element into a
 * typed feed bean. parseFeedList reads every element twice: first as a plain HomeBaseFeedBean to
 * learn its front type, then through the CardDataModel that HomeCardManager returns for that type.
 * The result is kept in baseFeedBeanList as well as returned.
 */
package com.jalnelix.android.wdb.homepage.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.jalnelix.android.wdb.homepage.util.CardDataModel;
import com.jalnelix.android.wdb.homepage.util.HomeCardManager;
import com.jalnelix.android.wdb.homepage.util.JsonUtil2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BusinessBlockModel extends HomeBaseFeedBean implements Serializable {

    public BusinessBlockFeed feed;

    public static class BusinessBlockFeed implements Serializable {

        public JSONArray data;

        /**
         * Skipped by fastjson in both directions, so after deserialization it stays null until
         * parseFeedList fills it.
         */
        @JSONField(serialize = false, deserialize = false)
        public List<HomeBaseFeedBean> baseFeedBeanList;

        public List<HomeBaseFeedBean> parseFeedList() {
            // Cleared first so that a null or empty data array leaves no stale list behind and
            // returns null.
            baseFeedBeanList = null;
            if (data == null) {
                return null;
            }
            if (data.size() == 0) {
                return null;
            }

            List<HomeBaseFeedBean> list = new ArrayList<>();

            for (int i = 0; i < data.size(); i++) {
                JSONObject jsonObject = data.getJSONObject(i);
                if (jsonObject != null) {
                    String json = jsonObject.toJSONString();
                    HomeBaseFeedBean originFeedBean = JsonUtil2.fromJson(json, HomeBaseFeedBean.class);
                    if (originFeedBean != null) {
                        // A negative frontType with a positive cardId is resolved by decoding the
                        // cardId instead.
                        if (originFeedBean.frontType < 0 && originFeedBean.cardId > 0) {
                            originFeedBean.frontType = HomeCardManager.decodeFrontType(originFeedBean.cardId);
                        }
                        CardDataModel model = HomeCardManager.getInstance().getDataModelCard(originFeedBean.frontType);
                        // Elements whose type has no model, or whose card parse returns null, are
                        // dropped. The list can therefore be shorter than data, or empty but
                        // non-null.
                        if (model != null) {
                            HomeBaseFeedBean baseFeedBean = model.parseCardData(json);
                            if (baseFeedBean != null) {
                                list.add(baseFeedBean);
                            }
                        }
                    }
                }
            }

            baseFeedBeanList = list;

            return list;
        }
    }

}
