package com.fenvolin.qualator.buyer.request.manicure;

import android.content.Context;
import android.os.Message;

import com.fenvolin.qualator.buyer.model.manicure.FilterOption;
import com.fenvolin.qualator.buyer.network.ApiConfig;
import com.fenvolin.qualator.buyer.request.AbsBusinessRequest;
import com.fenvolin.qualator.buyer.util.JsonUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The manicure list's filter tabs (result.tabs: name, value and the tab's options), in the reply's order.
 */
public class FilterTabRequest extends AbsBusinessRequest {

    public FilterTabRequest(Context context, Map<String, String> params, Message message) {
        super(context, params, message);
    }

    @Override
    protected String createRequestHost() {
        return ApiConfig.BASE_URL + "dj_getManicureFilterTabs.do";
    }

    @Override
    protected Object parseResponse(Object jsonObj) throws Exception {
        JSONObject result = JsonUtil.getJsonObject((JSONObject) jsonObj, "result");
        JSONArray tabs = JsonUtil.getJsonArray(result, "tabs");
        LinkedHashMap<FilterOption, ArrayList<FilterOption>> filterTabs = new LinkedHashMap<FilterOption, ArrayList<FilterOption>>();
        for (int i = 0; tabs != null && i < tabs.length(); i++) {
            JSONObject tabJson = tabs.getJSONObject(i);
            ArrayList<FilterOption> options = new ArrayList<FilterOption>();
            JSONArray optionsJson = JsonUtil.getJsonArray(tabJson, "options");
            for (int j = 0; optionsJson != null && j < optionsJson.length(); j++) {
                options.add(parseOption(optionsJson.getJSONObject(j)));
            }
            filterTabs.put(parseOption(tabJson), options);
        }
        FilterTabResponse response = new FilterTabResponse();
        response.setFilterTabs(filterTabs);
        return response;
    }

    private static FilterOption parseOption(JSONObject json) {
        FilterOption option = new FilterOption();
        option.name = JsonUtil.getString(json, "name");
        option.value = JsonUtil.getString(json, "value");
        option.selectedName = JsonUtil.getString(json, "selectedName");
        return option;
    }
}
