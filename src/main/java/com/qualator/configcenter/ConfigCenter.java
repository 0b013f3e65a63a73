/*
 * Keeps remotely served app settings in an MMKV store and refreshes them when the server announces
 * newer versions. init runs initStore for MMKV and then initThor. initThor loads the cached
 * version list, compares a hash of Thor's context parameters with the stored one, and registers a
 * response header interceptor. Each response carrying x-appconfver goes to setMutiVersion, which
 * asks the appconf/getAppConfig service for the types whose version rose. Replies go to a
 * background HandlerThread, where onFetchedConfigs stores each key as JSON, notifies per-key
 * listeners on the main thread and saves the new version list. Reads go straight to the store
 * named by getSharePrefsName.
 */
package com.qualator.configcenter;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.fenvolin.env.EnvController;
import com.tencent.mmkv.MMKV;
import com.jalnelix.android.lib.client.core.ResponseHeaderInterceptor;
import com.jalnelix.android.lib.configmap.ConfigMap;
import com.jalnelix.android.lib.instrument.thread.ShadowHandlerThread;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;
import com.jalnelix.android.lib.protocol.thor.ThorBuilder;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import melrelor.json2.JsonUtils2;

/**
 * 配置中心主体逻辑
 */
@SuppressWarnings("unused")
public class ConfigCenter {

    private static final String TAG = "ConfigCenter";

    /**
     * Application context when one is available, fixed by the first initStore or initThor call.
     * Every store read and write passes it to the loader.
     */
    Context mContext;
    /**
     * Cached store name; null or empty means getSharePrefsName rebuilds it on its next call.
     */
    private String mSharePreName;
    /**
     * Environment chosen through setEnv; null means EnvController's current environment is used.
     */
    private volatile EnvController.Env selectedEnv;
    /**
     * Last known version list, with type t and version v per config group. initVersion loads it
     * from the store, and it is replaced after an accepted fetch. setMutiVersion compares incoming
     * headers against it.
     */
    private volatile List<HeadItem> mMutiVersions;
    /**
     * Time of the last getAppConfig request; shouldGiveUpMutiVersion ignores headers that arrive
     * within TIME_STEP of it.
     */
    private long mLastMutiVersionUpdate = 0;
    /**
     * Listeners per config key. The lists are CopyOnWriteArrayList, so notifyConfigChange can
     * iterate while other threads add or remove.
     */
    private Map<String, List<OnConfigChangedListener>> mConfigChangeListenerMap = new ConcurrentHashMap<>();
    private volatile boolean inited = false;
    /**
     * Main-thread handler that delivers change notifications coming from the fetch thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Each flag is set once, under Lock, so initStore and initThor each run their setup at most
     * once.
     */
    private boolean initStore = false;
    private boolean initThor = false;

    /**
     * Window in milliseconds within which a new version header is ignored. For example, a header
     * 300 ms after a request is dropped, and one 600 ms after is processed.
     */
    private static final int TIME_STEP = 500;
    /**
     * A failed request is retried up to this many times, one second apart. mRetry counts the
     * failures and a success resets it.
     */
    private static final int MAX_RETRY = 5;
    private static final Object Lock = new Object();

    /**
     * Store key under which the version list is saved as JSON, in the same store as the config
     * keys.
     */
    private static final String MUTI_VERSION_KEY = "client_key_cache_muti_version";

    private static final int MSG_ON_FETCH_CONFIG = 1;
    /**
     * Background thread whose handler runs onFetchedConfigs and the delayed retries. Store writes
     * for fetched configs therefore happen off the main thread, one reply after another.
     */
    private final HandlerThread sThread;
    private final Handler sHandler;
    private static final AtomicInteger mRetry = new AtomicInteger(0);
    /**
     * Retry currently scheduled, kept so a later success can cancel it.
     */
    private static Runnable mDelayRunable = null;

    private MmkvConfigLoader mSharedPreferencesLoader;

