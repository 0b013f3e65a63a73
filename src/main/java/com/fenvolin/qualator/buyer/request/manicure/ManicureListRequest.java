package com.fenvolin.qualator.buyer.request.manicure;

import android.content.Context;
import android.os.Message;

import com.fenvolin.qualator.buyer.model.manicure.BeautyServiceItem;
import com.fenvolin.qualator.buyer.network.ApiConfig;
import com.fenvolin.qualator.buyer.request.AbsCancellableRequest;
import com.fenvolin.qualator.buyer.util.JsonUtil;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A page of manicures (pageSize, currentPage, the filters, lat/lng and cellphone when known);
 * the reply's result.list. A cancelled request's response says so.
 */
public class ManicureListRequest extends AbsCancellableRequest {

    public ManicureListRequest(Context context, Map<String, String> params, Message message) {
        super(context, params, message);
    }

    @Override
    protected String createRequestHost() {
        return ApiConfig.BASE_URL + "dj_getManicureList.do";
    }

    @Override
    protected Object parseResponse(Object jsonObj) throws Exception {
        JSONObject result = JsonUtil.getJsonObject((JSONObject) jsonObj, "result");
        JSONArray array = JsonUtil.getJsonArray(result, "list");
        ArrayList<BeautyServiceItem> items = new ArrayList<BeautyServiceItem>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            BeautyServiceItem item = new BeautyServiceItem();
            item.setId(JsonUtil.getString(json, "id"));
            item.setCode(JsonUtil.getString(json, "code"));
            item.setProductCode(JsonUtil.getString(json, "productCode"));
            item.setName(JsonUtil.getString(json, "name"));
            item.setTitle(JsonUtil.getString(json, "title"));
            item.setDescription(JsonUtil.getString(json, "description"));
            item.setImageUrl(JsonUtil.getString(json, "imageUrl"));
            item.setCoverUrl(JsonUtil.getString(json, "coverUrl"));
            item.setTagText(JsonUtil.getString(json, "tagText"));
            item.setPrice(JsonUtil.getDouble(json, "price"));
            items.add(item);
        }
        ManicureListResponse response = new ManicureListResponse();
        response.setList(items);
        this.result = response;
        response.setCancel(cancel);
        return response;
    }
}
