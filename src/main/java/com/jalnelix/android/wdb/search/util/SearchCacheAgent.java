/*
 * Keeps product and shop search history in two in-memory LruCaches, each capped at 20 entries and
 * backed by a JSON string in StorageUtil stored under the CacheType name. The first getCaches for
 * a type reads that string asynchronously, rebuilds a cache from it and keeps it in the singleton.
 * Later calls get the held cache at once. addSearchItem changes memory only, so history is
 * persisted only after saveSuggestCache writes a snapshot back, and clearSuggestCache empties both
 * memory and storage.
 */
package com.jalnelix.android.wdb.search.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.LruCache;

import com.alibaba.fastjson.TypeReference;
import com.jalnelix.android.wdb.business.tool.FastJsonUtil;
import com.jalnelix.android.wdb.search.model.response.SearchSuggestBean;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 搜索建议缓存类，对内存和文件进行缓存
 */
public class SearchCacheAgent {
    /**
     * Per-type capacity: a cache built with 20 drops its least recently used entry when a 21st key
     * is put.
     */
    private final static byte MAX_SIZE = 20;
    /**
     * Null until the first load for its type finishes; after that the same instance is reused and
     * changed in place by every caller.
     */
    private LruCache<String, SearchSuggestBean> productCaches;
    private LruCache<String, SearchSuggestBean> shopCaches;

    /**
     * volatile so the double-checked lock in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile SearchCacheAgent sCacheAgent;

    private SearchCacheAgent() {
    }

    public static SearchCacheAgent getInstance() {
        if (sCacheAgent == null) {
            synchronized (SearchCacheAgent.class) {
                if (sCacheAgent == null) {
                    sCacheAgent = new SearchCacheAgent();
                }
            }
        }
        return sCacheAgent;
    }

    /**
     * 获取缓存
     *
     * @param context   上下文环境
     * @param cacheType 缓存类型
     * @param callback  结果回调
     */
    public void getCaches(final Context context, final String cacheType, final StorageUtil.ResultCallback<LruCache<String, SearchSuggestBean>> callback) {
        if (callback == null || TextUtils.isEmpty(cacheType) || context == null) {
            return;
        }
        // cacheType must be the exact name of a CacheType constant, as produced by
        // CacheType.PRODUCT.name() or CacheType.SHOP.name().
        CacheType type = CacheType.valueOf(cacheType);
        if (type == null) {
            return;
        }
        switch (type) {
            case PRODUCT:
                getProductCaches(context, callback);
                break;
            case SHOP:
                getShopCaches(context, callback);
                break;
        }
    }

    /**
     * 异步获取商品搜索历史
     */
    private void getProductCaches(Context context, final StorageUtil.ResultCallback<LruCache<String, SearchSuggestBean>> callback) {
        // A cache already in memory is passed back at once on the caller's thread; otherwise the
        // callback fires later, from the storage read.
        if (productCaches != null) {
            callback.call(productCaches);
            return;
        }
        loadHistoryCache(context, CacheType.PRODUCT.name(), callback);
    }

    /**
     * 异步获取店铺搜索历史
     */
    private void getShopCaches(Context context, final StorageUtil.ResultCallback<LruCache<String, SearchSuggestBean>> callback) {
        if (shopCaches != null) {
            callback.call(shopCaches);
            return;
        }
        loadHistoryCache(context, CacheType.SHOP.name(), callback);
    }

    /**
     * 加载缓存数据
     * @param context   上下文环境
     * @param cacheType 缓存类型，同时作为存储的key
     * @param callback  结果回调
     */
    private void loadHistoryCache(final Context context, final String cacheType, final StorageUtil.ResultCallback<LruCache<String, SearchSuggestBean>> callback) {
        if (callback == null) {
            return;
        }
        if (context == null || TextUtils.isEmpty(cacheType)) {
            callback.call(new LruCache<String, SearchSuggestBean>(MAX_SIZE));
        }
        // Reads under the key equal to the type name, the same key saveSuggestCache writes and
        // clearSuggestCache removes.
        StorageUtil.getStringAsync(context, cacheType, new StorageUtil.ResultCallback<String>() {
            @Override
            public void call(String result) {
                LruCache<String, SearchSuggestBean> cache = getSuggestCache(result, MAX_SIZE);
                // If another load for this type finished first, the held cache wins and the
                // freshly parsed one is discarded, so all callers share one instance.
                if (CacheType.PRODUCT.name().equals(cacheType)) {
                    if (productCaches == null) {
                        productCaches = cache;
                    }
                    cache = productCaches;
                } else if (CacheType.SHOP.name().equals(cacheType)) {
                    if (shopCaches == null) {
                        shopCaches = cache;
                    }
                    cache = shopCaches;
                }
                callback.call(cache);
            }
        });
    }

