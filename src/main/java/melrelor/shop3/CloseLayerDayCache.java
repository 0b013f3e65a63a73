/*
 * Keeps, for each string key, the millisecond time last recorded, and reports it back as a
 * yyyy-MM-dd day string. All keys share one LruCache of up to 100 entries, stored through FileUtil
 * as a single JSON string under a fixed storage key. Every query and every record first loads and
 * parses that whole string. A record then puts its entry and writes the full snapshot back, while
 * a query only reads. Results reach the caller through a listener from inside the load callback,
 * never as a return value.
 */
package melrelor.shop3;

import android.content.Context;
import android.text.TextUtils;
import android.util.LruCache;

import com.alibaba.fastjson.TypeReference;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.jalnelix.android.wdb.business.tool.FastJsonUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CloseLayerDayCache {

    public interface DayGetListener{
        void onDataGet(String daytag);
    }
    /**
     * Held as a byte, so any value here is limited to 127. Once a put would exceed this count, the
     * LruCache evicts its least recently used entry.
     */
    private static final byte maxEntries = 100;    //定义LruCache的最大存储数据个数

    private static volatile CloseLayerDayCache instance; //volitile 防止指令重排
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private String cacheKey = "shop_close_layer_day_cache";//overlay关闭时间缓存key


    private CloseLayerDayCache() {
    }

    /**
     * Double-checked locking: the volatile field lets threads that read it without the lock see
     * the instance fully built inside the lock.
     */
    public static CloseLayerDayCache getInstance() {
        if (instance == null) {
            synchronized (CloseLayerDayCache.class) {
                if (instance == null) {
                    instance = new CloseLayerDayCache();
                }
            }
        }
        return instance;
    }

    public void queryDate(final Context c, final String key, final DayGetListener listener){
        if (listener == null){
            // A missing listener fails at once. A null context or key, checked after that, returns
            // without ever calling the listener.
            throw new RuntimeException("onTimeGetListener can not empty");
        }

        if (c == null || key == null){
            return;
        }

        loadCache(c, cacheKey, new FileUtil.Action<LruCache<String, Long>>() {
            @Override
            public void call(LruCache<String, Long> stringLongLruCache) {
                handleCache(stringLongLruCache);
            }

            public void handleCache(LruCache<String, Long> cache){
                // LruCache.get also marks the key as recently used, but a query never saves, so
                // that recency change is lost on the next load.
                if (cache != null && cache.get(key) != null){
                    long lastDate = cache.get(key);
                    Date date = new Date();
                    date.setTime(lastDate);
                    // The day is formatted in the device's default time zone, so the same stored
                    // millis can read as different days on devices in different zones.
                    String day = dateFormat.format(date);
                    listener.onDataGet(day);
                }else{
                    // An absent key, or a null cache, reaches the listener as null rather than as
                    // a day string.
                    listener.onDataGet(null);
                }

            }
        });

    }

    public void recordDate(final Context c, final Long time, final String key){

        if (time == null || TextUtils.isEmpty(key)){
            return;
        }

        loadCache(c, cacheKey, new FileUtil.Action<LruCache<String, Long>>() {
            public void call(final LruCache<String, Long> stringLongLruCache) {
                handleCache(stringLongLruCache);
            }

            public void handleCache(LruCache<String, Long> cache){
                if (cache == null){
                    cache = new LruCache<>(maxEntries);
                }
                // Putting an existing key replaces its time and makes it the most recent entry. A
                // 101st distinct key evicts the least recently used one before the snapshot is
                // saved.
                cache.put(key, time);
                saveCache(c, cache);
            }
        });
    }
    private void saveCache(final Context c, final LruCache<String, Long> cache) {
        // An empty cache is never written, so stored entries cannot be cleared through this
        // method.
        if (cache != null && cache.size() != 0) {
            String json = FastJsonUtil.toJson((LinkedHashMap<String, Long>) cache.snapshot());
            if (TextUtils.isEmpty(json)) return;
            FileUtil.saveString(c, cacheKey, json);
        }
    }

    private void loadCache(final Context c, final String cacheKey, final FileUtil.Action<LruCache<String, Long>> action) {
        if (action == null) return;
        // Without a context or storage key there is nothing to read, so the action starts from a
        // fresh empty cache instead of the stored data.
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
        // Capacity is the smaller of the stored entry count and cacheSize. When fromJson gives
        // null or an empty map, capacity is 0 and the empty result is returned.
        int capacity = loadedSize > cacheSize ? cacheSize : loadedSize;
        if (capacity <= 0) return result;
        Set<Map.Entry<String, Long>> entrySet = tempCache.entrySet();
        Iterator<Map.Entry<String, Long>> iterator = entrySet.iterator();
        // Entries are put in the parsed map's iteration order. However many are put, the LruCache
        // itself never keeps more than cacheSize of them.
        while (iterator.hasNext() && capacity>=0 ) {
            Map.Entry<String, Long> stringLongEntry = iterator.next();
            result.put(stringLongEntry.getKey(),stringLongEntry.getValue());
            capacity--;
        }
        return result;
    }

}
