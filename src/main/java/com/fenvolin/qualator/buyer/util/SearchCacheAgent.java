/*
 * Keeps search-history suggestions for products and for shops in two in-memory LRU caches backed
 * by preference strings. Each cache loads lazily: the first load reads the JSON stored under the
 * type's enum name, builds a cache capped at 20 entries for products or 10 for shops and keeps it
 * in a field, and later loads hand back that same object. saveHistory moves a name to the newest
 * end and refreshCache writes the whole cache back as JSON, keeping memory and preferences in
 * step; clearCache empties both. Type strings must be exactly PRODUCT or SHOP, since Enum.valueOf
 * throws IllegalArgumentException for any other name.
 */
package com.fenvolin.qualator.buyer.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.LruCache;

import com.google.gson.reflect.TypeToken;
import com.fenvolin.qualator.buyer.model.search.SearchSuggestBean;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 搜索联想的本地缓存代理
 */
public class SearchCacheAgent {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile SearchCacheAgent instance;

    public enum CacheType {
        PRODUCT,
        SHOP,
    }

    /**
     * Null until first loaded; afterwards every load returns this same object, so a caller that
     * changes it changes the shared cache.
     */
    LruCache<String, SearchSuggestBean> productCache;
    LruCache<String, SearchSuggestBean> shopCache;

    private SearchCacheAgent() {

    }

    public static SearchCacheAgent getInstance() {
        if (instance == null) {
            synchronized (SearchCacheAgent.class) {
                if (instance == null) {
                    instance = new SearchCacheAgent();
                }
            }
        }
        return instance;
    }

    /**
     * 加载缓存（优先缓存，缓存为空则本地读取数据）
     *
     * @param type    cache's dict field
     */
    public void loadCache(final Context context, final String type, final PreferenceHelper.ValueCallback<LruCache<String, SearchSuggestBean>> valueCallback) {
        if (valueCallback == null || TextUtils.isEmpty(type) || context == null) {
            return;
        }
        CacheType cacheType = CacheType.valueOf(type);
        if (cacheType == null) {
            return;
        }
        switch (cacheType) {
            case PRODUCT:
                loadProductCache(context, valueCallback);
                break;
            case SHOP:
                loadShopCache(context, valueCallback);
                break;
        }
    }

    private void loadProductCache(final Context context, final PreferenceHelper.ValueCallback<LruCache<String, SearchSuggestBean>> valueCallback) {
        // A cache already built is returned at once without reading preferences.
        if (productCache != null) {
            valueCallback.onValue(productCache);
        } else {
            fetchCache(context, CacheType.PRODUCT.name(), valueCallback);
        }
    }

    private void loadShopCache(final Context context, final PreferenceHelper.ValueCallback<LruCache<String, SearchSuggestBean>> valueCallback) {
        if (shopCache != null) {
            valueCallback.onValue(shopCache);
        } else {
            fetchCache(context, CacheType.SHOP.name(), valueCallback);
        }
    }

    private void fetchCache(final Context context, final String type, final PreferenceHelper.ValueCallback<LruCache<String, SearchSuggestBean>> valueCallback) {
        if (valueCallback == null) {
            return;
        }
        if (context == null || TextUtils.isEmpty(type)) {
            valueCallback.onValue(new LruCache<String, SearchSuggestBean>(10));
        }
        PreferenceHelper.getValue(context, type, new PreferenceHelper.ValueCallback<String>() {
            @Override
            public void onValue(String value) {
                // 最大缓存数
                int maxLen = 10;
                // Product history keeps up to 20 entries, shop history the default 10.
                if (CacheType.PRODUCT.name().equalsIgnoreCase(type)) {
                    maxLen = 20;
                }
                LruCache<String, SearchSuggestBean> cache = buildCache(value, maxLen);
                switch (CacheType.valueOf(type)) {
                    case PRODUCT:
                        productCache = cache;
                        break;
                    case SHOP:
                        shopCache = cache;
                        break;
                }
                valueCallback.onValue(cache);
            }
        });
    }

