/*
 * Caches string values wrapped with an expiry, keeping them in an in-memory concurrent map and
 * also writing them to persistent storage through TimeCacheUtils. The get method checks the map
 * first and falls back to the stored copy. If the value is still valid, it returns the parsed
 * value. Otherwise it clears the stored entry and returns the raw string.
 */
package com.jalnelix.android.wdb.business.tool.cache

import android.text.TextUtils
import java.util.concurrent.ConcurrentHashMap

class TimeLessDiskCache {

    private var paramMap: ConcurrentHashMap<String, String> = ConcurrentHashMap()

    /**
     * @return holds >
     * boolean isValid - true if the cached value has not expired
     * String value    - the parsed value if valid, otherwise the raw value
     */
    fun get(key: String, default: String): Pair<Boolean, String> {
        // On a map miss only the stored copy is read, and it is not added to the map, so each
        // later miss reads storage again.
        val value = if (paramMap.containsKey(key)) {
            paramMap[key] ?: default
        } else {
            val pair = TimeCacheUtils.Utils.loadFromSp(key, "")
            if (pair.first) {
                pair.second?.toString() ?: default
            } else {
                pair.second?.toString() ?: default
            }
        }
        return if (TimeCacheUtils.Utils.isValid(value)) {
            Pair(true, TimeCacheUtils.Utils.parseValue(value, default))
        } else {
            TimeCacheUtils.Utils.clearData(key)
            Pair(false, value)
        }
    }

    fun put(key: String, value: String, duration: Long) {
        // An empty key is ignored and nothing is stored.
        if (TextUtils.isEmpty(key)) return
        val wrapParamValue = TimeCacheUtils.Utils.buildTimeValue(value, duration)
        paramMap[key] = wrapParamValue
        TimeCacheUtils.Utils.saveToSp(key, wrapParamValue)
    }
}
