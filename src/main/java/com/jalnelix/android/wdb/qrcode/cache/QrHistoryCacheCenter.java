/*
 * Keeps a most-recent-first list of scan results, capped at 20, as one JSON string under a single
 * key in the "wdb-cache" SharedPreferences file. Each call reads and parses the whole list,
 * changes it in memory and writes it all back, so addToHistory, getHistory and clearHistory share
 * no state except that stored string. Two entries count as the same when their scanResult text
 * matches, which is what lets a repeated scan move to the front instead of being added twice.
 */
package com.jalnelix.android.wdb.qrcode.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 二维码历史缓存逻辑
 */
public class QrHistoryCacheCenter {
    /**
     * 历史缓存的的key值
     */
    private static final String historyCacheKey = "qrcode_history_scan_cache";
    /**
     * 允许缓存的最大历史记录
     */
    private static final int maxHistorySize = 20;

    /**
     * 增加一条历史记录
     *
     * @param context   Context 上下文
     * @param cacheBean QrCacheBean 需要添加的缓存数据实体
     */
    public static void addToHistory(Context context, QrCacheBean cacheBean) {
        // Null input is ignored and nothing is written.
        if (context == null || cacheBean == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("wdb-cache", Context.MODE_PRIVATE);
        String qrCacheCenter = sharedPreferences.getString(historyCacheKey, null);
        QrCacheData qrCacheData = null;
        if (!TextUtils.isEmpty(qrCacheCenter)) {
            // A stored string that parses to null falls through to the new empty list below.
            qrCacheData = JSONObject.parseObject(qrCacheCenter, QrCacheData.class);
        }
        if (qrCacheData == null) {
            qrCacheData = new QrCacheData();
        }

        //判断原始数据是不是包含需要添加的这个数据
        if (qrCacheData.data.contains(cacheBean)) {
            // contains and indexOf both use QrCacheBean.equals, so this drops the old entry with
            // the same scanResult. The new bean, with its own time and type, is then put at the
            // front below.
            int index = qrCacheData.data.indexOf(cacheBean);
            qrCacheData.data.remove(index);
        } else {
            //判断当前最大文数据量是不是超过了缓存最大值
            if (qrCacheData.data.size() >= maxHistorySize) {
                // With exactly 20 stored, overSize is 20 - 20 + 1 = 1, so the last and oldest
                // entry is removed. The add below then brings the size back to 20.
                int overSize = qrCacheData.data.size() - maxHistorySize + 1;
                for (int i = 1; i <= overSize; i++) {
                    qrCacheData.data.remove(qrCacheData.data.size() - i);
                }
            }
        }
        //增加一条数据
        qrCacheData.data.add(0, cacheBean);
        String newValue = JSONObject.toJSONString(qrCacheData);
        // apply writes to disk in the background, but reads through SharedPreferences in this
        // process see the new value at once.
        sharedPreferences.edit().putString(historyCacheKey, newValue).apply();
    }

    /**
     * 获取历史记录的列表数据
     *
     * @param context Context 上下文
     */
    public static QrCacheData getHistory(Context context) {
        if (context == null) {
            // Null means either that there is no context or that nothing is stored yet, so callers
            // must check for it rather than expect an empty list.
            return null;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("wdb-cache", Context.MODE_PRIVATE);
        String qrCacheCenter = sharedPreferences.getString(historyCacheKey, null);
        if (!TextUtils.isEmpty(qrCacheCenter)) {
            return JSONObject.parseObject(qrCacheCenter, QrCacheData.class);
        }
        return null;
    }

    /**
     * 清理历史数据
     *
     * @param context Context 上下文
     */
    public static void clearHistory(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("wdb-cache", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Removing the key makes the next addToHistory start from a new, empty QrCacheData.
        editor.remove(historyCacheKey);
        editor.apply();
    }

    /**
     * 二维码扫码的缓存数据实体
     */
    public static final class QrCacheBean implements Serializable {
        /**
         * 扫码结果
         */
        public String scanResult;

        /**
         * 扫码的类型
         */
        public int dataType;

        /**
         * 扫码的时间
         */
        public long scanTime;

        /**
         * 扫码的数据类型：文本
         */
        public static final int TEXT_TYPE = 0;

        /**
         * 扫码的数据类型：微店URL
         */
        public static final int TEXT_WDB_URL = 1;

        @Override
        public boolean equals(Object o) {
            // Only scanResult is compared, so dataType and scanTime play no part in matching
            // history entries.
            return o instanceof QrCacheBean && TextUtils.equals(scanResult, ((QrCacheBean) o).scanResult);
        }

        @Override
        public int hashCode() {
            // This stays consistent with equals: two beans whose scanResult is null are equal, and
            // both hash to 0.
            return scanResult == null ? 0 : scanResult.hashCode();
        }
    }

    /**
     * 列表数据实体
     */
    public static final class QrCacheData implements Serializable {
        /**
         * The list starts empty, so a new instance can be added to without a null check.
         */
        public List<QrCacheBean> data = new ArrayList<>();
    }
}
