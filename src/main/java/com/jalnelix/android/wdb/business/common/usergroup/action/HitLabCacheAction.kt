/*
 * Caches the config's hitLab flag, gated by globalSwitch. With the switch off, each sync writes
 * false to memory and storage without reading the config. With it on, the base sync runs with
 * alwaysTrue set. Tracking carries both the flag and the switch.
 */
package com.jalnelix.android.wdb.business.common.usergroup.action

import com.jalnelix.android.wdb.business.common.usergroup.bean.NewUserGroupConfig
import org.json.JSONException
import org.json.JSONObject

class HitLabCacheAction(cacheKey: String) : UserGroupBaseAction<Boolean?>(cacheKey) {
    var globalSwitch: Boolean = true

    override fun getValueFromConfig(result: NewUserGroupConfig): Boolean? {
        return result.hitLab
    }

    @Throws(JSONException::class)
    override fun buildTrackParam(param: JSONObject) {
        param.put("hitLab", this.value)
        param.put("globalSwitch", this.globalSwitch)
    }

    override fun syncValue(result: NewUserGroupConfig) {
        // With the global switch off, the cached flag is forced to false
        if (!this.globalSwitch) {
            this.value = java.lang.Boolean.valueOf(false)
            val cacheValue: Boolean? = false
            saveCacheValue(cacheValue)
            return
        }
        // With alwaysTrue set, a true flag stays true: a cached true meeting a config false is
        // kept.
        super.syncValue(result)
    }

    override fun alwaysTrue(): Boolean {
        return true
    }
}
