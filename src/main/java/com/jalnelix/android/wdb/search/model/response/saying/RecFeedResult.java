/*
 * Holds the raw feed array from the hot-recommend response and turns it into display rows.
 * parseFeedList turns each JSON object back into text and reads its type through BaseFeedBean.
 * Only for types 101, 0 and 61 does it parse the same text again as a RecFeedModel row, and it
 * also keeps the result in viewContainer.
 */
package com.jalnelix.android.wdb.search.model.response.saying;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.jalnelix.android.wdb.search.model.response.productsearch.BaseFeedBean;
import com.jalnelix.android.wdb.search.model.response.productsearch.RecFeedModel;
import com.jalnelix.android.wdb.search.util.JsonUtil2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RecFeedResult implements Serializable {
    public JSONArray feedDatas;

    /**
     * Kept out of JSON in both directions; only parseFeedList fills it.
     */
    @JSONField(serialize = false, deserialize = false)
    public List<RecFeedModel> viewContainer;

    /**
     * Returns null for a missing or empty array, so callers must check; with isNeedTitle set, a
     * type-999 row comes first.
     */
    public List<RecFeedModel> parseFeedList(boolean isNeedTitle) {
        // Cleared first so an early return leaves no rows from an earlier call.
        viewContainer = null;
        if (feedDatas == null) return null;
        if (feedDatas.size() == 0) return null;

        List<RecFeedModel> list = new ArrayList<>();
        if (isNeedTitle) {
            // 头部标题项
            RecFeedModel headItem = new RecFeedModel();
            headItem.setType(999);
            list.add(headItem);
        }
        for (int i = 0; i < feedDatas.size(); i++) {
            JSONObject object = feedDatas.getJSONObject(i);
            if (object != null) {
                String jt = object.toJSONString();
                BaseFeedBean itemSaying = JsonUtil2.parseObject(jt, BaseFeedBean.class);
                if (itemSaying != null) {
                    if (itemSaying.getType() == 101 ||
                            itemSaying.getType() == 0 ||
                            itemSaying.getType() == 61) {
                        RecFeedModel item = JsonUtil2.parseObject(jt, RecFeedModel.class);
                        list.add(item);
                    }
                }
            }
        }
        viewContainer = list;
        return list;
    }
}
