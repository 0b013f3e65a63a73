/*
 * Resolves page paths to full Weex page URLs using a remote configuration map cached in static
 * state. The map is loaded lazily and synchronously from ConfigCenter on first use. It is replaced
 * when ConfigCenter reports a change after listenConfigChanging is called, and again by an
 * asynchronous Thor fetch that starts whenever a lookup misses. A miss returns a pending
 * placeholder URL at once, and registered listeners learn whether that fetch succeeded or failed.
 * Parse results and misses are reported as tracking events.
 */
package wdb.android.jalnelix.com.basewx.util;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.fenvolin.Globals;
import com.jalnelix.android.lib.protocol.thor.ThorBuilder;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.qualator.configcenter.ConfigCenter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class WeexConfig {

    private static final String VDWEEX_CONFIG_ROOT_KEY = "vdweex";
    /**
     * Prefix of the placeholder URL returned on a lookup miss; the missed config key is appended
     * to its wx-path value.
     */
    public static final String VD_WEEX_CONFIG_PENDING = "weidianbuyer://wdb/weex_pending/?wx-path=pending_";
    /**
     * Written by the change listener, the lazy load and the Thor success callback; read by every
     * lookup.
     */
    private static HashMap<String, String> sConfig;


    private static List<FetchWeexConfigListener> fetchWeexConfigListeners = new CopyOnWriteArrayList<>();

    public interface FetchWeexConfigListener {
        void onFetchSuccess();
        void onFetchFail();
    }

    public static void registerFetchConfigListener(FetchWeexConfigListener fetchWeexConfigListener) {
        if (fetchWeexConfigListener != null && fetchWeexConfigListeners != null) {
            fetchWeexConfigListeners.add(fetchWeexConfigListener);
        }
    }

    public static void unregisterFetchConfigListener(FetchWeexConfigListener fetchWeexConfigListener) {
        if (fetchWeexConfigListener != null && fetchWeexConfigListeners != null) {
            fetchWeexConfigListeners.remove(fetchWeexConfigListener);
        }
    }

    /**
     * Each call adds another listener to ConfigCenter. Only String values are parsed, and other
     * types are ignored. A parse failure keeps the previous map and commits event 3214 with
     * "error".
     */
    public static void listenConfigChanging() {
        ConfigCenter.getInstance().addConfigChangedListener(Globals.getApplication(), VDWEEX_CONFIG_ROOT_KEY, new ConfigCenter.OnConfigChangedListener() {

            @Override
            public void configChanged(String s, Object o) {
                if (o == null) {
                    return;
                }
                if (o instanceof String) {
                    try {
                        sConfig = JSON.parseObject((String) o, HashMap.class);
                        commitParseConfigStatus("success");
                    } catch (Throwable e) {
                        e.printStackTrace();
                        commitParseConfigStatus("error");
                    }
                }
            }
        });
    }

    /**
     * ConfigCenter is only read while no map is cached. If that read yields null, the next call
     * tries again.
     */
    public static Map<String, String> getWeexConfig() {
        if (sConfig == null) {
            sConfig = ConfigCenter.getInstance().getConfigSync(Globals.getApplication(), VDWEEX_CONFIG_ROOT_KEY, HashMap.class);
        }
        return sConfig;
    }

    public static String getTotalUrlByProtocol(String protocolUri) {
        String p = extractPath(protocolUri);
        return TextUtils.isEmpty(p) ? "" : getTotalUrl(p);
    }

    public static String getWeexBundleUrlByProtocol(String protocolUri) {
        String p = extractPath(protocolUri);
        return TextUtils.isEmpty(p) ? "" : getWeexBundleUrl(p);
    }

    public static String getTotalUrl(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        // Drops the leading '/' of the URI path, so "/shop" looks up the key "shop".
        String configItem = path.substring(1);
        Map<String, String> config = getWeexConfig();
        if (config != null && config.containsKey(configItem)) {
            return config.get(configItem);
        } else {
            commitNullException(configItem, config);
            getConfigDataByThor();
            return VD_WEEX_CONFIG_PENDING + configItem;
        }
    }

    /**
     * Returns the wx-path query value of the resolved URL, or null when it has none. A miss on
     * "/shop" gives "pending_shop".
     */
    public static String getWeexBundleUrl(String path) {
        String totalUrl = getTotalUrl(path);
        if (!TextUtils.isEmpty(totalUrl) && totalUrl.contains("wx-path")) {
            return Uri.parse(totalUrl).getQueryParameter("wx-path");
        } else {
            return null;
        }
    }

    /**
     * Returns "" rather than null for empty input or a URI without a path, so callers can test the
     * result with isEmpty.
     */
    private static String extractPath(String protocolUri) {
        String path = "";
        if (TextUtils.isEmpty(protocolUri)) {
            return path;
        }
        Uri uri = Uri.parse(protocolUri);
        if (uri == null) {
            return path;
        } else {
            path = uri.getPath();
            if (TextUtils.isEmpty(path)) {
                path = "";
            }
            return path;
        }
    }

    /**
     * Fetches the whole map without auth and with callbacks off the UI thread. On success, the
     * cached map is replaced as a whole before listeners are notified.
     */
    private static void getConfigDataByThor() {
        ThorBuilder api = ThorBuilder.newThorBuilder().setScope("vdynamic").setName("weex.getConfig").setVersion("1.0").setCallbackOnUI(false).setAuth(false);
        ThorManager.getInstance().executeAPIAsync(api, new ThorCallback<HashMap<String, String>>() {
            @Override
            public void onSuccess(@NonNull ThorStatus status, @Nullable HashMap<String, String> map) {
                sConfig = map;
                if (fetchWeexConfigListeners != null) {
                    // The list is iterated over a snapshot, so a listener may register or unregister
                    // from inside its callback.
                    for (Iterator iterator = fetchWeexConfigListeners.iterator(); iterator.hasNext();) {
                        WeexConfig.FetchWeexConfigListener fetchWeexConfigListener = (WeexConfig.FetchWeexConfigListener) iterator.next();
                        fetchWeexConfigListener.onFetchSuccess();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull ThorException e) {
                if (fetchWeexConfigListeners != null) {
                    for (Iterator iterator = fetchWeexConfigListeners.iterator(); iterator.hasNext();) {
                        WeexConfig.FetchWeexConfigListener fetchWeexConfigListener = (WeexConfig.FetchWeexConfigListener) iterator.next();
                        fetchWeexConfigListener.onFetchFail();
                    }
                }
            }
        });
    }

    /**
     * Event 3214 records whether a pushed config string parsed.
     */
    private static void commitParseConfigStatus(String status) {
        TraceInfo.TraceBuilder trace = new TraceInfo.TraceBuilder();
        trace.setEventId(3214);
        trace.setArg1(status);
        WDUT.commitEvent(trace);
    }

    /**
     * Event 3210 carries the missed key and, when a map exists, that map serialized as JSON.
     */
    private static void commitNullException(String path, Map<String, String> config) {
        TraceInfo.TraceBuilder trace = new TraceInfo.TraceBuilder();
        trace.setEventId(3210);
        trace.setArg1("config is null");
        trace.setArg2(path);
        if (config != null) {
            trace.setArg3(JSON.toJSONString(config));
        }
        WDUT.commitEvent(trace);
    }

}