    /**
     * 获取获悉配置监听器
     */
    public interface OnConfigChangedListener {
        /**
         * 配置更新回调
         *
         * @param key   参数名
         * @param value 参数值
         */
        void configChanged(String key, Object value);
    }

    /**
     * Runs on the background thread. Fetched values are applied only when isVersionUpgrade finds
     * at least one type newer than the saved version list, so a late or repeated reply with the
     * same versions changes nothing.
     */
    private void onFetchedConfigs(Pair<Map<String, ?>, List<HeadItem>> pair) {
        final Map configMap = pair.first;
        final List<HeadItem> newMultiVersions = pair.second;
        final String localVersion = getConfigSync(MUTI_VERSION_KEY, String.class);
        List<HeadItem> localHeaderItemsArr = null;
        if (!TextUtils.isEmpty(localVersion)) {
            localHeaderItemsArr = convertToArray(localVersion, HeadItem.class);
        }

        if (!isVersionUpgrade(localHeaderItemsArr, newMultiVersions)) {
            return;
        }
        // Each value is stored as JSON under its own key, and listeners receive that JSON string,
        // not the parsed object. Notification is posted to the main thread when this runs off it.
        if (configMap != null && configMap.size() > 0) {
            for (Object o : configMap.keySet()) {
                final String key = (String) o;
                final String json = objectToJson(configMap.get(key));
                MmkvConfigLoader.put(getSharePrefsName(), key, json);
                if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
                    notifyConfigChange(key, json);
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyConfigChange(key, json);
                        }
                    });
                }
            }
        }
        // The version list is saved after all values, so later replies are compared against the
        // versions just applied. A serialization failure here is reported through ReportCallback
        // and keeps the old list.
        try {
            String newMutiVersionsJson = objectToJson(newMultiVersions);
            MmkvConfigLoader.put(getSharePrefsName(), MUTI_VERSION_KEY, newMutiVersionsJson);
            mMutiVersions = newMultiVersions;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(mContext, e);
        }
    }

    /**
     * 判断多版本号规则
     *
     * @param localVers 本地的多版本号
     * @param newVers   更新的多版本号
     * @return 是否进化
     */
    private boolean isVersionUpgrade(List<HeadItem> localVers, List<HeadItem> newVers) {
        // With no saved list, anything is accepted; this covers the first fetch and a list emptied
        // by preLoadConfig. An empty reply list accepts nothing. Otherwise, any type missing
        // locally or with a higher v wins. Example: local [{t:1,v:3}] against new
        // [{t:1,v:3},{t:2,v:1}] gives true because type 2 is new, while new [{t:1,v:2}] gives
        // false.
        if (localVers == null || localVers.isEmpty()) {
            return true;
        }
        if (newVers == null || newVers.isEmpty()) {
            return false;
        }
        for (HeadItem newItem : newVers) {
            if (newItem == null) {
                continue;
            }
            HeadItem localVerItem = findItemByType(newItem.t, localVers);
            //当本地没有这个配置时，直接认为需要更新
            if ((localVerItem != null && newItem.v > localVerItem.v) || localVerItem == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * The handler thread is started here so sHandler can be bound to its looper before any message
     * is sent.
     */
    private ConfigCenter() {
        sThread = ShadowHandlerThread.newHandlerThread("ConfigCenterThread", "\u200bcom.qualator.configcenter.ConfigCenter");
        ShadowThread.setThreadName(sThread, "\u200bcom.qualator.configcenter.ConfigCenter").start();
        sHandler = new Handler(sThread.getLooper()) {
            @Override
            @SuppressWarnings("unchecked")
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_ON_FETCH_CONFIG:
                        onFetchedConfigs((Pair<Map<String, ?>, List<HeadItem>>) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        };
        mSharedPreferencesLoader = new MmkvConfigLoader();
    }

    /**
     * Holder class, so the singleton is built on the first getInstance call; JVM class
     * initialization runs the constructor once.
     */
    private static final class InstanceHolder {
        public static final ConfigCenter INSTANCE = new ConfigCenter();
    }

    /**
     * 获取实例
     *
     * @return 本对象实例
     */
    public static ConfigCenter getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 从内存中获取参数配置
     *
     * @return 当前所有配置
     */
    Map<String, ?> getAllConfig(Context context) {
        // Each context-taking entry point runs setContext first. The first such call therefore
        // also initializes the store and, outside fast apps, the Thor side.
        setContext(context);
        return mSharedPreferencesLoader.getAll(mContext, getSharePrefsName());
    }

    /**
     * 异步从缓存中获取参数异步配置
     *
     * @param key      参数名
     * @param type     参数类型class
     * @param listener 参数监听器
     * @param <T>      类型范型
     * @return Future 返回值
     */
    @Deprecated
    public <T> Future<T> getConfig(String key, Class<T> type, OnValueLoadedListener<? super T> listener) {
        // This overload sets no context and relies on an earlier init or context-taking call.
        return mSharedPreferencesLoader.loadAsync(mContext, getSharePrefsName(), key, type, listener);
    }

    /**
     * 异步从缓存中获取参数异步配置
     *
     * @param context  配置中心环境
     * @param key      参数名
     * @param type     参数类型class
     * @param listener 参数监听器
     * @param <T>      类型范型
     * @return Future 返回值
     */
    public <T> Future<T> getConfig(Context context, String key, Class<T> type, OnValueLoadedListener<? super T> listener) {
        setContext(context);
        return getConfig(key, type, listener);
    }

    /**
     * 从缓存中获取配置，是否异步获取全在外部参数决定
     *
     * @param context  配置中心环境
     * @param key      参数配置名/key
     * @param type     参数配置类型
     * @param listener 参数值异步获取完毕监听器
     * @param async    是否异步获取
     * @param <T>      参数类型
     * @return Future 返回值
     */
    public <T> Future<T> getConfig(Context context, String key, Class<T> type, OnValueLoadedListener<? super T> listener, boolean async) {
        setContext(context);
        return mSharedPreferencesLoader.loadAsync(mContext, getSharePrefsName(), key, type, listener, async);
    }

    /**
     * 同步从共享参数中获得参数配置
     *
     * @param key  指定的key
     * @param type 返回值类型
     * @param <T>  范型类
     * @return 获取到的值
     */
    /**
     * The saved value of the key, read at once (same as getConfigSync).
     */
    public <T> T getConfig(String key, Class<T> type) {
        return getConfigSync(key, type);
    }

    @Deprecated
    public <T> T getConfigSync(String key, Class<T> type) {
        return mSharedPreferencesLoader.get(mContext, getSharePrefsName(), key, type);
    }

    /**
     * 同步从共享参数中获得参数配置
     *
     * @param context 配置中心环境
     * @param key     指定的key
     * @param type    返回值类型
     * @param <T>     范型类
     * @return 获取到的值
     */
    public <T> T getConfigSync(Context context, String key, Class<T> type) {
        setContext(context);
        return getConfigSync(key, type);
    }

    /**
     * 注册配置更新监听器
     *
     * @param key      配置更新关键字
     * @param listener 配置更新监听器
     */
    @Deprecated
    public void addConfigChangedListener(String key, OnConfigChangedListener listener) {
        // A key's list is created on first registration. Adding the same listener twice registers
        // it twice, so it is called twice per change.
        List<OnConfigChangedListener> configChangedListeners = mConfigChangeListenerMap.get(key);
        if (configChangedListeners == null) {
            configChangedListeners = new CopyOnWriteArrayList<>();
        }
        configChangedListeners.add(listener);
        mConfigChangeListenerMap.put(key, configChangedListeners);
    }

    /**
     * 注册配置更新监听器
     *
     * @param context  配置中心环境
     * @param key      配置更新关键字
     * @param listener 配置更新监听器
     */
    public void addConfigChangedListener(Context context, String key, OnConfigChangedListener listener) {
        setContext(context);
        addConfigChangedListener(key, listener);
    }

    /**
     * 清除配置更新监听器
     *
     * @param listener 更新配置的监听器
     */
    @Deprecated
    public void removeConfigChangedListener(OnConfigChangedListener listener) {
        // Removes one registration of the listener from each key's list. Keys left empty are
        // collected in needRemoved and removed after the scan.
        Set<String> keys = mConfigChangeListenerMap.keySet();
        if (keys != null) {
            Iterator<String> iterator = keys.iterator();
            List<String> needRemoved = new ArrayList<>();
            while (iterator.hasNext()) {
                String key = iterator.next();
                List<OnConfigChangedListener> listeners = mConfigChangeListenerMap.get(key);
                if (listeners != null && listeners.size() > 0) {
                    listeners.remove(listener);
                    if (listeners.size() == 0) {
                        needRemoved.add(key);
                    }
                }
            }
            if (needRemoved.size() > 0) {
                for (String item : needRemoved) {
                    mConfigChangeListenerMap.remove(item);
                }
            }
        }
    }

    /**
     * 清除配置更新监听器
     *
     * @param context  配置中心环境
     * @param listener 更新配置的监听器
     */
    public void removeConfigChangedListener(Context context, OnConfigChangedListener listener) {
        setContext(context);
        removeConfigChangedListener(listener);
    }

    /**
     * Sends only requestItems, meaning types and versions, to the service, but keeps allItems, the
     * full announced list, which onFetchedConfigs later saves as the new version list. A null or
     * empty request does nothing and leaves mLastMutiVersionUpdate unchanged.
     */
    private void requestAppConfigs(final List<HeadItem> requestItems, final List<HeadItem> allItems) {
        if (requestItems == null || requestItems.size() <= 0) {
            return;
        }
        mLastMutiVersionUpdate = System.currentTimeMillis();
        // Callbacks are not moved to the UI thread; the reply is forwarded to sHandler instead.
        ThorBuilder.newThorBuilder()
                .setScope("appconf")
                .setName("getAppConfig")
                .setVersion("1.0")
                .setRequest(requestItems)
                .setCallbackOnUI(false)
                .executeAsync(new ThorCallback<Map<String, ?>>() {
                    @Override
                    public void onSuccess(ThorStatus thorStatus, Map<String, ?> response) {
                        handleResponse(thorStatus, response);
                    }

                    public void handleResponse(ThorStatus thorStatus, Map<String, ?> response) {
                        // The reply and the full version list travel together in one message, so
                        // onFetchedConfigs runs on the background thread.
                        Message msg = Message.obtain(sHandler, MSG_ON_FETCH_CONFIG);
                        msg.obj = new Pair<>(response, allItems);
                        sHandler.sendMessage(msg);
                        // 请求成功，重置重试状态
                        mRetry.set(0);
                        if (mDelayRunable != null) {
                            sHandler.removeCallbacks(mDelayRunable);
                            mDelayRunable = null;
                        }
                    }

                    @Override
                    public void onFailure(ThorException e) {
                        // 获取配置失败时延迟重试
                        int allRetryTimes = MAX_RETRY;
                        // getAndAdd returns the count before incrementing. Failures 0 through 4
                        // each schedule a retry, and the sixth failure in a row posts nothing more
                        // until a success resets mRetry.
                        int curTime = mRetry.getAndAdd(1);
                        if (curTime < allRetryTimes) {
                            mDelayRunable = new Runnable() {
                                @Override
                                public void run() {
                                    requestAppConfigs(requestItems, allItems);
                                }
                            };
                            // The retry repeats the same request and version lists after one
                            // second, on the background thread.
                            sHandler.postDelayed(mDelayRunable, 1000);
                        }
                    }
                });
    }

    /**
     * Runs on the main thread. An exception from a listener is caught and printed, and it ends the
     * loop, so the remaining listeners for that key are skipped.
     */
    private void notifyConfigChange(String key, String value) {
        try {
            if (mConfigChangeListenerMap.size() > 0) {
                List<OnConfigChangedListener> listeners = mConfigChangeListenerMap.get(key);
                if (listeners != null) {
                    for (int i = 0; i < listeners.size(); i++) {
                        OnConfigChangedListener listener = listeners.get(i);
                        if (listener != null) {
                            listener.configChanged(key, value);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化，用户鉴权的上下文需要传入，这里主要注册了一个header拦截器，在拦截器中获取最新的配置信息。
     *
     * @param context 配置中心环境
     */
    @Deprecated
    public void init(Context context) {
        // Double-checked: the volatile flag skips the lock once set, and the second check under
        // Lock limits initStore followed by initThor to one run. The store comes first because
        // initThor reads it in initVersion.
        if (this.inited) {
            return;
        }
        synchronized (Lock) {
            if (this.inited == false) {
                initStore(context);
                initThor(context);
                this.inited = true;
            }
        }
    }

    /**
     * 初始化Thor原生环境
     *
     * @param context 配置中心环境
     */
    public void initThor(Context context) {
        if (context == null) {
            return;
        }

        synchronized (Lock) {
            if (initThor) {
                return;
            }

            // The first initializer to run fixes mContext, taking the application context and
            // falling back to the given context only when that is null.
            if (this.mContext == null) {
                this.mContext = context.getApplicationContext();
                if (this.mContext == null) {
                    this.mContext = context;
                }
            }
            // The flag is set under the lock, but the remaining setup runs outside it. A second
            // caller therefore returns at once, even while the first is still registering the
            // interceptor.
            initThor = true;
        }
        // The cached version list is loaded before checkParamsChanged, whose preload reads it, and
        // before the interceptor can deliver headers to setMutiVersion.
        initVersion();
        checkParamsChanged(context);
        ThorManager.getInstance().getInterceptorManager().addGlobalResponseHeaderInterceptor(new HeaderInterceptor());
    }

    /**
     * 初始化 MMKV 存储环境
     *
     * @param context 配置中心环境
     */
    public void initStore(Context context) {
        if (context == null) {
            return;
        }

        synchronized (Lock) {
            if (initStore) {
                return;
            }

            if (this.mContext == null) {
                this.mContext = context.getApplicationContext();
                if (this.mContext == null) {
                    this.mContext = context;
                }
            }
            initStore = true;
        }

        try {
            // If MMKV fails to initialize, the mmkv native library is loaded through
            // NativeLibraryLoader with the value 3 passed as given, and initialization is retried
            // once. A second failure propagates to the caller.
            MMKV.initialize(this.mContext);
        } catch (Throwable e) {
            // 初始化失败时先处理 mmkv 库，再重新初始化
            framework.hr.NativeLibraryLoader.loadLibrary(context, "mmkv", 3);
            MMKV.initialize(this.mContext);
        }
    }

    /**
     * 检查参数是否有变化
     *
     * @param context 配置中心环境
     */
    private void checkParamsChanged(Context context) {
        // Copies the Thor context parameters that affect served configs, plus the current env,
        // into a map. The map's toString is hashed into a sign, and sign and appv are compared
        // with the values saved in the config_sign store from the previous run. The new values are
        // written before the comparison, so the next run compares against them.
        try {
            Map<String, ?> params = ThorManager.getInstance().getContextParam(true, null, null, null);
            if (params != null) {
                Map<String, Object> md5Params = new HashMap<>();
                md5Params.put("channel", params.get("channel"));
                md5Params.put("platform", params.get("platform"));
                md5Params.put("appv", params.get("appv"));
                md5Params.put("buildnum", params.get("buildnum"));
                md5Params.put("os", params.get("os"));
                md5Params.put("appid", params.get("appid"));
                md5Params.put("is_login", params.get("is_login"));
                md5Params.put("uid", params.get("uid"));
                md5Params.put("shop_id", params.get("shop_id"));
                md5Params.put("cuid", params.get("cuid"));
                md5Params.put("suid", params.get("suid"));
                md5Params.put("imsi", params.get("imsi"));
                md5Params.put("imei", params.get("imei"));
                md5Params.put("mid", params.get("mid"));
                md5Params.put("brand", params.get("brand"));
                md5Params.put("machine_model", params.get("machine_model"));
                md5Params.put("android_id", params.get("android_id"));
                md5Params.put("h", params.get("h"));
                md5Params.put("w", params.get("w"));
                md5Params.put("mac", params.get("mac"));
                md5Params.put("env", ThorManager.getInstance().getEnv());
                String contextString = md5Params.toString();
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                messageDigest.update(contextString.getBytes("UTF-8"));
                // %032x pads with leading zeros, so a digest that begins with zero bytes still
                // gives 32 hex characters, which are then upper-cased.
                String newSign = String.format("%032x", new BigInteger(1, messageDigest.digest())).toUpperCase();
                Object newAppv = params.get("appv");

                String oldSign = MmkvConfigLoader.getString("config_sign", "sign");
                String oldAppv = MmkvConfigLoader.getString("config_sign", "appv");

                MmkvConfigLoader.put("config_sign", "sign", newSign);
                MmkvConfigLoader.put("config_sign", "appv", newAppv != null ? newAppv.toString() : "");

                if (ThorManager.getInstance().getConfiguration().isDebug()) {
                    Log.w(TAG, "context string:" + md5Params);
                    Log.w(TAG, "old sign:" + oldSign);
                    Log.w(TAG, "new sign:" + newSign);
                    Log.w(TAG, "ole appv:" + oldAppv);
                    Log.w(TAG, "new appv:" + newAppv);
                }

                //appv 有变化，表示升级或降级，清空所有配置
                if (oldAppv == null || oldAppv.equals(newAppv)) {
                    Log.w(TAG, "param appv not changed or first install");
                } else {
                    Log.w(TAG, "param appv changed, clear all configs");
                    cleanAll();
                }

                //context 有变化，表示配置中心相关参数有变，需重新请求所有配置
                if (oldSign == null || !oldSign.equals(newSign)) {
                    Log.w(TAG, "param sign changed, preload all configs");
                    preLoadConfig();
                } else {
                    Log.w(TAG, "param sign not changed");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 预加载所有配置，全量更新
     */
    private void preLoadConfig() {
        // Requests every known type at version 0 so the server returns everything. Without a
        // cached version list, nothing is preloaded and updates wait for the next x-appconfver
        // header.
        if (mMutiVersions != null) {
            List<HeadItem> cloneItems = new ArrayList<>(mMutiVersions.size());
            for (HeadItem item : mMutiVersions) {
                // Clones keep the request list, and the list saved later, separate from the
                // mMutiVersions entries.
                cloneItems.add(item.clone());
            }
            List<HeadItem> requestItems = getZeroVersionItems(cloneItems);
            // The saved version list is emptied so that the full response is accepted and stored.
            MmkvConfigLoader.put(getSharePrefsName(), MUTI_VERSION_KEY, "");
            requestAppConfigs(requestItems, cloneItems);
        }
    }

    /**
     * Copies only each item's type t and sets v to 0; for example, [{t:2,v:7}] becomes
     * [{t:2,v:0}]. Null input gives null.
     */
    private List<HeadItem> getZeroVersionItems(List<HeadItem> items) {
        List<HeadItem> requestItems = null;
        if (items != null) {
            requestItems = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                HeadItem RequestItem = items.get(i);
                HeadItem headerItem = new HeadItem();
                headerItem.v = 0;
                headerItem.t = RequestItem.t;
                requestItems.add(headerItem);
            }
        }
        return requestItems;
    }

    @Deprecated
    public void setContext(Context context) {
        // Fast apps set up only the store; other apps run the full init, including the Thor
        // interceptor.
        if (ConfigMap.getDefault().isFastApp()) {
            initStore(context);
        } else {
            init(context);
        }
    }

    public boolean isInited() {
        return inited;
    }

    /**
     * Reads the saved JSON list. A missing or empty value leaves mMutiVersions null, which makes
     * setMutiVersion request every announced type at version 0.
     */
    private void initVersion() {
        String version = getConfigSync(MUTI_VERSION_KEY, String.class);
        if (!TextUtils.isEmpty(version)) {
            mMutiVersions = convertToArray(version, HeadItem.class);
        } else {
            mMutiVersions = null;
        }
    }

    static class HeaderInterceptor implements ResponseHeaderInterceptor {
        @Override
        public void intercept(String scope, Map<String, String> headers) {
            // Responses from the passport get.configuration call are skipped. Any other response
            // with a non-empty x-appconfver header passes its JSON version list to setMutiVersion.
            if (scope != null && scope.contains("/passport/get.configuration/1.0")) {
                return;
            } else if (headers != null) {
                String configVersion = headers.get("x-appconfver");
                if (!TextUtils.isEmpty(configVersion)) {
                    ConfigCenter.getInstance().setMutiVersion(configVersion);
                }
            }
        }
    }

    @Deprecated
    public synchronized void setMutiVersion(String version) {
        // Synchronized, so headers from parallel responses are handled one at a time. A header
        // within TIME_STEP ms of the last request is ignored, which keeps a burst of responses
        // from sending duplicate requests.
        if (TextUtils.isEmpty(version) || shouldGiveUpMutiVersion()) {
            return;
        }
        List<HeadItem> newVersion = convertToArray(version, HeadItem.class);
        // Works on clones of the current list so request items do not share objects with
        // mMutiVersions.
        List<HeadItem> lastVersion = new ArrayList<>();
        if (mMutiVersions != null) {
            for (int i = 0; i < mMutiVersions.size(); i++) {
                HeadItem item = mMutiVersions.get(i);
                lastVersion.add(item.clone());
            }
        }
        // Only new or raised types are requested. mMutiVersions is not touched here and is
        // replaced later in onFetchedConfigs.
        List<HeadItem> requestItems = getUpdateItem(newVersion, lastVersion);
        if (requestItems != null && requestItems.size() > 0) {
            try {
                requestAppConfigs(requestItems, newVersion);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * A type absent from lastVersion is requested with v 0, a type whose version rose is requested
     * with its last known version, and unchanged or lower types are skipped. The result is null
     * when nothing qualifies. Example: last [{t:1,v:2}] with new [{t:1,v:3},{t:4,v:1}] gives
     * [{t:1,v:2},{t:4,v:0}].
     */
    private List<HeadItem> getUpdateItem(List<HeadItem> newVersion, List<HeadItem> lastVersion) {
        if (lastVersion == null && newVersion != null) {
            List<HeadItem> requestItems = new ArrayList<>();
            for (int i = 0; i < newVersion.size(); i++) {
                HeadItem headerItem = newVersion.get(i);
                HeadItem requestItem = new HeadItem();
                requestItem.v = 0;
                requestItem.t = headerItem.t;
                requestItems.add(requestItem);
            }
            return requestItems;
        }

        if (lastVersion == null || newVersion == null) {
            return null;
        }

        List<HeadItem> requestItems = null;
        for (int i = 0; i < newVersion.size(); i++) {
            HeadItem newItem = newVersion.get(i);
            if (newItem == null) {
                continue;
            }
            HeadItem lastItem = findItemByType(newItem.t, lastVersion);
            if ((newItem != null && lastItem != null && (newItem.v > lastItem.v)) || lastItem == null) {
                if (requestItems == null) {
                    requestItems = new ArrayList<>();
                }

                if (lastItem == null) {
                    HeadItem requestItem = new HeadItem();
                    requestItem.t = newItem.t;
                    requestItem.v = 0;
                    requestItems.add(requestItem);
                } else {
                    requestItems.add(lastItem);
                }
            }
        }
        return requestItems;
    }

    /**
     * Linear search that returns the first non-null item whose t equals type, or null for a null
     * or empty list.
     */
    private HeadItem findItemByType(int type, List<HeadItem> headerItemList) {
        if (headerItemList == null || headerItemList.size() <= 0) {
            return null;
        }
        for (int i = 0; i < headerItemList.size(); i++) {
            HeadItem lastItem = headerItemList.get(i);
            if (lastItem != null) {
                if (lastItem.t == type) {
                    return lastItem;
                }
            }
        }
        return null;
    }

    /**
     * True when at most TIME_STEP ms separate now and the last request, whichever of the two times
     * is larger.
     */
    private boolean shouldGiveUpMutiVersion() {
        long nowTime = System.currentTimeMillis();
        return Math.abs(nowTime - mLastMutiVersionUpdate) <= TIME_STEP;
    }

    /**
     * 清除所有的配置，多版本号也会清空，准备重新加载所有配置
     *
     * @return 是否清除成功
     */
    @Deprecated
    public boolean cleanAll() {
        // Reloads the version list before clearing the store, then keeps only its types at version
        // 0 in memory. The next x-appconfver header then finds every type with a positive version
        // outdated and fetches it. The config_sign store is cleared as well.
        initVersion();
        mSharedPreferencesLoader.clear(mContext, getSharePrefsName());
        if (mMutiVersions != null) {
            List<HeadItem> items = getZeroVersionItems(mMutiVersions);
            // reset mutiverions
            mMutiVersions = items;
        }
        mSharedPreferencesLoader.clear(mContext, "config_sign");
        return true;
    }

    /**
     * 清除所有的配置，多版本号也会清空，准备重新加载所有配置
     *
     * @param context 配置中心环境
     * @return 是否清除成功
     */
    public boolean cleanAll(Context context) {
        setContext(context);
        return cleanAll();
    }

    /**
     * Prefixes the base name by environment: Daily gets daily_ and Pre gets pre_. OnLine, any
     * other value and a failing lookup all keep the bare name.
     */
    private String getConfigNameByThorEnv() {
        String name = "wd_config_center";
        EnvController.Env env = null;
        try {
            env = selectedEnv != null ? selectedEnv : EnvController.getInstance().getCurrentEnv();
            if (env == EnvController.Env.Daily) {
                name = "daily_" + name;
            } else if (env == EnvController.Env.Pre) {
                name = "pre_" + name;
            } else if (env == EnvController.Env.OnLine) {
                name = "" + name;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return name;
        }
        return name;
    }


    /**
     * Reads the configuration of the given environment from now on (the debug page's server
     * switch), without waiting for the environment switch to restart the app.
     */
    public void setEnv(EnvController.Env env) {
        selectedEnv = env;
        mSharePreName = null;
    }

    private String getSharePrefsName() {
        if (TextUtils.isEmpty(mSharePreName)) {
            // The protocol version is currently fixed at 1.0, so the empty-check fallback gives
            // the same result.
            String configVersion = getConfigProtocolVersion(mContext);
            if (TextUtils.isEmpty(configVersion)) {
                configVersion = "1.0";
            }
            // Computed once and cached, for example "pre_wd_config_center_1.0", until setEnv picks
            // another environment.
            mSharePreName = getConfigNameByThorEnv() + "_" + configVersion;
        }
        return mSharePreName;
    }

    private static String getConfigProtocolVersion(Context context) {
        return "1.0";
    }

    /**
     * json 转对象
     *
     * @param json json
     * @param type 目标类型
     * @return 转换后的对象
     */
    public final <T> T convertToObject(String json, Class<T> type) {
        return JsonUtils2.parseObject(json, type);
    }

    public final <T> List<T> convertToArray(String json, Class<T> type) {
        return JsonUtils2.parseList(json, type);
    }

    public final String objectToJson(Object object) throws NullPointerException {
        return JsonUtils2.toJson(object);
    }


    //异常上报
    private ReportCallback reportCallBack;

    /**
     * ErrorReporter calls this callback when saving the version list fails in onFetchedConfigs.
     */
    public void setReportCallBack(ReportCallback reportCallBack) {
        this.reportCallBack = reportCallBack;
    }

    public ReportCallback getReportCallBack() {
        return reportCallBack;
    }
}
