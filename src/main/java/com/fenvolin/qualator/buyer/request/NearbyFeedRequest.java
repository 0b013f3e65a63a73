package com.fenvolin.qualator.buyer.request;

import android.content.Context;
import android.os.Message;

import com.fenvolin.qualator.buyer.model.feed.NearbyFeedItem;
import com.fenvolin.qualator.buyer.model.feed.NearbyPageData;
import com.fenvolin.qualator.buyer.network.ApiConfig;
import com.fenvolin.qualator.buyer.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * One page of the feeds near a place (limit, lat, lng, and min_time/max_time to page by posting
 * time); the reply's result (title, feeds with feedId and time) becomes a NearbyFeedResponse.
 */
public class NearbyFeedRequest extends AbsBusinessRequest {

    public NearbyFeedRequest(Context context, Map<String, String> params, Message message) {
        super(context, params, message);
    }

    @Override
    protected String createRequestHost() {
        return ApiConfig.BASE_URL + "getNearbyFeeds.do";
    }

    @Override
    protected Object parseResponse(Object jsonObj) throws Exception {
        JSONObject result = JsonUtil.getJsonObject((JSONObject) jsonObj, "result");
        NearbyFeedResponse response = new NearbyFeedResponse();
        if (result == null) {
            return response;
        }
        NearbyPageData data = new NearbyPageData();
        data.title = JsonUtil.getString(result, "title");
        JSONArray array = JsonUtil.getJsonArray(result, "feeds");
        data.feeds = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            NearbyFeedItem item = new NearbyFeedItem();
            item.feedId = JsonUtil.getString(json, "feedId");
            item.time = JsonUtil.getString(json, "time");
            data.feeds.add(item);
        }
        response.data = data;
        return response;
    }
}
