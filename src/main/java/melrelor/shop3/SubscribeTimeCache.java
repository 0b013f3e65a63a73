/*
 * Keeps a reminder time for each tag in an LRU cache of up to 100 entries that exists only as JSON
 * in one file. Every read and every save first loads and parses the whole file through FileUtil,
 * and a save then writes the updated cache back. Results come through callbacks because loading
 * goes through FileUtil's callback-based loadString. The singleton holds no cache in memory, only
 * the file name.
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

/**
 * 按提醒标签缓存提醒时间，持久化到文件
 */
public class SubscribeTimeCache {
    /**
     * Maximum number of tags kept; beyond it, LruCache evicts the least recently used tag.
     */
    private static final byte DEFAULT_CACHE_SIZE = 100;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile SubscribeTimeCache instance;
    private String cacheFileName = "shop_on_sale_subscribe_cache";

    private SubscribeTimeCache() {
    }

    public static SubscribeTimeCache getInstance() {
        if (instance == null) {
            synchronized (SubscribeTimeCache.class) {
                if (instance == null) {
                    instance = new SubscribeTimeCache();
                }
            }
        }
        return instance;
    }

    /**
     * 获取上次提醒时间
     */
    public void getLastTime(final Context context, final String reminderTag, final OnTimeGetListener onTimeGetListener) {
        if (onTimeGetListener == null) {
            throw new RuntimeException("onTimeGetListener can not empty");
        }
        // Returns without calling the listener, so callers get no answer for a null context or an
        // empty tag.
        if (context == null || TextUtils.isEmpty(reminderTag)) {
            return;
        }

        loadCache(context, cacheFileName, new FileUtil.Action<LruCache<String, Long>>() {
            @Override
            public void call(LruCache<String, Long> stringLongLruCache) {
                if (stringLongLruCache != null) {
                    // Null when the tag has no saved time; the lookup marks the tag as recent only
                    // in this loaded copy, which is not written back.
                    onTimeGetListener.onTimeGet(stringLongLruCache.get(reminderTag));
                } else {
                    onTimeGetListener.onTimeGet(null);
                }
            }
        });
    }

    /**
     * 保存时间
     */
    public void saveTime(final Context context, final Long time, final String reminderTag) {
        // Null times and empty tags are ignored without writing anything.
        if (time == null || TextUtils.isEmpty(reminderTag)) {
            return;
        }

        loadCache(context, cacheFileName, new FileUtil.Action<LruCache<String, Long>>() {
            @Override
            public void call(LruCache<String, Long> stringLongLruCache) {
                // Fallback only; loadCache as written always passes a non-null cache, which is
                // empty when the file holds nothing usable.
                if (stringLongLruCache == null) {
                    stringLongLruCache = new LruCache<String, Long>(DEFAULT_CACHE_SIZE);
                }
                // Putting an existing tag replaces its time and makes it the most recent; the
                // whole cache is then rewritten to the file.
                stringLongLruCache.put(reminderTag, time);
                saveCache(context, stringLongLruCache);
            }
        });
    }

    //******************************************************Cache*******************************************************************************

    private void saveCache(final Context context, LruCache<String, Long> cache) {
        // An empty cache never overwrites the file.
        if (cache == null || cache.size() == 0) {
            return;
        }

        // The snapshot lists entries from least to most recently used, so the JSON keeps recency
        // order.
        LinkedHashMap<String, Long> linkedHashMap = (LinkedHashMap<String, Long>) cache.snapshot();
        final String cacheStr = FastJsonUtil.toJson(linkedHashMap);
        if (TextUtils.isEmpty(cacheStr)) {
            return;
        }

        // Always writes to the instance's file name field.
        FileUtil.saveString(context, cacheFileName, cacheStr);
    }

    private void loadCache(final Context context, final String cacheFileName, final FileUtil.Action<LruCache<String, Long>> action) {
        if (action == null) {
            return;
        }

        // Without a context or a file name, the action gets an empty cache instead of file
        // contents.
        if (context == null || TextUtils.isEmpty(cacheFileName)) {
            action.call(new LruCache<String, Long>(DEFAULT_CACHE_SIZE));
            return;
        }

        FileUtil.loadString(context, cacheFileName, new FileUtil.Action<String>() {
            @Override
            public void call(String s) {
                // Missing or unparseable file contents give an empty cache.
                LruCache<String, Long> cache = parseCache(s, DEFAULT_CACHE_SIZE);
                action.call(cache);
            }
        });
    }

    private LruCache<String, Long> parseCache(String cacheStr, int maxSize) {
        LruCache<String, Long> result = new LruCache<>(maxSize);
        LinkedHashMap<String, Long> linkedHashMap = FastJsonUtil.fromJson(
                cacheStr,
                new TypeReference<LinkedHashMap<String, Long>>() {
                }
        );

        int length;
        if (linkedHashMap != null) {
            length = linkedHashMap.size();
        } else {
            length = 0;
        }

        // Caps the count at maxSize; e.g. a file holding 3 tags gives 3.
        int cacheSize = length > maxSize ? maxSize : length;
        if (cacheSize <= 0) {
            return result;
        }
        Iterator<Map.Entry<String, Long>> iterator = linkedHashMap.entrySet().iterator();
        while (iterator.hasNext() && cacheSize >= 0) {
            Map.Entry<String, Long> stringLongEntry = iterator.next();
            // Entries go in in file order, so the last one read becomes the most recently used.
            result.put(stringLongEntry.getKey(), stringLongEntry.getValue());
            cacheSize--;
        }
        return result;
    }

    public interface OnTimeGetListener {
        void onTimeGet(Long time);
    }
}
