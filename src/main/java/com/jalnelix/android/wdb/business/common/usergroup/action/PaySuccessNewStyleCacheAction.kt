/*
 * Caches the config's paySuccessNewStyle flag under the given key through the base sync flow.
 * Whenever the config value differs from the held one, it replaces and rewrites the cached value.
 * It is reported as "paySuccessNewStyle".
 */
package com.jalnelix.android.wdb.business.common.usergroup.action

import com.jalnelix.android.wdb.business.common.usergroup.bean.NewUserGroupConfig
import org.json.JSONException
import org.json.JSONObject

class PaySuccessNewStyleCacheAction(cacheKey: String) : UserGroupBaseAction<Boolean?>(cacheKey) {
    override fun getValueFromConfig(config: NewUserGroupConfig): Boolean? {
        return getPaySuccessNewStyle(config)
    }

    @Throws(JSONException::class)
    override fun buildTrackParam(param: JSONObject) {
        param.put("paySuccessNewStyle", this.value)
    }

    fun getPaySuccessNewStyle(result: NewUserGroupConfig): Boolean? {
        return result.paySuccessNewStyle
    }
}
