package com.jalnelix.android.wdb.business.tool.cache

import android.text.TextUtils
import com.alibaba.fastjson.JSONObject
import com.jalnelix.android.wdb.business.tool.AppUtil
import com.jalnelix.android.wdb.business.tool.FileUtils

/**
 * Values that expire: a value is stored together with the time it runs out, as
 * {"value": ..., "expire": millis}, in the app's saved values.
 */
class TimeCacheUtils {
    object Utils {
        private const val KEY_VALUE = "value"
        private const val KEY_EXPIRE = "expire"

        /** The stored form of value, valid for duration milliseconds from now. */
        fun buildTimeValue(value: String?, duration: Long): String {
            val json = JSONObject()
            json[KEY_VALUE] = value ?: ""
            json[KEY_EXPIRE] = System.currentTimeMillis() + duration
            return json.toJSONString()
        }

        /** True for a stored form whose time has not run out. */
        fun isValid(timeValue: String?): Boolean {
            val json = parse(timeValue) ?: return false
            val expire = json.getLongValue(KEY_EXPIRE)
            return expire > System.currentTimeMillis()
        }

        /** The value held in a stored form, or default when it holds none. */
        fun parseValue(timeValue: String?, default: String): String {
            val json = parse(timeValue) ?: return default
            return json.getString(KEY_VALUE) ?: default
        }

        /** (true, stored form) when key has one saved, else (false, default). */
        fun loadFromSp(key: String, default: String): Pair<Boolean, String?> {
            val saved = FileUtils.loadString(AppUtil.getAppContext(), key)
            return if (TextUtils.isEmpty(saved)) Pair(false, default) else Pair(true, saved)
        }

        fun saveToSp(key: String, timeValue: String) {
            FileUtils.saveString(AppUtil.getAppContext(), key, timeValue)
        }

        fun clearData(key: String) {
            FileUtils.clearValue(AppUtil.getAppContext(), key)
        }

        private fun parse(timeValue: String?): JSONObject? {
            if (TextUtils.isEmpty(timeValue)) return null
            return try {
                val json = JSONObject.parseObject(timeValue)
                if (json != null && json.containsKey(KEY_EXPIRE)) json else null
            } catch (e: Exception) {
                null
            }
        }
    }
}
