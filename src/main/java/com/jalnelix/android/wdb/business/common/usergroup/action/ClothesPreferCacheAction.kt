/*
 * Caches the config's clothesPrefer flag under the given key through the base sync flow, and
 * reports it as "clothesPrefer" in tracking parameters.
 */
package com.jalnelix.android.wdb.business.common.usergroup.action

import com.jalnelix.android.wdb.business.common.usergroup.bean.NewUserGroupConfig
import org.json.JSONException
import org.json.JSONObject

class ClothesPreferCacheAction(cacheKey: String) : UserGroupBaseAction<Boolean?>(cacheKey) {
    override fun getValueFromConfig(config: NewUserGroupConfig): Boolean? {
        return getClothesPrefer(config)
    }

    @Throws(JSONException::class)
    override fun buildTrackParam(param: JSONObject) {
        param.put("clothesPrefer", this.value)
    }

    fun getClothesPrefer(result: NewUserGroupConfig): Boolean? {
        return result.clothesPrefer
    }
}
