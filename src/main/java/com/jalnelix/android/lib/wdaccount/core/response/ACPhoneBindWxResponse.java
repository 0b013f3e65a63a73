package com.jalnelix.android.lib.wdaccount.core.response;

import com.jalnelix.android.lib.wdaccount.core.model.ACLoginInfo;
import com.jalnelix.android.lib.wdaccount.core.storage.ACDataManager;

/**
 * The reply of binding WeChat to the signed-in phone account; the account then has WeChat bound.
 */
public class ACPhoneBindWxResponse extends ACAbsResponse {

    @Override
    public void postResolve(String json) {
        ACLoginInfo loginInfo = ACDataManager.INSTANCE.loadLoginInfo();
        if (loginInfo != null) {
            loginInfo.setIsBindWechat(true);
            ACDataManager.INSTANCE.saveLoginInfo(loginInfo);
        }
    }
}
