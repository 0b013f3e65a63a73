package com.jalnelix.android.lib.wdaccount.core.request;

import com.jalnelix.android.lib.wdaccount.core.api.ACThorApi;
import com.jalnelix.android.lib.wdaccount.core.model.ACLoginInfo;
import com.jalnelix.android.lib.wdaccount.core.response.ACAbsResponse;
import com.jalnelix.android.lib.wdaccount.core.response.ACLoginRelationResponse;
import com.jalnelix.android.lib.wdaccount.core.storage.ACDataManager;

import java.util.HashMap;

/**
 * Trades the stored refresh token for a new login token; the reply is saved as the login.
 */
@ACThorApi(apiName = "refresh.token")
public class ACRefreshTokenRequest extends ACAbsRequest {

    @Override
    public Class<? extends ACAbsResponse> getResponse() {
        return ACLoginRelationResponse.class;
    }

    @Override
    public HashMap<String, String> getParam() {
        ACLoginInfo loginInfo = ACDataManager.INSTANCE.loadLoginInfo();
        if (loginInfo != null) {
            param.put("uid", loginInfo.getUid());
            param.put("refreshToken", loginInfo.getRefreshToken());
        }
        return super.getParam();
    }
}
