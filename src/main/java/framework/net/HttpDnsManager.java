/*
 * Sets up an HTTP-based DNS resolver and turns it on or off from a JSON config. init3 builds the
 * resolver configuration, initializes the resolver singleton with the application context, then
 * calls applyConfig with null so the stored config decides the switch. applyConfig takes either a
 * changed config string or the stored config under the key "HttpDNS4Android", and enables
 * resolution only when that config's "is_httpdns" flag is true. registerConfigListener runs
 * applyConfig again whenever that same key changes. Entry and exit of the last three methods are
 * reported to a method tracer.
 */
package framework.net;

import android.content.Context;

import com.fenvolin.env.EnvController;
import com.fenvolin.qualator.buyer.appconfig.ConfigUtil;
import com.fenvolin.qualator.buyer.util.Builder;
import com.jalnelix.android.lib.sugar.api.MethodTracer;
import com.qualator.configcenter.ConfigCenter;
import com.qualator.httpdns.core.CoreDNS;
import com.qualator.httpdns.core.HttpDNSConfiguration;

import org.json.JSONObject;

public class HttpDnsManager {

	@Deprecated
	public static void init3(Context context) {
		// Daily retries once, Pre twice, and OnLine or any other environment three times; the
		// timeout is always 2.
		int retryCount;
		int timeout = 2;

		if (EnvController.getInstance().getCurrentEnv() == EnvController.Env.Daily) {
			retryCount = 1;
		} else if (EnvController.getInstance().getCurrentEnv() == EnvController.Env.Pre) {
			retryCount = 2;
		} else if (EnvController.getInstance().getCurrentEnv() == EnvController.Env.OnLine) {
			retryCount = 3;
		} else {
			retryCount = 3;
		}

		// The builder's enabled flag is true only for debug or pre-release builds, while
		// applyConfig later sets the runtime switch from config.
		HttpDNSConfiguration configuration = HttpDNSConfiguration.newBuilder()
				.setRetryCount(retryCount)
				.setEnabled(Builder.isDebug() || Builder.isPreRelease())
				.setPriority(1)
				.setTimeout(timeout)
				.build();
		CoreDNS.getInstance().init(context.getApplicationContext(), configuration);

		// Runs after init so enableHttpDNS is applied to the resolver just initialized.
		applyConfig(null);
	}

	public static boolean isHttpDnsEnabled(JSONObject httpDNSBean) {
        MethodTracer.tracer.onMethodEnter(5, 10, 4, "com.fenvolin.qualator.buyer.vap.HttpDnsHelper", "EnableHttpDns", "(Lorg/json/JSONObject;)Z");
        // A null config or a missing "is_httpdns" key gives false, so HTTP DNS is turned off.
        boolean enabled = httpDNSBean != null && httpDNSBean.optBoolean("is_httpdns", false);
        MethodTracer.tracer.onMethodExit(10, 4, "com.fenvolin.qualator.buyer.vap.HttpDnsHelper", "EnableHttpDns", "(Lorg/json/JSONObject;)Z");
		return enabled;
	}

	public static boolean applyConfig(Object configChangedValue) {
		MethodTracer.tracer.onMethodEnter(5, 10, 3, "com.fenvolin.qualator.buyer.vap.HttpDnsHelper", "configHttpDNS", "(Ljava/lang/Object;)Z");
		JSONObject config = null;

		try {
			// Only a String value is parsed; any other object, including null, falls back to the
			// stored config. A parse failure is printed and leaves config null, which disables
			// HTTP DNS.
			if (configChangedValue != null && configChangedValue instanceof String) {
				config = new JSONObject(configChangedValue.toString());
			} else {
				config = ConfigUtil.getConfig("HttpDNS4Android");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// 检查配置
		boolean httpDnsFlag = isHttpDnsEnabled(config);

		CoreDNS.getInstance().enableHttpDNS(httpDnsFlag);
		MethodTracer.tracer.onMethodExit(10, 3, "com.fenvolin.qualator.buyer.vap.HttpDnsHelper", "configHttpDNS", "(Ljava/lang/Object;)Z");
		return httpDnsFlag;
	}

	public static void registerConfigListener() {
		MethodTracer.tracer.onMethodEnter(5, 10, 3, "com.fenvolin.qualator.buyer.vap.HttpDnsHelper", "addConfigChangeListener", "()V");
		// The new value goes straight to applyConfig, so a String payload is parsed and any other
		// value re-reads the stored config.
		ConfigCenter.getInstance().addConfigChangedListener("HttpDNS4Android", new ConfigCenter.OnConfigChangedListener() {

			@Override
			public void configChanged(String key, Object configChangedValue) {
				applyConfig(configChangedValue);
			}
		});
		MethodTracer.tracer.onMethodExit(10, 3, "com.fenvolin.qualator.buyer.vap.HttpDnsHelper", "addConfigChangeListener", "()V");
	}

}
