package com.jalnelix.android.lib.wdaccount.core.request;

import com.jalnelix.android.lib.wdaccount.core.api.ACThorApi;
import com.jalnelix.android.lib.wdaccount.core.response.ACAbsResponse;
import com.jalnelix.android.lib.wdaccount.core.response.ACVoidResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Saves the user's profile; built from an ACUserInfoResponse by ACModelConverter, with the
 * info map's extra keys in extraMap.
 */
@ACThorApi(apiName = "modify.user.info", auth = true)
public class ACModifyUserInfoRequest extends ACAbsRequest {

    public String nickname;
    public String headurl;
    public String gender;
    public String birthday;
    public String introduction;
    public String background;
    public HashMap<String, String> extraMap;

    @Override
    public Class<? extends ACAbsResponse> getResponse() {
        return ACVoidResponse.class;
    }

    @Override
    public HashMap<String, String> getParam() {
        if (extraMap != null) {
            for (Map.Entry<String, String> entry : extraMap.entrySet()) {
                param.put(entry.getKey(), entry.getValue());
            }
        }
        param.put("nickName", nickname);
        param.put("headImgUrl", headurl);
        param.put("gender", gender);
        param.put("birthday", birthday);
        param.put("introduction", introduction);
        param.put("background", background);
        return super.getParam();
    }
}
