/*
 * Keeps one process-wide cache of two JSON configurations, static and A/B test, which is mirrored
 * in SharedPreferences and refreshed from a remote service. After init, a global response-header
 * interceptor passes the "x-appconfver" header of other responses to setMultiVersion. That method
 * compares the advertised versions with the cached ones and sends asynchronous Thor requests.
 * Their results are posted to a dedicated HandlerThread, where onHandleConfigs merges deltas,
 * checks the MD5, stores the config and its version, and notifies listeners. Readers call
 * getConfigParamsByDefault, which lazily loads stored configs and walks nested keys. The storage
 * file names depend on setEnv and are cached once computed, so setEnv must come before the first
 * read or write.
 */
package com.fenvolin.weishop.configcenter;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.jalnelix.android.lib.client.core.ResponseHeaderInterceptor;
import com.jalnelix.android.lib.instrument.thread.ShadowHandlerThread;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;
import com.jalnelix.android.lib.protocol.thor.ThorBuilder;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import melrelor.util2.JsonUtil2;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 抽象的一个配置中心
 */

public class ConfigCenter {

    private static Logger logger = LoggerFactory.getLogger("ConfigCenter");
    /**
     * Monitor used only by init's double-checked initialisation, separate from the instance
     * monitor used by the synchronized methods.
     */
    private static final Object Lock = new Object();

    /**
     * Holder idiom: the singleton, and with it the handler thread, is created on the first
     * getInstance call through class loading.
     */
    private static final class InstanceHolder {
        public static final ConfigCenter instance = new ConfigCenter();
    }

    /**
     * Time of the last config request, stamped by both request methods and read by
     * shouldGiveUpMultiVersion; 0 lets the first header through.
     */
    private long mLastMutiVersionUpdate = 0L;
    /**
     * Debounce window in milliseconds for header-driven version checks.
     */
    private static final int TIME_STEP = 500; //时间间隔
    private Context mContext;
    /**
     * In-memory copy of the static config, filled lazily from storage or by onHandleConfigs; it is
     * cleared and refilled in place under this object's monitor.
     */
    private JSONObject mStaticConfigJSON;
    private JSONObject mABTestConfigJSON;
    private String mConfigShareName;
    private String mVersionShareName;
    /**
     * Copy-on-write list, so the handler thread can iterate it while other threads add listeners.
     */
    private CopyOnWriteArrayList<ConfigChangeListener> mConfigChangeListenerList = new CopyOnWriteArrayList<>();
    private boolean inited = false;
    /**
     * -1 means unset; setEnv accepts only 1 (daily), 2 (pre) and 3 (online).
     */
    private int mEnv = -1;
    /**
     * -1 means nothing stored. Long.MAX_VALUE (set by updateConfig) stops setMultiVersion from
     * requesting or overwriting until a response or failure resets it. Volatile because network
     * callbacks and the handler thread write it.
     */
    private volatile long mStaticVersion = -1;
    private volatile long mAbTestVersion = -1;
    private SharedPreferencesLoader mSharedPreferencesLoader;

    /**
     * Both type codes also serve as Message.what values and, as the strings "100" and "101", as
     * SharedPreferences keys.
     */
    public static final int STATIC_CONFIG = 100;
    public static final int AB_TEST_CONFIG = 101;
    private final HandlerThread sThread;
    private final Handler sHandler;

