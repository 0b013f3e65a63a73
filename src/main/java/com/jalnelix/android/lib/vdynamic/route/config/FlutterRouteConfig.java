/*
 * Decides for each page whether Flutter may be shown and which Flutter page protocol a route maps
 * to. Framework and Dart error counts per page live in one JSON object with a FRAMEWORK map and a
 * DART map. It is loaded lazily from shared preferences and written back after each change. Counts
 * are cleared when the app version changes and reset per page when remote Flutter config names a
 * matching patch version or a newer server version. init must run for the clearing and the remote
 * listening to happen. The synchronized methods share the in-memory counts, and the listener runs
 * on an IO thread.
 */
package com.jalnelix.android.lib.vdynamic.route.config;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.fenvolin.Globals;
import com.jalnelix.android.lib.executor.VExecutorManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.vdynamic.config.DynamicConfigManager;
import com.jalnelix.android.lib.vdynamic.config.DynamicSPLoader;
import com.jalnelix.android.lib.vdynamic.config.DynamicType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class FlutterRouteConfig {
    /**
     * 透明参数定义
     */
    public static final String FLUTTER_TRANSPARENT = "transparent=1";
    /**
     * Holds the same string as FLUTTER_TRANSPARENT.
     */
    public static final String FLUTTER_TRANSPARENT3 = "transparent=1";
    private static final String SP_KEY_FLUTTER_SERVER_VERSION = "sp_key_flutter_server_version";
    private static final String SP_KEY_LATEST_APP_VERSION = "sp_key_latest_app_version";
    /**
     * 原页面protocol片段到flutter page protocol的映射
     */
    private HashMap<String, String> flutterPageProtocolMap;
    /**
     * 默认的flutter page的protocol
     */
    private String defaultPageProtocol;
    /**
     * flutter功能是否开启
     */
    private boolean isFlutterEnable;
    /**
     * 降级错误次数记录
     */
    private JSONObject downgradeConfig;

    /**
     * Preference key under which the whole downgrade JSON is stored as one string; an empty value
     * means no counts.
     */
    private static final String SP_KEY_FLUTTER_DOWNGRADE_CONFIG = "sp_key_flutter_downgrade_config";

    /**
     * When true, isFlutterEnable returns true without looking at counts, unless forceDowngrade is
     * also set.
     */
    private boolean ignoreError;
    /**
     * Checked before everything else in isFlutterEnable, so it overrides ignoreError and all page
     * config.
     */
    private boolean forceDowngrade;

    public String getFlutterPageProtocol(Uri protocol) {
        if (protocol == null) {
            return defaultPageProtocol;
        }
        String targetProtocol = defaultPageProtocol;
        if (flutterPageProtocolMap != null && !flutterPageProtocolMap.isEmpty()) {
            String protocolStr = protocol.toString();
            Iterator<String> iter = flutterPageProtocolMap.keySet().iterator();
            while (iter.hasNext()) {
                String keyStr = iter.next();
                if (protocolStr.contains(keyStr)) {
                    return flutterPageProtocolMap.get(keyStr);
                }
            }

        }
        return targetProtocol;
    }

    /**
     * Looks up the route id as an exact key; a non-null id needs setFlutterPageProtocol to have
     * stored a non-null map first.
     */
    public String getFlutterPageProtocol(String routeId) {
        String targetUrl = defaultPageProtocol;
        if (routeId == null) {
            return targetUrl;
        }
        if (flutterPageProtocolMap.containsKey(routeId)) {
            return flutterPageProtocolMap.get(routeId);
        }

        return targetUrl;
    }

    /**
     * The version check runs first so that an app upgrade clears stored counts before any remote
     * config can reset them.
     */
    public void init() {
        checkVersionUpdate();
        //默认监听配置
        listenConfig();
    }

    /**
     * Keeps the given map itself, so later changes to it by the caller change the lookups.
     */
    public FlutterRouteConfig setFlutterPageProtocol(HashMap<String, String> flutterPageProtocolMap,
                                                     String defaultPageProtocol) {
        this.flutterPageProtocolMap = flutterPageProtocolMap;
        this.defaultPageProtocol = defaultPageProtocol;
        return this;
    }

    @Deprecated
    public boolean isFlutterEnable() {
        return isFlutterEnable;
    }

    @Deprecated
    public FlutterRouteConfig setFlutterEnable(boolean flutterEnable) {
        isFlutterEnable = flutterEnable;
        return this;
    }

    /**
     * 是否强制关闭下放flutter
     */
    public boolean getForceDowngrade() {
        return forceDowngrade;
    }

    public void setForceDowngrade(boolean forceDowngrade) {
        this.forceDowngrade = forceDowngrade;
    }

    public boolean getIgnoreError() {
        return ignoreError;
    }

    public void setIgnoreError(boolean ignoreError) {
        this.ignoreError = ignoreError;
    }

    /**
     * 判断页面是否开启了flutter，基于错误次数和页面配置
     */
    public boolean isFlutterEnable(String type) {
        //获取页面级配置
        JSONObject configData = DynamicConfigManager.INSTANCE
                .getJSONDataFromConfigWithType(DynamicType.Flutter, type);
        // Reads the page-level config for this type from the Flutter section, then applies the
        // count rules.
        return isFlutterEnable(type, configData);
    }

    /**
     * 判断页面是否开启了flutter，基于错误次数和页面配置
     */
    public synchronized boolean isFlutterEnable(String type, JSONObject configJSON) {
        try {
            if (forceDowngrade) {
                return false;
            }
            if (ignoreError) {
                return true;
            }

            // 未配置降级页面时直接开启
            boolean hasDowngradePage = configJSON != null
                    && configJSON.getBooleanValue("hasDowngradePage");
            // Pages whose config does not set hasDowngradePage are never downgraded by error
            // counts.
            if (!hasDowngradePage) {
                return true;
            }
            // 本地存储
            setupErrorConfig();
            // Stays null only if the stored string parses to null, and then the method falls
            // through to true.
            if (downgradeConfig != null) {
                JSONObject faErrors = downgradeConfig.getJSONObject(FlutterError.FRAMEWORK.name());
                JSONObject dartErrors = downgradeConfig.getJSONObject(FlutterError.DART.name());

                int faCount = 0;
                int dartCount = 0;
                if (faErrors != null && faErrors.containsKey(type)) {
                    faCount = faErrors.getIntValue(type);
                }
                if (dartErrors != null && dartErrors.containsKey(type)) {
                    dartCount = dartErrors.getIntValue(type);
                }

                int faThreshold = 0;
                int dartThreshold = 0;
                if (configJSON != null) {
                    faThreshold = configJSON.getIntValue("frameworkErrorThreshold");
                    dartThreshold = configJSON.getIntValue("dartErrorThreshold");
                }
                //防止服务端下发的json缺少字段
                if (dartThreshold == 0) {
                    // Falls back to the default config value, accepting an Integer or a numeric
                    // String; a parse failure is caught and leaves the threshold at 0.
                    try {
                        Object isOpenObject = DynamicConfigManager.INSTANCE.getValueByEmptyConfig(
                                DynamicType.Flutter.getKey(), type, "dartErrorThreshold");
                        if (isOpenObject != null) {
                            if (isOpenObject instanceof Integer) {
                                dartThreshold = (Integer) isOpenObject;
                            } else if (isOpenObject instanceof String) {
                                dartThreshold = Integer.parseInt((String) isOpenObject);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // A threshold of 0 or -1 disables that check. With frameworkErrorThreshold 3 and a
                // framework count of 3, 3 <= 3 holds and the method returns false; a Dart
                // threshold of -1 is ignored whatever its count.
                boolean fa = !(faThreshold == -1 || faThreshold == 0);
                boolean da = !(dartThreshold == -1 || dartThreshold == 0);

                //检查是否已经超限
                return !(fa && faThreshold <= faCount || da && dartThreshold <= dartCount);
            }
        } catch (Exception e) {
            // Any failure while reading config or counts leaves Flutter enabled.
            e.printStackTrace();
        }
        return true;
    }


    /**
     * The constant names are the keys of the two maps in the downgrade JSON.
     */
    public enum FlutterError {
        FRAMEWORK, DART
    }

    /**
     * 记录flutter错误次数
     */
    public synchronized void updateFlutterDowngradeConfig(FlutterError type, String flutterPage) {
        // A null type or empty page name changes nothing.
        if (type == null || TextUtils.isEmpty(flutterPage)) {
            return;
        }
        setupErrorConfig();
        // 更新对应framework or dart failed
        JSONObject nextConfig = downgradeConfig.getJSONObject(type.name());
        // A missing map for this error type is created here; a stored count of 2 becomes 3 below.
        if (nextConfig == null) {
            nextConfig = new JSONObject();
            nextConfig.put(flutterPage, 0);
        }
        int newValue = nextConfig.getIntValue(flutterPage) + 1;
        nextConfig.put(flutterPage, newValue);

        downgradeConfig.put(type.name(), nextConfig);

        // Each increment writes the whole JSON back synchronously, so counts persist across
        // restarts.
        DynamicSPLoader.saveString(Globals.getApplication(),SP_KEY_FLUTTER_DOWNGRADE_CONFIG,
                JSONObject.toJSONString(downgradeConfig));
    }

    /**
     * 监听flutter配置
     */
    private void listenConfig() {
        // The listener is keyed by the Flutter section and checks the section again before acting.
        DynamicConfigManager.INSTANCE.addDynamicConfigListener(DynamicType.Flutter.getKey(),
                new DynamicConfigManager.DynamicConfigListener() {
                    @Override
                    public void onDynamicConfigFetch(String section, final String value) {
                        if (DynamicType.Flutter.getKey().equals(section)) {
                            // Processing is moved to the IO executor; because processErrorConfig
                            // is synchronized, it is serialized with count reads and increments.
                            VExecutorManager.INSTANCE.io().submit(new Runnable() {
                                @Override
                                public void run() {
                                    processErrorConfig(value);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * 处理远程配置，按条件重置错误次数
     */
    private synchronized void processErrorConfig(String val) {
        // Empty or unparseable remote values leave the counts untouched.
        if (!TextUtils.isEmpty(val)) {
            // 处理错误数据
            JSONObject valObj = JSONObject.parseObject(val);
            if (valObj != null) {
                // Patch-mode resets run before server-mode resets on the same value.
                processPatchMode(valObj);
                processServerMode(valObj);
            }
        }
    }

    /**
     * 服务端模式
     */
    private void processServerMode(JSONObject valObj) {
        // For each page with record.server greater than the one saved server version, that page's
        // counts reset and the version is saved. The saved version is shared by all pages, so once
        // one page raises it to 5, a later page in the same pass with server 5 is not reset.
        Set<String> keys = valObj.keySet();
        for (String key : keys) {
            //针对每一个页面的数据处理
            JSONObject obj = valObj.getJSONObject(key);
            if (obj != null) {
                JSONObject record = obj.getJSONObject("record");
                if (record != null) {
                    int serverVersion = record.getIntValue("server");
                    if (serverVersion > 0 && serverVersion > DynamicSPLoader
                            .loadInt(Globals.getApplication(),SP_KEY_FLUTTER_SERVER_VERSION, 0)) {
                        resetErrorCount(key);
                        DynamicSPLoader.saveInt(Globals.getApplication(),
                                SP_KEY_FLUTTER_SERVER_VERSION, serverVersion);
                    }
                }
            }
        }
    }

    /**
     * 补丁模式
     */
    private void processPatchMode(JSONObject valObj) {
        // If reading the running patch version throws, it stays empty and no page is reset in this
        // mode.
        String hotVersion = "";
        try {
            hotVersion = WDUT.getPatchVersion();
        } catch (Exception e) {
        }
        Set<String> keys = valObj.keySet();
        for (String key : keys) {
            //针对每一个页面的数据处理
            JSONObject obj = valObj.getJSONObject(key);
            if (obj != null) {
                JSONObject record = obj.getJSONObject("record");
                if (record != null) {
                    String patchVersion = record.getString("patch");
                    if (!TextUtils.isEmpty(patchVersion)) {
                        // Nothing is saved here, so every config delivery whose patch value equals
                        // the running patch resets that page again.
                        if (!TextUtils.isEmpty(hotVersion) && patchVersion.equals(hotVersion)) {
                            resetErrorCount(key);
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads from preferences only while the in-memory object is null; after that the memory copy
     * is the source of truth.
     */
    private void setupErrorConfig() {
        if (downgradeConfig == null) {
            String data = DynamicSPLoader.loadString(Globals.getApplication(),SP_KEY_FLUTTER_DOWNGRADE_CONFIG, "");
            if (!TextUtils.isEmpty(data)) {
                downgradeConfig = JSONObject.parseObject(data);
            } else {
                // A fresh store gets empty FRAMEWORK and DART maps, so callers can read both keys.
                downgradeConfig = new JSONObject();
                downgradeConfig.put(FlutterError.FRAMEWORK.name(), new JSONObject());
                downgradeConfig.put(FlutterError.DART.name(), new JSONObject());
            }
        }
    }

    /**
     * 重置错误次数
     */
    private void resetErrorCount(String key) {
        // Sets the page to 0 in both maps, then persists the whole object.
        setupErrorConfig();
        JSONObject faErrors = downgradeConfig.getJSONObject(FlutterError.FRAMEWORK.name());
        JSONObject dartErrors = downgradeConfig.getJSONObject(FlutterError.DART.name());
        faErrors.put(key, 0);
        dartErrors.put(key, 0);
        downgradeConfig.put(FlutterError.FRAMEWORK.name(), faErrors);
        downgradeConfig.put(FlutterError.DART.name(), dartErrors);

        DynamicSPLoader.saveString(Globals.getApplication(), SP_KEY_FLUTTER_DOWNGRADE_CONFIG,
                JSONObject.toJSONString(downgradeConfig));
    }

    /**
     * 检测App的版本信息
     */
    private void checkVersionUpdate() {
        // On first run the current version is saved without clearing; when stored "1.2.0" differs
        // from current "1.3.0", counts are cleared and "1.3.0" saved; an empty current version
        // keeps the stored one.
        String appVersion =DynamicSPLoader.loadString(Globals.getApplication(), SP_KEY_LATEST_APP_VERSION, "");
        boolean needUpdate = false;
        String currentVersion = Globals.getVersionName();
        if (TextUtils.isEmpty(appVersion)) {
            needUpdate = true;
        } else {
            if (!TextUtils.isEmpty(currentVersion) && !currentVersion.equals(appVersion)) {
                clearErrorCount();
                needUpdate = true;
            }
        }
        if (needUpdate) {
            DynamicSPLoader.saveString(Globals.getApplication(), SP_KEY_LATEST_APP_VERSION, currentVersion);
        }
    }

    /**
     * app版本变化，清理错误配置
     */
    private void clearErrorCount() {
        // Stores an empty string, so the next lazy load builds empty maps instead of parsing old
        // counts.
        DynamicSPLoader.saveString(Globals.getApplication(),SP_KEY_FLUTTER_DOWNGRADE_CONFIG, "");
    }
}
