/*
 * Turns a switch-configuration JSON response into a SwitchModelConfig, reading all scalar fields
 * from the "result" object. Each element of the apm array becomes one StatsConfig, stored in
 * apmConfigMap under that element's key string. Exceptions from reading array elements propagate
 * to the caller.
 */
package com.fenvolin.lib.analysis.parser;

import com.fenvolin.lib.analysis.StatsConfig;
import com.fenvolin.lib.analysis.SwitchModelConfig;
import com.fenvolin.lib.analysis.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetSwitchJsonParser {
    public SwitchModelConfig parseResponse(JSONObject json)  throws Exception {
        JSONObject object = json.optJSONObject("result");
        SwitchModelConfig model = new SwitchModelConfig();
        model.autoReportSwitch = JsonUtils.getJsonInt(object, "autoreport_switch");
        model.sdkSwitch = JsonUtils.getJsonInt(object, "sdk_switch");
        model.crashSwitch = JsonUtils.getJsonInt(object, "crash_switch");
        // These three counts pass the model's starting value as a third argument, unlike the three
        // switch reads above.
        model.batchBiLogUploadCount = JsonUtils.getJsonInt(object, "batch_bi_log_upload_count", model.batchBiLogUploadCount);
        model.batchCommonLogUploadCount = JsonUtils.getJsonInt(object, "batch_common_log_upload_count", model.batchCommonLogUploadCount);
        model.maxUploadCount = JsonUtils.getJsonInt(object, "max_upload_count", model.maxUploadCount);
        model.isTestForbidden = JsonUtils.getJsonBoolean(object, "test_forbidden");
        JSONArray config = JsonUtils.getJsonArray(object, "apm");
        // Each element must be a JSON object; getJSONObject throws otherwise, and the whole parse
        // fails.
        int length = config.length();
        for(int i=0; i<length; i++) {
            JSONObject obj = config.getJSONObject(i);
            StatsConfig statsConfig = new StatsConfig();
            statsConfig.level = JsonUtils.getJsonInt(obj, "level");
            statsConfig.isOpen = JsonUtils.getJsonBoolean(obj, "isOpen");
            // Reads the key spelled simpleRate into sampleRate; changing that key string would
            // stop the rate from being read.
            statsConfig.sampleRate = JsonUtils.getJsonInt(obj, "simpleRate");
            statsConfig.initialDelay = JsonUtils.getJsonInt(obj, "initialDelay");
            statsConfig.delay = JsonUtils.getJsonInt(obj, "delay");
            model.apmConfigMap.put(JsonUtils.getJsonString(obj, "key"), statsConfig);
        }
        return model;
    }
}
