package com.jalnelix.android.lib.splash.vap.api;

import com.jalnelix.android.lib.splash.SplashResult;
import com.jalnelix.vap.android.Api;
import com.jalnelix.vap.android.BaseRequest;
import com.jalnelix.vap.android.LiveEnvProvider;

import java.io.Serializable;

public interface VGateService {

    /**
     * The annotation binds this method to the remote API by scope, name and version; the result,
     * the splash configuration (SplashResult), arrives through the provider.
     */
    @Api(scope = "vgate", name = "getSimpleThemeData", version = "1.0")
    void fetchSplashConfig(SplashConfigRequest request, LiveEnvProvider<SplashResult> provider);

    class SplashConfigRequest extends BaseRequest implements Serializable {
        String themeCode;

        public String getThemeCode() {
            return themeCode;
        }

        /**
         * Returns this so the request can be built in one chained expression.
         */
        public SplashConfigRequest setThemeCode(String themeCode) {
            this.themeCode = themeCode;
            return this;
        }
    }
}
