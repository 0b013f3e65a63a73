/*
 * Requests an anonymous user registration; when the response is parsed it stores the returned user
 * id in preferences and, if a guid came back, saves it and registers for push.
 */
package com.fenvolin.qualator.buyer.request;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.qualator.buyer.network.NetworkHostConfig;
import com.fenvolin.qualator.buyer.push.PushAgent;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.PreferenceHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserRegisterRequest extends AbsBusinessRequest {
    public UserRegisterRequest(Context context) {
        super(context);
    }

    @Override
    protected String createRequestHost() {
        return NetworkHostConfig.baseUrl + "anonymousRegist.do";
    }

    @Override
    public Object parseResponse(Object response) {
        // Expects a JSON array whose first object holds userId and guid; getString throws if
        // either key is missing, so nothing is saved in that case and the error is only logged.
        // The raw response is returned unchanged either way.
        try{
            JSONArray um = (JSONArray)response;
            JSONObject result = um.getJSONObject(0);
            String userId = result.getString("userId");
            String guid = result.getString("guid");

            PreferenceHelper.putString(AppUtil.getAppContext(),"anony_userid",userId);
            // Push registration happens only after a non-empty guid has been saved.
            if (!TextUtils.isEmpty(guid)) {
                PreferenceHelper.saveGuid(AppUtil.getAppContext(), guid);
                PushAgent.register(AppUtil.getAppContext());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return response;
    }
}