    private LruCache<String, SearchSuggestBean> buildCache(String cacheStr, int maxLen) {
        LruCache<String, SearchSuggestBean> cache = new LruCache<String, SearchSuggestBean>(maxLen);
        // An empty or missing string yields an empty cache. Entries are put in stored order, so
        // stored a, b, c give a cache where c is the most recently used; LruCache evicts the least
        // recently used once it holds more than maxLen.
        if (!TextUtils.isEmpty(cacheStr)) {
            LinkedHashMap<String, SearchSuggestBean> historyMap = (LinkedHashMap<String, SearchSuggestBean>) JsonParser.parse(cacheStr,
                    new TypeToken<LinkedHashMap<String, SearchSuggestBean>>() {
                    });
            int size = historyMap == null ? 0 : historyMap.size();
            size = size > maxLen ? maxLen : size;
            if (size > 0) {
                Iterator<Map.Entry<String, SearchSuggestBean>> iterator = historyMap.entrySet().iterator();
                for (; size >= 0 & iterator.hasNext(); size--) {
                    Map.Entry<String, SearchSuggestBean> next = iterator.next();
                    cache.put(next.getKey(), next.getValue());
                }
            }
        }
        return cache;
    }

    /**
     * 更新缓存，并执行持久化工作
     */
    public void refreshCache(final Context context, final String type) {
        if (context == null || TextUtils.isEmpty(type) || CacheType.valueOf(type) == null) {
            return;
        }
        loadCache(context, type, new PreferenceHelper.ValueCallback<LruCache<String, SearchSuggestBean>>() {
            @Override
            public void onValue(LruCache<String, SearchSuggestBean> value) {
                if (value != null) {
                    // Access-ordered map, but entries are only put, never read, so it keeps the
                    // snapshot's order from least to most recently used, which buildCache restores
                    // on the next load.
                    LinkedHashMap<String, SearchSuggestBean> map = new LinkedHashMap<String, SearchSuggestBean>(value.size(), 1, true);
                    for (Map.Entry<String, SearchSuggestBean> entry : value.snapshot().entrySet()) {
                        // 已经有序，可正向迭代
                        map.put(entry.getKey(), entry.getValue());
                    }
                    String json = JsonParser.toJson(map);
                    CacheType cacheType = CacheType.valueOf(type);
                    if (cacheType == null) {
                        return;
                    }
                    switch (cacheType) {
                        case PRODUCT:
                            // The cache just serialized becomes the shared one before its JSON is
                            // written under the type's name.
                            productCache = value;
                            break;
                        case SHOP:
                            shopCache = value;
                            break;
                    }
                    PreferenceHelper.putString(context, type, json);
                }
            }
        });
    }

    /**
     * 清除指定类型的缓存
     *
     * @param type    对应的dict类型
     */
    public void clearCache(final Context context, final String type) {
        if (context == null || TextUtils.isEmpty(type)) {
            return;
        }
        CacheType cacheType = CacheType.valueOf(type);
        if (cacheType == null) {
            return;
        }
        switch (cacheType) {
            case PRODUCT:
                if (productCache != null) {
                    productCache.evictAll();
                }
                break;
            case SHOP:
                if (shopCache != null) {
                    shopCache.evictAll();
                }
                break;
        }
        // The preference key is the enum name, the same key that fetchCache reads and refreshCache
        // writes.
        PreferenceHelper.remove(context, cacheType.name());
    }

    /**
     * 清除商品和店铺的搜索缓存
     */
    public void clearAll(Context context) {
        clearCache(context, SearchCacheAgent.CacheType.PRODUCT.name());
        clearCache(context, SearchCacheAgent.CacheType.SHOP.name());
    }

    /**
     * 保存历史搜索记录
     */
    public void saveHistory(final Context context, final String name, final String type) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(type) || CacheType.valueOf(type) == null) {
            return;
        }
        final SearchSuggestBean suggestBean = new SearchSuggestBean();
        suggestBean.name = name;
        suggestBean.type = "history";
        suggestBean.dict = type;
        loadCache(context, type, new PreferenceHelper.ValueCallback<LruCache<String, SearchSuggestBean>>() {
            @Override
            public void onValue(LruCache<String, SearchSuggestBean> value) {
                if (value != null) {
                    // Remove then put leaves one entry per name at the newest end, so searching a
                    // name again moves it to the front of the history.
                    value.remove(suggestBean.name); // 去重
                    value.put(suggestBean.name, suggestBean); // 新属性值放在最后，即最新
                    // refreshCache loads the same in-memory cache just changed and persists it.
                    refreshCache(context, type);
                }
            }
        });
    }
}
