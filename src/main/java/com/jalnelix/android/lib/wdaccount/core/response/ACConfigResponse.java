package com.jalnelix.android.lib.wdaccount.core.response;

import com.jalnelix.android.lib.wdaccount.core.json.ACJsonConvertManager;
import com.jalnelix.android.lib.wdaccount.core.storage.ACDataManager;

import java.io.Serializable;

/**
 * The login pages' server configuration: the password rule and the help pages. Kept by
 * ACDataManager when it arrives.
 */
public class ACConfigResponse extends ACAbsResponse {

    public PwdConfig pwdConfig;
    public String loginProblemUrl;
    public String cancelPhoneNumUrl;

    public static class PwdConfig implements Serializable {
        public String passwordRegex;
        public String passwordTitle;
        public String passwordErrorCopy;
    }

    @Override
    public void postResolve(String json) {
        ACConfigResponse config = ACJsonConvertManager.INSTANCE.getJsonConverter().fromJson(json, ACConfigResponse.class);
        if (config == null) {
            return;
        }
        ACDataManager.INSTANCE.saveConfigureInfo(json);
        if (config.pwdConfig != null) {
            ACDataManager.INSTANCE.savePwdConfig(config.pwdConfig);
        }
        if (config.loginProblemUrl != null) {
            ACDataManager.INSTANCE.saveLoginProblemWebUrl(config.loginProblemUrl);
        }
        if (config.cancelPhoneNumUrl != null) {
            ACDataManager.INSTANCE.saveCancelPhoneNumWebUrl(config.cancelPhoneNumUrl);
        }
    }
}
