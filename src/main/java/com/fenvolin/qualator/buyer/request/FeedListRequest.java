package com.fenvolin.qualator.buyer.request;

import android.content.Context;
import android.os.Message;

import com.fenvolin.qualator.buyer.model.feed.AggregationBannerBean;
import com.fenvolin.qualator.buyer.model.feed.FeedBean;
import com.fenvolin.qualator.buyer.model.feed.FeedContainer;
import com.fenvolin.qualator.buyer.model.feed.FeedPageData;
import com.fenvolin.qualator.buyer.model.feed.FeedUserBean;
import com.fenvolin.qualator.buyer.network.ApiConfig;
import com.fenvolin.qualator.buyer.provider.FeedListProvider;
import com.fenvolin.qualator.buyer.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * One page of a tag's feeds (tag, page, limit, and reqID/enter_from when set); the reply's result
 * (headerInfo, systemTime, currentPlace, feeds) becomes a FeedListResponse. A first page is kept
 * in FeedListProvider for the tag.
 */
public class FeedListRequest extends AbsBusinessRequest {

    private final String tag;
    private final boolean firstPage;

    public FeedListRequest(Context context, Map<String, String> params, Message message) {
        super(context, params, message);
        tag = params.get("tag");
        firstPage = "1".equals(params.get("page"));
    }

    @Override
    protected String createRequestHost() {
        return ApiConfig.BASE_URL + "getFeedList.do";
    }

    @Override
    protected Object parseResponse(Object jsonObj) throws Exception {
        JSONObject result = JsonUtil.getJsonObject((JSONObject) jsonObj, "result");
        FeedListResponse response = new FeedListResponse();
        if (result == null) {
            return response;
        }
        FeedPageData data = new FeedPageData();
        JSONObject header = JsonUtil.getJsonObject(result, "headerInfo");
        if (header != null) {
            AggregationBannerBean headerInfo = new AggregationBannerBean();
            headerInfo.tag = JsonUtil.getString(header, "tag");
            headerInfo.title = JsonUtil.getString(header, "title");
            headerInfo.content = JsonUtil.getString(header, "content");
            headerInfo.backgroundPic = JsonUtil.getString(header, "backgroundPic");
            headerInfo.userCount = JsonUtil.getString(header, "userCount");
            headerInfo.feedCount = JsonUtil.getString(header, "feedCount");
            data.headerInfo = headerInfo;
        }
        data.pageInfo = new FeedContainer();
        data.pageInfo.systemTime = JsonUtil.getString(result, "systemTime");
        data.pageInfo.currentPlace = JsonUtil.getString(result, "currentPlace");
        JSONArray array = JsonUtil.getJsonArray(result, "feeds");
        if (array != null) {
            data.feeds = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                FeedBean feed = new FeedBean();
                feed.id = JsonUtil.getString(json, "id");
                feed.type = JsonUtil.getInt(json, "type");
                feed.content = JsonUtil.getString(json, "content");
                feed.showTime = JsonUtil.getString(json, "showTime");
                feed.likeCount = JsonUtil.getString(json, "likeCount");
                feed.thumbnail = JsonUtil.getString(json, "thumbnail");
                JSONObject user = JsonUtil.getJsonObject(json, "user");
                if (user != null) {
                    feed.user = new FeedUserBean();
                    feed.user.userId = JsonUtil.getString(user, "userId");
                    feed.user.name = JsonUtil.getString(user, "name");
                    feed.user.profileImg = JsonUtil.getString(user, "profileImg");
                }
                data.feeds.add(feed);
            }
        }
        response.data = data;
        if (firstPage) {
            new FeedListProvider().putFirstPage(tag, data);
        }
        return response;
    }
}
