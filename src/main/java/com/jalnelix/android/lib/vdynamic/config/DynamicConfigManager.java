/*
 * Holds dynamic configuration state in a single-constant enum: a list of head items with fields t
 * and v, kept in DynamicSPLoader storage, plus listener, empty-data and forward maps. init loads
 * the stored items; after an app version change, it swaps them for copies with v 0 and passes both
 * lists to requestDynamicConfigs. processDynamicVersion parses incoming item JSON, drops calls
 * made within five seconds of the last request, and picks the items whose v rose or whose t is
 * new. onFetchedConfigs runs on a background thread through MSG_ON_FETCH_CONFIG. It stores each
 * fetched config under its key, notifies that key's listeners on the main thread, and then saves
 * the new items.
 */
package com.jalnelix.android.lib.vdynamic.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvolin.Globals;
import com.jalnelix.android.lib.instrument.thread.ShadowHandlerThread;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.vdynamic.route.DynamicRouteManager;
import com.yl.lib.privacy_proxy.PrivacyProxyCall;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 动态化配置管理
 */

public enum DynamicConfigManager {

    INSTANCE;

    /**
     * Storage keys for the last seen app versionName and for the JSON array of head items saved by
     * onFetchedConfigs.
     */
    private static final String DYNAMIC_APP_VERSION_KEY = "client_key_cache_app_version";
    private static final String DYNAMIC_HEADER_ITEMS_KEY = "client_key_cache_dynamic_header_items";

    final private int MAX_RETRY = 5;
    /**
     * Time of the last requestDynamicConfigs call in milliseconds. It stays 0 until then, so the
     * first processDynamicVersion passes shouldGiveUp.
     */
    private long mLastMutiVersionUpdate = 0;
    /**
     * Throttle window in milliseconds used by shouldGiveUp.
     */
    private int TIME_STEP = 5 * 1000;
    private AtomicInteger mRetry = new AtomicInteger(0);
    /**
     * Main-thread handler that onFetchedConfigs uses to deliver listener callbacks.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable mDelayRunnable = null;

    /**
     * The list is replaced whole rather than edited, and volatile makes each new list visible to
     * other threads. processDynamicVersion still clones its items before comparing.
     */
    private volatile List<DynamicHeadItem> dynamicHeadItems;

    /**
     * Maps each config key to its listeners. The lists are CopyOnWriteArrayList, so adds made
     * during notifyConfigChange do not disturb its loop.
     */
    private Map<String, List<DynamicConfigListener>> configChangeListenerMap = new ConcurrentHashMap<>();

    /**
     * Maps each config key to a JSON object keyed by protocol, which the two ByEmptyConfig lookups
     * read.
     */
    private Map<String, JSONObject> configEmptyDataMap = new ConcurrentHashMap<>();

    private Map<String, String> configForwardMap = new ConcurrentHashMap<>();

    /**
     * For MSG_ON_FETCH_CONFIG, sHandler casts msg.obj to a config map and head item pair and calls
     * onFetchedConfigs on this thread.
     */
    private HandlerThread sThread;
    private Handler sHandler;
    private static final int MSG_ON_FETCH_CONFIG = 1;

    public static interface DynamicConfigListener {
        public void onDynamicConfigFetch(String config, String configJson);
    }


