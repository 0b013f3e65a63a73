package com.fenvolin.qualator.buyer.request.manicure;

import android.content.Context;
import android.os.Message;

import com.fenvolin.qualator.buyer.model.manicure.Manicurist;
import com.fenvolin.qualator.buyer.network.ApiConfig;
import com.fenvolin.qualator.buyer.request.AbsBusinessRequest;
import com.fenvolin.qualator.buyer.util.JsonUtil;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The manicurists of the given codes (manicuristCodes, comma separated; latitude/longitude, currentPage):
 * the reply's result.list.
 */
public class ManicuristListRequest extends AbsBusinessRequest {

    public ManicuristListRequest(Context context, Map<String, String> params, Message message) {
        super(context, params, message);
    }

    @Override
    protected String createRequestHost() {
        return ApiConfig.BASE_URL + "dj_getManicuristList.do";
    }

    @Override
    protected Object parseResponse(Object jsonObj) throws Exception {
        JSONObject result = JsonUtil.getJsonObject((JSONObject) jsonObj, "result");
        ManicuristListResponse response = new ManicuristListResponse();
        response.setList(parseManicurists(JsonUtil.getJsonArray(result, "list")));
        return response;
    }

    static ArrayList<Manicurist> parseManicurists(JSONArray array) throws Exception {
        ArrayList<Manicurist> list = new ArrayList<Manicurist>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            Manicurist manicurist = new Manicurist();
            manicurist.setId(JsonUtil.getString(json, "id"));
            manicurist.setCode(JsonUtil.getString(json, "code"));
            manicurist.setName(JsonUtil.getString(json, "name"));
            manicurist.setExtraInfo(JsonUtil.getString(json, "extraInfo"));
            manicurist.setDistance(JsonUtil.getDouble(json, "distance"));
            manicurist.setRating(JsonUtil.getDouble(json, "rating"));
            manicurist.setServiceCount(JsonUtil.getInt(json, "serviceCount"));
            manicurist.setServiceTimes(JsonUtil.getInt(json, "serviceTimes"));
            manicurist.setServiceScore((float) JsonUtil.getDouble(json, "serviceScore"));
            manicurist.setTechniqueScore((float) JsonUtil.getDouble(json, "techniqueScore"));
            manicurist.setAccuracyScore((float) JsonUtil.getDouble(json, "accuracyScore"));
            manicurist.setImageUrls(strings(JsonUtil.getJsonArray(json, "imageUrls")));
            manicurist.setPhotos(strings(JsonUtil.getJsonArray(json, "photos")));
            manicurist.setTags(strings(JsonUtil.getJsonArray(json, "tags")));
            list.add(manicurist);
        }
        return list;
    }

    private static ArrayList<String> strings(JSONArray array) throws Exception {
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }
}
