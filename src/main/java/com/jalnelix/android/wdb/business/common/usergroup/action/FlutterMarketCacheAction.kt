/*
 * Caches the config's hitFutureMarketTab flag as a boolean under the given key through the base
 * sync flow, and reports it as "hitFutureMarketTab" in tracking parameters.
 */
package com.jalnelix.android.wdb.business.common.usergroup.action

import com.jalnelix.android.wdb.business.common.usergroup.bean.NewUserGroupConfig
import org.json.JSONException
import org.json.JSONObject

class FlutterMarketCacheAction(cacheKey: String) : UserGroupBaseAction<Boolean?>(cacheKey) {
    var markAddMarketFragment: Boolean = true

    override fun getValueFromConfig(result: NewUserGroupConfig): Boolean? {
        return result.hitFutureMarketTab
    }

    @Throws(JSONException::class)
    override fun buildTrackParam(param: JSONObject) {
        param.put("hitFutureMarketTab", this.value)
    }
}
