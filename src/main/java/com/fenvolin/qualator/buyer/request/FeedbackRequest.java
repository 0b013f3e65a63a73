/*
 * Submits feedback with caller parameters and returns the result string from the first element of
 * the reply array.
 */
package com.fenvolin.qualator.buyer.request;

import android.content.Context;
import android.os.Message;

import com.fenvolin.qualator.buyer.network.ApiConfig;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class FeedbackRequest extends AbsBusinessRequest {

    public FeedbackRequest(Context context, Map<String, String> param, Message msg) {
        super(context, param, msg);
    }

    @Override
    protected String createRequestHost() {
        return ApiConfig.BASE_URL + "addFeedBack.do";
    }

    @Override
    public Object parseResponse(Object data) throws JSONException {
        // The reply must be a JSONArray. An empty array yields an empty string, and optString also
        // yields an empty string when the first element has no result key.
        JSONArray resultArray = (JSONArray) data;
        if(resultArray.length()>0){
            return resultArray.getJSONObject(0).optString("result");
        } else {
            return "";
        }
    }
}