    private ConfigCenter() {
        // The thread is started before the Handler is built, because getLooper needs a running
        // HandlerThread to return its looper.
        sThread = ShadowHandlerThread.newHandlerThread("ConfigCenterThread",
                "\u200Bcom.fenvolin.weishop.configcenter.ConfigCenter");
        ShadowThread.setThreadName(sThread, "\u200Bcom.fenvolin.weishop.configcenter.ConfigCenter")
                .start();
        sHandler = new Handler(sThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Other message codes are ignored; all config processing is serialised on this one
                // thread.
                if (msg.what == STATIC_CONFIG || msg.what == AB_TEST_CONFIG) {
                    onHandleConfigs(msg.what, (String)msg.obj);
                }
            }
        };
        mSharedPreferencesLoader = new SharedPreferencesLoader();
    }

    public static ConfigCenter getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 建议setContext和init方法都不要调用了。
     */
    @Deprecated
    public void init(Context context) {
        // Fast path outside the lock; the second check under Lock keeps two racing callers from
        // registering the interceptor twice.
        if (inited) return;
        synchronized (Lock) {
            if (!inited) {
                mContext = context.getApplicationContext();
                // Stored versions are loaded before the interceptor is registered, so the first
                // header is compared against persisted values rather than -1.
                initVersion();
                // register static and ab version update listener
                ThorManager.getInstance().getInterceptorManager().addGlobalResponseHeaderInterceptor(new VersionHeaderInterceptor());
                inited = true;
                logger.i( "ConfigCenter init");
            }
        }
    }

    @Deprecated
    public void setContext(Context context) {
        if (inited) return ;
        init(context);
    }

    public boolean isInited() {
        return inited;
    }

    /**
     * Reads the persisted version strings under keys "100" and "101"; an empty value maps to -1,
     * and a non-numeric value makes Long.parseLong throw out of init.
     */
    private void initVersion() {
        String staticVersionText = mSharedPreferencesLoader.loadValue(mContext,
                getVersionShareName(), String.valueOf(STATIC_CONFIG), String.class);
        if (!TextUtils.isEmpty(staticVersionText)) {
            mStaticVersion = Long.parseLong(staticVersionText);
        } else {
            mStaticVersion = -1;
        }
        String abTestVersionText = mSharedPreferencesLoader.loadValue(mContext,
                getVersionShareName(), String.valueOf(AB_TEST_CONFIG), String.class);
        if (!TextUtils.isEmpty(abTestVersionText)) {
            mAbTestVersion = Long.parseLong(abTestVersionText);
        } else {
            mAbTestVersion = -1;
        }
    }

    @Deprecated
    public synchronized void setMultiVersion(String multiVersion) {
        if (TextUtils.isEmpty(multiVersion)) {
            return;
        } else if (shouldGiveUpMultiVersion()) {
            return;
        }

        // The header value is a JSON list of items with a type code t and a version v; this parse
        // runs outside the try block below.
        List<HeadItem> mutilVersionList = convertToArray(multiVersion, HeadItem.class);
        try {
            for (HeadItem item : mutilVersionList) {
                if (STATIC_CONFIG == item.t) {
                    logger.i("mStaticVersion " + mStaticVersion + " new version " + item.v);
                    if (mStaticVersion == -1) {
                        requestStaticConfig("0");
                    } else if (item.v > mStaticVersion) {
                        requestStaticConfig(String.valueOf(mStaticVersion));
                    }
                    // The version is advanced before the response arrives; onFailure or
                    // onHandleConfigs later overwrites it with the requested version if the fetch
                    // does not succeed.
                    if (mStaticVersion != Long.MAX_VALUE) mStaticVersion = item.v;
                } else if (AB_TEST_CONFIG == item.t) {
                    logger.i("mAbTestVersion " + mAbTestVersion + " new version " + item.v);
                    if (mAbTestVersion == -1) {
                        requestAbTestConfig("0");
                    } else if (item.v > mAbTestVersion) {
                        requestAbTestConfig(String.valueOf(mAbTestVersion));
                    }
                    if (mAbTestVersion != Long.MAX_VALUE) mAbTestVersion = item.v;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.eu("ConfigCenter", "setMutiVersion_error", "error: ", ex.getCause());
        }
    }

    private boolean shouldGiveUpMultiVersion() {
        // True within 500 ms after the last request stamp, e.g. stamp 1000, now 1400 gives 400 <=
        // 500, so the header is ignored.
        return (System.currentTimeMillis() - mLastMutiVersionUpdate) <= TIME_STEP;
    }

    /**
     * Forces full downloads of both configs and parks both versions at Long.MAX_VALUE, so headers
     * cannot trigger further requests until a response or failure sets a real version.
     */
    public void updateConfig() {
        requestStaticConfig("0");
        mStaticVersion = Long.MAX_VALUE;
        requestAbTestConfig("0");
        mAbTestVersion = Long.MAX_VALUE;
    }

    /**
     * version "0" asks for the full config; any other value asks for a delta relative to that
     * version.
     */
    private void requestStaticConfig(final String version) {
        logger.i( "requestStaticConfig version" + version);
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("version", version);
        mLastMutiVersionUpdate = System.currentTimeMillis();
        ThorBuilder.newThorBuilder().setScope("phenix")
                .setName("appconf.static")
                .setVersion("1.0")
                .setRequest(requestMap)
                .setCallbackOnUI(false)  //运行在子线程
                .executeAsync(new ThorCallback<String>() {
                    @Override
                    public void onSuccess(ThorStatus status, String result) {
                        // The raw response string is handed to the handler thread rather than
                        // processed on the network callback thread.
                        sendStaticConfigMessage(status, result);
                    }

                    public void sendStaticConfigMessage(ThorStatus status, String result) {
                        logger.i( "request appconf.static onSuccess: " + result);
                        Message msg = Message.obtain(sHandler, STATIC_CONFIG);
                        msg.obj = result;
                        sHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(ThorException exception) {
                        logger.i( "request appconf.static onFailure: " + exception);
                        exception.printStackTrace();
                        ConfigCenterCrashReporter.reportException(mContext, exception);
                        // Rolls the optimistic version back to the one requested, e.g. "10"
                        // restores 10, so the next header that advertises a higher version retries
                        // the same delta.
                        mStaticVersion = Long.parseLong(version);
                    }
                });
    }

    /**
     * Mirrors requestStaticConfig for the A/B test config and uses the same debounce stamp.
     */
    private void requestAbTestConfig(final String version) {
        logger.i( "requestAbTestConfig version" + version);
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("version", String.valueOf(version));
        mLastMutiVersionUpdate = System.currentTimeMillis();
        ThorBuilder.newThorBuilder().setScope("phenix")
                .setName("appconf.abtest")
                .setVersion("1.0")
                .setRequest(requestMap)
                .setCallbackOnUI(false)  //运行在子线程
                .executeAsync(new ThorCallback<String>() {
                    @Override
                    public void onSuccess(ThorStatus status, String result) {
                        sendAbTestConfigMessage(status, result);
                    }

                    public void sendAbTestConfigMessage(ThorStatus status, String result) {
                        logger.i( "request appconf.abtest onSuccess: " + result);
                        Message msg = Message.obtain(sHandler, AB_TEST_CONFIG);
                        msg.obj = result;
                        sHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(ThorException exception) {
                        logger.i( "request appconf.abtest onFailure: " + exception);
                        exception.printStackTrace();
                        ConfigCenterCrashReporter.reportException(mContext, exception);
                        mAbTestVersion = Long.parseLong(version);
                    }
                });
    }

    public void setConfigChangeListener(ConfigChangeListener listener) {
        // Null and already-registered listeners (by equals) are ignored.
        if (listener == null) return;
        if (!mConfigChangeListenerList.contains(listener)) {
            mConfigChangeListenerList.add(listener);
        }
    }

    /**
     * Expects a JSON object with optional md5, delta, version, requestVersion and config keys; a
     * missing key falls back to null, false or 0.
     */
    private void onHandleConfigs(int configType, String configResult) {
        logger.i("onHandleConfigs " + configType + "thread: " + Thread.currentThread().getId());
        String md5 = null;
        boolean isDelta = false;
        long version = 0;
        long requestVersion = 0;
        JSONObject config = null;
        try {
            JSONObject jsonObj = JSON.parseObject(configResult);
            md5 = jsonObj.containsKey("md5") ? jsonObj.getString("md5") : null;
            isDelta = jsonObj.containsKey("delta") ? jsonObj.getBoolean("delta") : false;
            version = jsonObj.containsKey("version") ? jsonObj.getLong("version") : 0;
            requestVersion = jsonObj.containsKey("requestVersion") ? jsonObj.getLong("requestVersion") : 0;
            config = jsonObj.containsKey("config") ? jsonObj.getJSONObject("config") : null;
            // A delta is merged into the stored config of the same type; if nothing is stored, the
            // delta is dropped and a full download is requested instead.
            if (isDelta) {
                String configLocalStr = mSharedPreferencesLoader.loadValue(mContext,
                        getConfigShareName(), String.valueOf(configType), String.class);
                JSONObject configLocal = null;
                if (TextUtils.isEmpty(configLocalStr)) {
                    if (configType == STATIC_CONFIG) {
                        requestStaticConfig("0");
                    } else {
                        requestAbTestConfig("0");
                    }
                    return;
                } else {
                    configLocal = JSON.parseObject(configLocalStr);
                }
                // combineJson mutates the parsed local copy, and the merged result replaces config
                // for hashing and saving.
                config = combineJson(configLocal, config);
            }
            if (config == null) {
                logger.eu("ConfigCenter", "error_onHandleConfigs_json_null", "error", "configNew = null");
                return;
            }
            // Sorted fields with nulls written as empty give a stable text, so the digest can
            // match the server's md5 for the same content.
            String jsonConfigToString = JSON.toJSONString(config
                    , SerializerFeature.SortField
                    , SerializerFeature.WriteNullListAsEmpty
                    , SerializerFeature.WriteNullStringAsEmpty);
            logger.i( "jsonConfigToString " + jsonConfigToString + "\n#############################################");
            MessageDigest messageDigest;
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(jsonConfigToString.getBytes("UTF-8"));
            // Signum 1 keeps the value positive, and %032x zero-pads it to 32 lowercase hex
            // digits.
            String md5Value2 = String.format("%032x", new BigInteger(1, messageDigest.digest()));
            if (configType == STATIC_CONFIG) {
                // Accepts the config only when md5 is present and equals the local digest.
                if (!(TextUtils.isEmpty(md5) || !md5.equals(md5Value2))) {
                    // Same monitor as the synchronized reader, so getConfigParamsByDefault never
                    // sees a half-refilled map.
                    synchronized (this) {
                        if (mStaticConfigJSON != null) {
                            mStaticConfigJSON.clear();
                        } else {
                            mStaticConfigJSON = new JSONObject();
                        }
                        mStaticConfigJSON.putAll(config);
                        // The version is persisted only after the config text is saved, so the
                        // stored version never runs ahead of the stored config. On a write failure
                        // the in-memory version falls back to requestVersion so a later header
                        // retries.
                        if (SharedPreferencesLoader.saveValue(mContext,
                                getConfigShareName(), String.valueOf(STATIC_CONFIG), jsonConfigToString)) {
                            mStaticVersion = version;
                            SharedPreferencesLoader.saveValue(mContext,
                                    getVersionShareName(), String.valueOf(configType), String.valueOf(version));
                        } else {
                            logger.eu("ConfigCenter", "error_onHandleConfigs_static_write",
                                    "mStaticVersion", mStaticVersion, " requestVersion ", requestVersion);
                            mStaticVersion = requestVersion;
                        }
                        // Listeners receive the complete merged config, not just the delta, and
                        // run on the handler thread while this lock is held.
                        notifyNewConfigDataChanged(config);
                    }
                } else {
                    // A mismatch after a delta (requestVersion non-zero) triggers a full download.
                    // A mismatch on a full download only resets the version to 0, which avoids an
                    // endless retry loop.
                    if (requestVersion != 0) {
                        logger.eu("ConfigCenter", "error_onHandleConfigs_static_md5", "md5.equals(md5Value)",
                                "false", " md5 ", md5, " md5Value ", md5Value2);
                        requestStaticConfig("0");
                    } else {
                        mStaticVersion = requestVersion;
                    }
                }
            } else {
                // Same acceptance, persistence and rollback rules as the static branch, applied to
                // the A/B test config.
                if (!(TextUtils.isEmpty(md5) || !md5.equals(md5Value2))) {
                    synchronized (this) {
                        if (mABTestConfigJSON != null) {
                            mABTestConfigJSON.clear();
                        } else {
                            mABTestConfigJSON = new JSONObject();
                        }
                        mABTestConfigJSON.putAll(config);
                        if (SharedPreferencesLoader.saveValue(mContext,
                                getConfigShareName(), String.valueOf(AB_TEST_CONFIG), jsonConfigToString)) {
                            mAbTestVersion = version;
                            SharedPreferencesLoader.saveValue(mContext,
                                    getVersionShareName(), String.valueOf(configType), String.valueOf(version));
                        } else {
                            logger.eu("ConfigCenter", "error_onHandleConfigs_abTest_write",
                                    "mAbTestVersion", mAbTestVersion, " requestVersion ", requestVersion);
                            mAbTestVersion = requestVersion;
                        }
                        notifyNewConfigDataChanged(config);
                    }
                } else {
                    if (requestVersion != 0) {
                        logger.eu("ConfigCenter", "error_onHandleConfigs_abTest_md5", "md5.equals(md5Value)",
                                "false", " md5 ", md5, " md5Value ", md5Value2);
                        requestAbTestConfig("0");
                    } else {
                        mAbTestVersion = requestVersion;
                    }
                }
            }
        } catch (Exception ex) {
            //当解释json出错，不要存储md5
            if (configType == STATIC_CONFIG) {
                // requestVersion is still 0 if parsing failed before it was read, so a malformed
                // response resets the version to 0 and persists that.
                mStaticVersion = requestVersion;
            } else {
                mAbTestVersion = requestVersion;
            }
            SharedPreferencesLoader.saveValue(mContext,
                    getVersionShareName(), String.valueOf(configType), String.valueOf(requestVersion));
            logger.eu("ConfigCenter", "onHandleConfigs_error", "error: ", ex.getMessage());
            ex.printStackTrace();
        }
    }

    private void notifyNewConfigDataChanged(Map<String, ?> config) {
        // Receives the same map that was copied into the cache.
        if (mConfigChangeListenerList.isEmpty()) return;
        for (ConfigChangeListener changeListener : mConfigChangeListenerList) {
            changeListener.onConfigDataChanged(config);
        }
    }

    /**
     * Recursively merges configNew into configLocal in place: new non-null values win, nested
     * objects are merged, and keys absent from configNew are kept. Example: local
     * {"a":1,"b":{"x":1,"y":2}} and new {"b":{"y":3},"c":4} give {"a":1,"b":{"x":1,"y":3},"c":4}.
     */
    private JSONObject combineJson(JSONObject configLocal, JSONObject configNew) {
        logger.d( " configLocal " + configLocal.toString() + "\n newConfig " + configNew.toString());
        Set<String> keySet = configNew.keySet();
        for (String key : keySet) {
            if (!configLocal.containsKey(key)) {
                Object value = configNew.get(key);
                // Null values in the delta never add a key.
                if (value != null) {
                    configLocal.put(key, value);
                }
            } else {
                if (!configLocal.get(key).equals(configNew.get(key))) {
                    // Only when both sides are objects is the merge recursive; otherwise the new
                    // value replaces the old one whole, e.g. an array.
                    if (configNew.get(key) instanceof JSONObject && configLocal.get(key) instanceof JSONObject) {
                        combineJson(configLocal.getJSONObject(key), configNew.getJSONObject(key));
                    } else {
                        Object value = configNew.get(key);
                        if (value != null) {
                            configLocal.put(key, value);
                        }
                    }
                }
            }
        }
        return configLocal;
    }

    /**
     * Returns false only for env 1 or 2; unset (-1) and online (3) both return true.
     */
    boolean shouldEncrypt() {
        try {
            if (mEnv == -1) return true;
            else if (mEnv == 3) {
                // 3: online
                return true;
            }
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    private String getConfigNameByThorEnv() {
        String name = getConfigNameByThorEnvImpl();
        // An empty name falls back to the online name.
        if (TextUtils.isEmpty(name)) {
            return "wd_config_center";
        }
        return name;
    }

    public void setEnv(int env) {
        // 1: daily, 2: pre, 3: online
        if (env == 1 || env == 2 || env == 3) {
            mEnv = env;
        }
    }

    private String getConfigNameByThorEnvImpl() {
        // An unset env logs an error and uses the online name, so reads before setEnv hit the
        // online files.
        switch (mEnv) {
            case 1:
                return "daily_wd_config_center";
            case 2:
                return "pre_wd_config_center";
            case 3:
                return "wd_config_center";
            default:
                logger.e("Not set env when read config ");
                return "wd_config_center";
        }
    }

    /**
     * Builds the SharedPreferences file name for config text, e.g. env 1 gives
     * "daily_wd_config_center_new_config". Because the prefix is never empty, the name is cached
     * on the first call and a later setEnv does not change it.
     */
    private String getConfigShareName() {
        String name;
        if (TextUtils.isEmpty(mConfigShareName)) {
            String thirdName = getConfigNameByThorEnvImpl();
            if (TextUtils.isEmpty(thirdName)) {
                name = "wd_config_center_new_config";
            } else {
                name = thirdName + "_new_config";
                mConfigShareName = name;
            }
            logger.i("ConfigCenter getConfigShareName name " + name);
        } else {
            name = mConfigShareName;
        }
        return name;
    }

    /**
     * Same caching rule as getConfigShareName, with the suffix "_new_version" for the persisted
     * version numbers.
     */
    private String getVersionShareName() {
        String name;
        if (TextUtils.isEmpty(mVersionShareName)) {
            String thirdName = getConfigNameByThorEnvImpl();
            if (TextUtils.isEmpty(thirdName)) {
                name = "wd_config_center_new_version";
            } else {
                name = thirdName + "_new_version";
                mVersionShareName = name;
            }
        } else {
            name = mVersionShareName;
        }
        return name;
    }


    /************************* public access interface **************************/

    /**
     * 获取全部的配置参数JSON字符串
     */
    public String getAllStaticConfigInString(Context context) {
        // Reads the persisted text directly and bypasses the in-memory map.
        return mSharedPreferencesLoader.loadValue(context, getConfigShareName(), String.valueOf(STATIC_CONFIG), String.class);
    }

    /**
     * 获取全部的配置参数JSON字符串
     */
    public String getAllAbTestConfigInString(Context context) {
        return mSharedPreferencesLoader.loadValue(context, getConfigShareName(), String.valueOf(AB_TEST_CONFIG), String.class);
    }

    /**
     * 获取全部的配置参数JSONObject对象
     */
    public JSONObject getAllStaticConfig(Context context) {
        try {
            // Any parse error yields null instead of an exception.
            return JSON.parseObject(getAllStaticConfigInString(context));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 获取全部的配置参数JSONObject对象
     */
    public JSONObject getAllAbTestConfig(Context context) {
        try {
            return JSON.parseObject(getAllAbTestConfigInString(context));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 同步读取配置参数(字符串), 如果key不存在，返回空
     */
    public String getConfigParams(Context context, String... keys) {
        // Uses the empty string as the default value.
        return getConfigParamsByDefault(context, "", keys);
    }

    /**
     * 同步读取配置参数(字符串), 如果key不存在，返回defaultValue
     */
    public synchronized String getConfigParamsByDefault(Context context, String defaultValue, String... keys) {
        // A null keys array or context returns null, not the default value.
        if (keys == null) return null;
        if (context == null) return null;
        // The latest caller's application context becomes the one used by later saves.
        mContext = context.getApplicationContext();
        // Builds a fresh merge of static then A/B config, so on a shared top-level key the A/B
        // value wins and the caches are not modified by callers.
        JSONObject config = new JSONObject();
        config.putAll(initStaticConfigJson(context));
        config.putAll(initAbTestConfigJson(context));
        if(config.isEmpty()) {
            logger.eu("Config", "WDAppConfigAgentHasNoConfig", "not found, keys", convertToStr(keys)
                    , "defaultValue", defaultValue, "mStaticConfigJSON.size", mStaticConfigJSON != null ? mStaticConfigJSON.size()
                            : 0, "mEnv", mEnv, "mStaticVersion", mStaticVersion, "mAbTestVersion", mAbTestVersion);
            return defaultValue;
        }

        // Passing no keys returns the whole merged config as JSON text.
        if (keys.length == 0) {
            return config.toJSONString();
        }
        try {
            String value = null;
            // Keys form a path, e.g. ("a","b") over {"a":{"b":5}} returns "5"; a non-object step
            // throws, which is caught and yields the default value.
            if (!config.isEmpty()) value = getValue(config, 0, keys);
            if (value != null) return value;
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.eu("ConfigCenter", "getConfigParamsByDefault_error", "failed to get config key"
                    , convertToStr(keys), "defaultValue", defaultValue);
        }
        return defaultValue;
    }

    public long getAbTestVersion() {
        return mAbTestVersion;
    }

    public long getStaticVersion() {
        return mStaticVersion;
    }

    /**
     * Refills the cache from storage only while it is empty. With env unset, the parsed copy is
     * returned without caching, so every read goes back to storage until setEnv is called. A parse
     * error leaves the cache empty.
     */
    private JSONObject initStaticConfigJson(Context context) {
        if (mStaticConfigJSON == null) {
            mStaticConfigJSON = new JSONObject();
        }
        if (mStaticConfigJSON.size() < 1) {
            String staticConfigLocalStr = mSharedPreferencesLoader.loadValue(context, getConfigShareName(), String.valueOf(STATIC_CONFIG), String.class);
            if (!TextUtils.isEmpty(staticConfigLocalStr)) {
                try {
                    JSONObject tempMStaticConfigJSON = JSON.parseObject(staticConfigLocalStr);
                    if (mEnv == -1) {
                        return tempMStaticConfigJSON;
                    }
                    mStaticConfigJSON.putAll(tempMStaticConfigJSON);
                } catch (Exception ex) {
                }
            }
        }
        return mStaticConfigJSON;
    }

    /**
     * Same lazy-load rules as initStaticConfigJson, applied to the A/B test config.
     */
    private JSONObject initAbTestConfigJson(Context context) {
        if (mABTestConfigJSON == null) {
            mABTestConfigJSON = new JSONObject();
        }
        if (mABTestConfigJSON.size() < 1) {
            String abTestConfigLocalStr = mSharedPreferencesLoader.loadValue(context, getConfigShareName(), String.valueOf(AB_TEST_CONFIG), String.class);
            if (!TextUtils.isEmpty(abTestConfigLocalStr)) {
                try {
                    JSONObject tempMABTestConfigJSON = JSON.parseObject(abTestConfigLocalStr);
                    if (mEnv == -1) {
                        return tempMABTestConfigJSON;
                    }
                    mABTestConfigJSON.putAll(tempMABTestConfigJSON);
                } catch (Exception ex) {
                }
            }
        }
        return mABTestConfigJSON;
    }

    /**
     * Joins the keys with commas for log output, e.g. ("a","b") gives "a,b"; no keys give "".
     */
    private static String convertToStr(String... keys) {
        if (keys.length == 0) {
            return "";
        }
        StringBuffer strBuffer = new StringBuffer();
        for (int i = 0; i < keys.length; i++) {
            strBuffer.append(keys[i] + ",");
        }
        return strBuffer.toString().substring(0, strBuffer.length() - 1);
    }

    /**
     * Requires at least one key. It returns null for a missing key or a null leaf, and a leaf that
     * is an object is returned as its JSON text via String.valueOf.
     */
    private String getValue(JSONObject config, int depth, String... keys) {
        if (!config.containsKey(keys[depth])) return null;
        if (depth == keys.length - 1) {
            Object value = config.get(keys[depth]);
            if (value != null) {
                return String.valueOf(value);
            } else {
                logger.eu("Config", "WDAppConfigAgentFindNull", "not found, keys", convertToStr(keys));
                return null;
            }
        }
        return getValue(config.getJSONObject(keys[depth]), depth + 1, keys);
    }

    /**
     * 将一个JSON字符串转化成一个实体对象
     */
    public final <T> T convertToObject(String jsonStr, Class<T> clz) {
        return JsonUtil2.parseObject(jsonStr, clz);
    }

    /**
     * 将一个JSON字符串转化成一个实体对象集合
     */
    public final <T> List<T> convertToArray(String json, Class<T> clz) {
        return JsonUtil2.parseList(json, clz);
    }

    /**
     * 将一个对象，转化成一个JSON字符串
     */
    public final String objectToJson(Object object) throws NullPointerException {
        return JsonUtil2.toJson(object);
    }

    private static String getConfigProtocolVersion(Context context) {
        // Ignores the context and always returns "1.0".
        return "1.0";
    }

    /**
     * Skips responses of the config requests themselves and of the passport configuration URL, so
     * fetching config does not start another version check.
     */
    static class VersionHeaderInterceptor implements ResponseHeaderInterceptor {

        @Override
        public void intercept(String url, Map<String, String> headerMap) {
            logger.i("intercept url: " + url);
            if (url != null && url.contains("/passport/get.configuration/1.0")) {
                return;
            } else if (url != null && (url.contains("appconf.static") || url.contains("appconf.abtest"))) {
                return;
            }
            if (headerMap != null) {
                String multiVersion = headerMap.get("x-appconfver");
                if (!TextUtils.isEmpty(multiVersion)) {
                    getInstance().setMultiVersion(multiVersion);
                }
            }
        }
    }

    /**
     * Called on the config handler thread with the full merged config after each accepted update.
     */
    public interface ConfigChangeListener {
        void onConfigDataChanged(Map<String, ?> config);
    }
}
