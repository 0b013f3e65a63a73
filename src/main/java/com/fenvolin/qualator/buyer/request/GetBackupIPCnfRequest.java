/*
 * Fetches the backup host list and hands it to the network layer. The constructor sends the last
 * saved tag. When the reply carries a host array, parseResponse passes the hosts to
 * NetworkHostConfig and saves the reply's tag for the next request.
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
 * 获取备用域名
 */
public class GetBackupIPCnfRequest extends AbsBusinessRequest {

    public GetBackupIPCnfRequest(Context context) {
        super(context);

        long lastUpdateTime = FileUtil.loadLong(context, "proxy_host_last_update_time");
        Map<String, String> params = new HashMap<String, String>(1);
        params.put("tag", String.valueOf(lastUpdateTime));
        setParams(params);
    }

    /**
     * Built once when the class initialises, so a later reassignment of baseUrl would not reach
     * this constant.
     */
    public static final String URL = NetworkHostConfig.baseUrl + "getBackupIPCnf.do";

    @Override
    protected String createRequestHost() {
        return URL;
    }

    @Override
    public Object parseResponse(Object responseObj) throws Exception {
        JSONObject object = (JSONObject) responseObj;
        JSONObject result = object.getJSONObject("result");
        JSONArray jArray = result.optJSONArray("kdproxyIPs");
        if (jArray != null) {
            // optLong gives 0 when the tag is missing, and that 0 is what gets saved.
            long tag = result.optLong("tag");
            String[] hosts = new String[jArray.length()];
            // From here the method returns the String[] of hosts instead of the JSON reply;
            // without the array, the reply itself is returned unchanged.
            responseObj = hosts;
            for (int i = 0; i < jArray.length(); i++) {
                hosts[i] = jArray.getString(i);
            }
            NetworkHostConfig.setHosts(hosts);
            FileUtil.saveLong(AppUtil.getAppContext(), "proxy_host_last_update_time", tag);
        }
        return responseObj;
    }
}
