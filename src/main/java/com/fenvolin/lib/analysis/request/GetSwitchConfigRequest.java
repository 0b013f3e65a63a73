/*
 * Fetches the switch configuration from the config endpoint, using the default device headers, and
 * turns the JSON reply into a SwitchModelConfig.
 */
package com.fenvolin.lib.analysis.request;

import android.content.Context;

import com.fenvolin.lib.analysis.Constants;
import com.fenvolin.lib.analysis.SwitchModelConfig;
import com.fenvolin.lib.analysis.parser.GetSwitchJsonParser;
import com.fenvolin.lib.analysis.request.http.BaseHttpRequest;
import com.fenvolin.lib.analysis.request.http.DefaultHttpRequest;
import com.fenvolin.lib.statistics.AppContextHolder;
import com.fenvolin.lib.statistics.SessionPrefs;

import java.util.Map;

import org.json.JSONObject;

public class GetSwitchConfigRequest extends AbsAnalysisRequest<SwitchModelConfig> {

    public GetSwitchConfigRequest(Map<String, String> params, ResponseCallback<SwitchModelConfig> callback) {
        super(params, callback);
    }

    @Override
    protected SwitchModelConfig parseResponse(JSONObject json) throws Exception {
        // The raw reply is written to preferences under key_config before parsing, so it is cached
        // even if GetSwitchJsonParser then throws.
        SessionPrefs.putString(AppContextHolder.context, "key_config", json.toString());
        GetSwitchJsonParser parser = new GetSwitchJsonParser();
        return parser.parseResponse(json);
    }

    @Override
    protected BaseHttpRequest constructRequest(Context context) {
        return new DefaultHttpRequest(context, Constants.RequestUrl.REQUEST_URL_GET_CONF);
    }
}
