/*
 * Remembers a timestamp per channel id in a 15-entry LRU cache, stored as a JSON object string
 * through FileUtil under the key msg_time_cache. The file is loaded lazily, once, by recordTime or
 * isExpired. recordTime marks the cache dirty, and save writes the snapshot only when it is dirty
 * and non-empty. isExpired treats a channel as expired when it is unknown or its stored time is
 * older than the configured alive time.
 */
package com.jalnelix.android.wdb.follow.util;

import android.text.TextUtils;
import android.util.LruCache;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.fenvolin.qualator.buyer.appconfig.ConfigUtil;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;

import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class MsgTimeCache {
    /**
     * Milliseconds read lazily from config; 0 means not yet read, so a missing config is looked up
     * again on each check.
     */
    private long aliveTime;
    private static MsgTimeCache instance;
    private final LruCache<String, Long> timeCache;
    private boolean loaded = false;
    private boolean dirty = false;

    private MsgTimeCache() {
        // At most 15 channels; the least recently used entries are evicted first, also while a
        // larger saved map is loaded.
        timeCache = new LruCache<>(15);
    }

    public static MsgTimeCache getInstance() {
        synchronized (MsgTimeCache.class) {
            if (instance == null) {
                instance = new MsgTimeCache();
            }
        }
        return instance;

    }

    public void save() {
        if (dirty && timeCache != null && timeCache.size() != 0) {
            String s = JSON.toJSONString(timeCache.snapshot());
            FileUtil.saveString(AppUtil.getAppContext(), "msg_time_cache", s);
        }
    }

    private void load() {
        if (loaded) {
            return;
        }

        // Set before reading, so the file is never read twice, even when it was empty.
        loaded = true;

        String s = FileUtil.loadString(AppUtil.getAppContext(), "msg_time_cache");
        if (TextUtils.isEmpty(s)) {
            return;
        }


        Map<String, Long> map = JSON.parseObject(s, new TypeReference<Map<String, Long>>() {
        });
        if (map == null || map.size() == 0) {
            return;
        }
        Set<Map.Entry<String, Long>> entries = map.entrySet();
        for (Map.Entry<String, Long> entry : entries) {
            timeCache.put(entry.getKey(), entry.getValue());
        }
    }

    public void recordTime(String channelId, long timestamp) {
        if (TextUtils.isEmpty(channelId) || timestamp == 0) {
            return;
        }

        // Loading first keeps older saved values from overwriting the timestamp put below.
        load();
        dirty = true;
        timeCache.put(channelId, timestamp);
    }

    public boolean isExpired(String channelId) {
        // The file is read at most once, here or in recordTime.
        if (timeCache.size() == 0) {
            load();
        }

        if (TextUtils.isEmpty(channelId)) {
            return true;
        }

        long current = System.currentTimeMillis();
        Long time = timeCache.get(channelId);

        if (time == null) {
            return true;
        }

        if (aliveTime == 0) {
            JSONObject config = ConfigUtil.getConfig("wdFollowMsgAliveTime");
            if (config == null) {
                aliveTime = 0;
            } else {
                try {
                    aliveTime = config.getLong("time");
                } catch (Exception e) {
                    aliveTime = 0;
                }
            }
        }

        // With aliveTime 0, any positive age counts as expired. Example: aliveTime 60000, stored
        // 100000 and now 170000 give 70000 > 60000, so the channel is expired; at now 150000 it is
        // not.
        return (current - time > aliveTime);
    }
}
