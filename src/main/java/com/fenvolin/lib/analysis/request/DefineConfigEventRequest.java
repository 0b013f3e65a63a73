package com.fenvolin.lib.analysis.request;

import android.content.Context;

import com.fenvolin.lib.analysis.Constants;
import com.fenvolin.lib.analysis.request.http.BaseHttpRequest;
import com.fenvolin.lib.analysis.request.http.DefaultHttpRequest;

import java.util.Map;

import org.json.JSONObject;

/**
 * Saves a new description for a tracking point (params "id", "des", "user", "password").
 * The answer carries nothing of use, so the callback receives the "result" value, or the whole
 * answer when there is none.
 */
public class DefineConfigEventRequest extends AbsAnalysisRequest<Object> {

    public DefineConfigEventRequest(Map<String, String> params, ResponseCallback<Object> callback) {
        super(params, callback);
    }

    @Override
    protected Object parseResponse(JSONObject json) throws Exception {
        Object result = json.opt("result");
        return result != null ? result : json;
    }

    @Override
    protected BaseHttpRequest constructRequest(Context context) {
        return new DefaultHttpRequest(context, Constants.RequestUrl.REQUEST_URL_DEFINE);
    }
}