    /**
     * Runs once, on first access to INSTANCE. The thread is started before sHandler is built on
     * its looper, because HandlerThread.getLooper returns null for a thread that has not started.
     */
    DynamicConfigManager() {
        sThread = ShadowHandlerThread.newHandlerThread("DynamicConfigCenterThread","\u200bcom.jalnelix.android.lib.vdynamic.config.DynamicConfigManager");
        ShadowThread.setThreadName(sThread,"\u200bcom.jalnelix.android.lib.vdynamic.config.DynamicConfigManager").start();
        sHandler = new Handler(sThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_ON_FETCH_CONFIG: {
                        // msg.obj must be a Pair with the config map first and the head item list
                        // second; anything else throws ClassCastException on this thread.
                        Pair<Map<String, ?>, List<DynamicHeadItem>> pair = (Pair<Map<String, ?>, List<DynamicHeadItem>>) msg.obj;
                        onFetchedConfigs(pair);
                        break;
                    }
                    default:
                        break;
                }
            }
        };
    }

    /**
     * 初始化更新版本的头部列表
     */
    public void init(Context context) {
        // Order matters here: checkAppVersionUpdate acts only when dynamicHeadItems is non-null,
        // so the stored items must be loaded first. On a first install nothing is stored, so no
        // request is made.
        initHeadItems(context);
        checkAppVersionUpdate(context);
    }

    /**
     * 通过本地的配置文件为防线提供的空数据
     *
     * @param configKey
     * @return
     */
    public String getProtocolByEmptyConfig(String configKey, String protocol) {
        // Returns the protocol's entry in the configKey's empty-data object as a string. It
        // returns "" when the key or entry is missing or any exception occurs.
        try {
            Map<String, JSONObject> map = configEmptyDataMap;
            if (null != map && map.containsKey(configKey)) {
                JSONObject jsonObject = map.get(configKey);
                if (null != jsonObject) {
                    if (null != jsonObject.get(protocol)) {
                        return jsonObject.getString(protocol);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 在指定的configKey的配置中获取指定的协议中的某个key对应的值
     *
     * @param configKey
     * @param protocol
     * @param key
     * @param <E>
     * @return
     */
    public <E> E getValueByEmptyConfig(String configKey, String protocol, String key) {
        try {
            Map<String, JSONObject> map = configEmptyDataMap;
            if (null != map && map.containsKey(configKey)) {
                JSONObject jsonObject = map.get(configKey);
                // Only the part after the first slash is used: "page/home" becomes "home", and
                // "a/b/c" becomes "b/c". A null protocol throws here, ends in the catch, and gives
                // null.
                if (protocol.contains("/")) {
                    protocol = protocol.substring(protocol.indexOf("/") + 1, protocol.length());
                }
                if (null != jsonObject && null != jsonObject.get(protocol)) {
                    // The entry must be a JSONObject; any other type throws ClassCastException,
                    // which is caught below. The cast to E is unchecked, so a value of the wrong
                    // type for the caller fails at the caller's assignment, outside this try.
                    JSONObject valueObject = (JSONObject) jsonObject.get(protocol);
                    if (null != valueObject && valueObject.containsKey(key)) {
                        return (E) valueObject.get(key);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 检查是否更新版本，如果更新版本的话需要将需要更新的所有的配置文件更新一次
     */
    private void checkAppVersionUpdate(Context context) {
        // The current versionName is saved before the comparison, so the refresh runs once per
        // version change. Because of that order, an exception later in this method still leaves
        // the new version recorded.
        try {
            String cacheVersion = DynamicSPLoader.loadString(context, DYNAMIC_APP_VERSION_KEY, "");
            PackageInfo packageInfo = PrivacyProxyCall.Proxy.getPackageInfo(context.getPackageManager(), context.getPackageName(), 0);
            String curVersion = packageInfo.versionName;
            DynamicSPLoader.saveString(context, DYNAMIC_APP_VERSION_KEY, curVersion);
            boolean requestAll = false;
            if (dynamicHeadItems != null) {
                if (TextUtils.isEmpty(cacheVersion) || !curVersion.equals(cacheVersion)) {//初次安装应用/更新版本
                    requestAll = true;
                }
            }
            // Example: with "1.2.0" stored and "1.3.0" installed, the items are cloned and
            // replaced by copies with v 0. The stored list is cleared, and both lists go to
            // requestDynamicConfigs.
            if (requestAll && dynamicHeadItems != null) {
                ArrayList<DynamicHeadItem> cloneItems = new ArrayList<>(dynamicHeadItems.size());
                for (DynamicHeadItem item : dynamicHeadItems) {
                    cloneItems.add(item.clone());
                }
                List<DynamicHeadItem> zeroVersionItems = getZeroVersionItems(dynamicHeadItems);
                // Clearing the stored list makes the next onFetchedConfigs count as an upgrade,
                // since isVersionUpgrade returns true when no old items are stored.
                DynamicSPLoader.saveString(context, DYNAMIC_HEADER_ITEMS_KEY, "");//删除重新生成新的头部列表
                dynamicHeadItems = zeroVersionItems;
                requestDynamicConfigs(zeroVersionItems, cloneItems);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取所有ZeroVersion的item
     *
     * @param dynamicHeadItems
     * @return
     */
    private List<DynamicHeadItem> getZeroVersionItems(List<DynamicHeadItem> dynamicHeadItems) {
        // Builds new items that keep only t from each input and set v to 0. A null list gives
        // null, and an empty list gives an empty one.
        if (null != dynamicHeadItems) {
            List<DynamicHeadItem> list = new ArrayList<>();
            for (DynamicHeadItem item : dynamicHeadItems) {
                DynamicHeadItem newItem = new DynamicHeadItem();
                newItem.v = 0;
                newItem.t = item.t;
                list.add(newItem);
            }
            return list;
        }
        return null;
    }

    /**
     * 增加配置文件的协议转发
     *
     * @param configKey
     * @param configProtocol
     */
    public void addConfigForward(String configKey, String configProtocol) {
        // A second call with the same configKey replaces the earlier protocol.
        configForwardMap.put(configKey, configProtocol);
    }

    /**
     * Returns the live map, not a copy, so changes made through it are seen by every caller.
     */
    public Map<String, String> getConfigForwardMap() {
        return configForwardMap;
    }

    /**
     * ConcurrentHashMap rejects null keys and values, so a null key or object throws
     * NullPointerException. An existing key is overwritten.
     */
    public void addEmptyConfigData(String key, JSONObject val) {
        if (configEmptyDataMap == null) {
            configEmptyDataMap = new ConcurrentHashMap<>();
        }
        configEmptyDataMap.put(key, val);
    }

    /**
     * Returns the live map, the same way getConfigForwardMap does.
     */
    public Map<String, JSONObject> getConfigEmptyDataMap() {
        return configEmptyDataMap;
    }

    /**
     * 动态配置中心数据状态获取的监听
     *
     * @param config
     * @param configChangeListener
     */
    public void addDynamicConfigListener(String config, DynamicConfigListener configChangeListener) {
        // The key's list is created on first use. A listener added twice is kept twice and called
        // twice for each change.
        List<DynamicConfigListener> listeners = configChangeListenerMap.get(config);
        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<>();
        }
        listeners.add(configChangeListener);
        configChangeListenerMap.put(config, listeners);
    }

    /**
     * 处理动态化版本信息
     */
    public void processDynamicVersion(String jsonValue) {
        // Empty input is dropped, and so is any call made within TIME_STEP of the last request.
        if (TextUtils.isEmpty(jsonValue)) {
            return;
        }
        if (shouldGiveUp()) {
            return;
        }
        // Malformed JSON throws from here to the caller, since only the request step below is
        // inside a try. The current items are cloned, so the comparison works on copies.
        List<DynamicHeadItem> items = JSON.parseArray(jsonValue, DynamicHeadItem.class);
        ArrayList<DynamicHeadItem> dynamicHeadItemArrayList = new ArrayList<>();
        if (dynamicHeadItems != null) {
            for (DynamicHeadItem item : dynamicHeadItems) {
                dynamicHeadItemArrayList.add(item.clone());
            }
        }
        // getUpdateItem returns null rather than an empty list when nothing qualifies, hence the
        // null check. The parsed items are passed as the second argument.
        List<DynamicHeadItem> requestItems = getUpdateItem(items, dynamicHeadItemArrayList);
        if (null != requestItems && requestItems.size() > 0) {
            try {
                requestDynamicConfigs(requestItems, items);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 获取时，提取出来Json
     *
     * @param type
     * @return
     */
    public JSONObject getJSONDataFromConfig(String type) {
        // Returns null when the text is empty or is not a JSON object.
        try {
            String dataString = getDataFromConfig(type);
            if (TextUtils.isEmpty(dataString)) {
                return null;
            }
            return JSONObject.parseObject(dataString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 通过协议读取数据
     *
     * @param protocol 协议文件路径
     * @return
     */
    public String getDataFromConfig(String protocol) {
        // Delegates to the protocol fetcher held by DynamicRouteManager. It returns "" when the
        // protocol is empty or no fetcher is set.
        if (!TextUtils.isEmpty(protocol) && DynamicRouteManager.INSTANCE.getProtocolFetcher() != null) {
            return DynamicRouteManager.INSTANCE.getProtocolFetcher().getProtocol(protocol);
        } else {
            return "";
        }
    }

    /**
     * 通过协议取到缓存中的配置，并解析为Json
     *
     * @param type 文件key
     * @return 文件内部的string
     */
    public JSONObject getJSONDataFromConfigWithType(DynamicType type, String protocol) {
        // Works like getJSONDataFromConfig but reads the per-type cache. It returns null on empty
        // text or any exception, including one thrown inside getDataFromConfigWithType.
        try {
            String dataString = getDataFromConfigWithType(type, protocol);
            if (TextUtils.isEmpty(dataString)) {
                return null;
            }

            return JSONObject.parseObject(dataString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 通过协议取到缓存中的配置
     *
     * @param type     需要查找的哪个type文件
     * @param protocol 协议
     * @return json String后的，普通的 hd协议json格式字符串
     */
    public String getDataFromConfigWithType(DynamicType type, String protocol) {
        // Parses the whole cache stored under type.getKey() on every call and returns the string
        // form of the entry whose key equals protocol exactly. For a stored {"home":{"a":1}} and
        // protocol "home", the result is {"a":1}. An empty cache or a missing entry gives "".
        String configCache = DynamicSPLoader.loadString(Globals.getApplication(), type.getKey(), "");
        if (TextUtils.isEmpty(configCache)) {
            return "";
        }
        Map<String, Object> map = JSONObject.parseObject(configCache, Map.class);
        if (map != null) {
            Set<String> keySet = map.keySet();
            for (String key : keySet) {
                if (!TextUtils.isEmpty(key)) {
                    if (key.equals(protocol)) {
                        return map.get(key).toString();
                    }
                }
            }
        }
        return "";
    }

    /**
     * 动态获取动态化的配置文件
     *
     * @param requestItems
     * @param cacheItems
     */
    private void requestDynamicConfigs(List<DynamicHeadItem> requestItems, List<DynamicHeadItem> cacheItems) {
        // For a non-empty list, builds a DynamicConfigRequest from the items, using an empty patch
        // version if WDUT.getPatchVersion throws. It then stamps mLastMutiVersionUpdate, which
        // shouldGiveUp measures from, so processDynamicVersion calls in the next five seconds are
        // dropped.
        if (null != requestItems && requestItems.size() > 0) {
            DynamicConfigRequest request = new DynamicConfigRequest();
            try {
                request.appPatchVersion = WDUT.getPatchVersion();
            } catch (Exception e) {
                request.appPatchVersion = "";
            }
            request.vt = requestItems;
            mLastMutiVersionUpdate = System.currentTimeMillis();
        }
    }

    /**
     * 获取需要更新的那些配置 版本号或者type不同都需要更新
     */
    private List<DynamicHeadItem> getUpdateItem(List<DynamicHeadItem> items, ArrayList<DynamicHeadItem> cacheItems) {
        // With no cache items, every incoming t is requested with v 0. Otherwise, an item is
        // requested when no cached item shares its t (a new item with that t and v 0 is added) or
        // when its v is larger (the cached item is added, carrying the cached v). Example:
        // incoming {t:1,v:3}, {t:2,v:1}, {t:5,v:4} against cached {t:1,v:2}, {t:2,v:1} gives
        // {t:1,v:2} and {t:5,v:0}. The result is null if nothing qualifies or items is null.
        if (cacheItems == null && items != null) {
            List<DynamicHeadItem> itemList = new ArrayList<>();
            for (DynamicHeadItem item : items) {
                DynamicHeadItem newItem = new DynamicHeadItem();
                newItem.v = 0;//zero version
                newItem.t = item.t;
                itemList.add(newItem);
            }
            return itemList;
        }
        List<DynamicHeadItem> requestItems = null;
        if (cacheItems != null && items != null) {
            for (int i = 0; i < items.size(); i++) {
                DynamicHeadItem headItem = items.get(i);
                if (headItem == null) {
                    continue;
                }
                DynamicHeadItem cacheItem = findItemByType(headItem.t, cacheItems);
                if ((headItem != null && cacheItem != null && headItem.v > cacheItem.v) || cacheItem == null) {
                    if (requestItems == null) {
                        requestItems = new ArrayList<>();
                    }
                    if (cacheItem == null) {
                        cacheItem = new DynamicHeadItem();
                        cacheItem.t = headItem.t;
                        cacheItem.v = 0;//zero version
                        requestItems.add(cacheItem);
                    } else {
                        requestItems.add(cacheItem);
                    }
                }
            }
        }
        return requestItems;
    }

    /**
     * 按type查找对应的item
     *
     * @param t
     * @param items
     * @return 找不到时返回null
     */
    private DynamicHeadItem findItemByType(int t, List<DynamicHeadItem> items) {
        // Scans the list and returns the first item with a matching t, skipping null entries. It
        // returns null when nothing matches or the list is null or empty.
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                DynamicHeadItem item = items.get(i);
                if (item == null) {
                    continue;
                }
                if (item.t == t) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Returns true when the last request was at most 5000 ms away in either direction. With the
     * last request at 10000 and now at 14000, the gap is 4000, so the call gives up; at 16000 the
     * gap is 6000 and the call proceeds. Math.abs also throttles if the clock has moved back.
     */
    private boolean shouldGiveUp() {
        return (Math.abs((System.currentTimeMillis() - mLastMutiVersionUpdate)) > TIME_STEP) ? false : true;
    }

    /**
     * Leaves dynamicHeadItems unchanged when nothing is stored. Stored text that is not a JSON
     * array throws to init.
     */
    private void initHeadItems(Context context) {
        String headItemsJsonValue = DynamicSPLoader.loadString(context, DYNAMIC_HEADER_ITEMS_KEY, "");
        if (!TextUtils.isEmpty(headItemsJsonValue)) {
            dynamicHeadItems = JSON.parseArray(headItemsJsonValue, DynamicHeadItem.class);
        }
    }

    /**
     * Compares the new items against those in storage, not against the dynamicHeadItems field.
     * Unless isVersionUpgrade finds a rise, it returns without saving anything; after
     * checkAppVersionUpdate clears storage, any fetch passes.
     */
    private void onFetchedConfigs(Pair<Map<String, ?>, List<DynamicHeadItem>> pair) {
        final Map<String, ?> configs = pair.first;
        final List<DynamicHeadItem> headItems = pair.second;

        String headItemsJsonValue = DynamicSPLoader.loadString(Globals.getApplication(), DYNAMIC_HEADER_ITEMS_KEY, "");
        List<DynamicHeadItem> oldHeadItems = !TextUtils.isEmpty(headItemsJsonValue)
                ? JSON.parseArray(headItemsJsonValue, DynamicHeadItem.class)
                : null;
        if (!isVersionUpgrade(oldHeadItems, headItems)) {
            return;
        }

        if (configs != null && configs.size() > 0) {
            for (final String key : configs.keySet()) {
                Object obj = configs.get(key);
                // Each config is serialized back to JSON and saved under its own key before
                // listeners hear of it, so a listener that reads storage sees the new value. Off
                // the main thread, the callback is posted and may run after the head items below
                // are saved.
                String value = JSON.toJSONString(obj);
                DynamicSPLoader.saveString(Globals.getApplication(), key, value);
                if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
                    notifyConfigChange(key, value);
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyConfigChange(key, value);
                        }
                    });
                }

            }
        }

        try {
            // Head items are saved and published only after every config is stored. If
            // serialization fails, both the stored list and the field stay unchanged.
            String newHeadItemsJsonValue = JSON.toJSONString(headItems);
            DynamicSPLoader.saveString(Globals.getApplication(), DYNAMIC_HEADER_ITEMS_KEY, newHeadItemsJsonValue);
            dynamicHeadItems = headItems;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 通知配置变化
     *
     * @param key
     * @param value
     */
    private void notifyConfigChange(String key, String value) {
        // Calls each non-null listener for the key in order. The catch wraps the whole loop, so an
        // exception from one listener skips the rest for that key.
        try {
            if (configChangeListenerMap.size() > 0) {
                List<DynamicConfigListener> temp = configChangeListenerMap.get(key);
                if (temp != null) {
                    for (int index = 0; index < temp.size(); index++) {
                        DynamicConfigListener listener = temp.get(index);
                        if (listener != null) {
                            listener.onDynamicConfigFetch(key, value);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No stored items counts as an upgrade, and no new items counts as none. Otherwise, it is an
     * upgrade when any new item's t is missing from the old list or its v is larger. Old {t:1,v:2}
     * with new {t:1,v:2}, {t:3,v:1} is an upgrade because t 3 is new; new {t:1,v:1} alone is not.
     */
    private boolean isVersionUpgrade(List<DynamicHeadItem> oldHeadItems, List<DynamicHeadItem> headItems) {
        if (oldHeadItems == null || oldHeadItems.isEmpty()) {
            return true;
        }
        if (null == headItems || headItems.isEmpty()) {
            return false;
        }
        for (DynamicHeadItem item : headItems) {
            if (item == null) {
                continue;
            }
            final DynamicHeadItem cacheItem = findItemByType(item.t, oldHeadItems);
            if ((item != null && cacheItem != null && item.v > cacheItem.v) || cacheItem == null) {
                return true;
            }
        }

        return false;
    }
}
