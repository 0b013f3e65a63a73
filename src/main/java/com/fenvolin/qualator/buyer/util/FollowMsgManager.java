/*
 * Remembers when each follow message was recorded and decides whether it should be shown again
 * once a configured alive time has passed. Timestamps are held in a 15-entry LRU cache. That cache
 * is filled from a saved JSON string the first time it is written, or read while empty.
 * saveMsgCache writes the snapshot back only after putTimeCache has changed something. isShopMsg
 * returns true for empty or unknown ids, and otherwise compares the entry's age with the "time"
 * value of the "wdFollowMsgAliveTime" config.
 */
package com.fenvolin.qualator.buyer.util;

import android.text.TextUtils;
import android.util.LruCache;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.fenvolin.qualator.buyer.appconfig.AppConfig;

import java.util.Map;

import org.json.JSONObject;

public class FollowMsgManager {

    private static FollowMsgManager instance;
    private LruCache<String, Long> msgTimeCache;
    private long msgAliveTime;
    /**
     * Makes the stored file be read at most once per process, even when it is empty or holds
     * nothing usable.
     */
    private boolean hasLoadCache = false;
    private boolean hasChangeData = false;

    private FollowMsgManager(){
        // Holds at most 15 message ids; adding a sixteenth evicts the least recently used one.
        msgTimeCache = new LruCache(15);
    }

    public static FollowMsgManager getInstance(){
        synchronized (FollowMsgManager.class){
            if(instance == null){
                instance = new FollowMsgManager();
            }
        }
        return instance;
    }

    public void saveMsgCache(){
        // Nothing is written until putTimeCache has run, so an unchanged or empty cache never
        // overwrites the saved data.
        if(hasChangeData && msgTimeCache != null && msgTimeCache.size()!=0) {
            String data = JSON.toJSONString(msgTimeCache.snapshot());
            FileUtil.saveString(AppUtil.getAppContext(), "msg_time_cache", data);
        }
    }

    private void getCache(){
       if(!hasLoadCache){
           // Set before reading so a missing or unparsable file is not retried on later calls.
           hasLoadCache = true;
           String cache = FileUtil.loadString(AppUtil.getAppContext(), "msg_time_cache");
           if(!TextUtils.isEmpty(cache)){
               Map<String,Long> map = JSON.parseObject(cache,new TypeReference<Map<String,Long>>(){});
               if(map != null && map.size() !=0){
                   for (Map.Entry entry : map.entrySet()) {
                       // Entries go through put, so the 15-entry limit also applies to loaded data
                       // and any excess is evicted.
                       msgTimeCache.put((String) entry.getKey(), (Long) entry.getValue());
                   }
               }
           }
       }
    }

    public void putTimeCache(String msgId,long time){
        if(!TextUtils.isEmpty(msgId) && time != 0) {
            // Loading before the put lets the new time win over an older saved value for the same
            // id, instead of being overwritten by it later.
            getCache();
            hasChangeData = true;
            msgTimeCache.put(msgId, time);
        }
    }

    public boolean isShopMsg(String msgId){
        // Loads only while the cache is empty; once hasLoadCache is set this call does nothing.
        if(msgTimeCache.size() == 0){
            getCache();
        }
        if(TextUtils.isEmpty(msgId)){
            return true;
        }
        long currentTime = System.currentTimeMillis();
        Long putTime = msgTimeCache.get(msgId);
        if(putTime == null){
            return true;
        }
        // Zero means either not read yet or the config is missing or invalid, so the config is
        // read again on the next call.
        if(msgAliveTime == 0){
            JSONObject json = AppConfig.getConfigJson("wdFollowMsgAliveTime");
            if(json == null){
                msgAliveTime = 0;
            }else{
                try{
                    msgAliveTime = json.getLong("time");
                }catch(Exception e){
                    msgAliveTime = 0;
                }
            }
        }
        // Example: put at 1000 ms, alive time 5000, now 7000 gives 6000 > 5000, so true; with an
        // alive time of 0, any positive age returns true.
        return (currentTime - putTime)>msgAliveTime;
    }
}
