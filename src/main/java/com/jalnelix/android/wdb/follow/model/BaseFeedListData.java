package com.jalnelix.android.wdb.follow.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

/**
 * Reads the follow feed's card JSON into its bean.
 */
public class BaseFeedListData {

    /**
     * The card bean its frontType binds, as the feed detail reads it; null for empty input or a
     * type without a bean.
     */
    public static BaseFeedBean parseBaseFeedBean(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return FollowFeedDetailBean.getFeedCard(JSON.parseObject(json));
    }
}
