/*
 * Keeps per-key daily counters of how often a reminder dialog has appeared, all stored as one JSON
 * object under a single FileUtil key. Each value has the form "date,count" with the date as
 * yyyy-MM-dd, and a stored date other than today counts as zero. recordDailyCount loads the map,
 * bumps or restarts one counter and writes the whole map back; queryDailyCount loads it and
 * reports the count through a listener. In memory the map is an LruCache limited to ten counters,
 * so adding an eleventh key drops the least recently used one.
 */
package melrelor.remind;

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

public class RemindDialogDayCache {
    private static volatile RemindDialogDayCache instance;

    private RemindDialogDayCache() {
    }

    public static RemindDialogDayCache getInstance() {
        // Double-checked locking; the volatile field makes the built instance visible to other
        // threads once assigned.
        if (instance == null) {
            synchronized (RemindDialogDayCache.class) {
                if (instance == null) {
                    instance = new RemindDialogDayCache();
                }
            }
        }
        return instance;
    }

    /**
     * Storage key for all counters; the cacheKey parameters of the public methods shadow it and
     * name a counter inside that stored map instead.
     */
    private String cacheKey = "remind_dialog_appear_day_cache";

    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * At most ten counters; parseCache is called with the literal 10, which matches it.
     */
    private static final byte maxCacheSize = 10;

    /**
     * 获取这一天次数
     *
     * @param context  上下文
     * @param cacheKey 计数器 key
     */
    public void queryDailyCount(Context context, final String cacheKey, final OnTimeGetListener onTimeGetListener) {
        // A missing listener is rejected up front, but a null context or counter key returns
        // without ever calling the listener.
        if (onTimeGetListener == null) {
            throw new RuntimeException("onTimeGetListener can not empty");
        }
        if (context != null && cacheKey != null) {
            loadCache(context, this.cacheKey, new FileUtil.Action<LruCache<String, String>>() {
                @Override
                public void call(LruCache<String, String> cache) {
                    if (cache != null && !TextUtils.isEmpty(cache.get(cacheKey))) {
                        String cacheStr = cache.get(cacheKey);
                        Date curDate = new Date();
                        curDate.setTime(System.currentTimeMillis());
                        String curDateStr = dateFormat.format(curDate);
                        // Only the date part is compared: for a stored "<today>,3" the listener
                        // gets 3, and for any other date it gets 0.
                        if (cacheStr.split(",")[0].equals(curDateStr)) {
                            //说明同一天
                            onTimeGetListener.onCount(Integer.valueOf(cache.get(cacheKey).split(",")[1]));
                        } else {
                            onTimeGetListener.onCount(0);
                        }
                    } else {
                        onTimeGetListener.onCount(0);
                    }
                }
            });
        }

    }

    //记录当天次数
    public void recordDailyCount(Context context, final String cacheKey) {
        if (context == null || TextUtils.isEmpty(cacheKey)) {
            return;
        }
        // The time is taken before loading, so the day recorded is that of the call, not of the
        // moment the load callback runs.
        final long now = System.currentTimeMillis();
        loadCache(context, this.cacheKey, new FileUtil.Action<LruCache<String, String>>() {
            @Override
            public void call(LruCache<String, String> cache) {
                if (cache == null) {
                    // A null cache is replaced by an empty one so the first record is still saved.
                    cache = new LruCache<String, String>(maxCacheSize);
                }
                Date curDate = new Date();
                curDate.setTime(now);
                String curDateStr = dateFormat.format(curDate);
                StringBuilder sb = new StringBuilder();
                sb.append(curDateStr).append(",");
                String cacheStr = cache.get(cacheKey);
                // On the same day the stored count goes up by one, so "<today>,2" becomes
                // "<today>,3"; a missing entry or another day restarts at 1.
                if (!TextUtils.isEmpty(cacheStr) && cacheStr.split(",")[0].equals(curDateStr)) {
                    sb.append(Integer.valueOf(cacheStr.split(",")[1]) + 1);
                } else {
                    sb.append(1);
                }
                cache.put(cacheKey, sb.toString());
                // Every counter in the cache is written back, not only the one just changed.
                saveCache(context, cache);
            }
        });


    }

    private void saveCache(Context context, LruCache<String, String> cache) {
        // An empty cache is never written, so the stored value stays as it was in that case.
        if (!(cache == null || cache.size() == 0)) {
            String json = FastJsonUtil.toJson((LinkedHashMap) cache.snapshot());
            if (!TextUtils.isEmpty(json)) {
                FileUtil.saveString(context, this.cacheKey, json);
            }
        }
    }

    private void loadCache(Context context, String key, final FileUtil.Action<LruCache<String, String>> action) {
        if (action != null) {
            if (context == null || TextUtils.isEmpty(key)) {
                // Without a context or storage key the action still runs, with an empty cache, so
                // callers need no separate branch.
                action.call(new LruCache(maxCacheSize));
                return;
            }
            FileUtil.loadString(context, key, new FileUtil.Action<String>() {
                @Override
                public void call(String s) {
                    // The cap passed here sets the size limit of the rebuilt cache.
                    LruCache<String, String> cache = RemindDialogDayCache.this.parseCache(s, 10);
                    action.call(cache);
                }
            });
        }
    }

    private LruCache<String, String> parseCache(String jsonCache, int defaultMaxCacheSize) {
        LruCache<String, String> cache = new LruCache<String, String>(defaultMaxCacheSize);
        LinkedHashMap<String, String> map = (LinkedHashMap) FastJsonUtil.fromJson(jsonCache, new TypeReference<LinkedHashMap<String, String>>() {
        });
        // A null parse result counts as no entries, which returns the empty cache.
        int needCopySize = map != null ? map.size() : 0;
        if (needCopySize > defaultMaxCacheSize) {
            needCopySize = defaultMaxCacheSize;
        }
        if (needCopySize <= 0) {
            return cache;
        }
        Iterator iterator = map.entrySet().iterator();
        // Entries are put in the parsed map's iteration order, and the cache's own size limit
        // trims anything beyond its cap.
        while (iterator.hasNext() && needCopySize >= 0) {
            Map.Entry<String, String> entry = (Map.Entry) iterator.next();
            cache.put((String) entry.getKey(), (String) entry.getValue());
            needCopySize--;
        }
        return cache;
    }

    public interface OnTimeGetListener {
        /**
         * Receives the day's count, 0 when nothing is stored for today.
         */
        void onCount(int time);
    }
}
