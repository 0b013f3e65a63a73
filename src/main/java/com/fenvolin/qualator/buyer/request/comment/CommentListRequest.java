package com.fenvolin.qualator.buyer.request.comment;

import android.content.Context;
import android.os.Message;

import com.fenvolin.qualator.buyer.model.comment.CommentModel;
import com.fenvolin.qualator.buyer.network.ApiConfig;
import com.fenvolin.qualator.buyer.request.AbsBusinessRequest;
import com.fenvolin.qualator.buyer.util.JsonUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A page of one manicurist's comments (manicuristCode, starType, currentPage, pageSize).
 */
public class CommentListRequest extends AbsBusinessRequest {

    public CommentListRequest(Context context, Map<String, String> params, Message message) {
        super(context, params, message);
    }

    @Override
    protected String createRequestHost() {
        return ApiConfig.BASE_URL + "getManicuristComments.do";
    }

    @Override
    protected Object parseResponse(Object jsonObj) throws Exception {
        JSONObject result = JsonUtil.getJsonObject((JSONObject) jsonObj, "result");
        CommentListResponse response = new CommentListResponse();
        response.setCounts(JsonUtil.getInt(result, "totalCount"), JsonUtil.getInt(result, "goodCount"),
                JsonUtil.getInt(result, "mediumCount"), JsonUtil.getInt(result, "badCount"));
        JSONArray array = JsonUtil.getJsonArray(result, "comments");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            CommentModel comment = new CommentModel();
            comment.setUserName(JsonUtil.getString(json, "userName"));
            comment.setAvatarUrl(JsonUtil.getString(json, "avatarUrl"));
            comment.setContent(JsonUtil.getString(json, "content"));
            comment.setDate(JsonUtil.getString(json, "date"));
            response.getComments().add(comment);
        }
        return response;
    }
}
