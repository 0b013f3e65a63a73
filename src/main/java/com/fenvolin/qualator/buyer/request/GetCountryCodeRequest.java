/*
 * Syncs the country code list to local storage. The constructor sends the last saved update_time.
 * parseResponse writes the returned country_codes array as UTF-8 JSON text into a file in the
 * app's files directory, then saves the reply's update_time for the next request.
 */
package com.fenvolin.qualator.buyer.request;

import android.content.Context;

import com.fenvolin.qualator.buyer.network.NetworkHostConfig;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.FileUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取国家区号和手机号码位数
 */
public class GetCountryCodeRequest extends AbsBusinessRequest {

    public GetCountryCodeRequest(Context context) {
        super(context);

        long lastUpdateCountryCodeTime = FileUtil.loadLong(context, "last_update_country_code_time");
        Map<String, String> params = new HashMap<String, String>(1);
        params.put("update_time", String.valueOf(lastUpdateCountryCodeTime));
        setParams(params);
    }

    @Override
    protected String createRequestHost() {
        return NetworkHostConfig.baseUrl + "getMobilePhoneCodes.do";
    }

    @Override
    public Object parseResponse(Object originResponse) throws Exception {
        JSONObject resultObj = ((JSONObject) originResponse).getJSONObject("result");
        JSONArray jArray = resultObj.optJSONArray("country_codes");
        // An absent or empty array leaves any existing file untouched.
        if ( jArray != null && jArray.length() > 0 ) {
            String strJson = jArray.toString();
            FileUtil.saveFile(AppUtil.getAppContext().getFilesDir().getAbsolutePath(), "zh_zero_code.txt", strJson.getBytes("UTF-8"));
        }

        // Saved even when no codes came back; optLong yields 0 if the field is missing, so 0 is
        // stored.
        long lastUpdateCountryCodeTime = resultObj.optLong("update_time");
        FileUtil.saveLong(AppUtil.getAppContext(), "last_update_country_code_time", lastUpdateCountryCodeTime);
        // The reply is returned unchanged; the file and the saved time are side effects.
        return originResponse;
    }
}