    /**
     * 获取历史数据，并处理为LruCache对象
     *
     * @param hisString 历史字符串
     * @param maxSize   存储的最大值
     * @return 历史的LruCache
     */
    private LruCache<String, SearchSuggestBean> getSuggestCache(String hisString, int maxSize) {
        // Builds a fresh cache even for empty or unparsable text, so every return gives a non-null
        // cache.
        LruCache<String, SearchSuggestBean> result = new LruCache<>(maxSize);
        if (TextUtils.isEmpty(hisString)) {
            return result;
        }

        // Parsed into a LinkedHashMap so entries come back in their stored order, which is the
        // least-to-most-recently-used order snapshot() produced on save.
        LinkedHashMap<String, SearchSuggestBean> linkedCaches = FastJsonUtil.fromJson(hisString, new TypeReference<LinkedHashMap<String, SearchSuggestBean>>() {
        });
        // The copy count is the stored size capped at maxSize: 25 stored entries give 20, and a
        // failed parse gives 0 and an empty cache.
        int canCopySize = linkedCaches == null ? 0 : linkedCaches.size();
        if (canCopySize > maxSize) {
            canCopySize = maxSize;
        }
        if (canCopySize <= 0) {
            return result;
        }
        // Putting entries in stored order rebuilds their recency, so the oldest history is evicted
        // first once the cache is full.
        Iterator<Map.Entry<String, SearchSuggestBean>> in = linkedCaches.entrySet().iterator();
        while (in.hasNext() & canCopySize-- >= 0) {
            Map.Entry<String, SearchSuggestBean> item = in.next();
            result.put(item.getKey(), item.getValue());
        }
        return result;
    }

    /**
     * 保存缓存数据
     *
     * @param context 上下文环境
     * @param cacheType 缓存类型
     */
    public void saveSuggestCache(final Context context, final String cacheType) {
        if (context == null || TextUtils.isEmpty(cacheType)) {
            return;
        }
        CacheType type = CacheType.valueOf(cacheType);
        if (type == null) {
            return;
        }
        getCaches(context, cacheType, new StorageUtil.ResultCallback<LruCache<String, SearchSuggestBean>>() {
            @Override
            public void call(LruCache<String, SearchSuggestBean> cache) {
                // snapshot() copies the entries from least to most recently used, and serializing
                // that copy keeps the order for the next load.
                LinkedHashMap<String, SearchSuggestBean> stringSearchSuggestBeanLinkedHashMap = (LinkedHashMap<String, SearchSuggestBean>) cache.snapshot();
                String jsonHis = FastJsonUtil.toJson(stringSearchSuggestBeanLinkedHashMap);
                // A null serialization is stored as an empty string, which loads back as an empty
                // cache.
                if (jsonHis == null) {
                    jsonHis = "";
                }
                StorageUtil.putString(context, cacheType, jsonHis);
            }
        });
    }

    /**
     * 根据类型清理指定缓存
     *
     * @param context   上下文环境
     * @param cacheType 缓存类型
     */
    public void clearSuggestCache(Context context, String cacheType) {
        if (context == null || TextUtils.isEmpty(cacheType)) {
            return;
        }
        CacheType type = CacheType.valueOf(cacheType);
        if (type == null) {
            return;
        }
        switch (type) {
            case PRODUCT:
                if (productCaches != null) {
                    productCaches.evictAll();
                }
                break;
            case SHOP:
                if (shopCaches != null) {
                    shopCaches.evictAll();
                }
                break;
        }
        // Runs even when the memory cache was never loaded, so the stored history is removed
        // either way.
        StorageUtil.remove(context, type.name());
    }

    /**
     * 清理所有缓存
     *
     * @param context 上下文环境
     */
    public void clearAllCache(Context context) {
        clearSuggestCache(context, CacheType.PRODUCT.name());
        clearSuggestCache(context, CacheType.SHOP.name());
    }

    /**
     * 写入一条历史记录
     * @param context 上下文环境
     * @param keyword 搜索词
     * @param cacheType 缓存类型
     */
    public void addSearchItem(final Context context, final String keyword, final String cacheType) {
        // context is not checked here; getCaches drops the call when it is null, so nothing is
        // recorded.
        if (TextUtils.isEmpty(keyword) || TextUtils.isEmpty(cacheType)) {
            return;
        }
        CacheType type = CacheType.valueOf(cacheType);
        if (type == null) {
            return;
        }
        // Entries are keyed by the keyword itself, so adding the same keyword again replaces the
        // old entry and makes it the most recently used.
        final SearchSuggestBean suggest = new SearchSuggestBean();
        suggest.name = keyword;
        suggest.type = "history";
        suggest.dict = cacheType;
        getCaches(context, cacheType, new StorageUtil.ResultCallback<LruCache<String, SearchSuggestBean>>() {
            @Override
            public void call(LruCache<String, SearchSuggestBean> cache) {
                if (cache != null) {
                    cache.put(keyword, suggest);
                }
            }
        });
    }

    public enum CacheType {
        PRODUCT,
        SHOP
    }

}
