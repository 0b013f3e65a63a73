/*
 * Caches the config's freshFlood flag under the given key and reports it as "hitFreshLab" in
 * tracking parameters.
 */
package com.jalnelix.android.wdb.business.common.usergroup.action

import com.jalnelix.android.wdb.business.common.usergroup.bean.NewUserGroupConfig
import org.json.JSONException
import org.json.JSONObject

class FreshFloodCacheAction(cacheKey: String) : UserGroupBaseAction<Boolean?>(cacheKey) {
    override fun getValueFromConfig(result: NewUserGroupConfig): Boolean? {
        return result.freshFlood
    }

    @Throws(JSONException::class)
    override fun buildTrackParam(param: JSONObject) {
        param.put("hitFreshLab", this.value)
    }

    /**
     * Returning true makes the base syncValue keep a cached true even when the config later
     * reports false.
     */
    override fun alwaysTrue(): Boolean {
        return true
    }
}
