package com.fenvolin.qualator.buyer.request.mechanic;

import android.content.Context;
import android.os.Message;

import com.fenvolin.qualator.buyer.model.massage.Mechanic;
import com.fenvolin.qualator.buyer.network.ApiConfig;
import com.fenvolin.qualator.buyer.request.AbsBusinessRequest;
import com.fenvolin.qualator.buyer.util.JsonUtil;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Mechanics near a place (lnglat, lng, lat, start, limit); the reply's result.mechanics become a list of Mechanic.
 */
public class MechanicListRequest extends AbsBusinessRequest {

    public MechanicListRequest(Context context, Map<String, String> params, Message message) {
        super(context, params, message);
    }

    @Override
    protected String createRequestHost() {
        return ApiConfig.BASE_URL + "getMechanicList.do";
    }

    @Override
    protected Object parseResponse(Object jsonObj) throws Exception {
        JSONObject result = JsonUtil.getJsonObject((JSONObject) jsonObj, "result");
        JSONArray array = JsonUtil.getJsonArray(result, "mechanics");
        ArrayList<Mechanic> mechanics = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            mechanics.add(parseMechanic(array.getJSONObject(i)));
        }
        return mechanics;
    }

    static Mechanic parseMechanic(JSONObject json) {
        Mechanic mechanic = new Mechanic();
        mechanic.setId(JsonUtil.getString(json, "id"));
        mechanic.setName(JsonUtil.getString(json, "name"));
        mechanic.setAge(JsonUtil.getInt(json, "age"));
        mechanic.setLabel(JsonUtil.getString(json, "label"));
        mechanic.setDescription(JsonUtil.getString(json, "description"));
        mechanic.setIntro(JsonUtil.getString(json, "intro"));
        mechanic.setAvatarUrl(JsonUtil.getString(json, "avatarUrl"));
        mechanic.setImageUrl(JsonUtil.getString(json, "imageUrl"));
        mechanic.setDistance(JsonUtil.getDouble(json, "distance"));
        mechanic.setAvailable(JsonUtil.getBoolean(json, "available"));
        ArrayList<String> tags = new ArrayList<>();
        JSONArray tagArray = JsonUtil.getJsonArray(json, "tags");
        for (int i = 0; tagArray != null && i < tagArray.length(); i++) {
            tags.add(tagArray.optString(i));
        }
        mechanic.setTags(tags);
        JSONArray titleArray = JsonUtil.getJsonArray(json, "titles");
        String[] titles = new String[titleArray == null ? 0 : titleArray.length()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = titleArray.optString(i);
        }
        mechanic.setTitles(titles);
        JSONArray idArray = JsonUtil.getJsonArray(json, "productIds");
        long[] productIds = new long[idArray == null ? 0 : idArray.length()];
        for (int i = 0; i < productIds.length; i++) {
            productIds[i] = idArray.optLong(i);
        }
        mechanic.setProductIds(productIds);
        return mechanic;
    }
}
