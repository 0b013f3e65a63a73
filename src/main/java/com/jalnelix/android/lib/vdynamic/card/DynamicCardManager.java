/*
 * Enum singleton that maps integer front types to template fetchers and keeps action listeners and
 * one front-type fetcher. init appends and initializes a VirtualViewFetcher, applies the persisted
 * card-type JSON to the front-type fetcher, then listens for config updates. It seeds fetcher
 * buffers from the supplied map and loads the files under the "dynamic" assets folder on an IO
 * executor. Each front-type lookup re-reads and parses that stored JSON to find a dynamic type,
 * then delegates to the fetcher whose getDynamicType equals it. registerFrontTypeFetcher must run
 * before init for the stored config to reach it at startup.
 */
package com.jalnelix.android.lib.vdynamic.card;

import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.fenvolin.Globals;
import com.jalnelix.android.lib.executor.VExecutorManager;
import com.jalnelix.android.lib.vdynamic.card.action.IDynamicActionListener;
import com.jalnelix.android.lib.vdynamic.card.extension.factory.VDynamicFactory;
import com.jalnelix.android.lib.vdynamic.card.extension.fetcher.VirtualViewFetcher;
import com.jalnelix.android.lib.vdynamic.card.extension.monitor.VDynamicMonitor;
import com.jalnelix.android.lib.vdynamic.card.model.CardInfo;
import com.jalnelix.android.lib.vdynamic.config.DynamicConfigManager;
import com.jalnelix.android.lib.vdynamic.config.DynamicSPLoader;
import com.jalnelix.android.lib.vdynamic.config.DynamicType;
import com.jalnelix.android.lib.vdynamic.util.DynamicAssetUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public enum DynamicCardManager {

    INSTANCE;

    /**
     * Lookups that return a fetcher take the first match, while appendBuffer and getCachedData act
     * on every fetcher with a matching type.
     */
    private List<IDynamicTemplateFetcher> fetchers = new ArrayList<>();

    private SparseArray<IDynamicActionListener> actionListeners = new SparseArray<>();

    /**
     * Stays null until registerFrontTypeFetcher; both broadcast methods do nothing while it is
     * null.
     */
    private IDynamicFrontTypeFetcher frontTypeFetcher;

    /**
     * Fetchers must exist before the memory and disk caches can route templates into them; a null
     * map skips only the memory seeding.
     */
    public void init(Map<String, Object> cards) {
        prepareFetchers();
        registerCardTypeConfigListener();
        if (cards != null) {
            prepareMemoryCache(cards);
        }
        prepareDiskCache();
    }

    /**
     * Each map key is treated as a dynamic type, and its value is appended to every fetcher of
     * that type; keys with no matching fetcher are ignored.
     */
    private void prepareMemoryCache(Map<String, Object> cards) {
        Set<String> keys = cards.keySet();
        for (String key : keys) {
            for (IDynamicTemplateFetcher fetcher : fetchers) {
                if (fetcher != null && fetcher.getDynamicType().equals(key)) {
                    fetcher.appendBuffer(cards.get(key));
                }
            }
        }
    }

    private void prepareDiskCache() {
        // Runs on the IO executor, so init returns before asset templates are copied and buffers
        // may still be filling afterwards.
        VExecutorManager.INSTANCE.io().submit(new Runnable() {
            @Override
            public void run() {
                AssetManager assetManager = Globals.getApplication().getResources().getAssets();
                if (assetManager != null) {
                    try {
                        // Each asset file name is passed with the whole fetcher list to
                        // DynamicAssetUtils; if listing fails, the IOException is only printed and
                        // no file is loaded.
                        String[] files = assetManager.list("dynamic");
                        for (String file : files) {
                            DynamicAssetUtils.copyAssetToBuffer(file, fetchers);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void registerCardTypeConfigListener() {
        // At startup the stored config drives both the full front-type override and the blacklist;
        // a missing or empty value skips both.
        String value = DynamicSPLoader.loadString(Globals.getApplication(), DynamicType.Card.getKey(),"");
        if (!TextUtils.isEmpty(value)) {
            broadcastCardTypeUpdate(value);
            broadcastBlacklistCardTypeUpdate(value);
        }
        // Later fetches are persisted, so getDynamicCardType and the next startup see the new
        // mapping, but only the blacklist is rebroadcast here.
        DynamicConfigManager.INSTANCE.addDynamicConfigListener(DynamicType.Card.getKey(), new DynamicConfigManager.DynamicConfigListener() {
            @Override
            public void onDynamicConfigFetch(String key, String data) {
                if (DynamicType.Card.getKey().equals(key)) {
                    DynamicSPLoader.saveString(Globals.getApplication(), DynamicType.Card.getKey(), data);
                    broadcastBlacklistCardTypeUpdate(data);
                }
            }
        });
    }

    /**
     * One listener per key; registering again with the same key replaces the earlier listener.
     */
    public void registerActionListener(int key, IDynamicActionListener listener) {
        if (actionListeners == null) {
            actionListeners = new SparseArray<>();
        }
        if (actionListeners.get(key) != null) {
            actionListeners.remove(key);
        }
        actionListeners.put(key, listener);
    }

    /**
     * Returns the live array, so callers see later registrations.
     */
    public SparseArray<IDynamicActionListener> getActionListener() {
        return actionListeners;
    }

    public void registerFrontTypeFetcher(IDynamicFrontTypeFetcher fetcher) {
        this.frontTypeFetcher = fetcher;
    }

    public IDynamicFrontTypeFetcher getFrontTypeFetcher() {
        return frontTypeFetcher;
    }

    public List<IDynamicTemplateFetcher> getTemplateFetchers() {
        return fetchers;
    }

    public IDynamicTemplateFetcher getTemplateFetcher(String type) {
        for (IDynamicTemplateFetcher fetcher : fetchers) {
            if (fetcher != null && fetcher.getDynamicType().equals(type)) {
                return fetcher;
            }
        }
        return null;
    }

    /**
     * 获取动态卡片类型
     */
    public String getDynamicCardType(int frontType) {
        // With stored {"a":[1,2],"blacklist":[7]}, frontType 2 returns "a" and frontType 7 returns
        // "blacklist", because no key is skipped here; no match or no stored value returns "".
        String response = DynamicSPLoader.loadString(Globals.getApplication(), DynamicType.Card.getKey(), "");
        if (!TextUtils.isEmpty(response)) {
            Map map = JSON.parseObject(response, Map.class);
            if (map != null) {
                Set<String> keys = map.keySet();
                for (String key :keys) {
                    // Each value is cast to JSONArray, so every entry must hold an array of
                    // integers.
                    JSONArray array = (JSONArray) map.get(key);
                    List<Integer> jsonArray = JSON.parseArray(array.toJSONString(), Integer.class);
                    int index = jsonArray.indexOf(frontType);
                    if (index != -1) {
                        return key;
                    }
                }
            }
        }
        return "";
    }

    /**
     * The type is resolved once per fetcher in the loop, and the template goes to every matching
     * fetcher; an unmapped front type reaches none.
     */
    public void appendBuffer(int frontType, String dynamicTemplate) {
        for (IDynamicTemplateFetcher fetcher : fetchers) {
            if (fetcher != null && fetcher.getDynamicType().equals(getDynamicCardType(frontType))) {
                fetcher.appendBuffer(dynamicTemplate);
            }
        }
    }

    /**
     * Returns the first matching fetcher's synchronous result, or null when the front type has no
     * matching fetcher.
     */
    public CardInfo getCacheDataSync(int frontType) {
        for (IDynamicTemplateFetcher fetcher : fetchers) {
            if (fetcher != null && fetcher.getDynamicType().equals(getDynamicCardType(frontType))) {
                return fetcher.getDataSync(frontType);
            }
        }
        return null;
    }

    /**
     * The listener is passed to every matching fetcher; when none matches, it is never called.
     */
    public void getCachedData(int frontType, final GetHomeDynamicDataListener listener) {
        for (IDynamicTemplateFetcher fetcher : fetchers) {
            if (fetcher != null && fetcher.getDynamicType().equals(getDynamicCardType(frontType))) {
                fetcher.getData(frontType, listener);
            }
        }
    }

    public IDynamicFactory getDynamicFactory() {
        return VDynamicFactory.getInstance();
    }

    public IDynamicMonitor getDynamicMonitor() {
        return VDynamicMonitor.getInstance();
    }

    public IDynamicTemplateFetcher getFetcher(int frontType) {
        for (IDynamicTemplateFetcher fetcher : fetchers) {
            if (fetcher != null && fetcher.getDynamicType().equals(getDynamicCardType(frontType))) {
                return fetcher;
            }
        }
        return null;
    }

    /**
     * Each call appends a new VirtualViewFetcher and then runs init on every fetcher in the list.
     */
    private void prepareFetchers() {
        fetchers.add(new VirtualViewFetcher());
        for (IDynamicTemplateFetcher fetcher : fetchers) {
            if (fetcher != null) {
                fetcher.init();
            }
        }
    }

    /**
     * Collects the front types from all keys except "blacklist" into one list;
     * {"a":[1,2],"b":[3],"blacklist":[9]} yields 1, 2 and 3 in map iteration order. Any parse
     * error is printed, and then nothing is overridden.
     */
    private void broadcastCardTypeUpdate(String response) {
        try {
            if (frontTypeFetcher != null) {
                Map map = JSON.parseObject(response, Map.class);
                List<Integer> result = new ArrayList<>();
                Set<String> keys = map.keySet();
                for (String key :keys) {
                    if("blacklist".equals(key)){
                        continue;
                    }
                    JSONArray array = (JSONArray) map.get(key);
                    List<Integer> jsonArray = JSON.parseArray(array.toJSONString(), Integer.class);
                    result.addAll(jsonArray);
                }
                frontTypeFetcher.overrideDynamicFrontType(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void broadcastBlacklistCardTypeUpdate(String response) {
        try {
            if (frontTypeFetcher != null) {
                Map map = JSON.parseObject(response, Map.class);
                // The front-type fetcher's blacklist is left untouched when the config has no
                // "blacklist" key.
                if (map.containsKey("blacklist")){
                    JSONArray array = (JSONArray) map.get("blacklist");
                    frontTypeFetcher.registerBlacklistDynamicFrontType(JSONArray.parseArray(array.toJSONString(), Integer.class));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback that getCachedData hands to the matching fetchers, which report a type and its data
     * through it.
     */
    public interface GetHomeDynamicDataListener {

        void onGetData(String type, String data);
    }
}
