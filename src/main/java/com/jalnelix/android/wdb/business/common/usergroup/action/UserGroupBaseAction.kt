/*
 * Base for per-key cached flags: each subclass picks one value from a NewUserGroupConfig and names
 * it in tracking parameters. syncValue first fills value from storage through loadValue. Unless
 * alwaysTrue protects a cached true, it then copies a differing config value into memory and
 * storage through saveCacheValue.
 */
package com.jalnelix.android.wdb.business.common.usergroup.action

import com.fenvolin.qualator.buyer.util.FileUtil
import com.jalnelix.android.wdb.business.common.usergroup.bean.NewUserGroupConfig
import com.jalnelix.android.wdb.business.tool.AppUtil
import org.json.JSONException
import org.json.JSONObject

abstract class UserGroupBaseAction<T> {
    protected lateinit var cacheKey: String
    /**
     * Shared in-memory state that loadValue, saveCacheValue and syncValue all read and write.
     */
    var value: T? = null

    private constructor()

    constructor(cacheKey: String) {
        this.cacheKey = cacheKey
    }

    @Throws(JSONException::class)
    abstract fun buildTrackParam(param: JSONObject)

    abstract fun getValueFromConfig(result: NewUserGroupConfig): T

    /** When true, a cached value of true is kept regardless of the config. */
    open fun alwaysTrue(): Boolean {
        return false
    }

    open fun syncValue(result: NewUserGroupConfig) {
        if (this.value == null) {
            this.value = loadValue()
        }
        // The update is skipped only when alwaysTrue is set and value equals true. For example, a
        // cached true with config false leaves true in place.
        if (!alwaysTrue() || this.value != java.lang.Boolean.valueOf(true)) {
            if (this.value != getValueFromConfig(result)) {
                this.value = getValueFromConfig(result)
                saveCacheValue(getValueFromConfig(result))
            }
        }
    }

    open fun loadValue(): T? {
        if (this.value != null) {
            return this.value
        }
        // An unsaved key reads as false.
        this.value = FileUtil.loadBoolean(AppUtil.getAppContext(), this.cacheKey, false) as T
        return this.value
    }

    open fun saveCacheValue(valueTmp: T) {
        this.value = valueTmp
        FileUtil.saveBoolean(AppUtil.getAppContext(), this.cacheKey, value as Boolean)
    }
}
