/*
 * Keeps up to MAX_SIZE tag keywords in recency order in memory and persists them as JSON through
 * FileUtil, under the CacheType name. The first getCaches call loads the stored JSON into an
 * LruCache and keeps it in tagCaches; later calls hand the same instance to the action.
 * addSearchItem changes only the in-memory cache, so saveSuggestCache must run to write it back,
 * and clearSuggestCache empties both copies. Type strings must be CacheType names, because
 * Enum.valueOf throws IllegalArgumentException for any other value.
 */
package com.fenvolin.qualator.buyer.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.LruCache;

import com.alibaba.fastjson.TypeReference;
import com.jalnelix.android.wdb.business.tool.FastJsonUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class TagsCacheAgent {
    private LruCache<String, String> tagCaches;

    private static final byte MAX_SIZE = 10;

    /**
     * volatile so that the double-checked lazy creation in getInstance publishes a fully
     * constructed instance.
     */
    private static volatile TagsCacheAgent cacheAgent;

    private TagsCacheAgent() {
    }

    public static TagsCacheAgent getInstance() {
        if (cacheAgent == null) {
            synchronized (TagsCacheAgent.class) {
                if (cacheAgent == null) {
                    cacheAgent = new TagsCacheAgent();
                }
            }
        }
        return cacheAgent;
    }

    /**
     * Does nothing when action, type or context is missing; TAGCACHE is the only type handled.
     */
    public void getCaches(final Context context,
                          final String search_type,
                          final FileUtil.Action<LruCache<String, String>> action) {
        if (action == null || TextUtils.isEmpty(search_type) || context == null) {
            return;
        }
        CacheType type = CacheType.valueOf(search_type);
        if (type != null) {
            switch (type) {
                case TAGCACHE:
                    getTagCaches(context, action);
                    break;
            }
        }
    }

    private void getTagCaches(final Context context, final FileUtil.Action<LruCache<String, String>> action) {
        // Once loaded, the action runs immediately with the shared instance, so changes made
        // through it stay in memory.
        if (tagCaches != null) {
            action.call(tagCaches);
        } else {
            loadHistoryCache(context, CacheType.TAGCACHE.name(), action);
        }
    }

    private void loadHistoryCache(final Context context, final String key, final FileUtil.Action<LruCache<String, String>> action) {
        if (action == null) {
            return;
        }
        if (context == null || TextUtils.isEmpty(key)) {
            action.call(new LruCache(MAX_SIZE));
        }
        // The stored value is parsed into a new cache, kept in tagCaches when the key is TAGCACHE,
        // and passed to the action.
        FileUtil.loadString(context, key, new FileUtil.Action<String>() {
            @Override
            public void call(String data) {
                LruCache cache = getSuggestCache(data, MAX_SIZE);
                if (CacheType.TAGCACHE.name().equals(key)) {
                    tagCaches = cache;
                }
                action.call(cache);
            }
        });
    }

    /**
     * Rebuilds the cache from a JSON object in its stored order. saveSuggestCache writes
     * snapshot(), which runs from least to most recently used, so reinserting in that order
     * restores the recency ranking. The LruCache bound of maxSize caps the result however many
     * entries were stored.
     */
    private LruCache<String, String> getSuggestCache(String json, int maxSize) {
        LruCache<String, String> cache = new LruCache(maxSize);
        if (!TextUtils.isEmpty(json)) {
            LinkedHashMap<String, String> tagCache = FastJsonUtil.fromJson(json, new TypeReference<LinkedHashMap<String, String>>() {
            });
            int size = tagCache != null ? tagCache.size() : 0;
            if (size > maxSize) {
                size = maxSize;
            }
            if (size > 0) {
                Iterator<Map.Entry<String, String>> iterator = tagCache.entrySet().iterator();
                while (iterator.hasNext() && size-- >= 0) {
                    Map.Entry<String, String> entry = iterator.next();
                    cache.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return cache;
    }

    public void saveSuggestCache(final Context context,final String search_type) {
        if (context == null || TextUtils.isEmpty(search_type)) {
            return;
        }
        CacheType type = CacheType.valueOf(search_type);
        if (type == null) {
            return;
        }
        getCaches(context, search_type, new FileUtil.Action<LruCache<String, String>>() {
            @Override
            public void call(LruCache<String, String> data) {
                // snapshot() returns a copy, so serializing it does not change the live cache's
                // order.
                String json = FastJsonUtil.toJson(data.snapshot());
                json = (json == null ? "" : json);
                FileUtil.saveString(context, search_type, json);
            }
        });
    }

    public void clearSuggestCache(Context context, String cacheType) {
        if (context == null || TextUtils.isEmpty(cacheType)) {
            return;
        }
        CacheType type = CacheType.valueOf(cacheType);
        if (type == null) {
            return;
        }
        switch (type) {
            case TAGCACHE:
                if (tagCaches != null) {
                    tagCaches.evictAll();
                }
                break;
        }
        // The stored value is cleared even when nothing was loaded into memory.
        FileUtil.clearValue(context, type.name());
    }

    public void clearAllCache(Context context) {
        clearSuggestCache(context, CacheType.TAGCACHE.name());
    }

    /**
     * The keyword is both key and value. Adding an existing keyword moves it to most recent, and
     * the eldest entry is evicted once MAX_SIZE is exceeded. Nothing is stored until
     * saveSuggestCache runs.
     */
    public void addSearchItem(Context context, final String keyword, final String cacheType) {
        if (!TextUtils.isEmpty(keyword) && !TextUtils.isEmpty(cacheType)) {
            CacheType type = CacheType.valueOf(cacheType);
            if (type != null) {
                getCaches(context, cacheType, new FileUtil.Action<LruCache<String, String>>() {
                    @Override
                    public void call(LruCache<String, String> cache) {
                        if (cache != null) {
                            cache.put(keyword, keyword);
                        }
                    }
                });
            }
        }
    }

    public enum CacheType {
        TAGCACHE
    }
}
