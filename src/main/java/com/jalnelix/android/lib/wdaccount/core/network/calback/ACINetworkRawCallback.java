/*
 * Base class for network callbacks that receive the result as a JSON string; subclasses implement
 * onSuccess, and the default onError rewrites risk-control errors in place and may notify the
 * configured risk listener.
 */
package com.jalnelix.android.lib.wdaccount.core.network.calback;

import com.jalnelix.android.lib.wdaccount.core.ACCoreConfig;
import com.jalnelix.android.lib.wdaccount.core.json.ACJsonConvertManager;
import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.lib.wdaccount.core.model.ACRiskInfo;

/**
 * 网络请求的回调
 *
 */
public abstract class ACINetworkRawCallback {
    
    public abstract void onSuccess(String result);
    
    public void onError(ACException exception) {
        if (exception == null) {
            return;
        }

        // 风控相关的错误码处理
        if (exception.getCode() == 420064 || (exception.getCode() == 50) && ((exception.getSubCode() == 1) || (exception.getSubCode() == 2))) {
            // Code 420064 stays as it is, while code 50 with subCode 1 or 2 becomes -1000000;
            // subCode is then set to the new code, so 50/2 ends as -1000000/-1000000 with the
            // message ACRiskControl.
            exception.setCode((exception.getCode() == 420064) ? 420064 : -1000000);
            exception.setSubCode(exception.getCode());
            exception.setMessage((exception.getCode() == 420064) ? "https://short.example/risk" : "ACRiskControl");
            // 风控时通知监听者跳转
            if (exception.getCode() != 420064) {
                try {
                    // Only the code-50 case reaches here: data is read as a JSON string of risk
                    // info, its redirect goes to the risk listener, and parse or cast failures are
                    // only printed.
                    ACRiskInfo acRiskInfo = ACJsonConvertManager.INSTANCE.getJsonConverter().fromJson((String)exception.getData(), ACRiskInfo.class);
                    if (acRiskInfo != null) {
                        String jumpUrl = acRiskInfo.getRedirect();
                        ACCoreConfig.getInstance().getRiskListener().onTrigger(jumpUrl, "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
