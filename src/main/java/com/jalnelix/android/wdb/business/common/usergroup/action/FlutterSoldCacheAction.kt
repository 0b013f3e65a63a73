/*
 * Exposes the config's hitFutureSoldTab flag as this action's Boolean value and reports it to
 * tracking JSON under the same key.
 */
package com.jalnelix.android.wdb.business.common.usergroup.action

import com.jalnelix.android.wdb.business.common.usergroup.bean.NewUserGroupConfig
import org.json.JSONObject

class FlutterSoldCacheAction(cacheKey: String) : UserGroupBaseAction<Boolean>(cacheKey) {

    //标记是否在页面添加了预售页直播tab
    var markAddOpenSaleFragment: Boolean = true

    override fun getValueFromConfig(result: NewUserGroupConfig): Boolean {
        return result.hitFutureSoldTab
    }

    /**
     * value is the Boolean held by UserGroupBaseAction, written as-is.
     */
    override fun buildTrackParam(param: JSONObject) {
        param.put("hitFutureSoldTab", value)
    }
}
