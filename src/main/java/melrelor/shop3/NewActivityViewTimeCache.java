/*
 * Tracks, for each activity code, the millisecond time that activity was last shown, persisted as
 * one JSON string through FileUtil under a fixed storage key. Queries and records both load and
 * parse the whole stored LruCache, capped at 100 codes. A record then updates one code and writes
 * the full snapshot back, while a query only reads. The stored time goes to the listener
 * unchanged, without date formatting. No copy is kept in memory between calls.
 */
package melrelor.shop3;

import android.content.Context;
import android.text.TextUtils;
import android.util.LruCache;

import com.alibaba.fastjson.TypeReference;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.jalnelix.android.wdb.business.tool.FastJsonUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class NewActivityViewTimeCache {

    /**
     * 传参, 查询属性回调
     */
    public interface ViewTimeListener {
        /**
         * Receives the stored millis, or null when the code was never recorded.
         */
        void onTimeGet(Long time);
    }

    private static final byte maxEntries = 100;    //定义LruCache的最大存储数据个数

    private static volatile NewActivityViewTimeCache instance; //volitile 防止指令重排
    private String cacheKey = "shop_new_activity_view_time_cache";//活动展示时间缓存key

    private NewActivityViewTimeCache() {
    }

    /**
     * Double-checked locking with a volatile field, so a lock-free read sees a fully built
     * instance.
     */
    public static NewActivityViewTimeCache getInstance() {
        if (instance == null) {
            synchronized (NewActivityViewTimeCache.class) {
                if (instance == null) {
                    instance = new NewActivityViewTimeCache();
                }
            }
        }
        return instance;
    }

    /**
     * 查询当前的活动上次展示的时间
     *
     * @param c            context
     * @param activityCode 缓存的key
     * @param listener     回调
     */
    public void queryViewTime(final Context c, final String activityCode, final ViewTimeListener listener) {
        // A null listener is rejected with an exception before any other check runs.
        if (listener == null) {
            throw new RuntimeException("onTimeGetListener can not empty");
        }

        // Unlike FollowTipCache, an empty code is rejected here as well as a null one. Both cases
        // return without calling the listener.
        if (c == null || TextUtils.isEmpty(activityCode)) {
            return;
        }

        loadCache(c, cacheKey, new FileUtil.Action<LruCache<String, Long>>() {
            public void call(final LruCache<String, Long> stringLongLruCache) {
                handleCache(stringLongLruCache);
            }

            public void handleCache(LruCache<String, Long> cache) {
                if (cache != null) {
                    // The lookup is passed straight through, so an unknown code arrives as null.
                    // The get also refreshes recency, but that is never saved.
                    listener.onTimeGet(cache.get(activityCode));
                } else {
                    listener.onTimeGet(System.currentTimeMillis());
                }
            }
        });

    }

    /**
     * 记录当前的活动上次展示的时间
     */
    public void recordViewTime(final Context c, final Long time, final String activityCode) {

        if (time == null || TextUtils.isEmpty(activityCode)) {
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
                // A repeated code overwrites its earlier time and becomes the most recent entry. A
                // 101st code evicts the least recently used one.
                cache.put(activityCode, time);
                saveCache(c, cache);
            }
        });
    }

    private void saveCache(final Context c, final LruCache<String, Long> cache) {
        // An empty cache is skipped, so the stored string is only ever replaced by a non-empty
        // snapshot.
        if (cache != null && cache.size() != 0) {
            String json = FastJsonUtil.toJson((LinkedHashMap<String, Long>) cache.snapshot());
            if (TextUtils.isEmpty(json)) return;
            FileUtil.saveString(c, cacheKey, json);
        }
    }

    private void loadCache(final Context c, final String cacheKey, final FileUtil.Action<LruCache<String, Long>> action) {
        if (action == null) return;
        // With no context or storage key, the action works on a fresh empty cache instead of the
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
        // Capacity is the smaller of the parsed entry count and cacheSize. If it is 0 or less, for
        // a null or empty parse, an empty cache is returned.
        int capacity = loadedSize > cacheSize ? cacheSize : loadedSize;
        if (capacity <= 0) return result;
        Set<Map.Entry<String, Long>> entrySet = tempCache.entrySet();
        Iterator<Map.Entry<String, Long>> iterator = entrySet.iterator();
        // Entries are put in the parsed map's order, while the LruCache keeps at most cacheSize of
        // them.
        while (iterator.hasNext() && capacity >= 0) {
            Map.Entry<String, Long> stringLongEntry = iterator.next();
            result.put(stringLongEntry.getKey(), stringLongEntry.getValue());
            capacity--;
        }
        return result;
    }

}
