/*
 * Keeps a newest-first history of QR scan results as one fastjson string under a single key in the
 * "wdb-cache" SharedPreferences file. addHistory reads and parses the whole list, moves or inserts
 * the new entry at the front, and writes it all back. getHistory parses the same string, and
 * clearHistory deletes the key. Two entries count as duplicates when their scanResult strings
 * match.
 */
package com.fenvolin.qualator.buyer.wdbzxing.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @desc 二维码扫描历史记录
 */
public class QrHistoryCacheCenter {
    /**
     * 添加一条缓存
     *
     * @param context
     * @param bean
     */
    public static void addHistory(Context context, QrCacheBean bean) {
        if (context == null || bean == null) {
            return;
        }
        SharedPreferences sp =  context.getSharedPreferences("wdb-cache", Context.MODE_PRIVATE);
        QrCacheData cache = null;
        String cacheStr = sp.getString("qrcode_history_scan_cache",null );
        // A missing or empty string leaves cache null, so a fresh empty QrCacheData is used below.
        if (!TextUtils.isEmpty(cacheStr)){
            cache = JSONObject.parseObject(cacheStr,QrCacheData.class);
        }
        if (cache == null){
            cache = new QrCacheData();
        }
        //如果列表中已经有该扫描记录，则移除
        if (cache.data.contains(bean)){
            // Because equals compares only scanResult, scanning the same text again drops the
            // older entry. The new bean, with its new scanTime, then goes to the front.
            int index = cache.data.indexOf(bean);
            cache.data.remove(index);
        } else if (cache.data.size() >= 20){
            //如果列表已经有20个了，则删除多余的item
            int distance = cache.data.size() - 20 + 1;
            // With exactly 20 entries, distance is 20 - 20 + 1 = 1, so the last (oldest) entry is
            // removed and the list is back at 20 after the insert below.
            for (int i = 1;i <= distance;i++) {
                cache.data.remove(cache.data.size() - i);
            }
        }
        cache.data.add(0, bean);
        cacheStr = JSONObject.toJSONString(cache);
        // apply writes to disk asynchronously, but the in-memory preferences already hold the new
        // string, so a following getHistory sees it.
        sp.edit().putString("qrcode_history_scan_cache", cacheStr).apply();
    }

    /**
     * 获取整个列表
     * @param context
     * @return
     */
    public static QrCacheData getHistory(Context context){
        QrCacheData cache = null;
        if (context != null){
            SharedPreferences sp =  context.getSharedPreferences("wdb-cache", Context.MODE_PRIVATE);
            String cacheStr = sp.getString("qrcode_history_scan_cache",null );
            if (!TextUtils.isEmpty(cacheStr)){
                cache = JSONObject.parseObject(cacheStr,QrCacheData.class);
            }
        }
       // Null when context is null or no history is stored, so callers must check it before
       // reading data.
       return cache;
    }

    /**
     * 清楚历史扫描记录
     * @param context
     */
    public static void clearHistory(Context context){
        if (context != null){
            SharedPreferences sp =  context.getSharedPreferences("wdb-cache", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.remove("qrcode_history_scan_cache");
            editor.apply();
        }
    }

    /*
    缓存的数据
     */
    public static final class QrCacheData implements Serializable{
        public  List<QrCacheBean> data = new ArrayList<>();
    }

    /**
     * 二维码扫描一条缓存item
     */
    public static final class QrCacheBean implements Serializable{
        public String scanResult;//扫码二维码的结果
        public int dataType;//扫码结果类型 0文本 ，1微店的收藏链接
        public long scanTime;//扫码时间点

        public static final int TEXT_TYPE = 0;//文本
        public static final int TEXT_WDB_URL = 1;//微店的收藏链接

        // 扫码结果一样时，就判定为重复。
        @Override
        public boolean equals(Object obj) {
            // dataType and scanTime are ignored, in line with hashCode below. TextUtils.equals
            // treats two null results as equal.
            return (obj instanceof QrCacheBean) && TextUtils.equals(this.scanResult, ((QrCacheBean) obj).scanResult);
        }
        @Override
        public int hashCode() {
            return this.scanResult == null ? 0 : this.scanResult.hashCode();
        }
    }
}
