/*
 * Stores, for each image URL key, the raw millisecond time last saved, and hands it back unchanged
 * as a Long. The entries live in one LruCache of at most 100 keys, persisted as a single JSON
 * string under one fixed storage key through FileUtil. A query loads and parses the stored string,
 * then reports the key's value to a listener. A save loads the same string, puts the new entry and
 * writes the whole snapshot back. The cache is not held in memory between calls, so each call
 * rereads storage.
 */
package melrelor.shop3;

import android.content.Context;
import android.text.TextUtils;
import android.util.LruCache;

import com.alibaba.fastjson.TypeReference;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.jalnelix.android.wdb.business.tool.FastJsonUtil;

import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class FollowTipCache {

    /**
     * 查询属性回调
     */
    public interface FollowTipListener {
        /**
         * Receives the stored millis, or null when the key has no entry.
         */
        void onTimeGet(Long time);
    }

    private static final byte maxEntries = 100;    //定义LruCache的最大存储数据个数

    private static volatile FollowTipCache instance; //volitile 防止指令重排
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private String cacheKey = "shop_follow_tip_float";//缓存key

    private FollowTipCache() {
    }

    /**
     * Double-checked locking; volatile makes the instance built inside the lock visible to readers
     * that skip the lock.
     */
    public static FollowTipCache getInstance() {
        if (instance == null) {
            synchronized (FollowTipCache.class) {
                if (instance == null) {
                    instance = new FollowTipCache();
                }
            }
        }
        return instance;
    }

    /**
     * 查询上次记录的时间
     *
     * @param c        context
     * @param imageUrl 缓存的key
     * @param listener 回调
     */
    public void queryFollowTip(final Context c, final String imageUrl, final FollowTipListener listener) {
        // A null listener throws immediately. A null context or key then returns silently, so the
        // listener is never called in that case.
        if (listener == null) {
            throw new RuntimeException("onTimeGetListener can not empty");
        }

        if (c == null || imageUrl == null) {
            return;
        }

        loadCache(c, cacheKey, new FileUtil.Action<LruCache<String, Long>>() {
            public void call(final LruCache<String, Long> stringLongLruCache) {
                handleCache(stringLongLruCache);
            }

            public void handleCache(LruCache<String, Long> cache) {
                // Both lookups are LruCache.get on the same key and each refreshes its recency,
                // but the query never saves, so the recency change does not persist.
                if (cache != null && cache.get(imageUrl) != null) {
                    listener.onTimeGet(cache.get(imageUrl));
                } else {
                    listener.onTimeGet(null);
                }

            }
        });

    }

    /**
     * 记录时间
     */
    public void saveFollowTip(final Context c, final Long time, final String imageUrl) {

        // A null time or an empty key is dropped silently. A null context is not rejected here;
        // loadCache instead starts from an empty cache for it.
        if (time == null || TextUtils.isEmpty(imageUrl)) {
            return;
        }

        loadCache(c, cacheKey, new FileUtil.Action<LruCache<String, Long>>() {
            public void call(final LruCache<String, Long> stringLongLruCache) {
                handleCache(stringLongLruCache);
            }

            public void handleCache(LruCache<String, Long> cache) {
                if (cache == null) {
                    cache = new LruCache<>(maxEntries);
                }
                // A repeated key overwrites the earlier time. Past 100 distinct keys, the least
                // recently used entry is evicted before saving.
                cache.put(imageUrl, time);
                saveCache(c, cache);
            }
        });
    }

    private void saveCache(final Context c, final LruCache<String, Long> cache) {
        // Nothing is written for an empty cache, and the snapshot copies the entries from least to
        // most recently used.
        if (cache != null && cache.size() != 0) {
            String json = FastJsonUtil.toJson((LinkedHashMap<String, Long>) cache.snapshot());
            if (TextUtils.isEmpty(json)) return;
            FileUtil.saveString(c, cacheKey, json);
        }
    }

    private void loadCache(final Context c, final String cacheKey, final FileUtil.Action<LruCache<String, Long>> action) {
        if (action == null) return;
        // Without a context or storage key, the action receives an empty cache rather than the
        // stored data.
        if (c == null || TextUtils.isEmpty(cacheKey)) {
            action.call(new LruCache<String, Long>(maxEntries));
            return;
        }
        FileUtil.loadString(c, cacheKey, new FileUtil.Action<String>() {
            public void call(String s) {
                onStringLoaded(s);
            }

            public void onStringLoaded(String value) {
                LruCache<String, Long> cache = parseCache(value, maxEntries);
                action.call(cache);
            }
        });
    }

    private LruCache<String, Long> parseCache(String value, int cacheSize) {
        LruCache<String, Long> result = new LruCache(cacheSize);
        LinkedHashMap<String, Long> tempCache = FastJsonUtil.fromJson(value, new TypeReference<LinkedHashMap<String, Long>>() {
        });
        int loadedSize = 0;
        if (tempCache != null) {
            loadedSize = tempCache.size();
        }
        // With fromJson giving null or an empty map, capacity is 0 and an empty cache comes back.
        // Otherwise the entry count is capped by cacheSize, which the LruCache also enforces on
        // every put.
        int capacity = loadedSize > cacheSize ? cacheSize : loadedSize;
        if (capacity <= 0) return result;
        Set<Map.Entry<String, Long>> entrySet = tempCache.entrySet();
        Iterator<Map.Entry<String, Long>> iterator = entrySet.iterator();
        while (iterator.hasNext() && capacity >= 0) {
            Map.Entry<String, Long> stringLongEntry = iterator.next();
            result.put(stringLongEntry.getKey(), stringLongEntry.getValue());
            capacity--;
        }
        return result;
    }

}
