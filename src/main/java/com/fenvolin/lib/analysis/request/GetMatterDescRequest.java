package com.fenvolin.lib.analysis.request;

import android.content.Context;

import com.fenvolin.lib.analysis.Constants;
import com.fenvolin.lib.analysis.request.http.BaseHttpRequest;
import com.fenvolin.lib.analysis.request.http.DefaultHttpRequest;

import java.util.Map;

import org.json.JSONObject;

/**
 * Asks the analysis server for the description of one tracking point (param "id", the spm id)
 * and who changed it last.
 */
public class GetMatterDescRequest extends AbsAnalysisRequest<GetMatterDescRequest.MatterDescInfo> {

    public GetMatterDescRequest(Map<String, String> params, ResponseCallback<MatterDescInfo> callback) {
        super(params, callback);
    }

    /**
     * Reads "result" (or the top level when absent): "des" and "lastModifyUser"; missing fields
     * are empty strings.
     */
    @Override
    protected MatterDescInfo parseResponse(JSONObject json) throws Exception {
        JSONObject result = json.optJSONObject("result");
        if (result == null) {
            result = json;
        }
        MatterDescInfo info = new MatterDescInfo();
        info.des = result.optString("des");
        info.lastModifyUser = result.optString("lastModifyUser");
        return info;
    }

    @Override
    protected BaseHttpRequest constructRequest(Context context) {
        return new DefaultHttpRequest(context, Constants.RequestUrl.REQUEST_URL_GET_DESC);
    }

    public static class MatterDescInfo {
        public String des;
        public String lastModifyUser;
    }
}
