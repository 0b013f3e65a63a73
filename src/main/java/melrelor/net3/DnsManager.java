/*
 * Sets up the HttpDNS resolver and switches it from remote configuration. init4 builds a DnsConfig
 * whose retry count depends on the current environment, initializes CoreDNS, then calls
 * applyConfig(null) so the stored "HttpDNS4Android" entry decides the switch.
 * registerConfigListener sends later changes of that key to applyConfig. applyConfig turns the
 * value into JSON and enables HttpDNS only when its "is_httpdns" flag is true.
 */
package melrelor.net3;

import android.content.Context;

import com.fenvolin.env.EnvController;
import com.fenvolin.qualator.buyer.appconfig.ConfigUtil;
import com.fenvolin.qualator.buyer.util.Builder;
import com.qualator.configcenter.ConfigCenter;
import com.qualator.httpdns.core.CoreDNS;
import com.qualator.httpdns.core.DnsConfig;

import org.json.JSONObject;

public class DnsManager {

    @Deprecated
    public static void init4(Context context) {
        final EnvController.Env env = EnvController.getInstance().getCurrentEnv();
        int retryCount = 3;
        // Daily gives 1 retry and Pre gives 2; OnLine and any other environment keep the default
        // of 3.
        if (env == EnvController.Env.Daily) {
            retryCount = 1;

        } else if (env == EnvController.Env.Pre) {
            retryCount = 2;

        } else if (env == EnvController.Env.OnLine) {
            retryCount = 3;
        }
        DnsConfig config = DnsConfig.builder()
                                    .setRetryCount(retryCount)
                                    .setEnabled( Builder.isDebug() || Builder.isPreRelease())
                                    .setIpVersion(1)
                                    .setTimeoutSeconds(2)
                                    .build();

        // Passes the application context so the singleton does not keep the caller's context.
        CoreDNS.getInstance().init(context.getApplicationContext(), config);
        applyConfig(null);
    }

    public static boolean isEnabled(JSONObject config) {
        // A missing key or a non-boolean value defaults to false.
        return config != null && config.optBoolean("is_httpdns", false);
    }

    public static boolean applyConfig(Object config) {

        JSONObject json;
        try {
            // A String payload is parsed directly; null or any other type falls back to reading
            // the stored config.
            if (config != null && (config instanceof String)) {
                json = new JSONObject(config.toString());

            } else {
                json = ConfigUtil.getConfig("HttpDNS4Android");
            }

        } catch (Exception e) {
            e.printStackTrace();
            json = null;
        }

        boolean enabled = isEnabled(json);
        CoreDNS.getInstance().enableHttpDNS(enabled);
        return enabled;
    }

    public static void registerConfigListener(){

        ConfigCenter.getInstance().addConfigChangedListener("HttpDNS4Android", new ConfigCenter.OnConfigChangedListener() {
            @Override
            public void configChanged(String key, Object config) {
                applyConfig(config);
            }
        });
    }
}
