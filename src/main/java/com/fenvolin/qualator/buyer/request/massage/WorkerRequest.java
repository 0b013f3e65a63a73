package com.fenvolin.qualator.buyer.request.massage;

import android.content.Context;
import android.os.Message;

import com.fenvolin.qualator.buyer.network.ApiConfig;
import com.fenvolin.qualator.buyer.request.AbsBusinessRequest;
import com.fenvolin.qualator.buyer.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A massage worker's hours for a product (product_id, worker_id, lat/lng when known): the reply's
 * result.startTime and endTime, and result.workerMap, each day's booked times.
 */
public class WorkerRequest extends AbsBusinessRequest {

    public WorkerRequest(Context context, Map<String, String> params, Message message) {
        super(context, params, message);
    }

    @Override
    protected String createRequestHost() {
        return ApiConfig.BASE_URL + "dj_getMassageWorkerInfo.do";
    }

    @Override
    protected Object parseResponse(Object jsonObj) throws Exception {
        JSONObject result = JsonUtil.getJsonObject((JSONObject) jsonObj, "result");
        if (result == null) {
            return null;
        }
        WorkerInfoResult info = new WorkerInfoResult();
        info.setStartTime(JsonUtil.getString(result, "startTime"));
        info.setEndTime(JsonUtil.getString(result, "endTime"));
        HashMap<String, ArrayList<String>> workerMap = new HashMap<String, ArrayList<String>>();
        JSONObject days = JsonUtil.getJsonObject(result, "workerMap");
        for (Iterator<String> keys = days != null ? days.keys() : null; keys != null && keys.hasNext(); ) {
            String date = keys.next();
            JSONArray array = days.optJSONArray(date);
            ArrayList<String> times = new ArrayList<String>();
            for (int i = 0; array != null && i < array.length(); i++) {
                times.add(array.getString(i));
            }
            workerMap.put(date, times);
        }
        info.setWorkerMap(workerMap);
        return info;
    }
}
